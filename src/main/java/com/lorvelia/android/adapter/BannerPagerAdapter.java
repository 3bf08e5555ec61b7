/*
 * Supplies banner pages to a ViewPager, one NetworkImageView per image URL, with an optional
 * intent that is started on tap. In circular mode getCount adds one extra page, and
 * instantiateItem maps that last position back to page 0, so the first banner appears again at the
 * end. Each page's view is itself the key object, which is why isViewFromObject compares identity
 * and destroyItem removes it. The titles are read at the same positions as the images, so the
 * title list must be at least as long as the image list.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.lorvelia.android.activity.HomeScreenActivity;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.VolleyImageLoaderHelper;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Each pair holds an image path for TwghApi.getImageUrl and an intent, which may be null. The
     * constructor replaces this list with the caller's list, which may itself be null.
     */
    private ArrayList<Pair<String, Intent>> mImageDataList = new ArrayList<>();
    private ArrayList<String> mTitleList;
    /**
     * Changes what getCount returns on its next call. The adapter does not notify the pager when
     * it is set.
     */
    private boolean mCircular;

    public BannerPagerAdapter(Context context, ArrayList<Pair<String, Intent>> imageList, ArrayList<String> titleList) {
        mImageDataList = imageList;
        mContext = context;
        mTitleList = titleList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners in circular mode, the count is 4, and position 3 shows the banner at
        // index 0.
        if (position == getCount() - 1 && mCircular) {
            position = 0;
        }
        NetworkImageView imageView = new NetworkImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The content description uses the banner title at the mapped position.
        imageView.setContentDescription(mTitleList.get(position));
        imageView.setImageUrl(TwghApi.getImageUrl(mImageDataList.get(position).first), VolleyImageLoaderHelper.get());
        // Only banners with an intent get a click listener. A tap on one without an intent does
        // nothing.
        if (mImageDataList.get(position).second != null) {
            // Holds the mapped index, so the listener reads the same pair the page was built from.
            final int dataPos = position;
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Taps are ignored while the home screen is refreshing.
                    if (HomeScreenActivity.getRefreshStatus()) {
                        return;
                    }
                    EasyTrackerHelper.trackEvent(mContext, "TOP_BANNER", "Button Press", null, null);
                    Intent intent = mImageDataList.get(dataPos).second;
                    if (intent != null) {
                        // Any exception from startActivity, for example when no activity matches
                        // the intent, is printed instead of being thrown.
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so a page matches its key only when they are
        // the same object.
        return view == (View) object;
    }

    @Override
    public int getCount() {
        // A null or empty image list gives no pages, even in circular mode.
        if (mImageDataList == null || mImageDataList.size() == 0) {
            return 0;
        } else {
            int n = 0;
            if (mCircular) {
                n = 1;
            }
            return mImageDataList.size() + n;
        }
    }

    public void setCircular(boolean circular) {
        mCircular = circular;
    }
}

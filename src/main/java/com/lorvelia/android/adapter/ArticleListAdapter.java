/*
 * Binds article rows to a ListView from a database cursor and turns row taps into navigation.
 * setDataCursor parses the cursor on an AsyncTask into temporary lists, which are swapped into
 * mItemList and mIdList on the main thread before the list is refreshed. setFavoritedIdCursor
 * replaces the set of favourited ids the same way, but synchronously. getView lays out each row as
 * either a job or a general article, using the title in the current app language. Binding the last
 * row asks the listener for more data. Taps go through OnItemClickListener, which opens either an
 * article detail screen or a web page.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.ArticleDetailActivity;
import com.lorvelia.android.activity.ArticleListActivity;
import com.lorvelia.android.activity.BasicWebViewActivity;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.api.io.CustomMainMenuInsertHelper;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.VolleyImageLoaderHelper;

import java.util.ArrayList;

public class ArticleListAdapter extends BaseAdapter {

    /**
     * Expiry year that marks an article as never expiring. It decides which expiry text a row
     * shows.
     */
    private static final String FOREVER_YEAR = "2999";
    /**
     * Rows shown by the list. Replaced only on the main thread in onPostExecute, never appended
     * to.
     */
    private ArrayList<ListItem> mItemList = new ArrayList<>();
    /**
     * Article ids read from column 0 of the favourites cursor. getView checks each row's id
     * against it.
     */
    private ArrayList<String> mFavoritedIdList = new ArrayList<>();
    /**
     * Ids of the rows that were loaded. Only its size is read, to decide whether the detail screen
     * gets previous/next navigation.
     */
    private ArrayList<String> mIdList = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mGrayColor;
    private int mWhiteColor;

    /**
     * The pending or last load. Kept so that a new cursor can cancel an older load before it
     * replaces the list.
     */
    private SetDataCursorTask mSetDataCursorTask;
    /**
     * Parent menu id that is passed to the detail screen when next/previous navigation is enabled.
     */
    private String mSubMenuId;

    private OnMoreDataRequestListener mOnMoreDataRequestListener;

    public ArticleListAdapter(Context context, String subMenuId) {
        mContext = context;
        mSubMenuId = subMenuId;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGrayColor = mContext.getResources().getColor(R.color.article_list_item_gray_bg);
        mWhiteColor = Color.WHITE;
    }

    public void setOnMoreDataRequestListener(OnMoreDataRequestListener listener) {
        mOnMoreDataRequestListener = listener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public ListItem getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        ViewHolder viewHolder = null;
        // A new row caches its child views in a ViewHolder stored as the view's tag, so later
        // rebinds skip findViewById.
        if (resultView == null) {
            resultView = mLayoutInflater.inflate(R.layout.view_article_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (NetworkImageView) resultView.findViewById(R.id.article_list_item_img);
            viewHolder.titleTextView = (TextView) resultView.findViewById(R.id.article_list_item_title);
            viewHolder.descTextView = (TextView) resultView.findViewById(R.id.article_list_item_desc);
            viewHolder.subTitleTextView = (TextView) resultView.findViewById(R.id.article_list_item_sub_title);
            viewHolder.addImageView = (ImageView) resultView.findViewById(R.id.article_list_item_add_img);
            viewHolder.rootLayout = resultView.findViewById(R.id.article_list_item_root_layout);
            resultView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled view without a ViewHolder tag is returned unbound.
        if (viewHolder == null) {
            return resultView;
        }
        ListItem listItem = mItemList.get(position);
        // Flags are stored as ints. Only the value 1 counts as true.
        boolean isShowIcon = listItem.isShowIcon() == 1;
        boolean isJob = listItem.isJob() == 1;
        viewHolder.imageView.setVisibility(isShowIcon ? View.VISIBLE : View.GONE);
        if (isShowIcon) {
            String iconUrl = listItem.getIconLink();
            // When the icon link is empty, the image is hidden but a fixed fallback address is
            // still passed to setImageUrl, so the request is never built from an empty link.
            if (TextUtils.isEmpty(iconUrl)) {
                viewHolder.imageView.setVisibility(View.GONE);
                iconUrl = "http://www.twghandroidapptaskdummysite1234567890.com/";

            } else {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            }
            // The placeholder drawable is shown while the image loads and also when loading fails.
            viewHolder.imageView.setImageUrl(TwghApi.getImageUrl(iconUrl), VolleyImageLoaderHelper.get());
            viewHolder.imageView.setDefaultImageResId(R.drawable.article_item_placeholder);
            viewHolder.imageView.setErrorImageResId(R.drawable.article_item_placeholder);
        }
        // Both dates are split on '-' and expected to be year-month-day. A value with fewer than
        // three parts throws ArrayIndexOutOfBoundsException here.
        String[] splittedExpiry = listItem.getExpiryDate().split("-");
        String expYear = splittedExpiry[0];
        String expMonth = splittedExpiry[1];
        String expDate = splittedExpiry[2];
        String[] splittedPost = listItem.getPostDate().split("-");
        String postYear = splittedPost[0];
        String postMonth = splittedPost[1];
        String postDate = splittedPost[2];
        // Defaults for a general row: no expiry text, no top padding on the title. The height is
        // set in both branches.
        String expiryDesc = "";
        int titlePaddingTop = 0;
        int height = 0;
        // Job rows pad the title down, show the salary as a subtitle, and put the job type and
        // number in the description.
        if (isJob) {
            titlePaddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.article_list_item_title_job_padding_top);
            String salary = listItem.getSalary();
            // An empty or null salary hides the subtitle, so the row shows no blank line.
            if (TextUtils.isEmpty(salary)) {
                viewHolder.subTitleTextView.setText("");
                viewHolder.subTitleTextView.setVisibility(View.GONE);
            } else {
                viewHolder.subTitleTextView.setText(salary);
                viewHolder.subTitleTextView.setVisibility(View.VISIBLE);
            }

            // Job rows compare the expiry year exactly, while other rows below test whether the
            // expiry year contains it.
            if (expYear.equals(FOREVER_YEAR)) {
                expiryDesc = String.format(mContext.getString(R.string.article_list_desc_job_no_expiry),
                        listItem.getJobType(), listItem.getJobNum());
            } else {
                // The job format gets five arguments in order: job type, job number, expiry year,
                // month and day.
                expiryDesc = String.format(mContext.getString(R.string.article_list_desc_job),
                        listItem.getJobType(), listItem.getJobNum(),
                        expYear, expMonth, expDate);
            }
            // A job title wraps its text. Below, the description sits at the bottom and under the
            // subtitle.
            viewHolder.titleTextView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            height = mContext.getResources().getDimensionPixelSize(R.dimen.article_list_item_height_job);
            ((RelativeLayout.LayoutParams)viewHolder.descTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams)viewHolder.descTextView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.article_list_item_sub_title);
        } else {
            // Non-job rows show the expiry date formatted with the expiry string, and nothing when
            // the expiry year holds the no-expiry year.
            if (!expYear.contains(FOREVER_YEAR)) {
                expiryDesc = String.format(mContext.getString(R.string.article_list_expiry), expYear, expMonth, expDate);
            }
            viewHolder.titleTextView.getLayoutParams().height = (int) mContext.getResources().getDimensionPixelSize(R.dimen.article_list_item_title_height);
            height = mContext.getResources().getDimensionPixelSize(R.dimen.article_list_item_height);
            ((RelativeLayout.LayoutParams)viewHolder.descTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            ((RelativeLayout.LayoutParams)viewHolder.descTextView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
        }
        // The row height is set directly from the job or general dimension chosen above.
        viewHolder.rootLayout.getLayoutParams().height = height;
        viewHolder.titleTextView.setPadding(0, titlePaddingTop, 0, 0);
        viewHolder.descTextView.setText(expiryDesc);
        // The language code indexes the three titles, which SetDataCursorTask stores at positions
        // 0 to 2.
        viewHolder.titleTextView.setText(listItem.getArticleTitles()[AppPref.getAppLanguageCode()]);
        viewHolder.titleTextView.setTextColor(mContext.getResources().getColor(isJob ? R.color.article_list_item_title_job : R.color.article_list_item_title));

        // The lowest bit of the position alternates the stripes: 0 is white, 1 is gray, 2 is white
        // again.
        viewHolder.rootLayout.setBackgroundColor((position & 1) == 0 ? mWhiteColor : mGrayColor);
        if (mFavoritedIdList.contains(listItem.getArticleId())) {
            viewHolder.addImageView.setVisibility(View.GONE);
        } else {
            viewHolder.addImageView.setVisibility(View.GONE);
            viewHolder.addImageView.setOnClickListener(new OnItemClickListener(listItem.getArticleId(),
                    listItem.getArticleTitles(), listItem.getIconLink(), ITEM_CLICK_MODE.ADD, listItem.getExpiryDate(), "", listItem.getIsUrl(), listItem.getWebUrl(), listItem.getWebUrl_EN(), listItem.getWebUrl_SC()));
        }
        // A tap on the row browses the article. Each bind creates a new listener that holds this
        // row's values.
        viewHolder.rootLayout.setOnClickListener(new OnItemClickListener(listItem.getArticleId(),
                listItem.getArticleTitles(), listItem.getIconLink(), ITEM_CLICK_MODE.BROWSE, listItem.getExpiryDate(), "", listItem.getIsUrl(), listItem.getWebUrl(), listItem.getWebUrl_EN(), listItem.getWebUrl_SC()));
        listItem.isAvailAddFav();
        // Binding the last position calls the listener every time that row is bound, so onRequest
        // can fire more than once for the same data.
        if (position == getCount() - 1) {
            if (mOnMoreDataRequestListener != null) {
                mOnMoreDataRequestListener.onRequest();
            }
        }
        return resultView;
    }

    /**
     * Cancelling with interrupt set to true stops the loop at its next isCancelled check. A
     * cancelled AsyncTask skips onPostExecute, so its partial lists never replace the current
     * data.
     */
    public void clearTask() {
        if (mSetDataCursorTask != null) {
            mSetDataCursorTask.cancel(true);
        }
    }

    /**
     * Only the newest cursor may publish. The earlier task is cancelled before the new one starts.
     */
    public void setDataCursor(Cursor cursor) {
        clearTask();
        mSetDataCursorTask = new SetDataCursorTask();
        mSetDataCursorTask.execute(cursor);
    }

    /**
     * Reads column 0 of every row, then replaces the favourites and redraws on the calling thread.
     * A null or empty cursor clears all favourites.
     */
    public void setFavoritedIdCursor(Cursor cursor) {
        ArrayList<String> idList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                idList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        mFavoritedIdList.clear();
        mFavoritedIdList.addAll(idList);
        notifyDataSetChanged();
    }

    /**
     * BROWSE opens the article. ADD asks whether to add it to the home menu.
     */
    private enum ITEM_CLICK_MODE {
        BROWSE,
        ADD;
    }

    /**
     * Called from getView when the last row is bound, so that more data can be loaded.
     */
    public interface OnMoreDataRequestListener {
        void onRequest();
    }

    static class ViewHolder {

        View rootLayout;
        NetworkImageView imageView;
        TextView titleTextView;
        TextView subTitleTextView;
        TextView descTextView;
        ImageView addImageView;
    }

    /**
     * One article row copied out of the cursor. The int flags hold 1 for true.
     */
    public static class ListItem {

        String mmExpiryDate;
        String mmWebUrl;
        String mmWebUrl_EN;
        String mmWebUrl_SC;
        String mmIconLink;
        int mmShowIcon;
        int mmAvailAddFav;
        String mmJobNum;
        int mmIsJob;

        String[] mmArticleTitles;
        String mmArticleId;
        String mmJobType;
        String mmSalary;
        String mmPostDate;
        boolean mmIsUrl;

        public ListItem(String expiryDate, String webUrl, String webUrl_EN, String webUrl_SC, String iconLink, int showIcon, int availAddFav, String jobNum, int isJob,
                        String[] articleTitles, String articleId, String jobType, String salary, String postDate, boolean isUrl) {
            mmExpiryDate = expiryDate;
            mmWebUrl = webUrl;
            mmWebUrl_EN = webUrl_EN;
            mmWebUrl_SC = webUrl_SC;
            mmIconLink = iconLink;
            mmShowIcon = showIcon;
            mmAvailAddFav = availAddFav;
            mmJobNum = jobNum;
            mmIsJob = isJob;
            mmArticleTitles = articleTitles;
            mmArticleId = articleId;
            mmJobType = jobType;
            mmSalary = salary;
            mmPostDate = postDate;
            mmIsUrl = isUrl;
        }

        public String getExpiryDate() {
            return mmExpiryDate;
        }

        public String getWebUrl() {
            return mmWebUrl;
        }

        public String getWebUrl_EN() {
            return mmWebUrl_EN;
        }

        public String getWebUrl_SC() {
            return mmWebUrl_SC;
        }

        public boolean getIsUrl() {
            return mmIsUrl;
        }

        public String getIconLink() {
            return mmIconLink;
        }

        public int isShowIcon() {
            return mmShowIcon;
        }

        public int isAvailAddFav() {
            return mmAvailAddFav;
        }

        public String getJobNum() {
            return mmJobNum;
        }

        public int isJob() {
            return mmIsJob;
        }

        public String[] getArticleTitles() {
            return mmArticleTitles;
        }

        public String getArticleId() {
            return mmArticleId;
        }

        public String getJobType() {
            return mmJobType;
        }

        public String getSalary() {
            return mmSalary;
        }

        public String getPostDate() {
            return mmPostDate;
        }
    }

    /**
     * Holds a copy of one row's values, so the click acts on the row that was bound, even after
     * the list changes.
     */
    private class OnItemClickListener implements View.OnClickListener {

        private String mmItemId;
        private String mmExpiryDate;
        private String[] mmItemNames;
        private String mmIconLink;
        private ITEM_CLICK_MODE mmClickMode;
        private String mmSubMenuId;
        private boolean mmIsUrl;
        private String mmUrl;
        private String mmUrl_EN;
        private String mmUrl_SC;

        public OnItemClickListener(String itemId, String[] itemNames, String iconLink, ITEM_CLICK_MODE mode, String expiryDate, String subMenuId, boolean isUrl, String webUrl, String webUrl_EN, String webUrl_SC) {
            mmItemId = itemId;
            mmClickMode = mode;
            mmItemNames = itemNames;
            mmIconLink = iconLink;
            mmExpiryDate = expiryDate;
            mmSubMenuId = subMenuId;
            mmIsUrl = isUrl;
            mmUrl = webUrl;
            mmUrl_EN = webUrl_EN;
            mmUrl_SC = webUrl_SC;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while the article list is refreshing.
            if (ArticleListActivity.getRefreshStatus()) {
                return;
            }
            Intent intent = null;
            String url = "";
            switch (mmClickMode) {
                case BROWSE:
                    EasyTrackerHelper.trackEvent(mContext, "ARTICLE", "Button Press", mmItemId, null);
                    if (!mmIsUrl) {
                        intent = new Intent(mContext, ArticleDetailActivity.class);
                        intent.putExtra("EXTRA_ARTICLE_ID", mmItemId);

                        // Previous/next navigation is offered only when more than one article was
                        // loaded.
                        if (mIdList.size() > 1) {
                            intent.putExtra("EXTRA_NAV_TO_NEXT_PREV", true);
                            intent.putExtra("EXTRA_PARENT_MENU_ID", mSubMenuId);
                            intent.putExtra("EXTRA_PARENT_MENU_TITLES", ArticleListActivity.EXTRA_SUB_MENU_TITLE);
                        }
                    } else {
                        // English uses the English URL and the HK language uses the default URL.
                        // Any other language falls through to the simplified-Chinese URL.
                        if (AppLanguage.isEn()) {
                            url = mmUrl_EN;
                        } else if (AppLanguage.isHk()) {
                            url = mmUrl;
                        } else {
                            url = mmUrl_SC;
                        }

                        intent = new Intent(mContext, BasicWebViewActivity.class);
                        // The screen title is the item name in the current app language, chosen by
                        // the same language index as the list title.
                        intent.putExtra("EXTRA_SCREEN_TITLE", mmItemNames[AppPref.getAppLanguageCode()]);
                        intent.putExtra("EXTRA_WEB_URL", url);
                    }
                    mContext.startActivity(intent);
                    break;
                case ADD:
                    // Nothing is inserted unless the user confirms. Cancel does nothing.
                    DialogHelper.showAlertDialog(mContext, mContext.getString(R.string.dialog_add_to_home),
                            R.string.dialog_confirm, R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The names are passed as index 0, 1 and 2, the same title
                                    // order that SetDataCursorTask builds.
                                    CustomMainMenuInsertHelper.insert(mContext, mmItemId, mmItemNames[0],
                                            mmItemNames[1], mmItemNames[2],
                                            mmIconLink, "4", mmExpiryDate, mmSubMenuId);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                    break;
            }
        }
    }

    /**
     * Builds new lists from the cursor off the main thread, then swaps them into the adapter on
     * the main thread. Only onPostExecute touches the adapter's own lists.
     */
    private class SetDataCursorTask extends AsyncTask<Cursor, Void, Void> {

        private ArrayList<ListItem> mmTempList = new ArrayList<>();
        private ArrayList<String> mmTempIdList = new ArrayList<>();

        @Override
        protected Void doInBackground(Cursor... cursor) {
            Cursor c = cursor[0];
            // A null or empty cursor leaves the temporary lists empty, so onPostExecute clears the
            // displayed list.
            if (c == null || c.getCount() <= 0) {
                return null;
            }
            mmTempList.clear();
            mmTempIdList.clear();
            try {
                c.moveToFirst();
                do {
                    // Skip rows that have no title in the current app language
                    String[] articleTitles = new String[3];
                    // The titles come from columns 9, 8 and 7, stored in reverse order as indices
                    // 0, 1 and 2.
                    articleTitles[0] = c.getString(9);
                    articleTitles[1] = c.getString(8);
                    articleTitles[2] = c.getString(7);
                    // In a do-while, continue jumps to the loop condition, so a skipped row still
                    // moves the cursor on and checks for cancellation.
                    if (TextUtils.isEmpty(articleTitles[AppPref.getAppLanguageCode()])) {
                        continue;
                    }
                    // Column map: 0 expiry, 1, 15 and 16 web URLs, 2 icon, 3 show icon, 4
                    // add-favourite flag, 5 job number, 6 is-job, 10 id, 11 job type, 12 salary,
                    // 13 post date, 14 is-URL, which is true only for 1.
                    ListItem listItem = new ListItem(c.getString(0), c.getString(1), c.getString(15), c.getString(16), c.getString(2), c.getInt(3),
                            c.getInt(4), c.getString(5), c.getInt(6),
                            articleTitles, c.getString(10), c.getString(11), c.getString(12), c.getString(13), (c.getInt(14) == 1));
                    mmTempList.add(listItem);
                    mmTempIdList.add(c.getString(10));
                } while (c.moveToNext() && !isCancelled());
            } catch (IllegalStateException e) {
                // If the cursor throws IllegalStateException partway through, the rows read so far
                // are still published.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mItemList.clear();
            mItemList.addAll(mmTempList);
            mIdList.clear();
            mIdList.addAll(mmTempIdList);
            notifyDataSetChanged();
        }
    }
}

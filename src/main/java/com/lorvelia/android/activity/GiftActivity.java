/*
 * Lists redeemable gifts, shows the user's current score and shows a redeemed-gift count on the
 * action bar. Two loaders read the content provider: one returns enabled gifts with stock whose
 * end date has not passed, the other counts redeemed gifts that have not expired, and that count
 * becomes the image level of the inner-right action bar button. The score is kept encrypted in
 * preferences and decrypted with a text encryptor keyed to this device. Each resume redraws the
 * score and queues a network pull of the gift list, and tapping a row opens the gift's detail
 * screen by its id.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.adapter.GiftListAdapter;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.service.ApiDataPullTask;
import com.lorvelia.android.service.ApiDataPullTaskQueue;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DateHelper;
import com.lorvelia.android.util.DevicePropertyHelper;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.util.Date;

import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

/**
 * Acts as callbacks for both loaders, telling them apart by loader id.
 */
public class GiftActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	
	private static final int LOADER_GIFT_LIST = 0;
	private static final int LOADER_REDEEMED_GIFT = 1;
	
	private ListView mListView;
	private GiftListAdapter mGiftListAdapter ;
	private TextEncryptor mTextEncryptor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTrackerHelper.trackScreen(this,"GIFT_LIST");
		setContentView(R.layout.activity_gift);
		initView();
	}
	
	private void initView() {
		// The caller must pass a title array indexed by the app language code; a missing extra or
		// a too-short array fails here.
		String title = getIntent().getStringArrayExtra(EXTRA_TITLE)[AppPref.getAppLanguageCode()];
		setActionBarTitle(title);
		setActionBarInnerRightBtnImgRes(R.drawable.redeemed_gift_count);
		
		
		// Spring's text encryptor uses the device serial plus Android id as password and the
		// user-generated key as hex salt, so the stored score only decrypts with these same
		// values.
		mTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(this), AppPref.getUserGenKey());
		
		// Needs mTextEncryptor from the line above, so the order matters.
		setCurrentScore();
		
		TextView gift_date_text = (TextView) findViewById(R.id.gift_date_text);
		String expiryDate = AppPref.getScoreExpiryDate();
		if(!TextUtils.isEmpty(expiryDate)) {
			// Expects three dash-separated parts filling the three placeholders; fewer parts would
			// throw.
			String[] date = expiryDate.split("-");
			gift_date_text.setText(String.format(getString(R.string.gift_expiry_date), date[0], date[1], date[2]));
		} else {
			gift_date_text.setVisibility(View.INVISIBLE);
		}
		
		// Init List view
		mGiftListAdapter = new GiftListAdapter(this);
		mListView = (ListView) findViewById(R.id.gift_listview);
		mListView.setAdapter(mGiftListAdapter);
		
		mListView .setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
        		EasyTrackerHelper.trackEvent(GiftActivity.this, "GIFT_DETAIL", 
        				"Button Press", 
        				mGiftListAdapter.getItem(position).getGiftId(),
        				null);
				final Intent intent = new Intent(GiftActivity.this,GiftDetailActivity.class);
				intent.putExtra("EXTRA_GIFT_ID", mGiftListAdapter.getItem(position).getGiftId());
				startActivity(intent);
        	}
		});
		
		// Prepare loader
		this.getSupportLoaderManager().restartLoader(LOADER_GIFT_LIST, null, this);
		this.getSupportLoaderManager().restartLoader(LOADER_REDEEMED_GIFT, null, this);
	}
	
	private void pullNetworkData() {
		// The builder is sized for the API's parameter count; the single value added names the
		// table to pull.
		final int paramCount = TwghApi.Apis.GIFT_DETAIL_LIST.getParamCount();
		final NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(paramCount);
		final String className = getClassName();
		builder.add("giftDetailList");
		// Queued rather than run here; new rows reach the list through the loaders when the
		// provider reports a change.
		ApiDataPullTaskQueue.get().add(
				new ApiDataPullTask(TwghApi.Apis.GIFT_DETAIL_LIST,
						builder.create(),
						className, null));
	}
	
	/**
	 * The redeemed count is passed as the drawable level, so the button image can vary with the
	 * count, and the button is shown even at zero.
	 */
	private void updateInnerRightImageLevel(int level) {
		setActionbarInnerRightBtnVisible(true);
		setActionBarInnerRightBtnImgLevel(level);
	}
	
	@Override
	protected void OnActionBarInnerRightBtnClick() {
		super.OnActionBarInnerRightBtnClick();
		startActivity(new Intent(GiftActivity.this, RedeemGiftActivity.class));
	}
	
	private void setCurrentScore() {
		String mArticleStr = AppPref.getArticleScore();
		// An empty stored score shows as 0; otherwise the decrypted text is wrapped in the
		// red-font tags and rendered as HTML.
		String score = getString(R.string.gift_red_font_tag_start) 
				+ (TextUtils.isEmpty(mArticleStr)?"0": mTextEncryptor.decrypt(mArticleStr))
				+getString(R.string.gift_red_font_tag_end);
		TextView gift_score_text = (TextView) findViewById(R.id.gift_score_text);
		gift_score_text.setText(Html.fromHtml(String.format(getString(R.string.gift_current_score), score)));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setCurrentScore();
		// Every resume queues another pull, so returning from detail or redeem screens refreshes
		// the list.
		pullNetworkData();
	}
	
	// Loader
	public interface GiftListQuery {

        /**
         * Column order here must match the PROJECTION_COL constants below, which the adapter reads
         * by index.
         */
        String[] PROJECTION = {
                TwghContent.GiftDetailListRecord.Columns.GIFT_ID.getName(),
                TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_EN.getName(),
                TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_TC.getName(),
                TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_SC.getName(),
                TwghContent.GiftDetailListRecord.Columns.ICON_LINK.getName(),
                TwghContent.GiftDetailListRecord.Columns.START_DATE.getName(),
                TwghContent.GiftDetailListRecord.Columns.END_DATE.getName(),
                TwghContent.GiftDetailListRecord.Columns.DEMANDED_SCORE.getName(),
        };

        int PROJECTION_COL_GIFT_ID = 0;
        int PROJECTION_COL_NAME_EN = 1;
        int PROJECTION_COL_NAME_TC = 2;
        int PROJECTION_COL_NAME_SC = 3;
        int PROJECTION_COL_ICON_LINK = 4;
        int PROJECTION_COL_START_DATE = 5;
        int PROJECTION_COL_END_DATE = 6;
        int PROJECTION_COL_SCORE = 7;
    }
	
	 private interface RedeemedGiftQuery {

        /**
         * Counting gives a single row with a single column, read at index 0.
         */
        String[] PROJECTION = {
                "count (*)",
        };

        int PROJECTION_COL_COUNT = 0;
    }
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		//gift_quantity > 0 and is_enable = 1 and end_date >= ${current date}
		String current_date_str = DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd");
		switch (id) {
		case LOADER_GIFT_LIST:
			return new CursorLoader(this,
					TwghContent.GiftDetailListRecord.CONTENT_URI,
	                GiftListQuery.PROJECTION,
	                TwghContent.GiftDetailListRecord.Columns.GIFT_QUANTITY.getName() + " > 0 and "
	                + TwghContent.GiftDetailListRecord.Columns.IS_ENABLE.getName() + " = 1 and "
	                + TwghContent.GiftDetailListRecord.Columns.END_DATE.getName() + " >= ?",
	                new String[] {current_date_str},
	                null);
		case LOADER_REDEEMED_GIFT:
			return new CursorLoader(this,
					TwghContent.RedeemedGift.CONTENT_URI,
	                RedeemedGiftQuery.PROJECTION,
	                TwghContent.RedeemedGift.Columns.EXPIRY_DATE.getName() + " >= ?",
	                new String[] {current_date_str},
	                null);
		default:
			// Only the two ids above are ever started, so this branch is not reached from this
			// class.
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_GIFT_LIST:
			updateList(data);
			break;

		case LOADER_REDEEMED_GIFT:
			int count=0;
			// A null or empty cursor leaves the count at 0, giving level 0.
			if(data !=null && data.getCount() > 0) {
				data.moveToFirst();
				count = data.getInt(RedeemedGiftQuery.PROJECTION_COL_COUNT);
			}
			updateInnerRightImageLevel(count);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Hands the cursor to the adapter; the loader keeps ownership of it, so it is not closed here.
	 */
	private void updateList(Cursor data) {
		mGiftListAdapter.setDataCursor(data);
	}
}

/*
 * Builds the home screen menu grid. setMainMenuCursor hands a database cursor to a background
 * AsyncTask, which turns each row with a non-empty title in the current language into a
 * MainMenuItem, inserts two fixed entries, and packs the items into rows of three for the first
 * row and four after that. On the UI thread the finished rows replace mItemList, and
 * notifyDataSetChanged makes getView inflate or recycle a row view, bind titles and images through
 * a ViewHolder, and attach per-item click and long-click listeners. Clicks dispatch on the item's
 * menu type to start activities or the dialer, and long clicks on custom items offer to delete
 * them through the content resolver. A static flip helper runs a rotate-and-reveal animation on
 * any view.
 */
package com.lorvelia.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.ArticleDetailActivity;
import com.lorvelia.android.activity.ArticleListActivity;
import com.lorvelia.android.activity.GiftActivity;
import com.lorvelia.android.activity.HomeScreenActivity;
import com.lorvelia.android.activity.MoreAppsActivity;
import com.lorvelia.android.activity.ServiceUnitActivity;
import com.lorvelia.android.activity.SubMenuActivity;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.VolleyImageLoaderHelper;

import java.util.ArrayList;

/**
 * Each adapter position is one row holding an array of MainMenuItem; position 0 uses the large
 * three-slot layout and later positions use the four-slot layout.
 */
public class HomeScreenMenuAdapter extends BaseAdapter {
	
	LayoutInflater inflter;
	private static final int FLIP_DURATION_MS = 1000;
	private static final int FLIP_BASE_DELAY_MS = 400;
	private static final int FLIP_RAND_MS = 1100;
	private Context mContext;
	/**
	 * Items are created with flipped set to the inverse of this flag; the constructor and each
	 * completed background pass both leave it false.
	 */
	private boolean mFlipItemOnStart;
	/**
	 * The phone number is read by the background task for the donate title and by the click
	 * handler for the dial URI, so setDonatePhoneNum must run before setMainMenuCursor for the
	 * title to include it.
	 */
	private String mFacebookUrl, mDonatePhoneNum;
	
	private int mSeparatorHeight, mRowHeight;
	
	/**
	 * Replaced only in onPostExecute on the UI thread, so getView never sees a half-built list.
	 */
	private ArrayList<MainMenuItem[]> mItemList = new ArrayList<MainMenuItem[]>();
	
	/**
	 * The most recent load, kept so clearTask can cancel it when a newer cursor arrives.
	 */
	private SetMainMenuTask mSetMainMenuTask;
	private LayoutInflater mLayoutInflater;

	public HomeScreenMenuAdapter(Context context, final int height) {
		mContext = context;
		mFlipItemOnStart = false;
		
		// Pixel size of the gap between cells, subtracted when sizing the small column.
		mSeparatorHeight = context.getResources().getDimensionPixelSize(R.dimen.home_screen_item_separator);
		// Row height in pixels for layout params; rows without a bottom line of items use half of
		// it.
		mRowHeight = 500;
		
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public MainMenuItem[] getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setFacebookUrl(String fbUrl) {
		mFacebookUrl = fbUrl;
	}
	
	public void setDonatePhoneNum(String donatePhoneNum) {
		mDonatePhoneNum = donatePhoneNum;
	}
	
	/**
	 * Binds one row. A fresh view gets a ViewHolder that caches its children in slot-ordered
	 * arrays, and a recycled view reuses its tag. Every slot is then filled or hidden and the row
	 * height is set again, because a recycled view may still hold state from a row of the other
	 * kind.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

		if (view == null) {
			
			view = mLayoutInflater.inflate(R.layout.view_main_menu_item_row, parent, false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.rootView = view.findViewById(R.id.main_menu_item_row_root_layout);
			viewHolder.rootView.getLayoutParams().height = mRowHeight;
			
			viewHolder.largeLayout = view.findViewById(R.id.main_menu_item_row_large_layout);
			viewHolder.normalLayout = view.findViewById(R.id.main_menu_item_row_normal_layout);
			viewHolder.smallLayout = view.findViewById(R.id.main_menu_item_row_small_layout);
			// The small column is as wide as one stacked cell is tall. For example, with a 10 px
			// separator the width is (500 - 10) / 2 = 245 px.
			viewHolder.smallLayout.getLayoutParams().width = (int) (((float) mRowHeight - mSeparatorHeight) / 2);
			viewHolder.bottomRowLayout = view.findViewById(R.id.main_menu_item_row_bottom_row_layout);
			
			viewHolder.largeItem = view.findViewById(R.id.main_menu_item_row_large_item);
			viewHolder.largeItemText = (TextView) viewHolder.largeItem.findViewById(R.id.main_menu_item_text);
			viewHolder.largeItemImg = (NetworkImageView) viewHolder.largeItem.findViewById(R.id.main_menu_item_img);
			
			viewHolder.smallTopItem = view.findViewById(R.id.main_menu_item_row_small_top_item);
			viewHolder.smallTopItemText = (TextView) viewHolder.smallTopItem.findViewById(R.id.main_menu_item_text);
			viewHolder.smallTopItemImg = (NetworkImageView) viewHolder.smallTopItem.findViewById(R.id.main_menu_item_img);
			
			viewHolder.smallBottomItem = view.findViewById(R.id.main_menu_item_row_small_bottom_item);
			viewHolder.smallBottomItemText = (TextView) viewHolder.smallBottomItem.findViewById(R.id.main_menu_item_text);
			viewHolder.smallBottomItemImg = (NetworkImageView) viewHolder.smallBottomItem.findViewById(R.id.main_menu_item_img);
			
			viewHolder.normalItem1 = view.findViewById(R.id.main_menu_item_row_normal_item_1);
			viewHolder.normalItem1Text = (TextView) viewHolder.normalItem1.findViewById(R.id.main_menu_item_text);
			viewHolder.normalItem1Img = (NetworkImageView) viewHolder.normalItem1.findViewById(R.id.main_menu_item_img);
			
			viewHolder.normalItem2 = view.findViewById(R.id.main_menu_item_row_normal_item_2);
			viewHolder.normalItem2Text = (TextView) viewHolder.normalItem2.findViewById(R.id.main_menu_item_text);
			viewHolder.normalItem2Img = (NetworkImageView) viewHolder.normalItem2.findViewById(R.id.main_menu_item_img);
			
			viewHolder.normalItem3 = view.findViewById(R.id.main_menu_item_row_normal_item_3);
			viewHolder.normalItem3Text = (TextView) viewHolder.normalItem3.findViewById(R.id.main_menu_item_text);
			viewHolder.normalItem3Img = (NetworkImageView) viewHolder.normalItem3.findViewById(R.id.main_menu_item_img);
			
			viewHolder.normalItem4 = view.findViewById(R.id.main_menu_item_row_normal_item_4);
			viewHolder.normalItem4Text = (TextView) viewHolder.normalItem4.findViewById(R.id.main_menu_item_text);
			viewHolder.normalItem4Img = (NetworkImageView) viewHolder.normalItem4.findViewById(R.id.main_menu_item_img);
			
			// The slot arrays share index order with the item arrays built in SetMainMenuTask: for
			// row 0, index 0 is the large cell and indexes 1 and 2 are the stacked small cells.
			viewHolder.mRowItemLarges = new View[3];
			viewHolder.mRowItemLarges[0] = viewHolder.largeItem;
			viewHolder.mRowItemLarges[1] = viewHolder.smallTopItem;
			viewHolder.mRowItemLarges[2] = viewHolder.smallBottomItem;
			
			// Indexes 0 to 3 map to normal items 1 to 4, in the same order as the items in a
			// normal row.
			viewHolder.mRowItemNormals = new View[4];
			viewHolder.mRowItemNormals[0] = viewHolder.normalItem1;
			viewHolder.mRowItemNormals[1] = viewHolder.normalItem2;
			viewHolder.mRowItemNormals[2] = viewHolder.normalItem3;
			viewHolder.mRowItemNormals[3] = viewHolder.normalItem4;
			
			viewHolder.mRowTextViewLarges = new TextView[3];
			viewHolder.mRowTextViewLarges[0] = viewHolder.largeItemText;
			viewHolder.mRowTextViewLarges[1] = viewHolder.smallTopItemText;
			viewHolder.mRowTextViewLarges[2] = viewHolder.smallBottomItemText;
			
			viewHolder.mRowTextViewNormals = new TextView[4];
			viewHolder.mRowTextViewNormals[0] = viewHolder.normalItem1Text;
			viewHolder.mRowTextViewNormals[1] = viewHolder.normalItem2Text;
			viewHolder.mRowTextViewNormals[2] = viewHolder.normalItem3Text;
			viewHolder.mRowTextViewNormals[3] = viewHolder.normalItem4Text;
			
			viewHolder.mRowImageViewLarges = new NetworkImageView[3];
			viewHolder.mRowImageViewLarges[0] = viewHolder.largeItemImg;
			viewHolder.mRowImageViewLarges[1] = viewHolder.smallTopItemImg;
			viewHolder.mRowImageViewLarges[2] = viewHolder.smallBottomItemImg;
			
			viewHolder.mRowImageViewNormals = new NetworkImageView[4];
			viewHolder.mRowImageViewNormals[0] = viewHolder.normalItem1Img;
			viewHolder.mRowImageViewNormals[1] = viewHolder.normalItem2Img;
			viewHolder.mRowImageViewNormals[2] = viewHolder.normalItem3Img;
			viewHolder.mRowImageViewNormals[3] = viewHolder.normalItem4Img;
			
			viewHolder.normalItem1 = view.findViewById(R.id.main_menu_item_row_normal_item_1);
			
			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The large layout is shown at full row height on row 0, which fills its three slots through
		// the mRowItemLarges views, and is collapsed to zero height on every other row.
		viewHolder.largeLayout.setVisibility(position==0 ? View.VISIBLE : View.GONE);
		viewHolder.largeLayout.getLayoutParams().height = position==0 ? mRowHeight : 0;
		viewHolder.normalLayout.setVisibility(position==0 ? View.GONE : View.VISIBLE);
		
		String itemName;
		String iconLink;
		boolean useLocalImg;
		int localImgResource;
		NetworkImageView nImgView;
		TextView textView;
		
		MainMenuItem[] item = mItemList.get(position);
		
		// Row 0 arrays have length 3 and later rows have length 4, matching the slot arrays chosen
		// below; a null entry marks an empty trailing slot of the last row.
		for (int i=0;i<item.length;i++) {
			View rootItem;
			if (position == 0) {
				rootItem = viewHolder.mRowItemLarges[i];
			}
			else {
				rootItem = viewHolder.mRowItemNormals[i];
			}
			
			if (item[i] != null) {
				// The title array holds three languages, and the app language code picks the
				// index, so the code must be 0, 1 or 2.
				itemName = item[i].getItemNames()[AppPref.getAppLanguageCode()];
				iconLink = item[i].getIconLink();
				useLocalImg = item[i].isUseLocalImg();
				localImgResource = item[i].getLocalImgResource();
				
				if (position==0) {
					textView = viewHolder.mRowTextViewLarges[i];
				}
				else {
					textView = viewHolder.mRowTextViewNormals[i];
				}
				
				if (position==0) {
					nImgView = viewHolder.mRowImageViewLarges[i];
				}
				else {
					nImgView = viewHolder.mRowImageViewNormals[i];
				}
				
				textView.setText(itemName);
				
				if (useLocalImg == false) {
					// The network image is requested through the shared Volley loader; the default
					// and error resources cover the loading and failure states.
					nImgView.setImageUrl(TwghApi.getImageUrl(iconLink), VolleyImageLoaderHelper.get());
					nImgView.setDefaultImageResId(R.drawable.home_screen_default_item);
					nImgView.setErrorImageResId(R.drawable.home_screen_default_item);
				}
				else {
					// placeholder url so the view falls back to the local resource
					nImgView.setImageUrl("http://www.dummy-image-host.example/", VolleyImageLoaderHelper.get());
					nImgView.setDefaultImageResId(localImgResource);
					// setImageResource shows the local drawable at once instead of waiting for a
					// load.
					nImgView.setImageResource(localImgResource);
					nImgView.setErrorImageResId(localImgResource);
				}
				
				// Listeners are replaced on every bind, so a recycled view never fires for the
				// item it showed before.
				rootItem.setOnClickListener(new OnMenuItemClickListener(item[i]));
				rootItem.setOnLongClickListener(new OnMenuItemLongClickListener(mContext, item[i]));
				
				// Items in the first two rows are marked flipped the first time they are bound, so
				// this test passes only once per item object.
				if (((position == 0) || (position == 1)) && (item[i].isFlipped() == false)) {
					item[i].setFlipped(true);
				}
				
			}
			
			// INVISIBLE rather than GONE keeps the empty slot's space in the layout, and every
			// slot of the array gets its visibility set, including empty ones.
			rootItem.setVisibility((item[i]!=null) ? View.VISIBLE : View.INVISIBLE);
			
		}
		
		// A normal row whose third slot is empty holds at most two items, so its bottom line is
		// dropped and the row shrinks to half height, 500 / 2 = 250 px; for example, a last row
		// holding only items B and C.
		if (position != 0) {
			if (viewHolder.normalItem3.getVisibility() != View.VISIBLE) {
				viewHolder.bottomRowLayout.setVisibility(View.GONE);
				viewHolder.rootView.getLayoutParams().height = (int) ((float) mRowHeight/2);
			}
			else {
				viewHolder.bottomRowLayout.setVisibility(View.VISIBLE);
				viewHolder.rootView.getLayoutParams().height = mRowHeight;
			}
		}
		else {
			// Row 0 always takes the full height, whatever height a recycled view held.
			viewHolder.rootView.getLayoutParams().height = mRowHeight;
		}
		
		return view;

	}
	
	/**
	 * Reveals v with a card flip. It rotates from 180 degrees to 0 about the Y axis for LEFT or
	 * RIGHT and about the X axis for UP or DOWN, starting at -180 for RIGHT and UP and at +180
	 * otherwise. Alpha jumps from 0 to 1 in one millisecond at half the duration, when the
	 * symmetric interpolator puts the view edge-on at 90 degrees, so its back face is not seen.
	 * With duration 1000 and delay 400, the flip starts at 400 ms and the view appears at 900 ms.
	 */
	public static void flip(View v, int duration, AniDirection direction, int delay) {
		
		int halfDuration = (int) ((float) duration/2);
		
		boolean fromLeftOrRight = (direction == AniDirection.RIGHT) || (direction == AniDirection.LEFT);
		boolean fromRight = direction == AniDirection.RIGHT;
		boolean fromBottom = direction == AniDirection.UP;
		
		String rotateProperty = fromLeftOrRight ? "rotationY" : "rotationX";
		AnimatorSet as = new AnimatorSet();
		float base = ((fromRight || fromBottom) ? -1f : 1f) * 180f;
		// Rotation is reset on both axes first, so a view flipped earlier about the other axis
		// starts from a flat pose.
		v.setRotationX(0f);
		v.setRotationY(0f);
		v.setAlpha(0f);
		final View view = v;
		ValueAnimator rotation = ObjectAnimator.ofFloat(v, rotateProperty, base, 0f);
		rotation.setInterpolator(new AccelerateDecelerateInterpolator());
		rotation.setDuration(duration);
		rotation.addListener(new AnimatorListenerAdapter() {
			
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the rotation starts, after the set's delay; alpha still
                // keeps the view hidden until the midpoint.
                view.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
		ValueAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
		fadeIn.setStartDelay(halfDuration);
		fadeIn.setDuration(1);
		
		as.setStartDelay(delay);
		as.play(rotation).with(fadeIn);
		as.start();
	}
	
	/**
	 * Cancels any running load before starting a new one. A cancelled AsyncTask skips
	 * onPostExecute, so an older cursor cannot overwrite the list built from a newer one.
	 */
	public void setMainMenuCursor(Cursor data) {
		clearTask();
		mSetMainMenuTask = new SetMainMenuTask();
		mSetMainMenuTask.execute(data);
	}

	/**
	 * Converts the cursor into rows off the UI thread, building into its own mmTempList so that
	 * mItemList is touched only in onPostExecute.
	 */
	private class SetMainMenuTask extends AsyncTask<Cursor, Void, Void> {
		
		private ArrayList<MainMenuItem[]> mmTempList = new ArrayList<MainMenuItem[]>();


		@Override
		protected Void doInBackground(Cursor... params) {
			
			final Cursor cursor = params[0];
			mmTempList.clear();
			
			// A null, closed or empty cursor skips everything, including the two fixed entries, so
			// the menu ends up empty.
			if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
				
				ArrayList<MainMenuItem> processList = new ArrayList<MainMenuItem>();
				
				try {
					cursor.moveToFirst();
					do {
						
						// Columns are read by position: 0 to 2 are the three language titles, 3
						// the menu id, 4 the icon link, 5 the menu type, 6 the expiry date, 7 the
						// sub-menu id and 8 the custom flag, where 1 means custom.
						String menuId = cursor.getString(3);
						String iconLink = cursor.getString(4);
						String menuType = cursor.getString(5);
						String expiryDate = cursor.getString(6);
						String subMenuId = cursor.getString(7);
						
						int isCustom = cursor.getInt(8);
						
						String[] menuTitle = new String[3];						
						menuTitle[0] = cursor.getString(0);
						menuTitle[1] = cursor.getString(1);
						menuTitle[2] = cursor.getString(2);
						
						// Rows with no title in the current language are dropped.
						if (!TextUtils.isEmpty(menuTitle[AppPref.getAppLanguageCode()])) {
							processList.add(new MainMenuItem(menuId, menuTitle, iconLink, 
									menuType, !mFlipItemOnStart, expiryDate, subMenuId,
									isCustom==1));
						}
						
					} while (cursor.moveToNext() && !cursor.isClosed());
				}
				catch (IllegalStateException e) {
					// Returning here leaves mmTempList empty, so if the task is not cancelled,
					// onPostExecute clears the menu.
					e.printStackTrace();
					// avoid app terminate by using closed cursor
					return null;
				}
				
					// 2nd item - add more functions
					String moreFunc = mContext.getString(R.string.home_screen_more_func);
					
					String[] moreFuncTitle = new String[3];
					for (int i=0;i<3;i++) {
						moreFuncTitle[i] = moreFunc;
					}
					
					MainMenuItem moreFunction = new MainMenuItem("", moreFuncTitle, "", "FACEBOOK", 
						!mFlipItemOnStart, "", "", false);
					moreFunction.setLocalImgResource(R.drawable.home_screen_more_func);
					moreFunction.setUseLocalImg(true);
					// Math.min keeps the index in range when there are few items. With cursor
					// items A, B, C the list becomes A, more, B, C; with no items this entry goes
					// to index 0.
					processList.add(Math.min(1, processList.size()), moreFunction);
					
					// 3rd item - add Donate
					String donate = mContext.getString(R.string.home_screen_donate);
					String[] donateTitle = new String[3];
					
					for (int i=0;i<3;i++) {
						donateTitle[i] = donate+mDonatePhoneNum;
					}
							
					MainMenuItem donateUrl = new MainMenuItem("", donateTitle, "", "DONATE", 
						!mFlipItemOnStart, "", "", false);
					donateUrl.setLocalImgResource(R.drawable.home_screen_donate);
					donateUrl.setUseLocalImg(true);
					// The same clamping applies at index 2: A, more, B, C becomes A, more, donate,
					// B, C, so row 0 is A, more, donate. With no cursor items, donate lands at
					// index 1.
					processList.add(Math.min(2, processList.size()), donateUrl);
				
				int size = processList.size();
				
				// first row holds 3 items, later rows hold 4
				int num = 0;
				// normalRow becomes true once the first row is full, which switches both the array
				// size and the fill limit from 3 to 4.
				boolean normalRow = false;
				MainMenuItem[] tempArray = null;
			
				for (int i=0;i<size;i++) {
					
					if (num == 0) {
						tempArray = new MainMenuItem[normalRow ? 4 : 3];
					}
					
					tempArray[num] = processList.get(i);
					
					num++;
					
					if (num >= (normalRow ? 4 : 3)) {
						mmTempList.add(tempArray);
						tempArray = null;
						num = 0;
						normalRow = true;
					}
				}
				
				// A partly filled last array is still added, with null in its unused slots. For 10
				// items the rows hold 3, 4 and 3 items, and the last array has length 4 with one
				// null.
				if (tempArray != null) {
					mmTempList.add(tempArray);
				}
			}
			// Reset only on a completed pass, because the exception path returns before reaching
			// it.
			mFlipItemOnStart = false;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Replaces the whole list on the UI thread, then tells the grid to rebind every row.
			mItemList.clear();
			mItemList.addAll(mmTempList);
			HomeScreenMenuAdapter.this.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Does nothing if no load was started; cancel(true) may also interrupt the background thread.
	 */
	public void clearTask() {
		if (mSetMainMenuTask != null) {
			mSetMainMenuTask.cancel(true);
		}
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Both overrides report every position as disabled, so the grid handles no row clicks or
		// selection itself; taps reach only the per-item listeners set in getView.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	private enum AniDirection {
		UP, DOWN, RIGHT, LEFT
	}
	
	/**
	 * Caches a row's child views so a recycled row skips findViewById; the parallel arrays let
	 * getView address slots by index.
	 */
	static class ViewHolder {

	    public GridView gv;
	    
	    public View rootView;
	    
	    public View largeLayout;
	    public View normalLayout;
	    public View smallLayout;
	    public View largeItem;
	    public View smallTopItem;
	    public View smallBottomItem;
	    public View normalItem1;
	    public View normalItem2;
	    public View normalItem3;
	    public View normalItem4;
	    public View bottomRowLayout;
	    
	    public View[] mRowItemLarges;
	    public View[] mRowItemNormals;
	    
	    public TextView largeItemText;
	    public TextView smallTopItemText;
	    public TextView smallBottomItemText;
	    public TextView normalItem1Text;
	    public TextView normalItem2Text;
	    public TextView normalItem3Text;
	    public TextView normalItem4Text;
	    
	    public TextView[] mRowTextViewLarges;
	    public TextView[] mRowTextViewNormals;
	    
	    public NetworkImageView largeItemImg;
	    public NetworkImageView smallTopItemImg;
	    public NetworkImageView smallBottomItemImg;
	    public NetworkImageView normalItem1Img;
	    public NetworkImageView normalItem2Img;
	    public NetworkImageView normalItem3Img;
	    public NetworkImageView normalItem4Img;

	    public NetworkImageView[] mRowImageViewLarges;
	    public NetworkImageView[] mRowImageViewNormals;

	    
	}
	
	/**
	 * Holds one item and routes a tap by its menu type; getView creates a new one on each bind.
	 */
	private class OnMenuItemClickListener implements View.OnClickListener {

		private MainMenuItem mmMainMenuItem;

		public OnMenuItemClickListener(MainMenuItem mainMenuItem) {
			mmMainMenuItem = mainMenuItem;
		}

		@Override
		public void onClick(View imageView) {

			// Taps are ignored while the home screen reports a refresh in progress, and a type
			// that matches no branch does nothing.
			if (HomeScreenActivity.getRefreshStatus() == false) {

				// The FACEBOOK type is the one given to the built-in more-functions entry, and it
				// opens MoreAppsActivity with no transition animation.
				if (mmMainMenuItem.getMenuType().equals("FACEBOOK")) {

					EasyTrackerHelper.trackEvent(mContext, "FACEBOOK", "Button Press", null, null);

					try {

						// The start and the cast to HomeScreenActivity share one try block, so a
						// context of another type is caught and printed rather than thrown.
						mContext.startActivity(new Intent(mContext, MoreAppsActivity.class));
						
						((HomeScreenActivity) mContext).overridePendingTransition(0,0);
						
						MoreAppsAdapter.isFunction(true);
					}
					catch (Exception e) {
						e.printStackTrace();
					}

				} else if (mmMainMenuItem.getMenuType().equals("DONATE")) {

					EasyTrackerHelper.trackEvent(mContext, "DONATE_HOTLINE", "Button Press", null, null);

					try {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						callIntent.setData(Uri.parse("tel:" + mDonatePhoneNum));
						mContext.startActivity(callIntent);
					}
					catch (Exception e) {
						e.printStackTrace();
					}

				} else if (mmMainMenuItem.getMenuType().equals("0")) {

					// Type 0 opens the sub menu, passing the menu id and all three titles; type 2
					// passes only the titles, and type 1 passes no extras.
					EasyTrackerHelper.trackEvent(mContext, "MAIN_MENU", "Button Press", mmMainMenuItem.getMenuId(), null);

					Intent next = new Intent(mContext, SubMenuActivity.class);
					next.putExtra("EXTRA_MAIN_MENU_ID", mmMainMenuItem.getMenuId());
					next.putExtra("EXTRA_MENU_TITLE", mmMainMenuItem.getItemNames());
					mContext.startActivity(next);

				} else if (mmMainMenuItem.getMenuType().equals("2")) {

					Intent next = new Intent(mContext, GiftActivity.class);
					next.putExtra("EXTRA_TITLE", mmMainMenuItem.getItemNames());
					mContext.startActivity(next);

				} else if (mmMainMenuItem.getMenuType().equals("1")) {

					mContext.startActivity(new Intent(mContext, ServiceUnitActivity.class));

				} else if (mmMainMenuItem.getMenuType().equals("3")) {

					Intent next = new Intent(mContext, ArticleListActivity.class);

					// A non-empty sub-menu id takes priority over the menu id. For example, menu
					// id "12" with an empty sub-menu id sends "12" and also sets
					// EXTRA_FROM_MAIN_MENU_ID.
					final String id = TextUtils.isEmpty(mmMainMenuItem.getSubMenuId()) ? mmMainMenuItem.getMenuId() : mmMainMenuItem.getSubMenuId();
					EasyTrackerHelper.trackEvent(mContext, "SUB_MENU", "Button Press", id, null);
					
					if (TextUtils.isEmpty(mmMainMenuItem.getSubMenuId()) == true ) 
						next.putExtra("EXTRA_FROM_MAIN_MENU_ID", true);
					
					next.putExtra("EXTRA_SUB_MENU_ID", id);

					mContext.startActivity(next);

				} else if (mmMainMenuItem.getMenuType().equals("4")) {

					// Type 4 treats the menu id as an article id and opens that article directly.
					EasyTrackerHelper.trackEvent(mContext, "ARTICLE", "Button Press", mmMainMenuItem.getMenuId(), null);

					Intent next = new Intent(mContext, ArticleDetailActivity.class);
					next.putExtra("EXTRA_ARTICLE_ID", mmMainMenuItem.getMenuId());
					mContext.startActivity(next);

				}
			}
		}
	}
	
	/**
	 * Offers removal only for items built from cursor rows whose custom flag is 1.
	 */
	private class OnMenuItemLongClickListener implements View.OnLongClickListener {
		
		private Context mmContext;
		private MainMenuItem mmMainMenuItem;
		
		public OnMenuItemLongClickListener(Context context, MainMenuItem mainMenuItem) {
			mmMainMenuItem = mainMenuItem;
			mmContext = context;
			
		}
		
		@Override
		public boolean onLongClick(View imageView) {
			
			if (!mmMainMenuItem.isCustom()) {
				// Returning false leaves the long press unconsumed for items that are not custom.
				return false;
			}
			
			// The delete goes to the content provider only; mItemList stays unchanged until a new
			// cursor is passed to setMainMenuCursor.
			DialogHelper.showAlertDialog(mmContext, mmContext.getString(R.string.home_screen_remove_item), R.string.dialog_ok, R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// remove Item
					mmContext.getContentResolver().delete(
							TwghContent.CustomMainMenuListRecord.CONTENT_URI,
							TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ID.getName() + " = ?",
							new String[]{mmMainMenuItem.getMenuId()});
					
				}
			}, 
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			});

			// Returning true consumes the long press, so a click is not also delivered.
			return true;
		}
	}
	
	/**
	 * Menu data read by getView and the click listeners, with two mutable parts: the flipped flag
	 * and the local-image choice.
	 */
	private static class MainMenuItem  {
		
		private String mmMenuId;
		/**
		 * Three titles indexed by the app language code; the built-in entries repeat one string in
		 * all three.
		 */
		private String[] mmItemNames;
		private String mmIconLink;
		private String mmMenuType;
		private boolean mmFlipped;
		private String mmExpiryDate;
		private String mmSubMenuId;
		private boolean mmCustom;
		
		/**
		 * Set only on the two built-in entries; cursor items keep false and 0 and load their icon
		 * from the network.
		 */
		private boolean mmUseLocalImg;
		private int mmLocalImgResource;
		
		
		public MainMenuItem(String menuId, String[] menuItemNames, String iconLink, String menuType,
				boolean flipped, String expiryDate, String subMenuId, boolean custom) {
			
			mmMenuId = menuId;
			mmItemNames = menuItemNames;
			mmIconLink = iconLink;
			mmMenuType = menuType;
			mmFlipped = flipped;
			mmExpiryDate = expiryDate;
			mmSubMenuId = subMenuId;
			mmCustom = custom;
			
		}

		public String getMenuId() {
			return this.mmMenuId;
		}
		public String[] getItemNames() {
			return this.mmItemNames;
		}
		
		public String getIconLink() {
			return this.mmIconLink;
		}
		
		public String getMenuType() {
			return this.mmMenuType;
		}
		
		public String getExpiryDate() {
			return this.mmExpiryDate;
		}
		
		public String getSubMenuId() {
			return this.mmSubMenuId;
		}
		
		public boolean isCustom() {
			return this.mmCustom;
		}
		
		public boolean isFlipped() {
			return this.mmFlipped;
		}

		public void setFlipped(boolean flipped) {
			mmFlipped = flipped;
		}
	
		public void setUseLocalImg(boolean useLocalImg) {
			this.mmUseLocalImg = useLocalImg;
		}
		
		public void setLocalImgResource(int localImgResource) {
			this.mmLocalImgResource = localImgResource;
		}

		
		public boolean isUseLocalImg() {
			return this.mmUseLocalImg;
		}
		
		public int getLocalImgResource() {
			return this.mmLocalImgResource;
		}
	}

}

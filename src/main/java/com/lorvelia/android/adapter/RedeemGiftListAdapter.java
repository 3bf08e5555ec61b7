/*
 * Shows a list of redeemable gifts and lets the user confirm a redemption by typing the gift's
 * code. setDataCursor passes a cursor and a map from gift id to encrypted quantity to a background
 * task, which builds one ListItem per row, decrypting each quantity for display, and swaps the
 * finished list in on the UI thread. getView binds each row and attaches an OnConfirmClickListener
 * holding that row's gift id, encrypted quantity and encrypted gift code. On confirm, the typed
 * text is compared with the decrypted gift code; on a match a request is posted, and if the
 * server's payload is true the local redeemed-gift record for that id is deleted.
 */
package com.lorvelia.android.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvelia.android.R;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DevicePropertyHelper;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.VolleyImageLoaderHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

public class RedeemGiftListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<ListItem> mItemList = new ArrayList<ListItem>();
	/**
	 * Decrypts gift codes. Its password is the device serial number plus the Android ID, and its
	 * salt comes from AppPref, so a code decrypts correctly only with that same device-derived
	 * password and salt.
	 */
	private TextEncryptor mTextEncryptor;
	/**
	 * Maps gift id to that gift's encrypted quantity. It is replaced on each setDataCursor call
	 * and read by the background task while it builds items.
	 */
	private HashMap<String, String> mGiftIdQuantityMap;

	/**
	 * The most recently started load, kept so that clearTask or a later setDataCursor can cancel
	 * it.
	 */
	private SetDataCursorTask mSetDataCursorTask;

	public RedeemGiftListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(context), AppPref.getSysGiftGenKey());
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
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows themselves are never selectable; only the confirm button inside each row reacts to
	 * taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.view_redeem_gift_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (NetworkImageView) convertView.findViewById(R.id.redeem_gift_item_img);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.redeem_gift_item_title);
			holder.giftCountTextView = (TextView) convertView.findViewById(R.id.redeem_gift_item_count);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.redeem_gift_item_date);
			holder.confirmBtn = convertView.findViewById(R.id.redeem_gift_item_confirm_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ListItem item = mItemList.get(position);

		holder.imageView.setImageUrl(item.getImageUrl(), VolleyImageLoaderHelper.get());
		holder.titleTextView.setText(item.getTitle());
		holder.giftCountTextView.setText(Html.fromHtml(item.getGiftCountText()));
		holder.dateTextView.setText(item.getDateText());

		// A new listener is set on every bind because convertView may be a recycled row that still
		// holds an earlier row's listener and data.
		holder.confirmBtn.setOnClickListener(new OnConfirmClickListener(item.getEncryptedQuantity(), item.getGiftId(), item.getGiftCode()));

		return convertView;
	}

	public class OnConfirmClickListener implements View.OnClickListener {
		private String mmGiftId;
		private String mmEncryptedQuantity;
		private String mmGiftCode;

		public OnConfirmClickListener(String encryptedQuantity, String giftId, String giftCode) {
			mmEncryptedQuantity = encryptedQuantity;
			mmGiftId = giftId;
			mmGiftCode = giftCode;
		}

		@Override
		public void onClick(View v) {
			final EditText input = new EditText(mContext);

			new AlertDialog.Builder(mContext)
					.setTitle(mContext.getString(R.string.redeem_gift_input_title))
					.setView(input)
					.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value = input.getText().toString();
							// The match is an exact, case-sensitive String.equals on the full
							// input text against the decrypted code.
							if (value.equals(mTextEncryptor.decrypt(mmGiftCode))) {
								// Input passed, begin sending request to the server
								NetworkApi.ParamValuesBuilder paramValuesBuilder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.CONFIRM_EXCHANGE_GIFT.getParamCount());
								// Quantities use a per-gift salt: toHex(giftId) supplies the hex
								// salt that Spring's Encryptors.text expects. The password and
								// salt are derived the same way as in the background task, so the
								// quantity decrypts identically in both places.
								TextEncryptor textEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(mContext), toHex(mmGiftId));
								// Parameters are added in this order: the action name, the gift
								// id, the decrypted plain quantity, and the Android ID. The
								// builder is sized from the API's declared parameter count.
								paramValuesBuilder.add("confirmExchangeGift").add(mmGiftId).add(textEncryptor.decrypt(mmEncryptedQuantity)).add(DevicePropertyHelper.getAndroidId(mContext));

								final ProgressDialog progressDialog = new ProgressDialog(mContext);
								// Not cancellable, so the user cannot dismiss the dialog while the
								// request is in flight. Both the success and error listeners
								// cancel it.
								progressDialog.setCancelable(false);
								progressDialog.show();
								TwghApi.get().postJsonObjectRequest(TwghApi.Apis.CONFIRM_EXCHANGE_GIFT, paramValuesBuilder.create(), new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										progressDialog.cancel();

										// Starts as false, so a response with a missing or
										// non-boolean payload is reported as a failed redemption.
										boolean isRedeemSuccess = false;
										try {
											isRedeemSuccess = response.getBoolean("payload");
										} catch (Exception e) {
											e.printStackTrace();
										}

										int msgId = isRedeemSuccess ? R.string.redeem_gift_redeem_success : R.string.redeem_gift_redeem_error;

										DialogHelper.showAlertDialog(mContext, mContext.getString(msgId), R.string.dialog_ok);

										if (isRedeemSuccess) {
											EasyTrackerHelper.trackEvent(mContext, "EXCHANGE_GIFT", "Button Press", mmGiftId, null);

											// Only the database row is deleted here; mItemList is
											// not touched, so the visible list changes only when
											// setDataCursor is called again.
											removeGiftRecord();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										progressDialog.cancel();
										DialogHelper.showAlertDialog(mContext, mContext.getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
									}
								});
							} else {
								// A wrong code shows the failure dialog and sends no request.
								DialogHelper.showAlertDialog(mContext, mContext.getString(R.string.redeem_gift_redeem_fail), R.string.dialog_ok);
							}
						}
					})
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
		}

		private void removeGiftRecord() {
			mContext.getContentResolver().delete(TwghContent.RedeemedGift.CONTENT_URI, TwghContent.RedeemedGift.Columns.GIFT_ID.getName() + " = ?", new String[] { mmGiftId });
		}
	}

	public interface OnMoreDataRequestListener {
		void onRequest();
	}

	/**
	 * cancel(true) makes AsyncTask skip onPostExecute for that task, so an older load cannot
	 * overwrite a newer list.
	 */
	public void clearTask() {
		if (mSetDataCursorTask != null) {
			mSetDataCursorTask.cancel(true);
		}
	}

	/**
	 * Call this on the UI thread, since an AsyncTask is created and executed there. The map must
	 * be set before execute because doInBackground reads it.
	 */
	public void setDataCursor(Cursor cursor, HashMap<String, String> giftIdQuantityMap) {
		clearTask();

		mGiftIdQuantityMap = giftIdQuantityMap;

		mSetDataCursorTask = new SetDataCursorTask();
		mSetDataCursorTask.execute(cursor);
	}

	static class ViewHolder {
		NetworkImageView imageView;
		TextView titleTextView;
		TextView giftCountTextView;
		TextView dateTextView;
		View confirmBtn;
	}

	/**
	 * Task for setting the data cursor
	 */
	private class SetDataCursorTask extends AsyncTask<Cursor, Void, Void> {

		/**
		 * Each task fills its own list and copies it into mItemList only in onPostExecute, so an
		 * in-progress load never changes what getView reads.
		 */
		private ArrayList<ListItem> mmTempList = new ArrayList<ListItem>();

		@Override
		protected Void doInBackground(Cursor... params) {
			Cursor dataCursor = params[0];

			// A null or empty cursor leaves mmTempList empty, so onPostExecute then clears the
			// adapter.
			if (dataCursor != null && dataCursor.getCount() > 0) {
				dataCursor.moveToFirst();
				mmTempList.clear();

				String quantityTagStart = mContext.getString(R.string.gift_red_font_tag_start);
				String quantityTagEnd = mContext.getString(R.string.gift_red_font_tag_end);
				String title;
				String startDate;
				String endDate;
				String giftId;
				String giftCode;
				String encryptedQuantity;
				String giftCountText;
				String dateText;
				String imageUrl;

				// Column index of the name in the current app language
				int nameIndex;

				// Columns 0 to 2 hold the name in three languages. For example, when
				// AppLanguage.isHk() is true, titles come from column 1; a language that is
				// neither HK nor EN reads column 2.
				if (AppLanguage.isHk()) {
					nameIndex = 1;
				} else if (AppLanguage.isEn()) {
					nameIndex = 0;
				} else {
					nameIndex = 2;
				}

				// Remaining columns: 3 start date, 4 end date, 5 gift id, 6 image path (turned
				// into a URL by TwghApi), 7 encrypted gift code.
				do {
					title = dataCursor.getString(nameIndex);
					startDate = dataCursor.getString(3);
					endDate = dataCursor.getString(4);
					giftCode = dataCursor.getString(7);
					giftId = dataCursor.getString(5);
					// The quantity is looked up by gift id, so the map must contain an entry for
					// every gift id in the cursor.
					encryptedQuantity = mGiftIdQuantityMap.get(giftId);
					imageUrl = TwghApi.getImageUrl(dataCursor.getString(6));
					
					// The decrypted quantity is wrapped in the red-font tag strings and placed in
					// the count format string; getView renders the result with Html.fromHtml.
					giftCountText = String.format(mContext.getString(R.string.redeem_gift_item_gift_count), quantityTagStart + Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(mContext), toHex(giftId)).decrypt(encryptedQuantity) + quantityTagEnd);
					
					dateText = String.format(mContext.getString(R.string.redeem_gift_item_date), startDate, endDate);

					ListItem item = new ListItem(imageUrl, title, giftCountText, dateText, giftId, encryptedQuantity, giftCode);
					mmTempList.add(item);
				} while (dataCursor.moveToNext());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread, so clearing and refilling the list followed by
			// notifyDataSetChanged happens as one step that getView sees.
			mItemList.clear();
			mItemList.addAll(mmTempList);
			notifyDataSetChanged();
		}

	}

	public class ListItem {
		private String mmImageUrl;
		private String mmTitle;
		private String mmGiftCountText;
		private String mmDateText;
		private String mmGiftId;
		private String mmEncryptedQuantity;
		private String mmGiftCode;

		public ListItem(String imageUrl, String title, String giftCount, String date, String giftId, String encryptedQuantity, String giftCode) {
			mmImageUrl = imageUrl;
			mmTitle = title;
			mmGiftCountText = giftCount;
			mmDateText = date;
			mmGiftId = giftId;
			mmEncryptedQuantity = encryptedQuantity;
			mmGiftCode = giftCode;
		}

		public String getImageUrl() {
			return mmImageUrl;
		}

		public String getTitle() {
			return mmTitle;
		}

		public String getGiftCountText() {
			return mmGiftCountText;
		}

		public String getDateText() {
			return mmDateText;
		}

		public String getGiftId() {
			return mmGiftId;
		}

		public String getEncryptedQuantity() {
			return mmEncryptedQuantity;
		}

		public String getGiftCode() {
			return mmGiftCode;
		}
	}
	
	/**
	 * Treats the string's bytes (default charset) as an unsigned big-endian number and formats it
	 * as lowercase hex, zero-padded to at least 40 digits. For example, "A" is the single byte
	 * 0x41, giving thirty-eight zeros followed by "41". Longer inputs produce more than 40 digits.
	 */
	public String toHex(String arg) {
	    return String.format("%040x", new BigInteger(1, arg.getBytes()));
	}
}

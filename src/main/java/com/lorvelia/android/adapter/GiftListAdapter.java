/*
 * Backs a gift list view. setDataCursor hands a database cursor to a background AsyncTask that
 * turns each row into a ListItem with a decrypted score and a formatted date range. On the UI
 * thread the task then swaps the finished list into mItemList and notifies the view. getView binds
 * those items to recycled row views through a ViewHolder and renders the score text as HTML.
 * Starting a new load cancels the previous task, so a superseded load does not replace the list.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorvelia.android.R;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DevicePropertyHelper;
import com.lorvelia.android.util.VolleyImageLoaderHelper;

import java.util.ArrayList;

import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

public class GiftListAdapter extends BaseAdapter {
    private ArrayList<ListItem> mItemList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private SetDataCursorTask mSetDataCursorTask;
    private TextEncryptor mTextEncryptor;

    /**
     * Row model built entirely in the background task; scoreText already holds HTML markup and
     * dateText the formatted start-to-end range.
     */
    public class ListItem {
        private String mmImageUrl;
        private String mmTitle;
        private String mmScoreText;
        private String mmDateText;
        private String mmGiftId;

        public ListItem(String imageUrl, String title, String scoreText, String dateText, String giftId) {
            this.mmImageUrl = imageUrl;
            this.mmTitle = title;
            this.mmScoreText = scoreText;
            this.mmDateText = dateText;
            this.mmGiftId = giftId;
        }

        public String getImageUrl() {
            return this.mmImageUrl;
        }

        public String getTitle() {
            return this.mmTitle;
        }

        public String getScoreText() {
            return this.mmScoreText;
        }

        public String getDateText() {
            return this.mmDateText;
        }

        public String getGiftId() {
            return this.mmGiftId;
        }
    }

    public GiftListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // The encryptor is built once per adapter: its password is the device serial number
        // concatenated with the Android ID, and its salt is read from app preferences, so
        // decrypting scores depends on this device's identifiers and the stored key.
        mTextEncryptor = Encryptors.text((DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(context)), AppPref.getSysGiftGenKey());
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
        // Positions double as IDs, so an ID refers to a different gift after a reload reorders
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // New rows are inflated and their child lookups cached in a ViewHolder; recycled rows
        // reuse the holder stored in their tag.
        if(convertView == null) {
            view = mLayoutInflater.inflate(R.layout.view_gift_list_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (NetworkImageView) view.findViewById(R.id.gift_list_item_img);
            holder.titleTextView = (TextView) view.findViewById(R.id.gift_list_item_title);
            holder.scoreTextView = (TextView) view.findViewById(R.id.gift_list_item_score_text);
            holder.dateTextView = (TextView) view.findViewById(R.id.gift_list_item_date_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        ListItem item = mItemList.get(position);
        holder.imageView.setImageUrl(item.getImageUrl(), VolleyImageLoaderHelper.get());
        holder.titleTextView.setText(item.getTitle());
        // The score text contains the red-font start and end strings around the number, so it is
        // parsed as HTML rather than shown literally.
        holder.scoreTextView.setText(Html.fromHtml(item.getScoreText()));
        holder.dateTextView.setText(item.getDateText());

        return view;
    }

    /**
     * Parses and decrypts cursor rows off the UI thread into its own mmTempList, which is copied
     * into mItemList only in onPostExecute, so getView never sees a half-built list.
     */
    private class SetDataCursorTask extends AsyncTask<Cursor, Void, Void> {
        private ArrayList<ListItem> mmTempList = new ArrayList<>();

        @Override
        protected Void doInBackground(Cursor... cursors) {
            Cursor cursor = cursors[0];
            // A null or empty cursor leaves mmTempList empty, so onPostExecute empties the visible
            // list.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mmTempList.clear();
                // Titles are stored per language in columns 1 to 3: English uses 1, Hong Kong uses
                // 2, and any other language uses 3.
                int titleIndex = AppLanguage.isEn() ? 1 : (AppLanguage.isHk() ? 2 : 3);
                do {
                    // Columns read here: 0 is the id, 4 the image path, 5 the start date, 6 the
                    // end date and 7 the encrypted score.
                    String imageUrl = TwghApi.getImageUrl(cursor.getString(4));
                    String score = cursor.getString(7);
                    String startDate = cursor.getString(5);
                    String endDate = cursor.getString(6);
                    String title = cursor.getString(titleIndex);
                    String id = cursor.getString(0);
                    // The decrypted score is wrapped in the red-font strings and then placed into
                    // the gift_list_score format; any exception from decryption propagates out of
                    // doInBackground.
                    String scoreText = String.format(mContext.getString(R.string.gift_list_score), mContext.getString(R.string.gift_red_font_tag_start) + mTextEncryptor.decrypt(score) + mContext.getString(R.string.gift_red_font_tag_end));
                    String dateText = String.format(mContext.getString(R.string.gift_list_date), startDate, endDate);
                    ListItem listItem = new ListItem(imageUrl, title, scoreText, dateText, id);
                    mmTempList.add(listItem);
                } while(cursor.moveToNext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Clear-then-add replaces the rows on the UI thread before the view is notified.
            mItemList.clear();
            mItemList.addAll(mmTempList);
            notifyDataSetChanged();
        }

    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so an earlier load never overwrites the list set
     * by a newer one.
     */
    public void clearTask() {
        if(mSetDataCursorTask != null) {
            mSetDataCursorTask.cancel(true);
        }
    }

    /**
     * Cancels any earlier load first; the cursor is read on a background thread, so the caller
     * must keep it open until the list updates.
     */
    public void setDataCursor(Cursor cursor) {
        clearTask();
        mSetDataCursorTask = new SetDataCursorTask();
        mSetDataCursorTask.execute(cursor);
    }

    public interface OnMoreDataRequestListener {
        void onRequest();
    }

    static class ViewHolder {
        NetworkImageView imageView;
        TextView titleTextView;
        TextView dateTextView;
        TextView scoreTextView;
    }

}

/*
 * Shows a list of apps read from a database cursor, each with a localized name and a network icon
 * sized to the screen. setDataCursor cancels any earlier load and runs a background task that
 * keeps only the rows matching the static funcOpen mode. On the UI thread the task then replaces
 * mItemList, refreshes the view and tells the registered AdapterUpdateListener. funcOpen is shared
 * by every instance and must be set through isFunction before a load. In open mode the task also
 * records the name of the last kept row in the static appName.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.activity.MoreAppsActivity;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.ui.CustomFontTextView;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.VolleyImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreAppsAdapter extends BaseAdapter {
    /**
     * Map keys for the per-row HashMap built in the background task and read back by getView and
     * the getApp accessors.
     */
    private static final String KEY_APP_NAME = "KEY_APP_NAME";
    private static final String KEY_APP_LINK = "KEY_APP_LINK";
    private static final String KEY_APP_ICON_URL = "KEY_APP_ICON_URL";
    private static final String KEY_APP_PACKAGE_NAME = "KEY_APP_PACKAGE_NAME";

    private ArrayList<HashMap<String, String>> mItemList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private SetDataCursorTask mSetDataCursorTask;
    private CustomFontTextView mCustomFontTextView;
    /**
     * Called after each completed load; onPostExecute calls it without a null check, so it must be
     * set before setDataCursor.
     */
    private MoreAppsActivity.AdapterUpdateListener mAdapterUpdateListener;
    /**
     * Selects which rows a load keeps: false keeps ordinary app links, while true keeps only
     * appactivity, webapp: and #itdapp links.
     */
    private static boolean funcOpen;
    public static String appName;

    public MoreAppsAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public HashMap<String, String> getItem(int i) {
        return mItemList.get(i);
    }

    /**
     * These accessors read from the currently shown list, so the position must be below getCount.
     */
    public String getAppUrl(int i) {
        return getItem(i).get(KEY_APP_LINK);
    }

    public String getAppPackageName(int i) {
        return getItem(i).get(KEY_APP_PACKAGE_NAME);
    }

    public String getAppName(int i){
        return getItem(i).get(KEY_APP_NAME);
    }
    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;

        if(convertView == null) {
            view = mLayoutInflater.inflate(R.layout.view_more_apps_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (NetworkImageView) view.findViewById(R.id.more_apps_item_img);
            holder.textView = (TextView) view.findViewById(R.id.more_apps_item_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        HashMap<String, String> data = mItemList.get(i);
        holder.textView.setText(data.get(KEY_APP_NAME));
        holder.imageView.setImageUrl(TwghApi.getImageUrl(data.get(KEY_APP_ICON_URL)), VolleyImageLoaderHelper.get());

        // Metrics are fetched on every bind, so the icon size follows the current display.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int iconSize;
        // check screen aspect ratio to resize icon
        if( ((float) screenHeight / screenWidth) > 2.1) {
            iconSize = screenWidth / 8;
        } else {
            iconSize = screenWidth / (screenHeight > 2000 ? 9 : 11);
        }
        // Replaces the image view's params with a square of that size, centered in its
        // LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.gravity = Gravity.CENTER;
        holder.imageView.setLayoutParams(layoutParams);
        return view;
    }

    private class SetDataCursorTask extends AsyncTask<Cursor, Void, Void> {
        private ArrayList<HashMap<String, String>> mmTempList = new ArrayList<>();

        @Override
        protected Void doInBackground(Cursor... cursors) {
            Cursor cursor = cursors[0];
            // The list is cleared before the null check, so a null or empty cursor yields an empty
            // list.
            mmTempList.clear();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // In closed mode a row is kept only when its link in column 3 is not
                    // appactivity, TwghApp.left of it at 7 is not webapp:, and TwghApp.right of it
                    // at 7 is not #itdapp.
                    if ((!cursor.getString(3).equals("appactivity")) && (!TwghApp.left(cursor.getString(3), 7).equals("webapp:")) && (!TwghApp.right(cursor.getString(3),7).equals("#itdapp")) && !funcOpen) {
                        HashMap<String, String> map = new HashMap<>();
                        // Names sit in columns 0 to 2 (English 0, Hong Kong 1, otherwise 2);
                        // column 4 is the package name and column 5 the icon path, which getView
                        // turns into a full URL.
                        int languageIndex = AppLanguage.isEn() ? 0 : (AppLanguage.isHk() ? 1 : 2);
                        map.put(KEY_APP_NAME, cursor.getString(languageIndex));
                        map.put(KEY_APP_LINK, cursor.getString(3));
                        map.put(KEY_APP_ICON_URL, cursor.getString(5));
                        map.put(KEY_APP_PACKAGE_NAME, cursor.getString(4));
                        mmTempList.add(map);

                    } else if((cursor.getString(3).equals("appactivity") || (TwghApp.left(cursor.getString(3), 7).equals("webapp:")) || (TwghApp.right(cursor.getString(3), 7).equals("#itdapp"))) && funcOpen){
                        HashMap<String, String> map = new HashMap<>();
                        int languageIndex = AppLanguage.isEn() ? 0 : (AppLanguage.isHk() ? 1 : 2);
                        map.put(KEY_APP_NAME, cursor.getString(languageIndex));
                        map.put(KEY_APP_LINK, cursor.getString(3));
                        map.put(KEY_APP_ICON_URL, cursor.getString(5));
                        map.put(KEY_APP_PACKAGE_NAME, cursor.getString(4));
                        int LanguageIndex = AppLanguage.isEn() ? 0 : (AppLanguage.isHk() ? 1 : 2);
                        appName = cursor.getString(LanguageIndex);
                        mmTempList.add(map);
                    }
                } while (cursor.moveToNext() && !isCancelled());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            mItemList.clear();
            mItemList.addAll(mmTempList);
            notifyDataSetChanged();
            mAdapterUpdateListener.onUpdateCompleted();
        }

    }

    public void clearTask() {
        if(mSetDataCursorTask != null) {
            mSetDataCursorTask.cancel(true);
        }
    }

    public void setDataCursor(Cursor cursor) {
        clearTask();
        mSetDataCursorTask = new SetDataCursorTask();
        mSetDataCursorTask.execute(cursor);
    }

    public void setAdapterUpdateListener(MoreAppsActivity.AdapterUpdateListener adapterUpdateListener) {
        this.mAdapterUpdateListener = adapterUpdateListener;
    }

    static class ViewHolder {
        NetworkImageView imageView;
        TextView textView;
    }

    public static boolean getFuncopen() {
        return funcOpen;
    }

    /**
     * Sets the shared mode read by the next background load; the current list is not refiltered
     * until setDataCursor runs again.
     */
    public static void isFunction(boolean isOpen) {
        if (isOpen) {
            funcOpen = true;
        } else {
            funcOpen = false;
        }
    }

}

/*
 * Lists the service centres whose ids arrive as an int array in EXTRA_LIST_IDS, showing each name
 * in the app language and opening ServiceDetailActivity for the tapped row. onCreate starts a
 * cursor loader whose selection is an IN list built from those ids. Each finished load starts a
 * SetupListTask, which turns the cursor into row maps off the main thread and then, back on the
 * main thread, swaps in the row list and a new adapter. The item click listener reads the record
 * id from mDataList, so that list must stay the one the adapter was built on.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ServiceListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key for an int array of record ids, which onCreateLoader joins into the SQL IN list.
     */
    public static final String EXTRA_LIST_IDS = "EXTRA_LIST_IDS";

    private static final int LOADER_LIST = 0;

    /**
     * KEY_ID keeps the record id for the click handler only; KEY_DESC is the value the adapter
     * displays.
     */
    private static final String KEY_ID = "KEY_ID";

    private static final String KEY_DESC = "KEY_DESC";

    private ListView mListView;

    /**
     * Replaced as a whole in onPostExecute, never edited, so click positions index the same list
     * the adapter shows.
     */
    private ArrayList<HashMap<String, String>> mDataList = new ArrayList<HashMap<String, String>>();

    private SimpleAdapter mSimpleAdapter;

    private SetupListTask mSetupListTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        initView();
    }

    private void initView() {
        setActionBarTitleVisible(false);
        setActionBarRightBtnImgRes(R.drawable.service_list_marker);
        mListView = findViewById(R.id.service_list_listview);
        getSupportLoaderManager().restartLoader(LOADER_LIST, null, this);
    }

    @Override
    protected void onActionBarLeftBtnClick() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing ServiceUnitActivity in the back stack and
        // finishes the activities above it, instead of stacking a new copy.
        Intent intent = new Intent(this, ServiceUnitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActionBarRightBtnClick() {
        finish();
    }


    /**
     * Arrays.toString gives, for example, "[1, 14, 3]", and the regex strips both brackets,
     * leaving "1, 14, 3".
     */
    private String arrayItemsToString(int[] array) {
        String result = Arrays.toString(array);
        result = result.replaceAll("\\[|\\]", "");
        return result;
    }

    /**
     * Each PROJECTION_COL_ constant is the index of its column in PROJECTION; the two must change
     * together.
     */
    private interface ListQuery {
        String[] PROJECTION = { TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_EN.getName(), // 0
                TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_SC.getName(), // 1
                TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_TC.getName(), // 2
                TwghContent.ServiceCentreListRecord.Columns._ID.getName() // 3
        };

        int PROJECTION_COL_NAME_EN = 0;

        int PROJECTION_COL_NAME_SC = 1;

        int PROJECTION_COL_NAME_TC = 2;

        int PROJECTION_COL_RECORD_ID = 3;

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_LIST:
                String listIds = arrayItemsToString(getIntent().getIntArrayExtra(EXTRA_LIST_IDS));
                // Removes the space Arrays.toString adds after each comma.
                listIds = listIds.replace(", ", ",");
                // _ID in (1,14,3,2)
                String query = TwghContent.ServiceCentreListRecord.Columns._ID.getName() + " in (" + listIds + ")";
                // Sorting by _ID returns rows in ascending id order, whatever the order of the
                // extra; for example, ids 14, 3 list record 3 first.
                return new CursorLoader(this, TwghContent.ServiceCentreListRecord.CONTENT_URI,
                        ListQuery.PROJECTION, query, null, TwghContent.ServiceCentreListRecord.Columns._ID.getName());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_LIST) {
            // Cancelling the older task only flags it; the loop inside does not check
            // cancellation, but each task fills its own list and only publishes it on the main thread.
            if (mSetupListTask != null) {
                mSetupListTask.cancel(true);
            }

            // A fresh task is needed for each load, because an AsyncTask instance can execute only
            // once.
            mSetupListTask = new SetupListTask();
            mSetupListTask.execute(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private class SetupListTask extends AsyncTask<Cursor, Void, Void> {

        /**
         * Each task fills its own list. A cancelled task gets onCancelled instead of
         * onPostExecute, so its rows never replace mDataList.
         */
        private final ArrayList<HashMap<String, String>> mRows = new ArrayList<HashMap<String, String>>();

        @Override
        protected Void doInBackground(Cursor... params) {
            Cursor data = params[0];
            // A task-local list is filled off the main thread; the shared list bound to the
            // current adapter is replaced only on the main thread.

            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                do {
                    // The language column is chosen again for every row, using the same English,
                    // Hong Kong, otherwise simplified order as the detail screen.
                    int col =
                        AppLanguage.isEn() ? ListQuery.PROJECTION_COL_NAME_EN : AppLanguage.isHk() ? ListQuery.PROJECTION_COL_NAME_TC
                                : ListQuery.PROJECTION_COL_NAME_SC;

                    String name = data.getString(col);

                    HashMap<String, String> row = new HashMap<String, String>();

                    row.put(KEY_DESC, name);
                    // The id is stored as text because the row maps hold strings; the click
                    // handler parses it back to an int.
                    row.put(KEY_ID, String.valueOf(data.getInt(ListQuery.PROJECTION_COL_RECORD_ID)));
                    mRows.add(row);
                } while (data.moveToNext());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // This runs on the main thread, so the shared list and the adapter are swapped
            // together before any click can read them.
            mDataList = mRows;

            // A new adapter is built for each load, binding only KEY_DESC to the row text view.
            mSimpleAdapter =
                new SimpleAdapter(ServiceListActivity.this, mDataList, R.layout.view_service_list_item_row,
                        new String[] { KEY_DESC }, new int[] { R.id.servie_list_row_text });

            mListView.setAdapter(mSimpleAdapter);
            mListView.setOnItemClickListener(mOnItemClickListener);
        }

    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes mDataList directly, which matches because the adapter was built
            // over this same list.
            HashMap<String, String> row = mDataList.get(position);
            int recordId = Integer.parseInt(row.get(KEY_ID));
            Intent mIntent2Detail = new Intent(ServiceListActivity.this, ServiceDetailActivity.class);
            mIntent2Detail.putExtra(ServiceDetailActivity.EXTRA_RECORD_ID, recordId);
            startActivity(mIntent2Detail);

        }
    };

}

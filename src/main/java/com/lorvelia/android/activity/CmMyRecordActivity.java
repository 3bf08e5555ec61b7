/*
 * Shows the user's queue records from the CmRecordList content provider as a sectioned list, with
 * records grouped under dispense and consult headers. initView sets both flags and starts the
 * loader. The first non-empty load deletes rows whose check date is not
 * FunctionIndexActivity.checkDate and restarts the loader. The next load posts every record to the
 * server, stores the returned statuses with update-or-insert and restarts again. The load after
 * that builds the list through initList. The parallel record lists are shared by all of these
 * steps and are emptied by clearList, and a long press can delete one record on the server and
 * locally after the user confirms.
 */
package com.lorvelia.android.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvelia.android.R;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmMyRecordActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id used by every restartLoader call in this class; restarting drops the previous
     * cursor and queries the provider again.
     */
    private final int LOADER_CM_RECORDS = 0;
    /**
     * Parallel lists: index i of type, num, status, clinicCode, shortName, order and serverTime
     * together describe one record, so entries must always be added to all of them in step.
     * onLoadFinished fills them from the cursor and initData from the server. DateChecker holds
     * the check-date column and is read only by the date pass.
     */
    private ArrayList<String> type, num, status, clinicCode, shortName, order, serverTime, DateChecker;
    private TextView updateText;
    private ImageButton refresh;
    private String header;
    /**
     * Localized header titles loaded in initView; getData() builds its category names from them,
     * so it must not run before initView.
     */
    private String dispenseType1, dispenseType2, dispenseType3, consultType1, consultType2, consultType3;
    /**
     * Raw status strings from the last server response, one per array element; initData reads
     * them.
     */
    private String[] MyQueue;
    /**
     * Per-record scratch values that recordEngine sets just before each command() call, which
     * reads them back.
     */
    private String mType, mNum, mClinicCode, mClinicShortName;
    /**
     * When true, the next non-empty load sends the records to the server instead of drawing the
     * list; it is cleared once the request is sent.
     */
    private boolean updater =false;
    /**
     * When true, the next non-empty load purges rows not dated today and reloads, before any
     * server sync.
     */
    private boolean dateUpdater =false;
    private CmMyRecordActivity.CategoryAdapter mCustomBaseAdapter;

    /**
     * Allocates every list up front so the loader callbacks and clearList never see null.
     */
    public CmMyRecordActivity(){
        type = new ArrayList<>();
        num = new ArrayList<>();
        status = new ArrayList<>();
        clinicCode = new ArrayList<>();
        shortName = new ArrayList<>();
        order = new ArrayList<>();
        serverTime = new ArrayList<>();
        DateChecker = new ArrayList<>();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_my_record);
        // The loading dialog stays up until initList or one of the network error paths hides it.
        showLoadingDialog(true);
        initView();
    }
    private void initView(){
        // init button & text view
        updater = true;
        dateUpdater = true;
        getSupportLoaderManager().restartLoader(LOADER_CM_RECORDS, null, this);

        header = getResources().getString(R.string.cm_my_record);
        setActionBarTitle(header);
        (findViewById(R.id.action_bar_cm_record)).setVisibility(View.GONE);
        refresh = (ImageButton) findViewById(R.id.cm_record_refresh);
        updateText = (TextView) findViewById(R.id.cm_record_last_update);

        dispenseType1 = getResources().getString(R.string.cm_dispense_type_1);
        dispenseType2 = getResources().getString(R.string.cm_dispense_type_2);
        dispenseType3 = getResources().getString(R.string.cm_dispense_type_3);
        consultType1 = getResources().getString(R.string.cm_consult_type_1);
        consultType2 = getResources().getString(R.string.cm_consult_type_2);
        consultType3 = getResources().getString(R.string.cm_consult_type_3);

        // Refresh sets only updater through reloadListView; dateUpdater stays false, so no date
        // purge runs on a manual refresh.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.e("refresh clicked");
                showLoadingDialog(true);
                reloadListView();
            }
        });
    }

    //Below is the loader

    public interface recordsQuery {
        /**
         * Each index must match the position of its column in PROJECTION below, because
         * onLoadFinished reads cursor columns by these numbers; reordering one without the other
         * mixes up the fields.
         */
        int PROJECTION_COL_QUEUE_TYPE = 0;
        int PROJECTION_COL_CLINIC_CODE = 1, PROJECTION_COL_QUEUE_NBR = 2, PROJECTION_COL_CLINIC_NAME = 3;
        int PROJECTION_COL_STAUS = 4, PROJECTION_COL_ORDER_ITEM = 5, PROJECTION_COL_SERVER_UPDATE_TIME = 6;
        int PROJECTION_COL_CHECK_DATE = 7;
        String[] PROJECTION = new String[]{TwghContent.CmRecordList.Columns.QUEUE_TYPE.getName(), TwghContent.CmRecordList.Columns.CLINIC_CODE.getName(),
                TwghContent.CmRecordList.Columns.QUEUE_NBR.getName(), TwghContent.CmRecordList.Columns.CLINIC_NAME.getName(),
                TwghContent.CmRecordList.Columns.STATUS.getName(), TwghContent.CmRecordList.Columns.ORDER_ITEM.getName(),
                TwghContent.CmRecordList.Columns.SEVER_UPDATE_TIME.getName(), TwghContent.CmRecordList.Columns.CHECK_DATE.getName()};
    }

    // groups the loaded records into dispense / consult categories
    private ArrayList<Category> getData() {
        // Category names use the form kind|icon|title: kind "1" gives the dispense header color
        // and any other value the consult color, and icon picks drawable cm_status<icon>. Items
        // use the form clinicCode|number|statusText|shortName, and the status text is empty when
        // there is nothing to show.
        AppLog.e("loading in getData Cate Class");
        ArrayList<Category> listDate = new ArrayList<Category>();
        Category dispense1Cat = new Category("1|0|" + dispenseType1);
        Category dispense2Cat = new Category("1|1|" + dispenseType2);
        Category dispense3Cat = new Category("1|2|" + dispenseType3);
        Category consult1Cat = new Category("2|0|" + consultType1);
        Category consult2Cat = new Category("2|4|" + consultType2);
        Category consult3Cat = new Category("2|2|" + consultType3);
        // The timestamp text comes from FunctionIndexActivity.cmTimeUpdater at the time the list
        // is built.
        updateText.setText(getResources().getString(R.string.cm_update,FunctionIndexActivity.cmTimeUpdater()));

        for (int i = 0; i< type.size(); i++){
            AppLog.e(status.get(i));
            // Status strings longer than five characters are skipped before any Integer.parseInt
            // call below runs on them.
            if (status.get(i).length() > 5){
                continue;
            }
            // Records of type "1" go to the consult categories and records of type "2" go to the
            // dispense categories; any other type is dropped.
            if (type.get(i).equals("1")){
                if (status.get(i).equals("0")) {
                    consult1Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "||" + shortName.get(i));
                }
                else if (Integer.parseInt(status.get(i)) <= 3 && Integer.parseInt(order.get(i)) <= 3 ){
                    String waitingFor = getResources().getString(R.string.cm_consultat_status1);
                    consult1Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "|" +waitingFor+"|"+ shortName.get(i));
                }
                else if (status.get(i).equals("4")) {
                    consult2Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "||" + shortName.get(i));
                }
                else if (status.get(i).equals("5")) {
                    consult3Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "||" + shortName.get(i));
                }
                else {
                    consult1Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "||" + shortName.get(i));
                }
            }
            else if (type.get(i).equals("2")){
                // For dispense records, "0" gets the waiting text in the first group, "1" and "2"
                // go to the second and third groups, and any other status goes to the first group
                // with no text.
                if (status.get(i).equals("0")) {
                    String waitingFor = getResources().getString(R.string.cm_dispense_status1);
                    dispense1Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "|"+waitingFor+"|" + shortName.get(i));
                }
                else if (status.get(i).equals("1")) {
                    dispense2Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "||" + shortName.get(i));
                }
                else if (status.get(i).equals("2")) {
                    dispense3Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "||" + shortName.get(i));
                }
                else {
                    dispense1Cat.addItem(clinicCode.get(i) + "|" + num.get(i) + "||" + shortName.get(i));
                    AppLog.e(num.get(i)+"||"+ shortName.get(i));
                }
            }
        }

        // Only non-empty categories are added, dispense groups before consult groups, so an empty
        // group never shows a header.
        if (dispense1Cat.size() > 0){
            listDate.add(dispense1Cat);
        }
        if (dispense2Cat.size() > 0){
            listDate.add(dispense2Cat);
        }
        if (dispense3Cat.size() > 0){
            listDate.add(dispense3Cat);
        }
        if (consult1Cat.size() > 0){
            listDate.add(consult1Cat);
        }
        if (consult2Cat.size() > 0){
            listDate.add(consult2Cat);
        }
        if (consult3Cat.size() > 0){
            listDate.add(consult3Cat);
        }

        // The lists are emptied once they are turned into categories, so the next load starts from
        // nothing.
        clearList();
        return listDate;
    }

    /**
     * Empties the seven record lists; DateChecker is left as is.
     */
    private void clearList(){
        type.clear();
        num.clear();
        status.clear();
        clinicCode.clear();
        shortName.clear();
        order.clear();
        serverTime.clear();
    }
    /**
     * Updates the timestamp and sets updater, so the next non-empty load syncs with the server
     * before the list is drawn again.
     */
    private void reloadListView(){
        updateText.setText(getResources().getString(R.string.cm_update, FunctionIndexActivity.cmTimeUpdater()));
        updater = true;
        getSupportLoaderManager().restartLoader(LOADER_CM_RECORDS, null, this);
    }

    private void deleteData(String deleteNum, String deleteClinicCode){
        // Sends "delQueue" plus clinic code and queue number joined with no separator, then "|"
        // and the GCM registration id; for example, clinic "AB" and number "12" give "AB12|"
        // followed by the id. A successful response is ignored, and an error hides the loader and
        // shows the no-network alert.
        final NetworkApi.ParamValuesBuilder paramValues = new NetworkApi.ParamValuesBuilder(FunctionIndexActivity.cmApis.CM_DELETE_QUEUE.getParamCount());
        paramValues.add("delQueue").add(deleteClinicCode+deleteNum+"|"+ AppPref.getGcmRegId().toString());
        TwghApi.get().postJsonObjectRequest(
                FunctionIndexActivity.cmApis.CM_DELETE_QUEUE,
                paramValues.create(),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoadingDialog(false);
                        DialogHelper.showAlertDialog(CmMyRecordActivity.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                    }
                });
    }
    private void deleteRow(String deleteNum, String deleteClinicCode){
        // The server request is asynchronous, so the local row is deleted and the list reloaded
        // without waiting for its outcome.
        deleteData(deleteNum, deleteClinicCode);
        // The row is removed with raw SQL on the provider's database file, matched on both queue
        // number and clinic code, and the reload then syncs the remaining rows.
        SQLiteDatabase db = openOrCreateDatabase("TwghProvider.db", MODE_PRIVATE, null);
        String sql = "DELETE FROM CmRecordList WHERE queueNbr = ? AND clinicCode = ?";
        db.execSQL(sql, new Object[]{deleteNum, deleteClinicCode});
        db.close();
        reloadListView();
        AppLog.i("successfully deleted");
    }

    //Below is the array adapter
    public void initList(){
        ListView mCustomListView = (ListView) findViewById(R.id.cmRecordListView);
        // getData() consumes and clears the record lists, so initList must run only after a load
        // has filled them.
        ArrayList<Category> myRecordDataSource = getData();
        mCustomBaseAdapter = new CmMyRecordActivity.CategoryAdapter(getBaseContext(), myRecordDataSource);
        mCustomListView.setAdapter(mCustomBaseAdapter);
        mCustomListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView delete_num_view = ((TextView)view.findViewById(R.id.cm_record_num));
                TextView delete_clinic_view = ((TextView)view.findViewById(R.id.cm_record_clinic_code));
                // The values are read back from the row's displayed TextViews; toString on the
                // HTML-styled number gives its plain text.
                final String mDeleteNum = delete_num_view.getText().toString();
                final String mDeleteClinicCode = delete_clinic_view.getText().toString();
                AlertDialog.Builder dialog = new AlertDialog.Builder(CmMyRecordActivity.this);
                TextView dialogText = new TextView(CmMyRecordActivity.this);
                dialogText.setText(Html.fromHtml(getResources().getString(R.string.cm_my_record_delete, mDeleteNum)));
                dialogText.setTextSize(22);
                dialogText.setPadding(30,30,30,30);
                dialogText.setGravity(Gravity.CENTER_HORIZONTAL);
                dialog.setView(dialogText);

                DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Yes button deletes; No does nothing, and the dialog just
                        // closes.
                        deleteRow(mDeleteNum, mDeleteClinicCode);
                    }
                };

                dialog.setPositiveButton(getResources().getString(R.string.cm_yes), dialogClick);
                dialog.setNegativeButton(getResources().getString(R.string.cm_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
                // Reports the long click as not consumed.
                return false;
            }
        });
        showLoadingDialog(false);

    }

    /**
     * Holds one header string and its item strings. getItem(0) returns the header and getItem(i)
     * returns item i-1, so the header takes the first row; for example, a category with 2 items
     * spans 3 rows.
     */
    public class Category{

        private String mCategoryName;
        public String getmCategoryName(){
            return mCategoryName;
        }
        public Category(String name){
            this.mCategoryName = name;
        }
        private List<String> mCategoryItem = new ArrayList<String>();
        public void addItem(String value){
            this.mCategoryItem.add(value);
        }
        /**
         * Counts only the items, without the header; getData uses it to skip empty categories.
         */
        public Integer size(){
            return this.mCategoryItem.size();
        }
        public String getItem(int i){
            if(i == 0)
                return mCategoryName;

            return mCategoryItem.get(i - 1);
        }
        public int getItemCount(){
            return mCategoryItem.size() + 1;
        }
    }


    /**
     * Flattens the categories into one row sequence in which each category gives one header row
     * followed by its item rows.
     */
    public class CategoryAdapter extends BaseAdapter{

        private ArrayList<Category> mListData;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_CATEGORY_ITEM = 0;
        private LayoutInflater mInflater;
        public CategoryAdapter(Context context, ArrayList<Category> listdata) {

            this.mListData = listdata;
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getViewTypeCount(){
            // Two view types let ListView recycle header and item rows separately; both type
            // constants must stay below this count.
            return 2;
        }

        @Override
        public int getCount() {
            // Sums each category's row count, header included. Example: categories with 2 items
            // and 1 item give 3 + 2 = 5 rows.
            int count = 0;
            if(mListData != null) {
                for (Category category : mListData) {
                    count += category.getItemCount();
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            int count = 0;
            // Finds the category whose row range holds the position by keeping a running offset.
            // With the 3-row and 2-row example, position 3 gives sectionnum 0 in the second
            // category, which is its header, and position 4 gives its first item. Position
            // getCount() passes the check, matches nothing and returns null.
            if(mListData != null && position >= 0 && position <= getCount()) {
                for (Category category : mListData) {
                    int size = category.getItemCount();
                    int sectionnum = position - count;
                    if (sectionnum >= 0 && sectionnum < size) {
                        return category.getItem(sectionnum);
                    }
                    count += size;
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int rowPos) {
            int count = 0;
            if(mListData != null && rowPos >= 0 && rowPos <= getCount()) {
                for (Category category : mListData) {
                    int size = category.getItemCount();
                    // A row is a header exactly when it sits at a category's starting offset; in
                    // the example, rows 0 and 3 are headers.
                    if ((rowPos - count) == 0)
                        return TYPE_CATEGORY_ITEM;
                    count += size;
                }
            }
            return TYPE_ITEM;
        }
        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled so they cannot be clicked or selected.
            return getItemViewType(position) != TYPE_CATEGORY_ITEM;
        }
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int rowPos, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            HeaderViewHolder headerViewHolder = null;
            int type = getItemViewType(rowPos);
            switch(type){
                case TYPE_ITEM:
                // Inflates the row once and keeps its views in a holder in the tag; a recycled
                // convertView has the same view type, so its tag holds the matching holder class.
                if (convertView == null) {
                     convertView = mInflater.inflate(R.layout.activity_cm_my_record_content_item, null);
                     holder = new ViewHolder();
                     holder.CODE = (TextView) convertView.findViewById(R.id.cm_record_clinic_code);
                     holder.NUM = (TextView) convertView.findViewById(R.id.cm_record_num);
                     holder.STATUS = (TextView) convertView.findViewById(R.id.cm_record_status);
                     holder.NAME = (TextView) convertView.findViewById(R.id.cm_record_name);
                     holder.PIC = (ImageView) convertView.findViewById(R.id.cm_alert);
                     convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // split takes a regex, so the pipe is escaped. "AB|12||Name" splits into four
                // parts with an empty status at index 2, because an empty field between others is
                // kept.
                String[] contentSplit = ((String) getItem(rowPos)).split("\\|");
                holder.CODE.setText(contentSplit[0]);
                holder.NUM.setText(Html.fromHtml("<big>"+contentSplit[1]+"</big>"));
                holder.STATUS.setText(contentSplit[2]);
                // Each " - " in the clinic name becomes a line break.
                holder.NAME.setText(contentSplit[3].replace(" - ", "\n"));
                // The alert icon is hidden when the row has no status text.
                if (holder.STATUS.getText().toString().equals("")){
                    holder.PIC.setVisibility(View.INVISIBLE);
                 }
                break;

                case TYPE_CATEGORY_ITEM:
                if(convertView == null){
                    convertView = mInflater.inflate(R.layout.activity_cm_my_record_list_item,null);
                    headerViewHolder = new HeaderViewHolder();
                    headerViewHolder.TEXT = (TextView) convertView.findViewById(R.id.cm_record_header_text);
                    headerViewHolder.PIC = (ImageView)convertView.findViewById(R.id.cm_record_header_icon);
                    headerViewHolder.HEADER = (LinearLayout)convertView.findViewById(R.id.cm_record_header_color);
                    convertView.setTag(headerViewHolder);
                }
                else {
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                }

                // Fields are kind, icon number and title. Example: "2|4|title" shows the title,
                // looks up drawable cm_status4 and uses the consult color, since the kind is not
                // "1".
                String[] splitter = ((String) getItem(rowPos)).split("\\|");
                headerViewHolder.TEXT.setText(splitter[2]);
                // The drawable is found by name at runtime, so a cm_status drawable must exist for
                // each icon number getData uses: 0, 1, 2 and 4.
                int statusPic = getResources().getIdentifier("cm_status"+splitter[1], "drawable", getPackageName());
                headerViewHolder.PIC.setImageDrawable(getResources().getDrawable(statusPic));

                if(splitter[0].equals("1")){
                    headerViewHolder.HEADER.setBackgroundColor(getResources().getColor(R.color.cm_record_dispense));
                }
                else
                    headerViewHolder.HEADER.setBackgroundColor(getResources().getColor(R.color.cm_record_consult));
                break;
            }

        return convertView;
    }
        /**
         * Caches the header row's views so getView does not look them up again for recycled rows.
         */
        private class HeaderViewHolder{
            TextView TEXT;
            ImageView PIC;
            LinearLayout HEADER;
        }
        /**
         * Caches the item row's views for the same reason.
         */
        private class ViewHolder {
            TextView CODE;
            TextView NUM;
            TextView STATUS;
            TextView NAME;
            ImageView PIC;
        }
    }


    //Below is the processing both actions from both cursorLoader and volley
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        AppLog.e("onCreateLoader");
        // Queries every row of CmRecordList with PROJECTION and no filter, sorted by the _ID
        // column.
        return new CursorLoader(this,TwghContent.CmRecordList.CONTENT_URI, recordsQuery.PROJECTION, null, null, TwghContent.CmRecordList.Columns._ID.getName());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {

        // Clears the lists first so cursor rows are not appended after the previous contents.
        clearList();

        // An empty table draws an empty list at once; no purge or server call runs, and both flags
        // keep their values for the next non-empty load.
        if (data.getCount() == 0){
            AppLog.e("get null in onloadfinished");
            initList();
            showLoadingDialog(false);
        }
        else {
            // Each cursor row is appended to every list, so index i refers to the same record in
            // all of them.
            while (data.moveToNext()) {
                type.add(data.getString(recordsQuery.PROJECTION_COL_QUEUE_TYPE));
                clinicCode.add(data.getString(recordsQuery.PROJECTION_COL_CLINIC_CODE));
                num.add(data.getString(recordsQuery.PROJECTION_COL_QUEUE_NBR));
                shortName.add(data.getString(recordsQuery.PROJECTION_COL_CLINIC_NAME));
                status.add(data.getString(recordsQuery.PROJECTION_COL_STAUS));
                order.add(data.getString(recordsQuery.PROJECTION_COL_ORDER_ITEM));
                serverTime.add(data.getString(recordsQuery.PROJECTION_COL_SERVER_UPDATE_TIME));
                DateChecker.add(data.getString(recordsQuery.PROJECTION_COL_CHECK_DATE));
            }

            // Date pass: each row whose check date differs from FunctionIndexActivity.checkDate is
            // deleted by queue number and clinic code. The flag is then cleared and the loader
            // restarted, so the next load takes the else branch.
            if (dateUpdater) {
                if (DateChecker.size() > 0) {
                    String todayDate = FunctionIndexActivity.checkDate;
                    SQLiteDatabase db = openOrCreateDatabase("TwghProvider.db", MODE_PRIVATE, null);
                    for (int i = 0; i < DateChecker.size(); i++) {
                        if (!DateChecker.get(i).equals(todayDate)) {
                            String sql = "DELETE FROM CmRecordList WHERE queueNbr = ? AND clinicCode = ?";
                            db.execSQL(sql, new Object[]{num.get(i), clinicCode.get(i)});
                            AppLog.i("successfully deleted");
                        }
                    }
                    db.close();
                }
                dateUpdater = false;
                getSupportLoaderManager().restartLoader(LOADER_CM_RECORDS, null, this);
            }
            else {
                // With updater false the records are drawn. With updater true they are sent to the
                // server instead; the list is drawn later, after insertToDB restarts the loader
                // and updater is false by then.
                if (!updater){
                    initList();
                }
                if (updater){
                    recordEngine(type,clinicCode,num,shortName);
                    updater = false;
                }
            }

        }
        AppLog.e("onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * The parameters are, in order, the type, clinic code, number and name lists. Each record's
     * command() string ends in "^", and the strings are joined into one request body for
     * getData(String).
     */
    private void recordEngine(ArrayList<String> x, ArrayList<String> y, ArrayList<String> z, ArrayList<String> p){
        String compile = "";
        for (int i=0; i<x.size(); i++){
            mType = x.get(i);
            mClinicCode = y.get(i);
            mNum = z.get(i);
            mClinicShortName = p.get(i);
            compile += command();
        }
        AppLog.e(compile);
        getData(compile);
    }


    //get data for myQueue of Server
    private void getData(String compile){

        // Sends "getmyQueueStatus", the compiled record string and an empty third value, using the
        // parameter count of CM_MY_QUEUE.
        final NetworkApi.ParamValuesBuilder paramValues = new NetworkApi.ParamValuesBuilder(FunctionIndexActivity.cmApis.CM_MY_QUEUE.getParamCount());
        paramValues.add("getmyQueueStatus").add(compile).add("");

        TwghApi.get().postJsonObjectRequest(
                FunctionIndexActivity.cmApis.CM_MY_QUEUE,
                paramValues.create(),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.e("response:"+response);
                        boolean isSuccess = false;
                        try{
                            try {
                                // A missing or non-boolean isSuccess is treated as failure:
                                // nothing is shown or stored, and the no-network alert shows.
                                isSuccess = response.getBoolean("isSuccess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (isSuccess) {
                                // Statuses come from payload.getmyQueueStatus; each array element
                                // is turned into a string in MyQueue. A missing key or array
                                // throws, and the outer catch shows the no-network alert.
                                JSONObject responseDateTime = response.getJSONObject("payload");
                                JSONArray jArray = responseDateTime.getJSONArray("getmyQueueStatus");
                                AppLog.e( jArray.toString());
                                MyQueue = new String[jArray.length()];
                                for (int i=0;i<jArray.length();i++){
                                    MyQueue[i] = jArray.get(i).toString();
                                }
                                AppLog.e(Arrays.toString(MyQueue));
                                AppLog.e("success!");
                                // Runs from the response callback, after the load that sent the
                                // request has finished.
                                initData();
                            } else {
                                showLoadingDialog(false);
                                DialogHelper.showAlertDialog(CmMyRecordActivity.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                            showLoadingDialog(false);
                            DialogHelper.showAlertDialog(CmMyRecordActivity.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoadingDialog(false);
                        DialogHelper.showAlertDialog(CmMyRecordActivity.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                    }
                });
    }
    private void initData(){

        // Stops before the last array element, so with 3 elements only indexes 0 and 1 are parsed.
        // Server fields come in the order
        // type|number|status|clinicCode|shortName|order|serverTime; fields past the seventh are
        // ignored.
        for (int i = 0; i< MyQueue.length-1 ;i++) {
            // The lists still hold the rows read in onLoadFinished, so server records are appended
            // after them. insertToDB writes the local rows first and the server rows after, and
            // for a shared key the server values are the ones that remain.
            String[] Pattern = MyQueue[i].split("\\|");
            for (int j = 0; j < Pattern.length; j++) {
                switch (j){
                    case 0:
                        type.add(Pattern[j]);
                        break;
                    case 1:
                        num.add(Pattern[j]);
                        break;
                    case 2:
                        status.add(Pattern[j]);
                        break;
                    case 3:
                        clinicCode.add(Pattern[j]);
                        break;
                    case 4:
                        shortName.add(Pattern[j]);
                        break;
                    case 5:
                        order.add(Pattern[j]);
                        break;
                    case 6:
                        serverTime.add(Pattern[j]);
                        break;
                    default:
                        break;
                }
             }
          }
        AppLog.e("in record");
        insertToDB();
      }
    /**
     * Does an update-or-insert for each record, keyed on queueNbr and clinicCode: it updates first
     * and inserts only when no row matched. It then clears the lists and restarts the loader;
     * updater is already false, so that load draws the list.
     */
    private void insertToDB(){
        AppLog.e("in db");
        if (type.size() > 0) {
            AppLog.e("in if statement");
            for (int i = 0; i < type.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(TwghContent.CmRecordList.Columns.QUEUE_TYPE.getName(), type.get(i));
                values.put(TwghContent.CmRecordList.Columns.QUEUE_NBR.getName(), num.get(i));
                values.put(TwghContent.CmRecordList.Columns.STATUS.getName(), status.get(i));
                values.put(TwghContent.CmRecordList.Columns.CLINIC_CODE.getName(), clinicCode.get(i));
                values.put(TwghContent.CmRecordList.Columns.CLINIC_NAME.getName(), shortName.get(i));
                values.put(TwghContent.CmRecordList.Columns.ORDER_ITEM.getName(), order.get(i));
                values.put(TwghContent.CmRecordList.Columns.SEVER_UPDATE_TIME.getName(), serverTime.get(i));

                int updateStatus = getContentResolver().update(TwghContent.CmRecordList.CONTENT_URI, values, "queueNbr = ? AND clinicCode = ?", new String[]{num.get(i), clinicCode.get(i)});
                if (updateStatus == 0) {
                    Uri giftUri = getContentResolver().insert(TwghContent.CmRecordList.CONTENT_URI, values);
                    // Logs the URI returned for the newly inserted row.
                    AppLog.e(giftUri.toString());
                }
                else {
                    AppLog.e("update successful");
                }
            }
        }
        clearList();
        getSupportLoaderManager().restartLoader(LOADER_CM_RECORDS, null, this);
        }

    /**
     * Builds one record as type|clinicCode+number|0|clinicCode|shortName|0|language|2|GCM id^.
     * Example: type "1", clinic "AB", number "12", name "X" give "1|AB12|0|AB|X|0|" then the
     * language, "|2|", the id and "^".
     */
    private String command(){
        String _splitter = "|";
        String _phoneGcm = AppPref.getGcmRegId().toString();

        return mType + _splitter + mClinicCode + mNum + _splitter + "0" + _splitter + mClinicCode +_splitter+ mClinicShortName
                +_splitter+ "0"+_splitter+ FunctionIndexActivity.cmLang +_splitter+"2"+_splitter+ _phoneGcm +"^";
    }
}

/*
 * Looks up one queue ticket: the constructor at once posts the ticket, encoded by command(), to
 * the CM_MY_QUEUE API. The response's string entries go into MyQueue, and initData splits each on
 * '|' into parallel per-field lists; a failed request instead yields one placeholder record built
 * from the constructor arguments. For each record of type "1" or "2", initData maps the status to
 * display text and shows it in a dialog. For some statuses it also saves the record through
 * insertToDB, which updates or inserts a provider row. The lists are then cleared and finish() is
 * called.
 */
package com.lorvelia.android.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvelia.android.R;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmSearchEngine extends BaseActivity {

    /**
     * Raw queue entries from the server, one pipe-delimited string each; on a failed request it is
     * set to a one-element array holding an empty string, which initData treats as "no entries".
     */
    private String[] MyQueue;

    /**
     * Parallel lists: index i of each holds one field of the same record (type, number, status,
     * clinic code, short name, order, server time); initData fills them and empties them at its
     * end, so records never carry over between runs.
     */
    private ArrayList<String> type = new ArrayList<>();
    private ArrayList<String> num = new ArrayList<>();
    private ArrayList<String> status = new ArrayList<>();
    private ArrayList<String> clinicCode = new ArrayList<>();
    private ArrayList<String> shortName = new ArrayList<>();
    private ArrayList<String> order = new ArrayList<>();
    private ArrayList<String> serverTime = new ArrayList<>();
    /**
     * These constructor values feed command(), and initData reuses type, number, clinic code and
     * short name to build the placeholder record when no entries come back.
     */
    private String mClinicCode;
    private String mNum;
    private String mClinicShortName;
    private Context mContext;
    private String mType;
    /**
     * mDate is written unchanged as the check date of every saved row; mNewPushToken is sent as
     * the third request value.
     */
    private String mDate;
    private String mNewPushToken;

    /**
     * The fields are assigned before getData runs because command() and both callbacks read them;
     * each new instance sends its request straight from the constructor.
     */
    public CmSearchEngine(String mType, String mClinicCode, String mNum, String mClinicShortName, Context mContext, String mDate, String mNewPushToken) {
        this.mType = mType;
        this.mClinicCode = mClinicCode;
        this.mNum = mNum;
        this.mClinicShortName = mClinicShortName;
        this.mContext = mContext;
        this.mDate = mDate;
        this.mNewPushToken = mNewPushToken;

        getData(command());
    }

    private void getData(String commands) {
        // Values go in a fixed order (function name, encoded command, push token), and the builder
        // is sized by the API's declared parameter count.
        NetworkApi.ParamValuesBuilder params = new NetworkApi.ParamValuesBuilder(FunctionIndexActivity.cmApis.CM_MY_QUEUE.getParamCount());
        params.add("getmyQueueStatus")
                .add(commands)
                .add(mNewPushToken);

        TwghApi.get().postJsonObjectRequest(
                FunctionIndexActivity.cmApis.CM_MY_QUEUE,
                params.create(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.e("response:"+response);
                        // A missing or non-boolean isSuccess leaves this false; then, as with a
                        // false value, nothing else happens: initData isn't called and no dialog
                        // appears.
                        boolean isSuccess = false;
                        try {
                            isSuccess = response.getBoolean("isSuccess");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (isSuccess) {
                                // A JSON error here, or an exception thrown while initData parses
                                // and shows records, lands in the catch below and shows the
                                // no-network alert instead.
                                JSONObject payload = response.getJSONObject("payload");
                                JSONArray jsonArray = payload.getJSONArray("getmyQueueStatus");
                                AppLog.e(jsonArray.toString());

                                // Each array element is kept as its string form; initData later
                                // splits these strings on '|'.
                                MyQueue = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MyQueue[i] = jsonArray.get(i).toString();
                                }

                                AppLog.e(Arrays.toString(MyQueue));
                                initData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogHelper.showAlertDialog(mContext,getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.e("myQueue null");
                        // A single empty string is the marker initData checks for, so a failed
                        // request still shows and saves one placeholder built from the
                        // constructor's ticket.
                        MyQueue = new String[1];
                        MyQueue[0] = "";
                        // initData runs, and calls finish(), before the no-network alert below is
                        // shown.
                        initData();

                        // no response body on timeouts or missing connection
                        if (error.networkResponse != null) {
                            // The raw body bytes are decoded with the platform default charset
                            // only for logging.
                            String responseBody = new String(error.networkResponse.data);
                            AppLog.e(responseBody);
                        }
                        DialogHelper.showAlertDialog(mContext,mContext.getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                    }
                });
    }

    private void initData() {
        // Taken only when MyQueue is exactly one empty string; any other content goes to the
        // parsing loop.
        if(MyQueue[0].equals("")&&MyQueue.length==1) {
            AppLog.e("myQueue is empty");
            type.add(mType);
            num.add(mNum);
            clinicCode.add(mClinicCode);
            shortName.add(mClinicShortName);
            // "10000" is a status above every known one, so this placeholder record takes the
            // mapping's last branch: it shows as waiting and is saved, for My Queue to refresh.
            status.add("10000");
            order.add("10000");
            serverTime.add("");
        }else{
            // Parses every entry except the last: with three entries, only indices 0 and 1 become
            // records.
            for (int i = 0; i < MyQueue.length-1; ++i) {//不知道為什麼要-1
                String[] a;
                // Fields sit at fixed positions: 0 type, 1 number, 2 status, 3 clinic code, 4
                // short name, 5 order, 6 server time; fields past the seventh are ignored.
                a = MyQueue[i].split("\\|");

                for (int j = 0; j < a.length; ++j) {
                    switch (j) {
                        case 0:
                            type.add(a[j]);
                            break;
                        case 1:
                            num.add(a[j]);
                            break;
                        case 2:
                            status.add(a[j]);
                            break;
                        case 3:
                            clinicCode.add(a[j]);
                            break;
                        case 4:
                            shortName.add(a[j]);
                            break;
                        case 5:
                            order.add(a[j]);
                            break;
                        case 6:
                            serverTime.add(a[j]);
                            break;
                    }
                }
            }
        }

        // Only types "1" and "2" produce a dialog; records of any other type are neither shown nor
        // saved.
        for(int q=0;q<type.size();++q){
            if(type.get(q).equals("1")){ //判断诊症
                AppLog.e("type1診症");
                final String UserStatus;
                // Statuses of six or more characters are shown verbatim and never saved; shorter
                // ones are mapped to resource text below.
                if(status.get(q).length()<6) {
                    if (status.get(q).equals("0")) {
                        UserStatus = mContext.getResources().getString(R.string.cm_consult_type_1);
                        insertToDB(q);
                    } else if (Integer.parseInt(status.get(q)) <= 3) {
                        if (Integer.parseInt(order.get(q)) <= 3) {
                            UserStatus = mContext.getResources().getString(R.string.cm_consult_type_1) + "<br>" +
                                    mContext.getResources().getString(R.string.cm_consultat_status1);
                        } else {
                            UserStatus = mContext.getResources().getString(R.string.cm_consult_type_1);
                            insertToDB(q);
                        }
                    } else if (status.get(q).equals("4")) {
                        UserStatus = mContext.getResources().getString(R.string.cm_consult_type_2);
                    } else if (status.get(q).equals("5")) {
                        UserStatus = mContext.getResources().getString(R.string.cm_consult_type_3);
                    } else {
                        UserStatus = mContext.getResources().getString(R.string.cm_consult_type_1);
                        insertToDB(q);
                    }
                }else{
                    UserStatus = status.get(q);
                }

                // One dialog is shown per matching record, so several records stack several
                // dialogs; the bold enlarged label and number come first, the status text on the
                // next line.
                TextView  messageText = (TextView) new AlertDialog.Builder(mContext)
                        .setMessage(Html.fromHtml(
                        "<big><b>"+mContext.getResources().getString(R.string.cm_consult_dialog)
                                +num.get(q) + "</b></big>" +"<br>"+ UserStatus))
                        .setNegativeButton(mContext.getResources().getString(R.string.cm_ok), null)
                        .show()
                        .findViewById(android.R.id.message);
                // The message view is looked up after show(), since it exists once the dialog is
                // built; it is then enlarged, padded and centred.
                messageText.setTextSize(20);
                messageText.setPadding(5,5,5,5);
                messageText.setGravity(Gravity.CENTER_HORIZONTAL);
            }else if(type.get(q).equals("2")){ //判断配药
                AppLog.e("type2配藥");
                final String UserStatus;
                // Dispensing uses the same length rule; "1" and "2" get their own text and are not
                // saved, while "0" and every other short status are saved.
                if(status.get(q).length()<6) {
                    if (status.get(q).equals("0")) {
                        UserStatus = mContext.getResources().getString(R.string.cm_dispense_type_1);
                        insertToDB(q);
                    } else if (status.get(q).equals("1")) {
                        UserStatus = mContext.getResources().getString(R.string.cm_dispense_type_2);
                    } else if (status.get(q).equals("2")) {
                        UserStatus = mContext.getResources().getString(R.string.cm_dispense_type_3);
                    } else {
                        UserStatus = mContext.getResources().getString(R.string.cm_dispense_type_1);
                        insertToDB(q);
                    }
                }else{
                    UserStatus = status.get(q);
                }

                TextView   MessageText  = (TextView) new AlertDialog.Builder(mContext)
                        .setMessage(Html.fromHtml(
                        "<big><b>"+mContext.getResources().getString(R.string.cm_dispense_dialog)
                                +num.get(q) + "</b></big>" +"<br>"+ UserStatus))
                        .setNegativeButton(mContext.getResources().getString(R.string.cm_ok), null)
                        .show()
                        .findViewById(android.R.id.message);
                MessageText.setTextSize(20);
                MessageText.setPadding(5,5,5,5);
                MessageText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }

        // Clearing only after every dialog and save is done keeps the indexes valid for the whole
        // loop above.
        type.clear();
        num.clear();
        status.clear();
        clinicCode.clear();
        shortName.clear();
        order.clear();
        serverTime.clear();
        finish();
        AppLog.e("finished!");
    }

    /**
     * Saves the record at index q, stamped with the current HH:mm and mDate.
     */
    private void insertToDB(int q){

        // Reads record q from all seven lists, so each list must hold an entry at that index.
        ContentValues values = new ContentValues();
        values.put(TwghContent.CmRecordList.Columns.QUEUE_TYPE.getName(), type.get(q));//type
        values.put(TwghContent.CmRecordList.Columns.QUEUE_NBR.getName(), num.get(q)); //num
        values.put(TwghContent.CmRecordList.Columns.STATUS.getName(), status.get(q));//status
        values.put(TwghContent.CmRecordList.Columns.CLINIC_CODE.getName(), clinicCode.get(q));//clinicCode
        values.put(TwghContent.CmRecordList.Columns.CLINIC_NAME.getName(), shortName.get(q));//shortName
        values.put(TwghContent.CmRecordList.Columns.ORDER_ITEM.getName(), order.get(q));//order
        values.put(TwghContent.CmRecordList.Columns.SEVER_UPDATE_TIME.getName(), serverTime.get(q));//serverTime

        AppLog.e("NORMAL");

        //timestamp

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Current wall-clock time such as 14:05, formatted with the device's default locale.
        String nowTime = sdf.format(System.currentTimeMillis());

        values.put(TwghContent.CmRecordList.Columns.CHECK_TIME.getName(), nowTime);
        values.put(TwghContent.CmRecordList.Columns.CHECK_DATE.getName(), mDate);
        AppLog.e("INREST TIME");
        // Keyed on queue number and clinic code: a matching row is overwritten, and only when none
        // matched does the insert below add a new one.
        int affectRows = mContext.getContentResolver().update(TwghContent.CmRecordList.CONTENT_URI, values,
                "queueNbr = ? AND clinicCode = ?",
                new String[]{num.get(q),clinicCode.get(q)});

        if (affectRows == 0) {
            Uri newRowUri = mContext.getContentResolver().insert(TwghContent.CmRecordList.CONTENT_URI, values);
            AppLog.e(newRowUri.toString());
        }

    }

    /**
     * Encodes the searched ticket as one '|'-separated record ending in '^': type, clinic code
     * joined directly to number, status 0, clinic code, short name, order 0, language, device 2,
     * registration id. For example type "1", clinic "AB", number "012", name "X", language "en",
     * id "t" give 1|AB012|0|AB|X|0|en|2|t^.
     */
    private String command() {
        StringBuilder sb = new StringBuilder();
        sb.append(mType)                            //type
                .append("|")                        //split
                .append(mClinicCode)
                .append(mNum)                       //num code
                .append("|")                        //split
                .append("0")                        //status
                .append("|")                        //split
                .append(mClinicCode)                    //clinic code
                .append("|")                        //split
                .append(mClinicShortName)               //shortName
                .append("|")                        //split
                .append("0")                          //order
                .append("|")                        //split
                .append(FunctionIndexActivity.cmLang)   //language
                .append("|")                        //split
                .append("2")                        //device
                .append("|")                        //split
                .append(AppPref.getGcmRegId().toString())  //device token
                .append("^");                       //split

        return sb.toString();
    }


}

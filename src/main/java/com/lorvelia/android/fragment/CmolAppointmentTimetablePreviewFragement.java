/*
 * Shows, for one clinic, speciality and date, a list of doctors with their morning, afternoon and
 * evening counts. Arrow buttons step through the dates, and tapping a doctor opens the full
 * timetable for that doctor. onCreate and a listAppDate request set intMaxDate, the right arrow's
 * limit. onCreateView reads the arguments, loads the date labels from the local SQLite config
 * table and queries the starting date. enquiryTimeslot fills the shared items list and uidMap,
 * notifies the current adapter and closes the progress dialog, so initDialog must run before any
 * query starts.
 */
package com.lorvelia.android.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.CmolAppointmentTimetableActivity;
import com.lorvelia.android.activity.CmolServiceMenuActivity;
import com.lorvelia.android.adapter.CmolTimetableAdapter;
import com.lorvelia.android.adapter.CmolTimetablePreviewAdapter;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmolAppointmentTimetablePreviewFragement extends Fragment {

    private String mob_centre;

    CmolTimetableAdapter timetableApt;

    public CmolAppointmentTimetablePreviewFragement() {
    }

    ArrayList<String> timeslotList = new ArrayList<>();
    /**
     * Replaced on every arrow click, but always built over the same items list, so
     * notifyDataSetChanged in enquiryTimeslot reaches whichever adapter is attached when the
     * response arrives.
     */
    CmolTimetablePreviewAdapter timetablePreviewApt;
    private ProgressDialog mProgressDialog;
    /**
     * Base endpoint; each call appends its function name directly after "fun=".
     */
    String homeUrl = App_Value.getInstance().getData() + "handler.php?fun=";

    /**
     * One map per list row, with the keys username, am, pm and evening. It is cleared before each
     * date change and appended to by enquiryTimeslot.
     */
    List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Maps a doctor name to its user id. It is filled by every timeslot response and never cleared
     * in this code, so names from earlier dates keep their ids.
     */
    Map<String, String> uidMap = new HashMap<>();
    /**
     * Once an arrow is pressed this stays true, and row taps then take the date from the displayed
     * label instead of from the arguments.
     */
    Boolean leftOrRightButtonIsClicked = false;
    static int lockStatus;
    private String bookFrom;
    private String ap;
    private long lastClickTime = 0;
    Boolean paused = false;
    /**
     * Default limit of 30, used until onCreate or the listAppDate response replaces it.
     */
    int intMaxDate = 30;

    /**
     * Sets intMaxDate to the number of local appdate rows minus one. For example, 15 rows give 14;
     * if the query throws, the earlier value is kept.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CmolSQLiteOpenHelper dbHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor apptDateCursor = db.rawQuery((" SELECT * FROM `cmolAppointmentConfig` where `code_type` = 'appdate'"), null);
        try {
            // With zero rows this gives -1, and the right arrow can then never advance because the
            // current index is never below -1.
            intMaxDate = apptDateCursor.getCount() - 1;
        } catch (Exception e) {

        }
        db.close();
        dbHelper.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A single queue per created view, shared by the date-count request, the first timeslot
        // query and every arrow query.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        ArrayList<String> dateList = getDateList();
        String clinic = getArguments().getString("clinic");
        String clinicCode = getArguments().getString("clinicCode");
        String ward = getArguments().getString("ward");
        handleLongString(clinic);
        final String date = getArguments().getString("date");
        final String speciality = getArguments().getString("speciality");
        final String mob_centre = getArguments().getString("mob_centre");
        String pid = getArguments().getString("pid");
        final String specialityId = getArguments().getString("specialityId");
        final String dateId = getArguments().getString("dateId");
        String token = getArguments().getString("token");
        final Boolean isChangeAppointment = getArguments().getBoolean("isChangeAppointment");
        String IMEI = getIMEI();
        final String clinicPreWord = clinic;

        // bookFrom and ap are only read for a change of appointment; otherwise they keep their
        // earlier value, which is null on a fresh instance, and are still passed on as extras.
        if (isChangeAppointment) {
            bookFrom = getArguments().getString("bookFrom");
            ap = getArguments().getString("ap");
        }
        View top = inflater.inflate(R.layout.fragment_cmol_timetable_preview,
                container, false);
        TextView clinicName = (TextView) top.findViewById(R.id.cmol_clinic_name);
        TextView clinicSpeciality = (TextView) top.findViewById(R.id.cmol_speciality);
        final TextView dateView = (TextView) top.findViewById(R.id.cmol_date);
        TextView cmolDoctor = (TextView) top.findViewById(R.id.choose_doctor);
        ImageView leftArrow = (ImageView) top.findViewById(R.id.left_arrow);
        ImageView rightArrow = (ImageView) top.findViewById(R.id.right_arrow);
        // The dialog must exist before the query below and any arrow click, since both show or
        // cancel mProgressDialog.
        initDialog();
        final ListView timetableList = (ListView) top.findViewById(R.id.cmoltimetableListView);


        // The clinic parameter joins clinicCode and ward with '^'. Only the length of the returned
        // array is used.
        String url = App_Value.getInstance().getData() + "handler.php?fun=" + "listAppDate" + "&clinic=" + clinicCode + "^" + ward;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // For example, 20 returned dates give a last reachable index of 19,
                        // overriding the local count from onCreate.
                        intMaxDate = response.length() - 1;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getActivity().getString( R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonArrayRequest);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current index is found by matching the displayed date text against dateList.
                // Text that matches no entry gives 14.
                int currentListItem = getCurrentListPosition(dateList, dateView.getText().toString());
                switch (v.getId()) {
                    case R.id.left_arrow:
                        mProgressDialog.show();
                        leftOrRightButtonIsClicked = true;
                        try {
                            // Steps back only while the current index is above 1, so the earliest
                            // date this arrow reaches is the one at index 1.
                            if (currentListItem > 1) {
                                // Old rows are dropped and the adapter is detached before
                                // querying, so the previous date's doctors are not shown under the
                                // new date.
                                items.clear();
                                timetableList.setAdapter(null);
                                // The query is asynchronous. The new adapter is attached at once
                                // over the now empty items, and the rows appear when the response
                                // calls notifyDataSetChanged.
                                enquiryTimeslot(requestQueue, clinicCode, specialityId, getDateId(dateList.get(currentListItem - 1)), pid, token, ward, IMEI);
                                timetablePreviewApt = new CmolTimetablePreviewAdapter(getActivity(), items, R.layout.fragment_cmol_preview_table_item);
                                dateView.setText(dateList.get(currentListItem - 1));
                                timetableList.setAdapter(timetablePreviewApt);
                            } else {
                                mProgressDialog.cancel();
                                Toast.makeText(
                                        getActivity(),
                                        "未能查詢更多時間表",
                                        Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            mProgressDialog.cancel();
                            Toast.makeText(
                                        getActivity(),
                                        "未能查詢更多時間表",
                                        Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.right_arrow:
                        mProgressDialog.show();
                        showLoadingDialog(true);
                        leftOrRightButtonIsClicked = true;
                        try {
                            // intMaxDate is the last index the right arrow may reach, so
                            // currentListItem + 1 must stay inside dateList. onCreate sets it to
                            // the local row count minus one, and the listAppDate response later
                            // overwrites it with the server's count minus one.
                            if (currentListItem < intMaxDate) {
                                // Same steps as the left arrow, but moving one date forward.
                                items.clear();
                                timetableList.setAdapter(null);
                                enquiryTimeslot(requestQueue, clinicCode, specialityId, getDateId(dateList.get(currentListItem + 1)), pid, token, ward, IMEI);
                                timetablePreviewApt = new CmolTimetablePreviewAdapter(getActivity(), items, R.layout.fragment_cmol_preview_table_item);
                                dateView.setText(dateList.get(currentListItem + 1));
                                timetableList.setAdapter(timetablePreviewApt);
                            }
                            else {
                                mProgressDialog.cancel();
                                Toast.makeText(
                                        getActivity(),
                                        "未能查詢更多時間表",
                                        Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            mProgressDialog.cancel();
                            Toast.makeText(
                                    getActivity(),
                                    "未能查詢更多時間表",
                                    Toast.LENGTH_LONG).show();
                        }

                        break;
                }
            }
        };
        leftArrow.setOnClickListener(listener);
        rightArrow.setOnClickListener(listener);
        clinicName.setText(clinicPreWord);
        clinicSpeciality.setText(speciality);
        // The first date shown comes from the arguments, and the first query uses the dateId
        // argument as given instead of looking it up.
        dateView.setText(date);
        enquiryTimeslot(requestQueue, clinicCode, specialityId, dateId, pid, token, ward, IMEI);
        cmolDoctor.setText(R.string.cmol_please_choose_doctor);
        // Attached with an empty items list; the response to the query above fills it and notifies
        // this adapter.
        timetablePreviewApt = new CmolTimetablePreviewAdapter(getActivity(),
                items, R.layout.fragment_cmol_preview_table_item);
        timetableList.setAdapter(timetablePreviewApt);
        timetableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within 1000 ms of the last accepted tap are ignored. For example, with the
                // last tap at 5000 ms, a tap at 5600 is dropped and one at 6100 goes through.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                TextView doctorNameTextView = (TextView) view.findViewById(R.id.doctor_name);
                String doctorName = doctorNameTextView.getText().toString();
                // The only row with an empty name is the placeholder added when the timeslot
                // response is an empty array.
                if (doctorName.equals("")) {
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        CmolAppointmentTimetableActivity.class);
                intent.putExtra("clinic", clinicPreWord);
                intent.putExtra("speciality", speciality);
                intent.putExtra("doctor", doctorName);
                intent.putExtra("pid", pid);
                // Gives null if the name was never stored in uidMap.
                intent.putExtra("uid", uidMap.get(doctorName));
                intent.putExtra("clinicCode", clinicCode);
                intent.putExtra("specialityId", specialityId);
                intent.putExtra("token", token);
                intent.putExtra("isChangeAppointment", isChangeAppointment);
                intent.putExtra("ap", ap);
                intent.putExtra("bookFrom", bookFrom);
                intent.putExtra("ward", ward);
                intent.putExtra("mob_centre", mob_centre);
                // After any arrow press, the date id is looked up from the local table by the
                // displayed label, and getDateId gives "" when no row matches.
                if (leftOrRightButtonIsClicked) {
                    String chooseDate = dateView.getText().toString();
                    intent.putExtra("date", dateView.getText().toString());
                    intent.putExtra("dateId", getDateId(chooseDate));
                } else {
                    intent.putExtra("date", date);
                    intent.putExtra("dateId", dateId);
                }
                startActivity(intent);
            }
        });


        return top;
    }

    /**
     * Collects code_name_tc from every appdate row in cursor order. An empty table is only logged
     * and yields an empty list, and the finally block releases the cursor and database either way.
     */
    private ArrayList<String> getDateList() {
        ArrayList<String> dateList = new ArrayList<>();
        CmolSQLiteOpenHelper dbHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery((" SELECT * FROM `cmolAppointmentConfig` where `code_type` = ? "), new String[]{"appdate"});

        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    String date = c.getString(c.getColumnIndexOrThrow("code_name_tc"));
                    dateList.add(date);
                } while (c.moveToNext());
                c.close();
            } else {
                Log.e("sqlError", "no result in db");
            }

        } finally {
            c.close();
            db.close();
            dbHelper.close();
        }

        return dateList;
    }

    /**
     * Linear search for the first exact match. If nothing matches it returns 14, which the arrow
     * handlers then use as the current index.
     */
    private int getCurrentListPosition(ArrayList<String> dateList, String currentListItem) {

        for (int i = 0; i < dateList.size(); i++) {
            if (dateList.get(i).equals(currentListItem)) {
                return i;
            }
        }
        return 14;
    }

    /**
     * Gives the code_id of the first config row whose code_name_tc equals the label, or "" when no
     * row matches.
     */
    private String getDateId(String currentDate) {
        String dateId;
        CmolSQLiteOpenHelper dbHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery((" SELECT code_id FROM `cmolAppointmentConfig` where `code_name_tc` = ? "), new String[]{currentDate});
        if (c.moveToFirst()) {
            dateId = c.getString(c.getColumnIndex("code_id"));
        } else {
            dateId = "";
        }
        return dateId;
    }

    /**
     * A name of 15 or more characters is cut at its first '-'. For example, "Central Clinic-North"
     * (20 chars) becomes "Central Clinic"; a long name without '-' comes back whole, and a shorter
     * name is returned unchanged.
     */
    public String handleLongString(String clinic) {
        String result;
        if (clinic.length() >= 15) {
            String[] temp = clinic.split("-");
            result = temp[0];
            return result;
        } else {
            return clinic;
        }
    }

    /**
     * Builds the enquiry_timeslot GET URL from the given values, sending a null imei as "". The
     * success callback turns the JSON array into rows in items.
     */
    private void enquiryTimeslot(RequestQueue requestQueue, String clinic, String spec, String appDate, String pid, String token, String ward, String imei) {
        String url = homeUrl + "enquiry_timeslot" +
                "&spec=" + spec +
                "&clinic=" + clinic +
                "&app_date=" + appDate +
                "&pid=" + pid +
                "&imei=" + ((imei == null) ? "" : imei) +
                "&tok=" + token +
                "&ward=" + ward;
        CmApiController cmApiController = new CmApiController(url, requestQueue);
        cmApiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    Map<String, String> amMap = new HashMap<>();
                    Map<String, String> pmMap = new HashMap<>();
                    Map<String, String> eveningMap = new HashMap<>();
                    Set<String> userNameSet = new HashSet<>();
                    // A record counts only when s is 0 and nbr is above 0. Its nbr goes into the
                    // am, pm or evening map for ap 1, 2 or 3. Any other ap still lists the doctor,
                    // but with no counts, and a repeated name and period keeps the last nbr.
                    if (response.length() > 0) {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            if (!jsonObject.has("err")) {
                                int slot = jsonObject.getInt("s");
                                int nbr = jsonObject.getInt("nbr");
                                int apType = jsonObject.getInt("ap");
                                String username = jsonObject.getString("un");
                                String userId = jsonObject.getString("uid");
                                if (slot == 0 && nbr > 0) {
                                    userNameSet.add(username);
                                    uidMap.put(username, userId);
                                    switch (apType) {
                                        case 1:
                                            amMap.put(username, jsonObject.getString("nbr"));
                                            break;
                                        case 2:
                                            pmMap.put(username, jsonObject.getString("nbr"));
                                            break;
                                        case 3:
                                            eveningMap.put(username, jsonObject.getString("nbr"));
                                            break;
                                    }
                                }
                            } else if (jsonObject.has("err")) {
                                // Error code "1" shows a no-schedule message. Code "2" shows the
                                // server's err_msg, and its confirm button dismisses the dialog
                                // and calls finishAffinity on the activity. Other codes are
                                // ignored.
                                if (jsonObject.getString("err").equals("1")) {
                                    Toast.makeText(
                                            getActivity(),
                                            getResources().getString(R.string.cmol_no_available_schedule),
                                            Toast.LENGTH_LONG).show();
                                }
                                else if (jsonObject.getString("err").equals("2")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(jsonObject.getString("err_msg"));
                                    builder.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(getActivity(), CmolServiceMenuActivity.class);
                                            intent.putExtra("token",token);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            getActivity().finishAffinity();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }
                        }
                        // The set removes duplicate names and the sort puts them in String order.
                        // For example, records B-am, A-pm and B-pm give row A (pm only) and then
                        // row B (am and pm).
                        String[] userNameList = userNameSet.toArray(new String[userNameSet.size()]);
                        Arrays.sort(userNameList);
                        for (int i = 0; i < userNameList.length; i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("username", userNameList[i]);
                            map.put("am", amMap.get(userNameList[i]));
                            map.put("pm", pmMap.get(userNameList[i]));
                            map.put("evening", eveningMap.get(userNameList[i]));
                            items.add(map);
                        }
                    } else {
                        // An empty response still adds one row with an empty name, so the list
                        // shows a single blank entry that taps ignore.
                        Map<String, Object> map = new HashMap<>();
                        map.put("username", "");
                        map.put("am", null);
                        map.put("pm", null);
                        map.put("evening", null);
                        items.add(map);
                    }
                    // This runs even when every record was an error or was filtered out. The list
                    // is then left empty, and the progress dialog is closed either way.
                    timetablePreviewApt.notifyDataSetChanged();
                    mProgressDialog.cancel();
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("error", e.toString());
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Network and server errors show a message; any other VolleyError only closes
                // the progress dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("ServerError", error.toString());
                } else {
                    mProgressDialog.cancel();
                    Log.e("error", error.toString());
                }

            }
        });
    }

    /**
     * Reads the stored value from the private "cmolConfig" preferences, defaulting to "" when the
     * key is absent.
     */
    private String getIMEI() {
        SharedPreferences preferences = getActivity().getSharedPreferences("cmolConfig", Context.MODE_PRIVATE);
        return preferences.getString("IMEI", "");
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a query runs. Only the request callbacks
     * or the arrow branches that do not query close it.
     */
    private void initDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString( R.string.dialog_loading));
    }
    /**
     * Shows the shared progress dialog for true and cancels it for false. The right arrow calls it
     * right after showing the dialog directly.
     */
    protected void showLoadingDialog(boolean show) {
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.cancel();
        }
    }
}

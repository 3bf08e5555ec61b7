/*
 * Shows the logged-in patient's appointment list and lets the user cancel or change a booking from
 * an expandable row. The patient id, VIP id and token come from the fragment arguments or, failing
 * that, from the local SQLite login row and shared preferences. onCreateView starts several Volley
 * GET calls: a payment-notice string, a reschedule-date list and the appointment records
 * themselves. The appointment records fill dataList and a set of per-booking lookup maps keyed by
 * AID, which the row-click handler reads later. Cancelling calls deleteAppointment, and choosing a
 * radio tab calls refreshList; both re-run getMyAppointment with the current filter flag.
 */
package com.lorvelia.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.XMLParser.XMLParser;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.BasicWebViewActivity;
import com.lorvelia.android.activity.CmolAppointmentMenuActivity;
import com.lorvelia.android.activity.CmolServiceMenuActivity;
import com.lorvelia.android.activity.CmolVIPActivity;
import com.lorvelia.android.adapter.myAppointmentAdapter;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CmolMyAppointmentFragment extends Fragment {
    /**
     * Row maps handed to myAppointmentAdapter, one per appointment object without an "err" key;
     * refreshList clears it and the radio listener clears it again before refetching.
     */
    ArrayList<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Per-booking lookups keyed by the AID string that the row shows in booking_id. They are never
     * cleared, so entries from earlier fetches stay and are overwritten when the same AID returns.
     */
    Map<String, String> showMap = new HashMap<>();
    Map<String, String> cancelStatusMap = new HashMap<>();
    Map<String, String> isVIPMap = new HashMap<>();
    Map<String, String> AUser_IDMAP = new HashMap<>();
    Map<String, String> canCancelMAP = new HashMap<>();
    Map<String, String> bookFromMap = new HashMap<>();
    String pid, vipid, token;
    /**
     * Collects every Available_Date from checkCancelBill; it only grows and nothing here resets
     * it.
     */
    ArrayList<String> rescheduleList = new ArrayList<>();
    myAppointmentAdapter myadapt;
    /**
     * Notice text copied into each parsed row as paymentstr_history; getNoPaymentStr may replace
     * it, and it falls back to this same text on any failure.
     */
    String paymentstr = "*預約時間前1小時不能更改或取消";
    Map<String, String> changeQuotaMap = new HashMap<>();
    /**
     * Set on each row tap to whether the change button ended up visible, and read by the cancel
     * dialog to pick its warning; it reflects the most recently tapped row, not a per-row value.
     */
    Boolean editFlag;
    ProgressDialog mProgressDialog;
    TextView rescheduleView;
    RadioGroup rg;
    Boolean isVIP;
    /**
     * Filter sent as the flag query parameter: 0 for valid (the default), 1 for cancelled and 2
     * for all, set by the radio group.
     */
    private int appointmentFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The progress dialog and the notice request are started before the user is resolved, so
        // the notice can arrive while the appointment list is still loading.
        final View rootView = inflater.inflate(R.layout.activity_cmol_my_appointment, container, false);

        rescheduleView = rootView.findViewById(R.id.reschedule);
        rg = rootView.findViewById(R.id.radioGroup);
        initDialog();
        getNoPaymentStr();

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            pid = bundle.getString("pid");
            token = bundle.getString("token");
            vipid = bundle.getString("vipid");
        } else {
            getUserInfo();
        }

        final ListView myList = rootView.findViewById(R.id.list);
        final RequestQueue q = Volley.newRequestQueue(getActivity());

        // Both requests run only when a patient id is known; getUserInfo sets pid to an empty
        // string when no logged-in row exists, which leaves the list without an adapter.
        if (!pid.isEmpty()) {
            checkCancelBill();
            getMyAppointment(pid, vipid, token, q);
            // The adapter is created after getMyAppointment starts, but the Volley reply is
            // delivered later on the main thread, so myadapt exists by the time onSuccess calls
            // notifyDataSetChanged.
            myadapt = new myAppointmentAdapter(getActivity(), inflater, dataList);
            myList.setAdapter(myadapt);
        } else {
            myList.setAdapter(null);
        }

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // The row's hidden text views carry the booking id and clinic code; AP is the key
                // into every per-booking map below.
                final String AP = ((TextView) view.findViewById(R.id.booking_id)).getText().toString();
                final String clinicCode = ((TextView) view.findViewById(R.id.clinicCode)).getText().toString();
                final TextView status = view.findViewById(R.id.cancel);
                final TextView AClinic_Name = view.findViewById(R.id.remark);
                final TextView paystr = view.findViewById(R.id.remark_2);
                final TextView bookFrom = view.findViewById(R.id.book_from);
                final TextView Clinic_Address_Str = view.findViewById(R.id.txtappoint_ClinicAddress);
                final ImageView qrCode = view.findViewById(R.id.qr_code);
                final ImageView barCode = view.findViewById(R.id.bar_code);
                final TextView changeBookingBtn = view.findViewById(R.id.change_booking_btn);
                final TextView cancelBookingBtn = view.findViewById(R.id.cancel_btn);
                final TextView AUser_ID = view.findViewById(R.id.app_user_id);
                final TextView app_create_id = view.findViewById(R.id.app_create_id);

                // Both codes are rendered on every tap, a 2000 by 250 Code 39 barcode and a 350 by
                // 350 QR code, and are only attached when QR encoding succeeded.
                Bitmap thumbnail_oned = TextToImageEncode(AP, 1, 2000, 250);
                Bitmap thumbnail = TextToImageEncode(AP, 2, 350, 350);

                if (thumbnail != null) {
                    qrCode.setImageBitmap(thumbnail);
                    barCode.setImageBitmap(thumbnail_oned);
                }
                // A tap acts as a toggle: if anything in the expanded area is visible, all four
                // views are hidden; otherwise the row expands according to its status and booking
                // data.
                if (changeBookingBtn.getVisibility() == View.VISIBLE || cancelBookingBtn.getVisibility() == View.VISIBLE || qrCode.getVisibility() == View.VISIBLE || barCode.getVisibility() == View.VISIBLE) {
                    changeBookingBtn.setVisibility(View.GONE);
                    cancelBookingBtn.setVisibility(View.GONE);
                    qrCode.setVisibility(View.GONE);
                    barCode.setVisibility(View.GONE);
                } else {
                    // A visible cancel status label means only the codes are shown. A quota of
                    // "-10", or a quota of "0" on a non-VIP booking, shows cancel without change.
                    // VIP and every other booking show both buttons.
                    if (status.getVisibility() == View.VISIBLE) {
                        qrCode.setVisibility(View.VISIBLE);
                        barCode.setVisibility(View.VISIBLE);
                    } else if (changeQuotaMap.get(AP).equals("-10")) {
                        changeBookingBtn.setVisibility(View.GONE);
                        cancelBookingBtn.setVisibility(View.VISIBLE);
                        qrCode.setVisibility(View.VISIBLE);
                        barCode.setVisibility(View.VISIBLE);
                    } else if (changeQuotaMap.get(AP).equals("0") && isVIPMap.get(AP).equals("no")) {
                        changeBookingBtn.setVisibility(View.GONE);
                        cancelBookingBtn.setVisibility(View.VISIBLE);
                        qrCode.setVisibility(View.VISIBLE);
                        barCode.setVisibility(View.VISIBLE);
                    } else if(isVIPMap.get(AP).equals("yes")){
                        changeBookingBtn.setVisibility(View.VISIBLE);
                        cancelBookingBtn.setVisibility(View.VISIBLE);
                        qrCode.setVisibility(View.VISIBLE);
                        barCode.setVisibility(View.VISIBLE);
                    } else {
                        changeBookingBtn.setVisibility(View.VISIBLE);
                        cancelBookingBtn.setVisibility(View.VISIBLE);
                        qrCode.setVisibility(View.VISIBLE);
                        barCode.setVisibility(View.VISIBLE);
                    }
                }

                // When the online appointment payment setting is "0", the per-booking canCancel
                // value alone decides both buttons, overriding the choice above, and this runs on
                // collapse taps too.
                if(App_Value.getInstance().get_online_appointment_payment().equals("0")){
                    if(canCancelMAP.get(AP).equals("yes")){
                        changeBookingBtn.setVisibility(View.VISIBLE);
                        cancelBookingBtn.setVisibility(View.VISIBLE);
                    }else{
                        changeBookingBtn.setVisibility(View.GONE);
                        cancelBookingBtn.setVisibility(View.GONE);
                    }
                }

                // Keeps a collapsed row collapsed: if the payment override just turned buttons on
                // while the codes are hidden, everything is hidden again. For example, a collapse
                // tap on a row with canCancel "yes" hides all four views, the override shows both
                // buttons, and this block hides them once more.
                if ((changeBookingBtn.getVisibility() == View.VISIBLE) || (cancelBookingBtn.getVisibility() == View.VISIBLE)) {
                    if ((qrCode.getVisibility() == View.GONE) || (barCode.getVisibility() == View.GONE)) {
                        changeBookingBtn.setVisibility(View.GONE);
                        cancelBookingBtn.setVisibility(View.GONE);
                        qrCode.setVisibility(View.GONE);
                        barCode.setVisibility(View.GONE);
                    }
                }

                // Centre bookings whose status label is INVISIBLE (not GONE) always end with
                // cancel and both codes shown and the change button invisible, even on a collapse
                // tap.
                if (bookFromMap.get(AP).equals("centre") && status.getVisibility() == View.INVISIBLE) {
                    changeBookingBtn.setVisibility(View.INVISIBLE);
                    cancelBookingBtn.setVisibility(View.VISIBLE);
                    qrCode.setVisibility(View.VISIBLE);
                    barCode.setVisibility(View.VISIBLE);
                }

                // The test is true only for the last row, since position + 2 exceeds size only
                // when position is size - 1; with five rows, tapping index 4 selects index 5. A
                // lone row whose status is "0" instead scrolls smoothly to the top.
                if ((position + 2) > dataList.size()) {
                    myList.setSelection(dataList.size());
                } else if (dataList.size() == 1 && (showMap.get(AP).equals("0")) && cancelStatusMap.get(AP).equals("0")) {
                    myList.smoothScrollToPosition(0);
                }
                editFlag = changeBookingBtn.getVisibility() == View.VISIBLE;

                cancelBookingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        TextView msgView = new TextView(getActivity());
                        builder.setTitle(R.string.cmol_ensure_cancel_appointment);
                        // Message choice: centre bookings get no text. Non-VIP bookings whose
                        // source label equals the literal string get the change-allowed warning
                        // when editFlag is set, else the quota-reached text when the quota is "0",
                        // else the two-day text. All others get no text.
                        if (bookFromMap.get(AP).equals("centre")) {
                            builder.setMessage("");
                        } else if (isVIPMap.get(AP).equals("no") && bookFrom.getText().equals("xx網上預約")) {
                            if (editFlag) {
                                builder.setMessage(R.string.cmol_warn_cancel);
                            } else if (changeQuotaMap.get(AP).equals("0")) {
                                builder.setMessage("已達可更改預約之上限，如取消預約，預繳費將不會退還。");
                            } else {
                                builder.setMessage("如取消2天內的預約，預繳費將不會退還。");
                            }
                        } else {
                            builder.setMessage("");
                        }
                        // msgView never receives text; it is only styled and set as the dialog's
                        // custom view.
                        msgView.setTextSize(18);
                        msgView.setGravity(Gravity.CENTER);
                        builder.setView(msgView);
                        builder.setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The server id is the booking id minus its first two characters,
                                // so an 8-character AP sends its last 6 characters; the same cut
                                // is used in the change flow.
                                String apId = AP.substring(2, AP.length());
                                // Row-specific source, VIP flag and user id are read from the maps
                                // at confirm time, keyed by the row's AP.
                                deleteAppointment(pid, vipid, apId, clinicCode, q, rootView, token, bookFromMap.get(AP), isVIPMap.get(AP), AUser_IDMAP.get(AP));
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.cm_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });


                changeBookingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("確定更改預約?");
                        if (isVIPMap.get(AP).equals("no") && bookFrom.getText().equals("xx網上預約")) {
                            builder.setMessage(R.string.cmol_warn_change);
                        } else {
                            builder.setMessage("");
                        }
                        builder.setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // VIP changes first fetch the init XML inside this click handler,
                                // so the request finishes before the branch is chosen. Non-VIP
                                // changes go straight to the appointment menu.
                                if (isVIPMap.get(AP).equals("yes")) {
                                    String permessionURL = App_Value.getInstance().getURL_Init();
                                    XMLParser parser = new XMLParser();
                                    String xml = parser.getXmlFromUrl(permessionURL);
                                    Document doc = parser.getDomElement(xml);
                                    NodeList nl = doc.getElementsByTagName("param");
                                    String showVipQr = "";
                                    // looping through all <param> nodes; the last one's value is kept
                                    for (int i = 0; i < nl.getLength(); i++) {
                                        Element e = (Element) nl.item(i);
                                        showVipQr = parser.getValue(e, "cms_online_appointment_webvip");
                                    }
                                    // Only "1" opens the web booking page; any other value,
                                    // including the empty default when no param node exists, falls
                                    // back to CmolVIPActivity.
                                    if (showVipQr.equals("1")) {
                                        // The current time, formatted to the second as
                                        // yyyyMMddHHmmss, is encrypted with TwghApp.encryptAES and
                                        // sent as the key parameter.
                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                        String formattedDate = df.format(new Date());
                                        String url_vip = TwghApp.URL_Str("url_vip");
                                        String vipURL = url_vip + "?token=" + token + "&vipid=" + vipid + "&imei=x&app_pid=" + pid + "&aid=" + AP.substring(2, AP.length()) + "&key=" + TwghApp.encryptAES(formattedDate);
                                        Intent intent = new Intent(getActivity(), BasicWebViewActivity.class);
                                        intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.cmol_vip_booking));
                                        intent.putExtra("EXTRA_WEB_URL", vipURL);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), CmolVIPActivity.class);
                                        intent.putExtra("VIPID", vipid);
                                        intent.putExtra("token", token);
                                        intent.putExtra("isChangeAppointment", true);
                                        intent.putExtra("ap", AP.substring(2, AP.length()));
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), CmolAppointmentMenuActivity.class);
                                    intent.putExtra("pid", pid);
                                    intent.putExtra("token", token);
                                    intent.putExtra("isChangeAppointment", true);
                                    intent.putExtra("ap", AP.substring(2, AP.length()));
                                    // The source label is passed as the TextView's CharSequence,
                                    // not a String.
                                    intent.putExtra("bookFrom", bookFrom.getText());
                                    startActivity(intent);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cm_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Detaching the adapter and clearing the rows before the new fetch stops the old
                // rows from showing while the filtered request is in flight.
                myList.setAdapter(null);
                dataList.clear();
                switch (checkedId) {
                    case R.id.cmol_all_appointment:
                        appointmentFlag = 2;
                        refreshList(pid, vipid, token, q, rootView);
                        break;
                    case R.id.cmol_valid_appointment:
                        appointmentFlag = 0;
                        refreshList(pid, vipid, token, q, rootView);
                        break;
                    case R.id.cmol_cancelled_appointment:
                        appointmentFlag = 1;
                        refreshList(pid, vipid, token, q, rootView);
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * A flag of 1 selects Code 39; any other value selects QR. Encoding errors return null, and
     * the caller checks only the QR result for null.
     */
    Bitmap TextToImageEncode(String Value, int flag, int width, int height) {
        BitMatrix bitMatrix;
        Writer codeWriter;
        String content = Value;
        try {
            if (flag == 1) {
                codeWriter = new Code39Writer();

                bitMatrix = codeWriter.encode(content,
                        BarcodeFormat.CODE_39,
                        width,
                        height);
            } else {
                codeWriter = new QRCodeWriter();
                bitMatrix = codeWriter.encode(content,
                        BarcodeFormat.QR_CODE,
                        width,
                        height);
            }
        } catch (IllegalArgumentException | WriterException iae) {
            return null;
        }

        // RGB_565 is used because the image only needs black and white. The loop writes every
        // pixel one at a time, 500,000 setPixel calls for the 2000 by 250 barcode, so this runs on
        // the click thread for each tap.
        Bitmap bitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.RGB_565);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y,
                        bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return bitmap;
    }

    private void initDialog() {
        // The dialog cannot be dismissed by the user; only the request callbacks cancel it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }

    private void getUserInfo() {

        CmolSQLiteOpenHelper standardSQLiteOpenHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase dbReader = standardSQLiteOpenHelper.getReadableDatabase();
        // Only rows with Login_Status "1" are read. The loop walks them all, so when several
        // match, the last row's Patient_ID and VIP win, and the token is re-read from preferences
        // on each pass.
        Cursor cursor = dbReader.rawQuery(" SELECT * FROM `cmolAppointmentPatient` where `Login_Status` = ?  ", new String[]{"1"});

        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        pid = cursor.getString(cursor.getColumnIndex("Patient_ID"));
                        vipid = cursor.getString(cursor.getColumnIndex("VIP"));
                        token = getToken();

                        cursor.moveToNext();
                    }
                }
            } else {
                // With no logged-in row, pid and vipid become empty strings, while token keeps
                // whatever value it had.
                pid = "";
                vipid = "";
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        } finally {
            // The cursor, database and helper are closed on every path, including after a caught
            // exception.
            cursor.close();
            dbReader.close();
            standardSQLiteOpenHelper.close();
        }
    }


    /**
     * Sorts the given list in place and returns its smallest string; for ["b", "a"] it returns "a"
     * and leaves the list as ["a", "b"]. An empty list gives "".
     */
    private String getRescheduleDate(ArrayList<String> list) {
        if (list.size() > 0) {
            Collections.sort(list);
            return list.get(0);
        } else {
            return "";
        }
    }

    void getNoPaymentStr() {
        // Uses its own request queue, separate from the one onCreateView passes to the other
        // calls.
        RequestQueue rq = Volley.newRequestQueue(getActivity());
        String urlStr = App_Value.getInstance().getData() + "handler.php?fun=getnoPaymentStr&page=history";
        CmApiController hapi = new CmApiController(urlStr, rq);
        hapi.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // Every object that has msg_str2 overwrites paymentstr, so the last such
                    // object in the array wins; objects without it are skipped.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj2 = response.getJSONObject(i);
                        if (obj2.has("msg_str2")) {
                            paymentstr = obj2.getString("msg_str2");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element resets the notice to the default, even if an earlier
                    // element had already set it.
                    paymentstr = "*預約時間前1小時不能更改或取消";
                }
            }

            @Override
            public void onError(VolleyError error) {
                paymentstr = "*預約時間前1小時不能更改或取消";
            }
        });
    }

    private void getMyAppointment(String pid, String vipid, String token, RequestQueue q) {
        // The same progress dialog is also shown by checkCancelBill; the first callback that
        // cancels it hides it for both requests.
        mProgressDialog.show();
        String paymentStr = "appointment_record";
        // The payment setting picks the endpoint: "0" selects the no-payment record call, and any
        // other value keeps appointment_record.
        if (App_Value.getInstance().get_online_appointment_payment().equals("0")) {
            paymentStr = "appointment_record_nopayment";
        }
        // The IMEI value comes from preferences and is concatenated as the text "null" when it was
        // never stored. None of the parameters are URL-encoded.
        String urlStr = App_Value.getInstance().getData() + "handler.php?fun=" + paymentStr + "&pid=" + pid + "&vipid=" + vipid + "&tok=" + token + "&imei=" + getIMEI() + "&flag=" + appointmentFlag;
        CmApiController hapi = new CmApiController(urlStr, q);
        hapi.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {

                        JSONObject obj2 = response.getJSONObject(i);

                        // An object with an "err" key is a status, not a record. Only "2" is
                        // handled, with a session-timeout dialog; other err values are skipped
                        // silently.
                        if (obj2.has("err")) {
                            String result = obj2.getString("err");
                            if (result.equals("2")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(R.string.cmol_timeout);
                                builder.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), CmolServiceMenuActivity.class);
                                        intent.putExtra("token", token);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                        // The OK button reopens the service menu with the current
                                        // token, bringing an existing instance to the front, and
                                        // then finishes every activity in this task's affinity.
                                        getActivity().finishAffinity();
                                    }
                                });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } else {
                            // Each record becomes one adapter row, with the JSON field names
                            // renamed (AID to AP, cc to clinicCode, hasChangeQuota to changeQuota,
                            // bookfrom to bookFrom). A missing field throws JSONException and
                            // stops parsing the rest.
                            Map<String, String> line = new HashMap<>();
                            line.put("AP", obj2.getString("AID"));
                            line.put("ADate_Str", obj2.getString("ADate_Str"));
                            line.put("SpecName", obj2.getString("SpecName"));
                            line.put("User_Name", obj2.getString("User_Name"));
                            line.put("Clinic_Name", obj2.getString("Clinic_Name"));
                            line.put("reschedule", obj2.getString("reschedule"));
                            line.put("status", obj2.getString("status"));
                            line.put("type", obj2.getString("Type"));
                            line.put("Chi_Name", obj2.getString("Chi_Name"));
                            line.put("clinicCode", obj2.getString("cc"));
                            line.put("changeQuota", obj2.getString("hasChangeQuota"));
                            line.put("bookFrom", obj2.getString("bookfrom"));
                            line.put("isVIP", obj2.getString("isVIP"));
                            line.put("Clinic_Address_Str", obj2.getString("Clinic_Address_Str"));
                            line.put("Clinic_Phone_Str", obj2.getString("Clinic_Phone_Str"));
                            line.put("AUser_ID", obj2.getString("AUser_ID"));
                            line.put("ACreate_User", obj2.getString("ACreate_User"));
                            line.put("canCancel", obj2.getString("canCancel"));
                            // The notice text is copied at parse time, so rows parsed before
                            // getNoPaymentStr's reply arrives keep the earlier text.
                            line.put("paymentstr_history", paymentstr);
                            dataList.add(line);
                            // showMap is always set to "0" here; the row click reads it together
                            // with the Type value when deciding whether to scroll.
                            showMap.put(obj2.getString("AID"), "0");
                            bookFromMap.put(obj2.getString("AID"), obj2.getString("bookfrom"));
                            cancelStatusMap.put(obj2.getString("AID"), obj2.getString("Type"));
                            changeQuotaMap.put(obj2.getString("AID"), obj2.getString("hasChangeQuota"));
                            isVIPMap.put(obj2.getString("AID"), obj2.getString("isVIP"));
                            AUser_IDMAP.put(obj2.getString("AID"), obj2.getString("AUser_ID"));
                            canCancelMAP.put(obj2.getString("AID"), obj2.getString("canCancel"));
                        }

                    }
                    // The adapter is notified once, after the whole array is parsed. If parsing
                    // throws partway through, rows added so far stay in dataList but no notify is
                    // made here.
                    myadapt.notifyDataSetChanged();
                    mProgressDialog.cancel();
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "目前沒有預約，請稍後再試", Toast.LENGTH_LONG).show();
                    Log.e("myAppointmentJSON", e.toString());
                    mProgressDialog.cancel();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Only timeout, no-connection, network and server errors produce a toast; other
                // Volley errors just log nothing and close the dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", error.toString());
                }
                mProgressDialog.cancel();
            }
        });

    }

    /**
     * The server decides the outcome from the err code in each returned object. Codes "0" and "1"
     * refresh the list after the dialog is dismissed, "3" closes the activity, and any other value
     * does nothing. No progress dialog is shown for this call.
     */
    private void deleteAppointment(final String pid, final String vipid, String apId, final String clinicCode, final RequestQueue q, final View v, final String token, String bookFrom, String isVip, String userId) {
        // The payment setting is sent along with the row's source, VIP flag and user id.
        String urlStr = App_Value.getInstance().getData() + "handler.php?fun=delete_appointment&pid=" + pid + "&ap=" + apId + "&vipid=" + vipid + "&clinic=" + clinicCode + "&imei=" + getIMEI() + "&tok=" + token + "&bookfrom=" + bookFrom + "&payment=" + App_Value.getInstance().get_online_appointment_payment() + "&rowisvip=" + isVip + "&rowuserid=" + userId;
        CmApiController hapi = new CmApiController(urlStr, q);
        hapi.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // Each object in the response is handled in turn, so an array with several
                    // objects opens one dialog per object.
                    for (int i = 0; i < response.length(); i++) {

                        JSONObject obj2 = response.getJSONObject(i);

                        // Unlike the list call, a missing "err" key here throws and falls through
                        // to the network-error toast.
                        String result = obj2.getString("err");
                        if (result.equals("0")) {

                            AlertDialog.Builder dialog_build = new AlertDialog.Builder(getActivity());
                            TextView msgView = new TextView(getActivity());
                            msgView.setText(R.string.cmol_cancel_appointment_success);
                            msgView.setTextSize(18);
                            msgView.setGravity(Gravity.CENTER);
                            dialog_build.setView(msgView);
                            dialog_build.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    // The refresh runs only after the user confirms, using the
                                    // same queue and root view captured when the cancel was
                                    // started.
                                    refreshList(pid, vipid, token, q, v);
                                }
                            });
                            final AlertDialog alert2 = dialog_build.create();
                            alert2.show();

                        } else if (result.equals("1")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.cmol_already_cancel_or_error);
                            builder.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    refreshList(pid, vipid, token, q, v);
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();

                        } else if (result.equals("3")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.cmol_already_login);
                            builder.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The already-logged-in response closes the host activity
                                    // instead of refreshing the list.
                                    getActivity().finish();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();

                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "網路異常，請稍後再試", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }

    private void checkCancelBill() {
        // Only the patient id is sent, and the call uses its own new request queue.
        String urlStr = App_Value.getInstance().getData() + "handler.php?fun=checkCancelBill&pid=" + pid;
        RequestQueue q = Volley.newRequestQueue(getActivity());
        CmApiController hapi = new CmApiController(urlStr, q);
        mProgressDialog.show();
        hapi.performGetCall(new CmApiController.VolleyCallback() {

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj2 = response.getJSONObject(i);
                        // Every element must have Available_Date; a missing field stops parsing
                        // and shows the network toast instead.
                        rescheduleList.add(obj2.getString("Available_Date"));
                    }
                    // A successful reply, even an empty array, hides the reschedule view.
                    rescheduleView.setVisibility(View.GONE);
                    mProgressDialog.cancel();
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("JSONException", e.toString());
                    mProgressDialog.cancel();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors here show a toast but leave the progress dialog as it is, so only
                // getMyAppointment's callbacks cancel it on this path.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }

    /**
     * The IMEI value is read from the private cmolConfig preferences and is null when absent.
     */
    private String getIMEI() {
        SharedPreferences settings = getActivity().getSharedPreferences(
                "cmolConfig", Context.MODE_PRIVATE);
        return settings.getString("IMEI", null);
    }

    /**
     * The list is cleared before the fetch starts. A new adapter is then bound over the same
     * dataList instance, so the rows added by the pending reply appear through this adapter when
     * it is notified.
     */
    private void refreshList(final String pid, final String vipid, final String token, final RequestQueue q, final View v) {
        dataList.clear();
        getMyAppointment(pid, vipid, token, q);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        myadapt = new myAppointmentAdapter(getActivity(), layoutInflater, dataList);
        ListView myList = (ListView) v.findViewById(R.id.list);
        // Setting null first forces the ListView to drop the old adapter before binding the new
        // one.
        myList.setAdapter(null);
        myList.setAdapter(myadapt);
    }

    /**
     * Reads the token from the same cmolConfig preferences as getIMEI, with an empty-string
     * default when none was stored.
     */
    private String getToken() {
        SharedPreferences settings = getActivity().getSharedPreferences(
                "cmolConfig", Context.MODE_PRIVATE);
        return settings.getString("token", "");
    }
}

/*
 * Shows the summary of a chosen appointment slot and carries the user from confirming it to
 * submitting a new booking or a change to an existing one. onCreateView reads the fragment
 * arguments, starts Volley queries whose replies fill shared fields (strBookFlag, strBookMsg,
 * strAfterMsg, isIMEI, hasBookingQuota, dataList and the fee and statement views), and starts a
 * ten-minute countdown. The confirm button reads a remote XML config and then goes through
 * gopayment or confirmAppointment to changeAppointment or submitForm. submitForm locks the slot
 * through lockTimeslot before it posts a form into a full-screen WebView, or it opens
 * PaymentActivity, whose result onActivityResult turns into the same kind of post. Display names
 * for codes come from the local cmolAppointmentConfig SQLite table.
 */
package com.lorvelia.android.fragment;

import android.app.Activity;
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
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.XMLParser.XMLParser;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.BasicWebViewActivity;
import com.lorvelia.android.activity.CmolFinishAppointmentActivity;
import com.lorvelia.android.activity.CmolServiceMenuActivity;
import com.lorvelia.android.activity.PaymentActivity;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The fragment keeps no shared request queue; each method that sends requests creates its own with
 * Volley.newRequestQueue. The fields below are written by asynchronous replies and read later by
 * click handlers, so what a click does depends on which replies have already arrived.
 */
public class CmolAppointmentConfirmFragment extends Fragment {
    /**
     * Set to "10" each time confirm is pressed and then overwritten by the config XML.
     * confirmAppointment compares the stored appointment count against it.
     */
    String cms_online_appointment_qty;
    /**
     * Display texts from the arguments. specialityWord and dateWord are looked up in the local
     * table when their codes arrive empty. timeslotWord gets a morning, afternoon or evening
     * prefix in onCreateView.
     */
    String clinicWord, dateWord, timeslotWord, specialityWord, doctorWord;
    /**
     * Codes and identifiers copied from the arguments and concatenated unescaped into every
     * request URL and post body this fragment builds.
     */
    String serviceId, pid, uid, scheduleId, bid, dateId, timeslotId, specialityId, clinicCode, token;
    /**
     * Read with getInt, so a missing argument gives 0 and selects the morning prefix. Values other
     * than 0, 1 and 2 leave timeslotWord without a prefix.
     */
    int timeSlot;
    TextView location, date, speciality, doctor, timeslot;
    TextView confirmTextView, timerView;
    ProgressDialog mProgressDialog;
    /**
     * Base for handler calls that append only a function name and parameters, as lockSlot and
     * checkCancelBill do. Other calls rebuild the same prefix from App_Value inline.
     */
    String homeUrl = App_Value.getInstance().getData() +"handler.php?fun=";
    /**
     * This is static, so every instance of this fragment shares it and it keeps its value after
     * the fragment is destroyed. The lock reply sets it before lockTimeslot's onResult reads it.
     */
    static int lockStatus;
    /**
     * Empty unless isChangeAppointment is true. It is sent as oaid in the booking check and as ap
     * in the change request.
     */
    String ap;
    /**
     * Filled by getBoolean, so a missing argument reads as false and the screen treats the booking
     * as new.
     */
    Boolean isChangeAppointment;
    String bookFrom;
    TextView txtclinicaddress;
    /**
     * Kept so onDestroy can cancel it. Without that, onFinish could run after the fragment has
     * left its activity.
     */
    CountDownTimer timer;
    /**
     * strBookFlag selects the confirm behaviour. "0" submits at once, "1" shows strBookMsg and
     * closes the screen, and "2" shows strBookMsg with a choice to continue. strAfterMsg is
     * appended as the last entry of every result list handed on after submission.
     */
    String strBookFlag,  strBookMsg, strAfterMsg;
    /**
     * myIMEI is read from preferences when the view is created. isIMEI takes the err value of the
     * enquiry_vip_login reply and stays null until that reply arrives.
     */
    String isIMEI,myIMEI="";
    String ward;
    /**
     * False until checkCancelBill receives at least one Bill_ID. When true, submitForm and
     * onActivityResult post to the refund page with the first Bill_ID.
     */
    Boolean hasBookingQuota=false;
    ArrayList<String> clinicaddressList = new ArrayList<>();
    TextView appointmentFeeText;
    TextView appointmentFeeText_pre;
    TextView appointment_fee_amount2_label;
    TextView appointment_statment1;
    TextView appointment_statment2;
    TextView appointment_statment3;
    TextView appointment_statment4;
    /**
     * Sent as the centre parameter of the change and no-payment booking requests.
     */
    String mob_centre;
    /**
     * The three statement lines shown when online payment is off. paymentstr1 can be replaced by
     * the server text from getNoPaymentStr.
     */
    String paymentstr1,paymentstr2,paymentstr3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDialog();

        // Fixed fallback texts. getNoPaymentStr writes them again when its reply fails or cannot
        // be parsed.
        paymentstr1 = "1) 如2個月內3次缺席本程式預約就診，本程式預約將會暫停，直至1個月後自動解除封鎖";
        paymentstr2 = "2) 於預約日期時間前1小時刪除預約，不計缺席";
        paymentstr3 = "3) 預計診金不包括藥費, 最終收費金額以到診時為準";

        //get intent bundle from last activity
        getNoPaymentStr(getArguments().getString("ward"));
        clinicWord = getArguments().getString("clinic");
        dateWord = getArguments().getString("date");
        specialityWord = getArguments().getString("speciality");
        doctorWord = getArguments().getString("doctor");
        timeslotWord = getArguments().getString("time");
        pid = getArguments().getString("pid");
        uid = getArguments().getString("uid"); // memID
        serviceId = getArguments().getString("ser"); // service ID
        scheduleId = getArguments().getString("sch"); // schedule ID
        bid = getArguments().getString("bid"); // booking ID
        dateId = getArguments().getString("dateId");
        specialityId = getArguments().getString("specialityId");
        clinicCode = getArguments().getString("clinicCode");
        ward = getArguments().getString("ward");
        timeSlot = getArguments().getInt("timeslot"); // time in morning afternoon evening
        timeslotId = getArguments().getString("timeslotId");
        token = getArguments().getString("token");
        isChangeAppointment = getArguments().getBoolean("isChangeAppointment");
        mob_centre = getArguments().getString("mob_centre");
        // An empty speciality code is replaced by MEC, and the speciality name is then read from
        // the local table. A null code would throw here because equals is called on it.
        if (specialityId.equals("")) {
            specialityId = "MEC";
            specialityWord = getDetailformDatabase("MEC");
        }
        // An empty date text is filled by looking up dateId in the local table. If that lookup
        // finds nothing, it yields an empty string.
        if (dateWord.equals("")) {
            dateWord = getDetailformDatabase(dateId);
        }
        // bookFrom and ap are read only for a change. For a new booking ap is empty, so the
        // booking check sends an empty oaid.
        if (isChangeAppointment) {
            bookFrom = getArguments().getString("bookFrom");
            ap = getArguments().getString("ap");//如要改期, ap號
        } else {
            ap = "";
        }

        //check pid still have quota and don't lock time slot if not left
        checkCancelBill();

        //get appointment fee
        getAppointmentFee(specialityId, timeslotId, clinicCode, uid);

        View rootView = inflater.inflate(R.layout.fragment_cmol_appointment_confirm, container, false);
        location = (TextView) rootView.findViewById(R.id.appointment_location);
        date = (TextView) rootView.findViewById(R.id.appointment_date);
        speciality = (TextView) rootView.findViewById(R.id.appointment_specality);
        doctor = (TextView) rootView.findViewById(R.id.appointment_doctor);
        timeslot = (TextView) rootView.findViewById(R.id.appointment_time);
        confirmTextView = (TextView) rootView.findViewById(R.id.appointment_detail);
        appointmentFeeText = (TextView) rootView.findViewById(R.id.appointment_fee_amount);
        appointmentFeeText_pre = (TextView) rootView.findViewById(R.id.appointment_fee_amount2);
        appointment_fee_amount2_label = (TextView) rootView.findViewById(R.id.appointment_fee_amount2_label);
        appointment_statment1 = (TextView) rootView.findViewById(R.id.appointment_statment1);
        appointment_statment2 = (TextView) rootView.findViewById(R.id.appointment_statment2);
        appointment_statment3 = (TextView) rootView.findViewById(R.id.appointment_statment3);
        appointment_statment4 = (TextView) rootView.findViewById(R.id.appointment_statment4);
        txtclinicaddress=rootView.findViewById(R.id.txtappoint_ClinicAddress);
        Button confirmButton = (Button) rootView.findViewById(R.id.cmol_confirm);
        Button cancelButton = (Button) rootView.findViewById(R.id.cmol_cancel);

        // Null when no value is stored under the IMEI key. The enquiry URL below sends an empty
        // value in that case.
        myIMEI = getIMEI();
        // The flags are reset before the booking check is sent. If confirm is pressed before that
        // reply arrives, or if the check fails on the network, strBookFlag is still "0" and
        // confirming goes straight to confirmAppointment.
        strBookFlag = "0";
        strBookMsg = "";
        strAfterMsg = "";
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Asks the server whether this pid may book this doctor, clinic, ward and speciality. For
        // a change, the current ap value is sent as oaid.
        String book_url = App_Value.getInstance().getData() + "handler.php?fun=check_booking_cmp&pid=" + pid + "&cmp=" + uid + "&clinic=" + clinicCode + "&ward=" + ward + "&spec=" + specialityId + "&oaid=" + ap;
        JsonArrayRequest request_book = new JsonArrayRequest(book_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Every element overwrites the three values, so the last element wins.
                            // An empty array leaves the defaults in place.
                            for (int i = 0; i < response.length(); i++) {
                                final JSONObject obj = response.getJSONObject(i);
                                strBookFlag = obj.getString("err");
                                strBookMsg = obj.getString("err_msg");
                                strAfterMsg = obj.getString("after_msg");
                            }
                        } catch (JSONException E) {
                            Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                                    Toast.LENGTH_LONG);
                            toast.show();
                            mProgressDialog.cancel();
                            getActivity().finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
        queue.add(request_book);

        // The enquiry_vip_login reply decides, when the config value is "0", whether confirming
        // shows the not-available page.
        String url = App_Value.getInstance().getData() +"handler.php?fun=enquiry_vip_login&imei=" + (myIMEI == null ? "" : myIMEI);
        JsonArrayRequest request_IMEI = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            // As in the booking check, the err value of the last element is the
                            // one kept.
                            for (int i = 0; i < response.length(); i++) {
                                final JSONObject obj = response.getJSONObject(i);
                                isIMEI = obj.getString("err");
                            }
                        } catch (JSONException E) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {

                    }
                });
        queue.add(request_IMEI);

        try {
            // The address is looked up by the clinic's display name. Any "^" in the stored text
            // becomes a line break, and a newline is added at the end. Any exception, such as a
            // null column value reaching replace, leaves the field blank instead.
            txtclinicaddress.setText(getAddressformDatabase(clinicWord).replace("^", "\n") + "\n");
        } catch (Exception e) {
            txtclinicaddress.setText("");
        }

        timerView = (TextView) rootView.findViewById(R.id.timer);
        // Ten minutes in total, counted down in one-second ticks. When it runs out, the user is
        // sent back to the service menu.
        timer = new CountDownTimer(10 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // For example, 125000 ms left gives seconds = 125 % 60 = 5 and minutes = (125000 /
                // 60000) % 60 = 2, shown as "2:05". The zero pad keeps two digits for seconds
                // below 10.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                timerView.setText(String.valueOf(minutes + ":" + (seconds < 10 ? "0" : "") + seconds));
            }

            public void onFinish() {
                // The dialog is built only while the hosting activity is not finishing, because a
                // dialog on a finishing activity cannot be shown.
                if (!getActivity().isFinishing()) {
                    // Activity is still valid, show the dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.cmol_timeout)
                            .setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    di.dismiss();

                                    Intent intent = new Intent(getActivity(), CmolServiceMenuActivity.class);

                                    // loginFlag true is passed to the service menu on each return
                                    // path from this screen. CLEAR_TOP brings an existing menu
                                    // activity up and finishes the activities above it.
                                    intent.putExtra("loginFlag", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    getActivity().startActivity(intent);
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }.start();

        // Only the heading changes for a change of appointment. The fields shown below are the
        // same.
        if (isChangeAppointment) {
            confirmTextView.setText("更改預約");
        }

        // The prefix is prepended to the text that came in the arguments. timeslotWord, with its
        // prefix, is also the fifth entry of every list passed to getDetailformDatabase, and that
        // entry is passed through unchanged.
        switch (timeSlot) {
            case 0:
                timeslotWord = getResources().getString(R.string.cmol_morning) + " " + timeslotWord;
                break;
            case 1:
                timeslotWord = getResources().getString(R.string.cmol_afternoon) + " " + timeslotWord;
                break;
            case 2:
                timeslotWord = getResources().getString(R.string.cmol_evening) + " " + timeslotWord;
                break;
        }

        location.setText(clinicWord);
        date.setText(dateWord);
        speciality.setText(specialityWord);
        doctor.setText(doctorWord);
        timeslot.setText(timeslotWord);

        // One listener serves both buttons and switches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                switch (view.getId()) {
                    case R.id.cmol_cancel:

                        // The slot is released with mode 0 and a fresh queue. The reply is
                        // ignored, and navigation to the menu does not wait for it.
                        RequestQueue queue = Volley.newRequestQueue(getActivity());
                        String imei = getIMEI();
                        unlockTimeslot(queue, 0, pid, bid, token, imei, clinicCode);

                        Intent intent = new Intent(getActivity(), CmolServiceMenuActivity.class);

                        intent.putExtra("loginFlag", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getActivity().startActivity(intent);

                        break;
                    case R.id.cmol_confirm:

                        String cms_online_appointment = "";

                        // The config is read as XML from getURL_Init on every confirm. Only the
                        // last param element's values survive the loop, and the quantity keeps
                        // "10" only when there is no param element at all.
                        url = App_Value.getInstance().getURL_Init();

                        String xmlData = "";
                        XMLParser parser = new XMLParser();
                        xmlData = parser.getXmlFromUrl(url); // getting XML from URL
                        Document doc = parser.getDomElement(xmlData); // getting DOM element
                        NodeList nl = doc.getElementsByTagName("param");
                        cms_online_appointment_qty = "10";
                        for (int i = 0; i < nl.getLength(); i++) {

                            Element e = (Element) nl.item(i);
                            cms_online_appointment = parser.getValue(e, "cms_online_appointment");
                            cms_online_appointment_qty = parser.getValue(e, "cms_online_appointment_qty");
                        }

                        // "2" always shows the not-available page. "0" shows it only when the
                        // device enquiry returned "1". Any other value goes straight to the
                        // booking flag check.
                        if (cms_online_appointment.equals("2")) {  //全面停用
                            Intent intent2 = new Intent(getActivity(), BasicWebViewActivity.class);
                            intent2.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getData() + "notavailable.html");
                            CmolAppointmentConfirmFragment.this.startActivity(intent2);
                        } else if (cms_online_appointment.equals("0")) {
                            // isIMEI stays null until the enquiry_vip_login response sets it. This
                            // test is false until then.
                            if ("1".equals(isIMEI)) {
                                Intent intent2 = new Intent(getActivity(), BasicWebViewActivity.class);
                                intent2.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getData() + "notavailable.html");
                                CmolAppointmentConfirmFragment.this.startActivity(intent2);
                            } else {
                                // gopayment runs the same strBookFlag dispatch as the final branch
                                // of this handler.
                                gopayment();
                            }
                        } else {
                            // A strBookFlag other than "0", "1" or "2" makes confirm do nothing.
                            if (strBookFlag.equals("0")) {
                                confirmAppointment(cms_online_appointment_qty);
                            } else if (strBookFlag.equals("1")) {
                                // Flag "1" is a blocking message: its only button closes the
                                // activity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(strBookMsg);

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                };

                                builder.setNeutralButton(getResources().getString(R.string.cm_ok), dialogClickListener);

                                builder.show();
                            } else if (strBookFlag.equals("2")) {
                                // Flag "2" shows the server message in a padded TextView. The
                                // positive button continues to confirmAppointment, and the
                                // negative button only closes the dialog and leaves the screen
                                // open.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                final TextView txttmp = new TextView(getActivity());
                                txttmp.setGravity(Gravity.LEFT);
                                txttmp.setText(strBookMsg);
                                txttmp.setTextSize(14);
                                builder.setTitle("醫師訊息");
                                txttmp.setPadding(25, 10, 25, 10);
                                builder.setView(txttmp)
                                        .setPositiveButton("確定預約", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                confirmAppointment(cms_online_appointment_qty);
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Cancel action
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                            }
                        }

                        break;
                }
            }
        };
        confirmButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);

        return rootView;
    }

    /**
     * Fetches the statement text for the confirm page. A ward containing "MC", such as "AMC",
     * requests page=mobileconfirm; any other ward requests page=confirm.
     */
    void getNoPaymentStr(String ward) {

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        final String url = App_Value.getInstance().getData() +"handler.php?fun=getnoPaymentStr&page=" + (ward.indexOf("MC") > -1 ? "mobileconfirm" : "confirm");
        CmApiController callApiController = new CmApiController(url, queue);
        callApiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                try {

                    // Only objects that have msg_str are used, and the last one wins. On success
                    // only paymentstr1 can change, and paymentstr2 and paymentstr3 keep their
                    // fixed texts.
                    for (int i = 0; i < result.length(); i++) {
                        final JSONObject obj = result.getJSONObject(i);
                        if (obj.has("msg_str")) {
                            paymentstr1 = obj.getString("msg_str");
                        }
                    }

                    // When online payment is off, the prepaid fee label and value are hidden. On
                    // success only the first statement line is shown, with the server text.
                    if (App_Value.getInstance().get_online_appointment_payment().equals("0")) {

                        appointment_fee_amount2_label.setVisibility(View.GONE);
                        appointmentFeeText_pre.setVisibility(View.GONE);

                        appointment_statment1.setText(paymentstr1);
                        appointment_statment2.setVisibility(View.GONE);
                        appointment_statment3.setVisibility(View.GONE);
                        appointment_statment4.setVisibility(View.GONE);
                    }

                } catch (JSONException E) {
                    paymentstr1 = "1) 如2個月內3次缺席本程式預約就診，本程式預約將會暫停，直至1個月後自動解除封鎖";
                    paymentstr2 = "2) 於預約日期時間前1小時刪除預約，不計缺席";
                    paymentstr3 = "3) 預計診金不包括藥費, 最終收費金額以到診時為準";
                    if (App_Value.getInstance().get_online_appointment_payment().equals("0")) {

                        appointment_fee_amount2_label.setVisibility(View.GONE);
                        appointmentFeeText_pre.setVisibility(View.GONE);

                        appointment_statment1.setText(paymentstr1);
                        appointment_statment2.setText(paymentstr2);
                        appointment_statment3.setText(paymentstr3);
                        appointment_statment4.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                paymentstr1 = "1) 如2個月內3次缺席本程式預約就診，本程式預約將會暫停，直至1個月後自動解除封鎖";
                paymentstr2 = "2) 於預約日期時間前1小時刪除預約，不計缺席";
                paymentstr3 = "3) 預計診金不包括藥費, 最終收費金額以到診時為準";
                if (App_Value.getInstance().get_online_appointment_payment().equals("0")) {


                    appointment_fee_amount2_label.setVisibility(View.GONE);
                    appointmentFeeText_pre.setVisibility(View.GONE);

                    appointment_statment1.setText(paymentstr1);
                    appointment_statment2.setText(paymentstr2);
                    appointment_statment3.setText(paymentstr3);
                    appointment_statment4.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called only from the branch where the config value is "0" and the device enquiry did not
     * return "1". It applies the same flag rules as the click handler.
     */
    void gopayment() {
        if (strBookFlag.equals("0")) {
            confirmAppointment(cms_online_appointment_qty);
        } else if (strBookFlag.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(strBookMsg);

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            };

            builder.setNeutralButton(getResources().getString(R.string.cm_ok), dialogClickListener);

            builder.show();
        } else if (strBookFlag.equals("2")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final TextView txttmp = new TextView(getActivity());
            txttmp.setGravity(Gravity.LEFT);
            txttmp.setText(strBookMsg);
            txttmp.setTextSize(14);
            builder.setTitle("醫師訊息");
            txttmp.setPadding(25, 10, 25, 10);
            builder.setView(txttmp)
                    .setPositiveButton("確定預約", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmAppointment(cms_online_appointment_qty);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel action
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * With payment off, a new booking first asks checkAppointmentBlock on the server, then checks
     * the local count limit and the blocked value. With payment on, only the local count limit is
     * checked. A change skips all of these checks and goes to changeAppointment.
     */
    void confirmAppointment(String cms_online_appointment_qty) {
        if (App_Value.getInstance().get_online_appointment_payment().equals("0")) {
            if (isChangeAppointment) {
                changeAppointment();
            } else {
                RequestQueue queue = Volley.newRequestQueue(getActivity());
                String url = App_Value.getInstance().getData() +"handler.php?fun=checkAppointmentBlock&pid=" + pid + "&imei=" + getIMEI() + "&dt=1";
                JsonArrayRequest request = new JsonArrayRequest(url,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    // The limit check and the blocked check run once per reply
                                    // element. An empty reply array leads to no dialog and no
                                    // submission.
                                    for (int i = 0; i < response.length(); i++) {

                                        // The stored count is compared against the limit. For
                                        // example, a stored "3" with a limit of "3" gives 3 >= 3,
                                        // so the limit dialog appears and submitForm is not
                                        // reached.
                                        if (Integer.parseInt(getExistingAppointmentNo()) >= Integer.parseInt(cms_online_appointment_qty)) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage(getActivity().getResources().getString(R.string.cmol_appointment_qty_limit, cms_online_appointment_qty))
                                                    .setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface di, int i) {
                                                            di.dismiss();

                                                            Intent intent = new Intent(getActivity(), CmolServiceMenuActivity.class);

                                                            intent.putExtra("loginFlag", true);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            getActivity().startActivity(intent);
                                                        }
                                                    });

                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();

                                        } else {

                                            JSONObject obj = response.getJSONObject(i);
                                            String blocked = obj.getString("blocked");
                                            // A blocked value of "2" shows the server's err_msg
                                            // and closes the screen. Any other value continues to
                                            // submitForm with the current hasBookingQuota.
                                            if (blocked.equals("2")) {
                                                Toast toast = Toast.makeText(getActivity(), obj.getString("err_msg"),
                                                        Toast.LENGTH_LONG);
                                                toast.show();
                                                mProgressDialog.cancel();
                                                getActivity().finish();
                                                return;
                                            }
                                            submitForm(hasBookingQuota);
                                        }
                                        mProgressDialog.cancel();
                                    }
                                } catch (JSONException e) {
                                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                                            Toast.LENGTH_LONG);
                                    toast.show();
                                    mProgressDialog.cancel();
                                    getActivity().finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                queue.add(request);
            }
        } else {
            if (isChangeAppointment) {
                changeAppointment();
            } else {
                // Same local limit check as the no-payment branch, but without a server round trip
                // before it.
                if (Integer.parseInt(getExistingAppointmentNo()) >= Integer.parseInt(cms_online_appointment_qty)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getResources().getString(R.string.cmol_appointment_qty_limit, cms_online_appointment_qty))
                            .setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    di.dismiss();

                                    Intent intent = new Intent(getActivity(), CmolServiceMenuActivity.class);

                                    intent.putExtra("loginFlag", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    getActivity().startActivity(intent);
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                } else {
                    submitForm(hasBookingQuota);
                }
            }
        }
    }

    /**
     * The count is read from the cmolConfig preferences as a string. The default "0" means that
     * the limit is hit only when the configured quantity is 0 or less.
     */
    private String getExistingAppointmentNo() {

        SharedPreferences settings = getActivity().getSharedPreferences("cmolConfig", Context.MODE_PRIVATE);

        return settings.getString("existingAppointmentNo", "0");
    }

    /**
     * Sends lockSlot with the given mode as m. Callers pass 0 to release the slot, and
     * lockTimeslot uses 1 for the same endpoint. A null imei is sent empty. The reply and any
     * error are ignored.
     */
    private void unlockTimeslot(RequestQueue queue, int mode, String pid, String bookid, String token, String imei, String clinicCode) {
        final String unlock_url = homeUrl + "lockSlot" + "&m=" + mode + "&pid=" + pid + "&bookid=" + bookid + "&imei=" + (imei == null ? "" : imei) + "&dt=1&clinic=" + clinicCode + "&tok=" + token;

        CmApiController callApiController = new CmApiController(unlock_url, queue);
        callApiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Queries the fee for the speciality, time slot, clinic and doctor in this ward, and fills the
     * full charge and the prepaid charge.
     */
    private void getAppointmentFee(String spec, String apptime, String clinic, String cmp) {
        // The spinner is shown before the first request. It is dismissed in the success,
        // JSON-error and network-error paths.
        mProgressDialog.show();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        final String url = App_Value.getInstance().getData() +"handler.php?fun=enquiry_appointment_fee&spec=" + spec + "&apptime=" + apptime + "&clinic=" + clinic + "&cmp=" + cmp + "&ward=" + ward;
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                // ".0" is removed from the price before "$" is added. For example,
                                // "150.0" becomes "$150".
                                appointmentFeeText.setText("$" + obj.getString("Charge_Price").replace(".0", ""));

                                try {
                                    // The prepaid charge is "0" when the stored
                                    // deleted-appointment count is above 0, or when this is a
                                    // change. Otherwise it is ONLINEAP_charge with ".0" removed.
                                    // If parsing the stored count throws, the server charge is
                                    // shown.
                                    String pdAppFee = Integer.parseInt(getDeletedAppointmentNo()) > 0 || isChangeAppointment ? "0" : obj.getString("ONLINEAP_charge").replace(".0", "");
                                    appointmentFeeText_pre.setText("$" + pdAppFee);
                                } catch (Exception ee) {
                                    appointmentFeeText_pre.setText("$" + obj.getString("ONLINEAP_charge").replace(".0", ""));
                                }
                                // With payment off, a prepaid text containing "$0" hides the
                                // prepaid label and value. For example, a change shows "$0" and
                                // both are hidden.
                                if (App_Value.getInstance().get_online_appointment_payment().equals("0")) {
                                    if (appointmentFeeText_pre.getText().toString().indexOf("$0") > -1) {
                                        appointment_fee_amount2_label.setVisibility(View.GONE);
                                        appointmentFeeText_pre.setVisibility(View.GONE);
                                    }
                                }

                            }
                            // Cancelled after the loop, so the spinner also closes for an empty
                            // reply.
                            mProgressDialog.cancel();
                        } catch (JSONException e) {
                            Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                                    Toast.LENGTH_LONG);
                            toast.show();
                            mProgressDialog.cancel();
                            getActivity().finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                        Toast.LENGTH_LONG);
                toast.show();
                mProgressDialog.cancel();

            }
        });
        queue.add(request);
    }

    /**
     * Read from the same cmolConfig preferences as the other counters. The default "0" keeps the
     * server's prepaid charge.
     */
    private String getDeletedAppointmentNo() {

        SharedPreferences settings = getActivity().getSharedPreferences("cmolConfig", Context.MODE_PRIVATE);

        return settings.getString("deletedAppointmentNo", "0");
    }

    /**
     * Not cancelable, so back cannot dismiss it while a request runs. It must exist before
     * getAppointmentFee and changeAppointment call show.
     */
    private void initDialog() {

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }

    /**
     * Returns null when nothing is stored. The lockSlot URLs turn null into an empty value, and
     * the other URLs concatenate the value as it is.
     */
    private String getIMEI() {

        SharedPreferences settings = getActivity().getSharedPreferences("cmolConfig", Context.MODE_PRIVATE);

        return settings.getString("IMEI", null);
    }

    /**
     * Asks the server to lock the slot for this pid and booking with m=1, the mode that
     * unlockTimeslot sends as 0. An err of "0" in the reply sets lockStatus to 0 and "1" sets it
     * to 1; either way onResult then runs and reads lockStatus. An err of "2" releases the slot
     * again and tells the user the session has timed out.
     */
    private void lockTimeslot(RequestQueue queue, String pid, String bookid, String token, String imei, String clinicCode, final Runnable onResult) {
        // Same endpoint and parameters as unlockTimeslot, but with the mode fixed at 1.
        final String lock_url = homeUrl + "lockSlot" + "&m=" + 1 + "&pid=" + pid + "&bookid=" + bookid + "&imei=" + (imei == null ? "" : imei) + "&dt=1&clinic=" + clinicCode + "&tok=" + token;

        CmApiController callApiController = new CmApiController(lock_url, queue);
        callApiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {

                try {
                    // onResult runs once for each element whose err is "0" or "1". An empty reply,
                    // or one holding only other err values, never runs it, so the booking flow
                    // stops there.
                    for (int i = 0; i < result.length(); i++) {
                        final JSONObject obj = result.getJSONObject(i);
                        if (obj.getString("err").equals("0")) { //locked
                            lockStatus = 0;
                            onResult.run();
                        } else if (obj.getString("err").equals("1")) { //lock fail
                            lockStatus = 1;
                            onResult.run();
                        } else if (obj.getString("err").equals("2")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            RequestQueue queue = Volley.newRequestQueue(getActivity());
                            String imei = getIMEI();
                            unlockTimeslot(queue, 0, pid, bid, token, imei, CmolAppointmentConfirmFragment.this.clinicCode);

                            builder.setMessage(R.string.cmol_timeout);
                            builder.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    Intent intent = new Intent(getActivity(), CmolServiceMenuActivity.class);
                                    intent.putExtra("token", token);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    getActivity().finishAffinity();
                                    di.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();

                            alertDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("TAG", e.toString());
                    lockStatus = 1;
                    onResult.run();
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof NetworkError) {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                            Toast.LENGTH_LONG);
                    toast.show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc),
                            Toast.LENGTH_LONG);
                    toast.show();
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }

    /**
     * Bill_ID values appended by checkCancelBill. The first one is sent as cbillid on the refund
     * path.
     */
    ArrayList<String> dataList = new ArrayList<>();

    /**
     * Looks up the cancelled bills for this pid. The outcome is only stored in hasBookingQuota and
     * dataList and is read later when the booking is submitted.
     */
    private void checkCancelBill() {
        final String url = homeUrl + "checkCancelBill" + "&pid=" + pid;
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        CmApiController callApiController = new CmApiController(url, queue);
        callApiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {

                try {

                    for (int i = 0; i < result.length(); i++) {
                        final JSONObject obj = result.getJSONObject(i);
                        dataList.add(obj.getString("Bill_ID"));
                    }
                    // Any element makes hasBookingQuota true, so dataList.get(0) has a value
                    // whenever the refund path reads it after this reply.
                    if (result.length() > 0) {
                        hasBookingQuota = true;
                    } else {
                        hasBookingQuota = false;
                    }
                } catch (JSONException E) {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                            Toast.LENGTH_LONG);
                    toast.show();
                    Log.e("JSONException", E.toString());
                    hasBookingQuota = false;
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof NetworkError) {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                            Toast.LENGTH_LONG);
                    toast.show();
                    hasBookingQuota = false;
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc),
                            Toast.LENGTH_LONG);
                    toast.show();
                    hasBookingQuota = false;
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }

    /**
     * Sends the change as a GET to change_nopayment_appointment and, on a reply, opens the finish
     * screen with the new AP number and the looked-up display list.
     */
    private void changeAppointment() {

        mProgressDialog.show();

        final String url2 = App_Value.getInstance().getData() +"handler.php?fun=change_non_vip_appointment&dt=1&";
        final String url = App_Value.getInstance().getData() +"handler.php?fun=change_nopayment_appointment&dt=1&";
        String imei = getIMEI();
        // The parameters are sent in the query string despite the name postData. The payment value
        // tells the server whether online payment is on.
        String postData = url + "&imei=" + imei + "&tok=" + token + "&pid=" + pid + "&bid=" + bid + "&appdate=" + dateId + "&apptime=" + timeslotId + "&centre=" + mob_centre + "&spec=" + specialityId + "&cmp=" + uid + "&clinic=" + clinicCode + "&ap=" + ap + "&ward=" + ward + "&payment=" + App_Value.getInstance().get_online_appointment_payment();

        ArrayList<String> list = new ArrayList<>();
        list.add(clinicCode + "^" + ward);
        list.add(uid);
        list.add(specialityId);
        list.add(dateId);
        list.add(timeslotWord);
        // The list holds the clinic and ward key, the doctor, the speciality, the date and the
        // slot text. The lookup turns the first four codes into names and keeps the slot text as
        // it is.
        final ArrayList<String> resultList = getDetailformDatabase(list);

        // For a ward containing "MC", the first entry becomes the clinic name from the arguments
        // instead of the table lookup.
        if (ward.contains("MC")) {
            resultList.set(0, clinicWord);
        }
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.GET, postData, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Intent intent = new Intent(getActivity(), CmolFinishAppointmentActivity.class);

                        // The AP number is "AP" followed by the reply's JSON text from its third
                        // character on.
                        intent.putExtra("AP", "AP" + response.toString().substring(2));
                        intent.putExtra("pid", pid);
                        // strAfterMsg becomes the last entry before the list is passed to the
                        // finish screen as dataList.
                        resultList.add(strAfterMsg);
                        intent.putExtra("dataList", resultList);
                        startActivity(intent);
                        getActivity().finish();

                        mProgressDialog.cancel();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error cause's message is split on spaces, and a 9-character second
                        // word is treated as the new ap number. This catches a reply that Volley
                        // could not parse as JSON but that still holds the booking number. A null
                        // cause, or a message with fewer than two words, shows the network toast.
                        Throwable cause = error.getCause();
                        String[] detail = cause == null || cause.getMessage() == null ? new String[0] : cause.getMessage().split(" ");
                        if(detail.length > 1 && detail[1].length()==9)
                        {
                            Intent intent = new Intent(getActivity(), CmolFinishAppointmentActivity.class);

                            intent.putExtra("AP", "AP" + detail[1]);
                            intent.putExtra("pid", pid);
                            resultList.add(strAfterMsg);
                            intent.putExtra("dataList", resultList);
                            startActivity(intent);
                            getActivity().finish();
                        }else {
                            Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                        mProgressDialog.cancel();
                    }
                });
        // A single attempt with a 20-second timeout and a 1.0 backoff multiplier, so Volley does
        // not send the change request a second time.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0,
                1.0f));

        queue.add(request);
    }

    /**
     * Sends a change through change_non_vip_appointment as a plain string request. The reply text
     * from its third character becomes the AP number, and any error shows the network toast.
     */
    private void changeAppointment_old() {

        mProgressDialog.show();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        final String url = App_Value.getInstance().getData() +"handler.php?fun=change_non_vip_appointment&";
        String postData = url
                + "&imei=" + getIMEI()
                + "&tok=" + token
                + "&pid=" + pid
                + "&bid=" + bid
                + "&appdate=" + dateId
                + "&apptime=" + timeslotId
                + "&spec=" + specialityId
                + "&cmp=" + uid
                + "&clinic=" + clinicCode
                + "&ap=" + ap
                + "&ward=" + ward;

        ArrayList<String> list = new ArrayList<>();
        list.add(clinicCode + "^" + ward);
        list.add(uid);
        list.add(specialityId);
        list.add(dateId);
        list.add(timeslotWord);
        // Uses the same five-entry lookup as changeAppointment, but without the "MC" ward
        // substitution and without passing pid.
        final ArrayList<String> resultList = getDetailformDatabase(list);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, postData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Intent intent = new Intent(getActivity(), CmolFinishAppointmentActivity.class);

                        intent.putExtra("AP", "AP" + response.substring(2));
                        resultList.add(strAfterMsg);
                        intent.putExtra("dataList", resultList);
                        startActivity(intent);
                        getActivity().finish();

                        mProgressDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc),
                        Toast.LENGTH_LONG);
                toast.show();
                mProgressDialog.cancel();
            }
        });

        queue.add(stringRequest);
    }

    /**
     * Has three outcomes. With quota, the slot is locked and the refund page is posted. With
     * payment off, the slot is locked, a confirm dialog is shown, and the no-payment page is
     * posted. Otherwise PaymentActivity is opened, and its result leads to onActivityResult.
     */
    private void submitForm(Boolean hasQuota) {


        RequestQueue queue = Volley.newRequestQueue(getActivity());

        final String imei = getIMEI();
        //get present status, and re refund previous appointment

        final String url;
        final String postData;
        if (hasQuota) {
            url = App_Value.getInstance().getData() +"schedulebook_refund.php";
            // cbillid takes the first cancelled bill found by checkCancelBill.
            postData = "pid=" + pid +
                    "&bookid=" + bid +
                    "&appdate=" + dateId +
                    "&apptime=" + timeslotId +
                    "&spec=" + specialityId +
                    "&cmp=" + uid +
                    "&clinic=" + clinicCode +
                    "&cbillid=" + dataList.get(0) +
                    "&ward=" + ward;

            ArrayList<String> list = new ArrayList<>();
            list.add(clinicCode + "^" + ward);
            list.add(uid);
            list.add(specialityId);
            list.add(dateId);
            list.add(timeslotWord);
            final ArrayList<String> resultList = getDetailformDatabase(list);

            // The form is posted only after the lock reply sets lockStatus to 0. Any other status
            // shows the cannot-lock dialog, whose button closes the activity.
            lockTimeslot(queue, pid, bid, token, imei, clinicCode, new Runnable() {
                @Override
                public void run() {
                    if (lockStatus == 0) {
                        final WebView mWebView = new WebView(getActivity());
                        WebChromeClient mWebChromeClient = new WebChromeClient();
                        mWebView.setWebChromeClient(mWebChromeClient);
                        WebViewClient mWebViewClient = new WebViewClient() {
                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest request,
                                                        WebResourceError error) {
                                super.onReceivedError(view, request, error);
                                Log.e("webviewError", error.toString());
                            }
                        };
                        mWebView.setWebViewClient(mWebViewClient);
                        // JavaScript is enabled so that the posted page can reach the
                        // JavaScriptInterface registered under the name "android". LOAD_NO_CACHE
                        // makes each load go to the network.
                        mWebView.getSettings().setJavaScriptEnabled(true);
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                        resultList.add(strAfterMsg);
                        mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity(), resultList), "android");
                        // The WebView replaces the whole activity layout, including this
                        // fragment's views.
                        getActivity().setContentView(mWebView);
                        // postUrl sends the body as bytes in the platform's default charset. The
                        // fields are joined with & and are not URL-encoded.
                        mWebView.postUrl(url, postData.getBytes());
                    } else // cannot lock time slot
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setMessage(getResources().getString(R.string.cmol_lock_timeslot));

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        };

                        builder.setNeutralButton(getResources().getString(R.string.cm_ok), dialogClickListener);

                        builder.show();
                    }
                }
            });
        } else {
            // With payment off and no quota, the booking is saved through the no-payment page.
            if (App_Value.getInstance().get_online_appointment_payment().equals("0")) {

                url = App_Value.getInstance().getData() + "schedulebook_nopayment.php";
                postData = "pid=" + pid +
                        "&fun=save_appointment" +
                        "&vipid=" +
                        "&bookid=" + bid +
                        "&appdate=" + dateId +
                        "&apptime=" + timeslotId +
                        "&spec=" + specialityId +
                        "&cmp=" + uid +
                        "&clinic=" + clinicCode +
                        "&ward=" + ward +
                        "&tok=" + token +
                        "&imei=" + getIMEI() +
                        "&payment=" + App_Value.getInstance().get_online_appointment_payment() +
                        "&centre=" + mob_centre;

                ArrayList<String> list = new ArrayList<>();
                list.add(clinicCode + "^" + ward);
                list.add(uid);
                list.add(specialityId);
                list.add(dateId);
                list.add(timeslotWord);
                // raw list: later entries hold the CharSequence texts of the views
                final ArrayList resultList = getDetailformDatabase(list);

                // The lock is taken before the user confirms. Cancelling the dialog does not
                // release it; only the cancel button or a timeout sends the release.
                lockTimeslot(queue, pid, bid, token, imei, clinicCode, new Runnable() {
                    @Override
                    public void run() {
                        if (lockStatus == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("確定預約?");
                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity mActivity = getActivity();
                                    final WebView mWebView = new WebView(mActivity);

                                    WebChromeClient mWebChromeClient = new WebChromeClient();
                                    mWebView.setWebChromeClient(mWebChromeClient);
                                    WebViewClient mWebViewClient = new WebViewClient() {
                                        @Override
                                        public void onReceivedError(WebView view, WebResourceRequest request,
                                                                    WebResourceError error) {
                                            super.onReceivedError(view, request, error);
                                            Log.e("webviewError", error.toString());
                                        }
                                    };
                                    mWebView.setWebViewClient(mWebViewClient);
                                    mWebView.getSettings().setJavaScriptEnabled(true);
                                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                                    resultList.add(strAfterMsg);
                                    // An empty doctor name, meaning the code was not found in the
                                    // table, is replaced by the text on screen.
                                    if (resultList.get(1).equals("")) {
                                        resultList.set(1, doctor.getText());
                                    }
                                    resultList.set(0, resultList.get(0).toString().replace("^", "\n"));

                                    // The first entry ends as the clinic address text shown on
                                    // screen.
                                    resultList.set(0, txtclinicaddress.getText());

                                    // Unlike the other paths, this interface also receives pid.
                                    mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity(), resultList, pid), "android");
                                    getActivity().setContentView(mWebView);
                                    mWebView.postUrl(url, postData.getBytes());
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else // cannot lock time slot
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setMessage(getResources().getString(R.string.cmol_lock_timeslot));

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            };

                            builder.setNeutralButton(getResources().getString(R.string.cm_ok), dialogClickListener);
                            builder.show();
                        }
                    }
                });
            } else {
                // Payment is on and there is no quota, so the user chooses a payment method first.
                // The result is handled in onActivityResult.
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                int kbn = 1; // request code for PaymentActivity
                startActivityForResult(intent, kbn);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, and code 1 is the only one handled. Any other result,
        // including a cancelled payment, does nothing.
        switch (resultCode) {
            case 1: {
                String url, postData;
                ArrayList<String> list = new ArrayList<>();
                list.add(clinicCode + "^" + ward);
                list.add(uid);
                list.add(specialityId);
                list.add(dateId);
                list.add(timeslotWord);
                final ArrayList<String> resultList = getDetailformDatabase(list);

                // Expects an Intent with extras carrying pay_result. A null pay_result does
                // nothing.
                String payBy = data.getExtras().getString("pay_result");
                if (payBy != null) {
                    if (payBy.equals("pay_by_creditcard")) {

                        RequestQueue queue = Volley.newRequestQueue(getActivity());
                        final String imei = getIMEI();

                        // With quota, the refund page is posted. Otherwise the card order page is
                        // posted. Either way the slot is locked first.
                        if (hasBookingQuota) {
                            url = App_Value.getInstance().getData() +"schedulebook_refund.php";
                            postData = "pid=" + pid +
                                    "&bookid=" + bid +
                                    "&appdate=" + dateId +
                                    "&apptime=" + timeslotId +
                                    "&spec=" + specialityId +
                                    "&cmp=" + uid +
                                    "&clinic=" + clinicCode +
                                    "&cbillid=" + dataList.get(0) +
                                    "&ward=" + ward;

                        } else {
                            url = App_Value.getInstance().getData() +"VPC_3Party_Order.php";
                            postData = "pid=" + pid +
                                    "&bookid=" + bid +
                                    "&appdate=" + dateId +
                                    "&apptime=" + timeslotId +
                                    "&spec=" + specialityId +
                                    "&cmp=" + uid +
                                    "&clinic=" + clinicCode +
                                    "&ward=" + ward;
                        }

                        lockTimeslot(queue, pid, bid, token, imei, clinicCode, new Runnable() {
                            @Override
                            public void run() {
                                if (lockStatus == 0) {
                                    final WebView mWebView = new WebView(getActivity());
                                    WebChromeClient mWebChromeClient = new WebChromeClient();
                                    mWebView.setWebChromeClient(mWebChromeClient);
                                    WebViewClient mWebViewClient = new WebViewClient() {
                                        @Override
                                        public void onReceivedError(WebView view, WebResourceRequest request,
                                                                    WebResourceError error) {
                                            super.onReceivedError(view, request, error);
                                            Log.e("webviewError", error.toString());
                                        }
                                    };
                                    mWebView.setWebViewClient(mWebViewClient);
                                    mWebView.getSettings().setJavaScriptEnabled(true);
                                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                                    resultList.add(strAfterMsg);
                                    mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity(), resultList), "android");
                                    getActivity().setContentView(mWebView);
                                    mWebView.postUrl(url, postData.getBytes());
                                } else // cannot lock time slot
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                    builder.setMessage(getResources().getString(R.string.cmol_lock_timeslot));

                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    };

                                    builder.setNeutralButton(getResources().getString(R.string.cm_ok), dialogClickListener);

                                    builder.show();
                                }
                            }
                        });
                    } else if (payBy.equals("pay_by_fps")) {

                        // The FPS path takes no slot lock. The post body and the result list are
                        // handed to BasicWebViewActivity.
                        String postData_W = "pid=" + pid +
                                "&bookid=" + bid +
                                "&appdate=" + dateId +
                                "&apptime=" + timeslotId +
                                "&spec=" + specialityId +
                                "&cmp=" + uid +
                                "&clinic=" + clinicCode +
                                "&ward=" + ward +
                                "&a=a";

                        // strAfterMsg is appended here as well, so the web activity gets six
                        // entries, as the other paths do.
                        resultList.add(strAfterMsg);

                        Intent intent = new Intent(getActivity(), BasicWebViewActivity.class);

                        intent.putExtra("EXTRA_SCREEN_TITLE", "");
                        intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getData() + "fps_payment.php?b=");
                        intent.putExtra("EXTRA_DATA", postData_W);
                        intent.putExtra("EXTRA_LIST", resultList);

                        startActivity(intent);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Expects exactly five entries. Each of the first four is looked up by code_id and replaced
     * with its code_name_tc, or with "" when no row matches. The fifth is copied unchanged. Any
     * other size returns a single "". For example, [clinic^ward, uid, spec, dateId, slot text]
     * becomes [clinic name, doctor name, speciality name, date name, slot text].
     */
    private ArrayList<String> getDetailformDatabase(ArrayList<String> dataList) {

        ArrayList<String> resultList = new ArrayList<>();
        if (dataList.size() == 5) {
            CmolSQLiteOpenHelper dbOpenHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
            SQLiteDatabase sqLiteDatabase = dbOpenHelper.getReadableDatabase();

            try {

                // size() - 1 is 4, so the fifth entry is never queried.
                for (int i = 0; i < dataList.size() - 1; i++) {
                    Cursor cursor = sqLiteDatabase.rawQuery(" SELECT * FROM `cmolAppointmentConfig` where `code_id` = ? ", new String[]{dataList.get(i)});
                    if (cursor.moveToFirst()) {
                        resultList.add(cursor.getString(cursor.getColumnIndex("code_name_tc")));

                    } else {
                        resultList.add("");
                    }

                    // Each cursor is closed before the next query. The database and its helper are
                    // closed in finally, even if a query throws.
                    cursor.close();

                }
                resultList.add(dataList.get(4));
            } finally {
                sqLiteDatabase.close();
                dbOpenHelper.close();
            }
        } else {
            resultList.add("");
        }
        return resultList;
    }

    /**
     * Single-code form of the lookup above. It returns code_name_tc for the first matching
     * code_id, or "" when none matches.
     */
    private String getDetailformDatabase(String dataList) {

        String resultList = "";
        CmolSQLiteOpenHelper dbOpenHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase sqLiteDatabase = dbOpenHelper.getReadableDatabase();

        try {
            Cursor cursor = sqLiteDatabase.rawQuery(" SELECT * FROM `cmolAppointmentConfig` where `code_id` = ? ", new String[]{dataList});
            if (cursor.moveToFirst()) {
                resultList = cursor.getString(cursor.getColumnIndex("code_name_tc"));
            } else {
                resultList = "";
            }

        } finally {
            sqLiteDatabase.close();
            dbOpenHelper.close();
        }

        return resultList;
    }

    /**
     * Finds the clinic row whose code_name_tc equals the given display name and returns its
     * code_name_sc column. onCreateView turns "^" in that text into line breaks.
     */
    private String getAddressformDatabase(String dataList) {

        String resultList = "";
        CmolSQLiteOpenHelper dbOpenHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase sqLiteDatabase = dbOpenHelper.getReadableDatabase();

        try {
            Cursor cursor = sqLiteDatabase.rawQuery(" SELECT * FROM `cmolAppointmentConfig` where code_type= 'clinic' and `code_name_tc` = ? ", new String[]{dataList});
            if (cursor.moveToFirst()) {
                resultList = cursor.getString(cursor.getColumnIndex("code_name_sc"));
            } else {
                resultList = "";
            }

        } finally {
            sqLiteDatabase.close();
            dbOpenHelper.close();

        }

        return resultList;
    }

    /**
     * Reads the token kept in the cmolConfig preferences and returns "" when none is stored.
     */
    private String getToken() {

        SharedPreferences settings = getActivity().getSharedPreferences("cmolConfig", Context.MODE_PRIVATE);

        return settings.getString("token", "");
    }
}

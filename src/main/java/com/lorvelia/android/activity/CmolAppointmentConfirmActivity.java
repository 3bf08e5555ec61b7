/*
 * Shows the appointment confirmation step: onCreate copies the booking details from the launching
 * intent into the argument bundle of a confirm fragment and places it beside a patient fragment.
 * Pressing the left action-bar button sends a lockSlot request with mode 0 to release the held
 * timeslot, passing pid, bid, token, clinic code and the stored IMEI. A reply object whose err is
 * "2" brings up a timeout dialog, and network or server failures show a toast. onLoad is exposed
 * to JavaScript and only logs its argument.
 */
package com.lorvelia.android.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.fragment.CmolAppointmentConfirmFragment;
import com.lorvelia.android.fragment.CmolPatientFragment;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmolAppointmentConfirmActivity extends BaseActivity{
    private FragmentManager manager;
    private Context context;
    private Stack<CmolPatientFragment> patientfragmentStack = new Stack<CmolPatientFragment>();
    private Stack<CmolAppointmentConfirmFragment> fragmentStack = new Stack<CmolAppointmentConfirmFragment>();
    /**
     * Booking details read from the launching intent in onCreate and forwarded to the confirm
     * fragment; pid, bid, token and clinicCode are also reused by the unlock request.
     */
    String doctor;
    String clinic;
    String date;
    String timeslot;
    String speciality;
    String pid;
    String uid;
    String serviceId;
    String scheduleId;
    String bid;
    String mob_centre;
    String dateId;
    String specialityId;
    String clinicCode;
    String ward;
    String timeslotId;
    String token;
    /**
     * bookFrom and ap are read only when this flag is true; otherwise they stay null and are still
     * put into the fragment's arguments as null.
     */
    Boolean isChangeAppointment;
    String bookFrom;
    String ap;

    /**
     * Built once when the activity object is created, so it uses whatever base App_Value holds at
     * that moment; each request appends its function name after fun=.
     */
    String homeUrl = App_Value.getInstance().getData()+ "handler.php?fun=";


    @Override
    public void onClick(View arg0) {
        // super runs first so the base class still handles its own views; only the left action-bar
        // button adds the unlock call.
        super.onClick(arg0);
        int vid = arg0.getId();
        if(vid == R.id.action_bar_left_button){
            // A new Volley queue is created for each press and handed to the request.
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            String imei = getIMEI();
            int mode = 0;
            unlockTimeslot(mRequestQueue,mode,pid,bid,token,imei,clinicCode);
        }
    }

    private String getIMEI(){
        // Returns the value stored under "IMEI" in the private cmolConfig preferences, or null
        // when none was saved; unlockTimeslot then sends an empty value.
        SharedPreferences mSP = context.getSharedPreferences("cmolConfig",Context.MODE_PRIVATE);
        String imei = mSP.getString("IMEI",null);
        return imei;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmol_service_menu);
        setActionBarTitle(R.string.cmol_menu_appointment);
        context = this;
        CmolAppointmentConfirmFragment fragmentMenu = new CmolAppointmentConfirmFragment();
        CmolPatientFragment fragmentPatient = new CmolPatientFragment();
        manager = getFragmentManager();
        // The intent must carry extras: getExtras() returning null makes these calls throw.
        doctor = getIntent().getExtras().getString("doctor");
        clinic = getIntent().getExtras().getString("clinic");
        date = getIntent().getExtras().getString("date");
        speciality = getIntent().getExtras().getString("speciality");
        timeslot = getIntent().getExtras().getString("time");
        pid = getIntent().getExtras().getString("pid");
        uid = getIntent().getExtras().getString("uid");
        serviceId = getIntent().getExtras().getString("ser");
        scheduleId=  getIntent().getExtras().getString("sch");
        bid=  getIntent().getExtras().getString("bid");
        mob_centre= getIntent().getExtras().getString("mob_centre");
        dateId = getIntent().getExtras().getString("dateId");
        specialityId =  getIntent().getExtras().getString("specialityId");
        clinicCode =  getIntent().getExtras().getString("clinicCode");
        ward=  getIntent().getExtras().getString("ward");

        // The int "timeslot" is separate from the string "time" read above; a missing int reads as
        // 0.
        int timeslotValue = getIntent().getExtras().getInt("timeslot");
        timeslotId =  getIntent().getExtras().getString("timeslotId");
        token = getIntent().getExtras().getString("token");


        // A missing flag reads as false, so plain bookings skip the two change-only extras.
        isChangeAppointment = getIntent().getExtras().getBoolean("isChangeAppointment");
        if(isChangeAppointment){
            bookFrom =  getIntent().getExtras().getString("bookFrom");
            ap=  getIntent().getExtras().getString("ap");
        }

        Bundle args = new Bundle();
        args.putString("clinic", clinic);
        args.putString("date", date);
        args.putString("speciality",speciality );
        args.putString("doctor", doctor);
        args.putString("time", timeslot);
        args.putString("pid", pid);
        args.putString("uid", uid);
        args.putString("ser", serviceId);
        args.putString("sch", scheduleId);
        args.putString("bid", bid);
        args.putString("mob_centre", mob_centre);
        args.putString("dateId", dateId);
        args.putString("specialityId", specialityId);
        args.putString("clinicCode", clinicCode);
        args.putString("ward", ward);
        args.putInt("timeslot",timeslotValue);
        args.putString("timeslotId",timeslotId);
        args.putString("token",token);
        args.putBoolean("isChangeAppointment", isChangeAppointment);
        args.putString("ap", ap);
        args.putString("bookFrom", bookFrom);

        fragmentMenu.setArguments(args);


        fragmentStack.push(fragmentMenu);
        patientfragmentStack.push(fragmentPatient);
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores the earlier ones, and adding again would put extra copies in the containers.
        if (savedInstanceState == null) {
            FragmentTransaction fragTrans = manager.beginTransaction();
            fragTrans.add(R.id.fragmentsPatient, fragmentPatient);
            fragTrans.add(R.id.fragmentsMenu, fragmentMenu);
            fragTrans.commit();
        }
    }

    /**Called from JavaScript; logs the given string.
     *
     * @param inputString string passed from the page
     */
    @JavascriptInterface
    public void onLoad(String inputString) {
        Log.e("1", inputString);
    }

    /**
     * Unlock timeslot when the back button is pressed
     * @param m = 0, unlock
     */
    private void unlockTimeslot(RequestQueue mRequestQueue, int m, String pid, String bid, String tok, String imei, String clinic) {
        // For mode 0, pid P1, bid B2, no stored IMEI, clinic C and token T this yields homeUrl +
        // "lockSlot&m=0&pid=P1&bookid=B2&imei=&dt=1&clinic=C&tok=T".
        String url = homeUrl +"lockSlot" +
                "&m="+ m +
                "&pid="+pid +
                "&bookid="+bid +
                "&imei="+ (imei==null?"":imei) +
                "&dt=1" +
                "&clinic="+ clinic+
                "&tok="+tok;
        CmApiController apiController = new CmApiController(url,mRequestQueue);
        apiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

                try {
                    // Every array object is checked, and each one whose err is the string "2"
                    // opens its own timeout dialog.
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if(obj.has("err")&&obj.getString("err").equals("2")){


                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.cmol_timeout);
                            builder.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent myIntent = new Intent(context, CmolServiceMenuActivity.class);
                                    myIntent.putExtra("token",tok);
                                    myIntent.addFlags(131072);
                                    dialog.dismiss();
                                    finishAffinity();
                                }
                            });
                            final AlertDialog dialog2 = builder.create();
                            dialog2.show();
                        }


                    }

                } catch (JSONException e) {
                    Log.e("TAG", e.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Connectivity failures show the no-network toast and server errors the
                // maintenance toast; any other error type produces no message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError","" + error.toString());
                } else if (error instanceof ServerError){
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", "" + error.toString());
                }
            }
        });


    }
}

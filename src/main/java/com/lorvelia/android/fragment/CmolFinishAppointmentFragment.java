/*
 * Shows the outcome of an appointment booking from the fragment's arguments: a patient number, an
 * AP booking code, a VIP flag and a list of appointment details. The details fill a table, and the
 * AP code alone decides between showing it as the booking number and showing an error icon with
 * failure text. The confirm button opens CmolMyAppointmentActivity with the token and VIP id read
 * from the cmolConfig preferences, plus the patient number and VIP flag taken from the arguments,
 * then finishes the current activity's affinity group.
 */
package com.lorvelia.android.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.CmolMyAppointmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmolFinishAppointmentFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page that booked without handing on the patient (the card, refund, FPS and VIP pages)
        // leaves the logged-in patient's number.
        final String pid = getArguments().getString("pid", getLoginedPid());
        // The AP code must be present and at least two characters long, because the checks below
        // call substring(2, ...) and equals on it.
        final String ap = getArguments().getString("AP");
        final boolean isVIP = this.getArguments().getBoolean("isVIP");

        ArrayList<String> dataList = getArguments().getStringArrayList("dataList");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cmol_finish_appointment, container, false);

        ImageView greenTick = (ImageView)view.findViewById(R.id.greenTick);
        Button confirm = (Button) view.findViewById(R.id.confirm);
        TextView bookingId = (TextView)view.findViewById(R.id.booking_id);

        TextView locationTV = (TextView)view.findViewById(R.id.finish_appointment_location_detail);
        TextView doctorTV = (TextView)view.findViewById(R.id.finish_appointment_doctor_detail);
        TextView timeTV = (TextView)view.findViewById(R.id.finish_appointment_time_detail);
        TextView specialityTV = (TextView)view.findViewById(R.id.finish_appointment_speciality_detail);
        TextView messageTV = (TextView)view.findViewById(R.id.finish_appointment_message);
        TextView remarkTV = (TextView)view.findViewById(R.id.finish_appointment_remark);

        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.detail_table);


        // The guard admits five entries, and the message at index 5 is read only when present;
        // dataList holds location, doctor, speciality, date, time, then message.
        if(dataList != null && dataList.size() >= 5) {
            locationTV.setText(dataList.get(0));
            doctorTV.setText(dataList.get(1));
            specialityTV.setText(dataList.get(2));
            if (dataList.size() > 5) messageTV.setText(dataList.get(5));
            // A String plus the char ' ' concatenates, so date and time are joined by a single
            // space.
            timeTV.setText(dataList.get(3) + ' ' + dataList.get(4));
        } else {
            tableLayout.setVisibility(View.GONE);
        }

        /* 判斷是否為json格式 */
        if(isJSONValid(ap.substring(2,ap.length()))){
            /* 派出錯誤圖示，並把layout放大 */
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0.7f);
            greenTick.setLayoutParams(param);
            greenTick.setImageResource(R.drawable.appointment_error);
            bookingId.setText(getResources().getString(R.string.cmol_appoitnemtn_fail));
            // INVISIBLE rather than GONE keeps the space of the remark and the table in the
            // layout.
            remarkTV.setVisibility(View.INVISIBLE);
            tableLayout.setVisibility(View.INVISIBLE);
        } else if(ap.equals("AP0000000000") || ap.equals("err") || ap.length() > 12){
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
            greenTick.setLayoutParams(param);
            greenTick.setImageResource(R.drawable.appointment_error);
            bookingId.setText(getResources().getString(R.string.cmol_appoitnemtn_fail));
            remarkTV.setVisibility(View.INVISIBLE);
            tableLayout.setVisibility(View.INVISIBLE);
        }else{
            bookingId.setText(ap);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm:
                        Intent appointmentInfo = new Intent(getActivity(), CmolMyAppointmentActivity.class);
                        // Token and VIP id are read at click time; the token falls back to "" and
                        // the VIP id to null.
                        appointmentInfo.putExtra("token", getToken());
                        appointmentInfo.putExtra("vipid", getVIPid());
                        appointmentInfo.putExtra("pid", pid);
                        appointmentInfo.putExtra("isVIP",isVIP);
                        // These flags, together with finishAffinity below, close this activity and
                        // those beneath it that share its affinity, so Back does not lead into the
                        // booking flow again.
                        appointmentInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(appointmentInfo);
                        getActivity().finishAffinity();
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Returns true when the text parses as a JSON object or a JSON array. "{}" and "[1]" both give
     * true, while "r" fails both constructors and gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each getter reads the cmolConfig preferences in private mode (0) and returns the given
     * default when the key is absent.
     */
    private String getToken() {
        return getActivity().getSharedPreferences("cmolConfig", 0).getString("token", "");
    }

    private String getVIPid() {
        return getActivity().getSharedPreferences("cmolConfig", 0).getString("VIPID", null);
    }

    private String getLoginedPid() {
        return getActivity().getSharedPreferences("cmolConfig", 0).getString("loginPid", null);
    }

}

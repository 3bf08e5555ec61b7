/*
 * Fills the patient summary screen from the local cmAppointment SQLite database: the logged-in
 * patient's id, name and last login time, plus appointment counts kept in the cmolConfig
 * preferences. onCreateView builds the progress dialog before getUserInfo runs, because
 * getUserInfo shows it. getUserInfo queries rows with Login_Status "1" and a non-empty Patient_ID,
 * then closes the cursor, database, helper and dialog in its finally block. When no such row
 * exists, the screen shows a not-logged-in name and both stored counts are reset to "0".
 */
package com.lorvelia.android.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

public class CmolPatientFragment extends Fragment {

    public ProgressDialog mProgressDialog;
    /**
     * getUserInfo sets pid, either from the patient row or to "- -" when nobody is logged in.
     */
    public String pid, existingAppointmentNo, deletedAppointmentNo;
    public CmolPatientFragment() {
        // Required empty public constructor
    }

    public CmolPatientFragment(String existingAppointmentNo, String deletedAppointmentNo) {
        this.existingAppointmentNo = existingAppointmentNo;
        this.deletedAppointmentNo = deletedAppointmentNo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        initDialog();
        View view = inflater.inflate(R.layout.fragment_cmol_patient, container, false);
        getUserInfo(view);
        return view;
    }

    private void getUserInfo(View view) {
        String name = "";
        // Stays "- -" when no row matches; a non-empty result first resets it to "" and then takes
        // each row's Login_Time.
        String lastLogin = "- -";

        mProgressDialog.show();

        CmolSQLiteOpenHelper mySQLiteOpenHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();

        String sql = " SELECT * FROM `cmolAppointmentPatient` where `Login_Status` = ? AND Patient_ID != ''";
        String[] params = new String[]{"1"};
        Cursor cursor = db.rawQuery(sql, params);
        try {
            // The break below makes this loop run at most once, so it acts as an if on a non-empty
            // result. With several matching rows, every row is visited and the last row's pid,
            // name and login time are kept.
            while (cursor.getCount() > 0) {
                lastLogin = "";
                if(cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        pid = cursor.getString(cursor.getColumnIndex("Patient_ID"));
                        /**
                         * Name
                         */
                        name = cursor.getString(cursor.getColumnIndex("Chi_Name")) + " (" +
                                cursor.getString(cursor.getColumnIndex("Eng_Name")) + ")";
                        /**
                         * LastLogin
                         */
                        lastLogin = cursor.getString(cursor.getColumnIndex("Login_Time"));
                        cursor.moveToNext();
                    }
                }
                break;
            }

            if(cursor.getCount() == 0) {
                /** Before "Login" */
                name = "(" + getResources().getString(R.string.cmol_not_logged_in) + ")";
                pid = "- -";
                // apply() updates the in-memory preferences at once, so the getters below already
                // read "0" even though the disk write happens later.
                setAppointmentNo("0", "0");
            }

            TextView patientId = (TextView) view.findViewById(R.id.cmol_patient_id_data);
            TextView patientName = (TextView) view.findViewById(R.id.cmol_patient_name_data);
            TextView lastLoginData = (TextView) view.findViewById(R.id.cmol_patient_lastlogin_data);
            TextView notPaidAppointmentNo = (TextView) view.findViewById(R.id.cmol_exist_appointment_no);
            TextView paidAppointmentNo = (TextView) view.findViewById(R.id.cmol_deleted_appointment_no);

            patientId.setText(pid);
            patientName.setText(name);
            lastLoginData.setText(lastLogin);
            // The stored count string is substituted into the format resource, so a stored "3"
            // puts 3 into that text.
            notPaidAppointmentNo.setText(getActivity().getResources().getString(R.string.cmol_made_appointment_no, getExistingAppointmentNo()));
            paidAppointmentNo.setText(getActivity().getResources().getString(R.string.cmol_deleted_appointment_no, getDeletedAppointmentNo()));

            /**
             * 將paidAppointmentNo、notPaidAppointmentNo設定為
             * 1. 值 = 0 且 _online_appointment_payment flag = 0，版面不顯示
             */
            if (getDeletedAppointmentNo().equals("0") && App_Value.getInstance().get_online_appointment_payment().equals("0")) {
                paidAppointmentNo.setVisibility(View.GONE);
            } else {
                paidAppointmentNo.setVisibility(View.VISIBLE);
            }
            paidAppointmentNo.setVisibility(View.GONE);
            notPaidAppointmentNo.setVisibility(View.GONE);

        } catch (Exception e){
            Log.e("Exception",e.toString());
        } finally{
            cursor.close();
            db.close();
            mySQLiteOpenHelper.close();
            mProgressDialog.cancel();
        }
    }

    private void initDialog(){
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }

    private String getLoginedPid() {
        return getActivity().getSharedPreferences("cmolConfig", 0).getString("loginPid", null);
    }

    private String getExistingAppointmentNo() {
        return getActivity().getSharedPreferences("cmolConfig", 0).getString("existingAppointmentNo", "0");
    }

    private String getDeletedAppointmentNo() {
        return getActivity().getSharedPreferences("cmolConfig", 0).getString("deletedAppointmentNo", "0");
    }

    /**
     * Stores both counts as strings under the keys the two getters read.
     */
    private void setAppointmentNo(String existingAppointmentNo, String deletedAppointmentNo){
        SharedPreferences pref = getActivity().getSharedPreferences("cmolConfig", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("existingAppointmentNo", existingAppointmentNo);
        editor.putString("deletedAppointmentNo",deletedAppointmentNo);
        editor.apply();
    }
}

/*
 * Shows the end of the appointment flow. onCreate checks the local database for the logged-in
 * patient's VIP status. It then passes that flag, together with the pid, AP value and data list
 * from the intent, to a finish fragment. checkVIP must run before the argument bundle is built,
 * because the bundle copies isVIP. The left and right action bar buttons are both hidden.
 */
package com.lorvelia.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.lorvelia.android.R;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;
import com.lorvelia.android.fragment.CmolFinishAppointmentFragment;
import com.lorvelia.android.fragment.CmolPatientFragment;
import com.lorvelia.android.ui.CustomFontTextView;

import java.util.ArrayList;
import java.util.Stack;

public class CmolFinishAppointmentActivity extends BaseActivity {


    private FragmentManager manager;

    private Stack<CmolPatientFragment> patientfragmentStack = new Stack<>();
    private Stack<CmolFinishAppointmentFragment> finishFragmentStack = new Stack<>();

    private boolean isVIP = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finish_appointment);
        setActionBarTitle(R.string.cmol_menu_appointment);

        manager = getFragmentManager();

        CmolFinishAppointmentFragment fragment8 = new CmolFinishAppointmentFragment();
        CmolPatientFragment patientfragment = new CmolPatientFragment();

        checkVIP();

        String pid = getIntent().getExtras().getString("pid");
        // The key here is the upper-case "AP", both when read and when passed on, unlike the
        // lower-case "ap" used by the timetable screens.
        String ap = getIntent().getExtras().getString("AP");

        ArrayList<String> arrayList = getIntent().getExtras().getStringArrayList("dataList");

        Bundle bundle = new Bundle();
        bundle.putString("AP", ap);
        bundle.putString("pid", pid);
        bundle.putBoolean("isVIP", isVIP);
        bundle.putStringArrayList("dataList", arrayList);
        fragment8.setArguments(bundle);

        finishFragmentStack.push(fragment8);
        // On recreation the FragmentManager restores the fragment added earlier, so it is added
        // only on a first launch.
        if (savedInstanceState == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.fragmentsMenu, fragment8);
            ft.commit();
        }

        ((CustomFontTextView) findViewById(R.id.action_bar_left_button)).setVisibility(View.INVISIBLE);
        super.setActionBarRightBtnVisible(false);
    }



    /**
     * Reads the patient row whose login_status is '1' and sets isVIP from it. The field stays
     * false when no such row exists.
     */
    private void checkVIP(){
        CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
        SQLiteDatabase db1 = cmolSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor1 = db1.rawQuery("select * from cmolAppointmentPatient where login_status ='1'", null);
        try {
            // The logged-in patient counts as VIP when the first row has a VIP value
            if (cursor1.moveToFirst() && cursor1.getString(cursor1.getColumnIndex("VIP")).length() > 1) {
                // A VIP value of "A" (length 1) leaves isVIP false, while "AB" (length 2) sets it.
                this.isVIP = true;
            }
        } finally {
            // The database, cursor and helper are closed whether or not the check threw.
            db1.close();
            cursor1.close();
            cmolSQLiteOpenHelper.close();
        }

    }


}

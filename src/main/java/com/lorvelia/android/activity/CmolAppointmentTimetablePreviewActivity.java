/*
 * Shows a preview of the appointment timetable. onCreate forwards the booking details from the
 * intent's extras to a preview fragment, places it next to a patient fragment, and starts a
 * repeating timeout task. Unlike the timetable screen, it passes no doctor, uid or flag values and
 * does not hide the message view.
 */
package com.lorvelia.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.lorvelia.android.R;
import com.lorvelia.android.fragment.CmolAppointmentTimetablePreviewFragement;
import com.lorvelia.android.fragment.CmolPatientFragment;
import com.lorvelia.android.ui.TimeoutView;

import java.util.Stack;
import java.util.Timer;

public class CmolAppointmentTimetablePreviewActivity extends BaseActivity {
    Context context;
    private FragmentManager fragmentManager;
    /**
     * Each stack is filled with one fragment in onCreate and is never popped here.
     */
    private Stack<CmolPatientFragment> patientfragmentStack = new Stack<>();
    private Stack<CmolAppointmentTimetablePreviewFragement> fragmentStack = new Stack<>();

    private String bookFrom;
    private String ap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cmol_service_menu);
        setActionBarTitle(R.string.cmol_menu_appointment);
        context = this;
        String mobCentre = getIntent().getExtras().getString("mob_centre");
        String clinic = getIntent().getExtras().getString("clinic");
        String date = getIntent().getExtras().getString("date");
        String speciality = getIntent().getExtras().getString("speciality");
        String pid = getIntent().getExtras().getString("pid");
        String clinicCode = getIntent().getExtras().getString("clinicCode");
        String ward = getIntent().getExtras().getString("ward");
        String specialityId = getIntent().getExtras().getString("specialityId");
        String dateId = getIntent().getExtras().getString("dateId");
        String token = getIntent().getExtras().getString("token");
        // A missing isChangeAppointment extra reads as false, which leaves bookFrom and ap null.
        Boolean isChangeAppointment = getIntent().getExtras().getBoolean("isChangeAppointment");
        if (isChangeAppointment) {
            bookFrom = getIntent().getExtras().getString("bookFrom");
            ap = getIntent().getExtras().getString("ap");
        }
        CmolPatientFragment fragment1 = new CmolPatientFragment();
        CmolAppointmentTimetablePreviewFragement fragment2 = new CmolAppointmentTimetablePreviewFragement();
        Bundle bundle = new Bundle();
        bundle.putString("clinic", clinic);
        bundle.putString("date", date);
        bundle.putString("speciality", speciality);
        bundle.putString("pid", pid);
        bundle.putString("clinicCode", clinicCode);
        bundle.putString("ward", ward);
        bundle.putString("specialityId", specialityId);
        bundle.putString("dateId", dateId);
        bundle.putString("token", token);
        bundle.putBoolean("isChangeAppointment", isChangeAppointment);
        // Null ap and bookFrom values are still stored, so the fragment can read the keys in both
        // modes.
        bundle.putString("ap", ap);
        bundle.putString("bookFrom", bookFrom);
        bundle.putString("mob_centre", mobCentre);
        fragment2.setArguments(bundle);
        fragmentManager = getFragmentManager();
        patientfragmentStack.push(fragment1);
        fragmentStack.push(fragment2);
        // A restored activity already has its earlier fragments reattached by the FragmentManager.
        // The add transaction therefore runs only on first creation, so it does not add
        // duplicates.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragmentsPatient, fragment1);
            ft.add(R.id.fragmentsMenu, fragment2);
            ft.commit();
        }
        // Start the timer for the timeout
        if (!isFinishing()) {
            // The timer is a daemon. The TimeoutView task gets a reference to the timer and first
            // fires 600000 ms (10 minutes) after creation, then every 10 minutes.
            Timer timer = new Timer(true);
            timer.schedule(new TimeoutView(context, this, timer), 600000L, 600000L);
        }

    }
}

/*
 * Shows the appointment timetable screen. onCreate copies the booking details from the launching
 * intent's extras into one argument bundle and gives that bundle to a timetable fragment, which is
 * placed beside a patient fragment. It also starts a repeating timeout task. The reschedule-only
 * values bookFrom and ap are read only when the intent marks the request as a change of
 * appointment.
 */
package com.lorvelia.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.fragment.CmolAppointmentTimetableFragment;
import com.lorvelia.android.fragment.CmolPatientFragment;
import com.lorvelia.android.ui.TimeoutView;

import java.util.Stack;
import java.util.Timer;

public class CmolAppointmentTimetableActivity extends BaseActivity {
    Context context;
    private FragmentManager fragmentManager;
    /**
     * Each stack receives exactly one fragment in onCreate, and nothing in this class pops them.
     */
    private Stack<CmolPatientFragment> patientfragmentStack = new Stack<>();
    private Stack<CmolAppointmentTimetableFragment> fragmentStack = new Stack<>();
    Boolean isPaused = false;

    private String bookFrom;
    private String ap;

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must provide the cmol_menu_message, fragmentsPatient and fragmentsMenu views
        // that onCreate looks up or fills.
        setContentView(R.layout.activity_cmol_service_menu);
        setActionBarTitle(R.string.cmol_menu_appointment);
        context = this;
        TextView textView = (TextView)findViewById(R.id.cmol_menu_message);
        textView.setVisibility(View.GONE);
        String doctor = getIntent().getExtras().getString("doctor");
        String clinic = getIntent().getExtras().getString("clinic");
        String date = getIntent().getExtras().getString("date");
        String speciality = getIntent().getExtras().getString("speciality");
        String pid = getIntent().getExtras().getString("pid");
        String uid = getIntent().getExtras().getString("uid");
        String clinicCode = getIntent().getExtras().getString("clinicCode");
        String ward = getIntent().getExtras().getString("ward");
        String specialityId = getIntent().getExtras().getString("specialityId");
        String dateId = getIntent().getExtras().getString("dateId");
        String token = getIntent().getExtras().getString("token");
        // getBoolean yields false when the extra is absent, so a plain booking leaves bookFrom and
        // ap null.
        Boolean isChangeAppointment = getIntent().getExtras().getBoolean("isChangeAppointment");
        String mobCentre = getIntent().getExtras().getString("mob_centre");
        if (isChangeAppointment) {
            bookFrom = getIntent().getExtras().getString("bookFrom");
            ap = getIntent().getExtras().getString("ap");
        }
        CmolPatientFragment fragment1 = new CmolPatientFragment();
        CmolAppointmentTimetableFragment fragment2 = new CmolAppointmentTimetableFragment();
        Bundle bundle = new Bundle();
        bundle.putString("clinic", clinic);
        bundle.putString("date", date);
        bundle.putString("speciality", speciality);
        bundle.putString("doctor", doctor);
        // flag is fixed at 1 here, while the other values are copied from the intent.
        bundle.putInt("flag", 1);
        bundle.putString("pid", pid);
        bundle.putString("uid", uid);
        bundle.putString("clinicCode", clinicCode);
        bundle.putString("ward", ward);
        bundle.putString("specialityId", specialityId);
        bundle.putString("dateId", dateId);
        bundle.putString("token", token);
        bundle.putBoolean("isChangeAppointment", isChangeAppointment);
        // For a new booking, ap and bookFrom are still put as null values, so the fragment finds
        // the keys in both modes.
        bundle.putString("ap", ap);
        bundle.putString("bookFrom", bookFrom);
        bundle.putString("mob_centre", mobCentre);
        fragment2.setArguments(bundle);
        fragmentManager = getFragmentManager();
        patientfragmentStack.push(fragment1);
        fragmentStack.push(fragment2);
        // After recreation the FragmentManager restores the fragments added earlier. They are
        // therefore added only on a first launch, since adding them again would put duplicates in
        // both containers.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragmentsPatient, fragment1);
            ft.add(R.id.fragmentsMenu, fragment2);
            ft.commit();
        }
        // Start the timer for the timeout
        if (!isFinishing()) {
            // The timer thread is a daemon, so it does not keep the process alive. The TimeoutView
            // task receives the timer itself and first runs after 600000 ms (10 minutes), then
            // every 10 minutes.
            Timer timer = new Timer(true);
            timer.schedule(new TimeoutView(context, this, timer), 600000L, 600000L);
        }
    }
}

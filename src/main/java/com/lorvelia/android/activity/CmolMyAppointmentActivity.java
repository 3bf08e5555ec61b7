/*
 * Shows the patient's appointment list. onCreate passes the token, pid, vipid and VIP flag from
 * the intent to an appointment fragment shown with a patient fragment, and starts a repeating
 * timeout task. Each time the activity returns after being paused, onResume swaps both containers
 * for new fragment instances. The new appointment fragment reuses the arguments of the fragment
 * kept on the stack.
 */
package com.lorvelia.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.lorvelia.android.R;
import com.lorvelia.android.fragment.CmolMyAppointmentFragment;
import com.lorvelia.android.fragment.CmolPatientFragment;
import com.lorvelia.android.ui.TimeoutView;

import java.util.Stack;
import java.util.Timer;

public class CmolMyAppointmentActivity extends BaseActivity {

    Context context;

    private Stack<CmolPatientFragment> patientFragmentStack = new Stack<>();
    private Stack<CmolMyAppointmentFragment> myAppointmentFragmentStack = new Stack<>();

    /**
     * isPaused is set in onPause and never cleared, so once the activity has been paused, every
     * later onResume rebuilds the fragments.
     */
    public Boolean isPaused = false;

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate sees false and keeps the fragments added in onCreate.
        if (isPaused) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The appointment fragment created on resume gets a copy of the original arguments.
            CmolPatientFragment fragment3 = new CmolPatientFragment();
            CmolMyAppointmentFragment fragment8 = new CmolMyAppointmentFragment();
            // The stack always holds the fragment pushed in onCreate, so peek finds it. The new
            // fragments are not pushed.
            Bundle args = myAppointmentFragmentStack.peek().getArguments();
            if (args != null) {
                fragment8.setArguments(new Bundle(args));
            }
            // replace removes whatever occupies each container. The new patient fragment gets no
            // arguments.
            ft.replace(R.id.fragmentsPatient, fragment3, "patientFragment");
            ft.replace(R.id.fragmentMyAppointment, fragment8, "myAppointmentFragment");
            ft.commit();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cmol_my_appointment);
        context = this;
        if (!isFinishing()) {
            // The daemon timer runs TimeoutView 600000 ms (10 minutes) after creation and every 10
            // minutes after that.
            Timer timer = new Timer(true);
            timer.schedule(new TimeoutView(context, this, timer), 600000L, 600000L);
        }
        setActionBarTitle(R.string.cmol_menu_myappointment);

        CmolMyAppointmentFragment fragment8 = new CmolMyAppointmentFragment();
        CmolPatientFragment patientfragment = new CmolPatientFragment();
        if (getIntent() != null) {
            String token = getIntent().getExtras().getString("token");
            String pid = getIntent().getExtras().getString("pid");
            String vipid = getIntent().getExtras().getString("vipid");
            boolean isVIP = getIntent().getExtras().getBoolean("isVIP");

            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("pid", pid);
            bundle.putString("vipid", vipid);
            bundle.putBoolean("isVIP", isVIP);
            fragment8.setArguments(bundle);
        }
        FragmentManager manager = getFragmentManager();
        patientFragmentStack.push(patientfragment);
        myAppointmentFragmentStack.push(fragment8);
        // Fragments are added only on a first launch, because the FragmentManager reattaches them
        // after recreation.
        if (savedInstanceState == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.fragmentsPatient, patientfragment);
            ft.add(R.id.fragmentMyAppointment, fragment8);
            ft.commit();
        }
    }
}

/*
 * Hosts the appointment menu: onCreate places a patient fragment and a menu fragment whose
 * arguments carry pid, token, mob_centre and the change-appointment data from the intent. When the
 * menu fragment reports completion through onComplete, the loading dialog is hidden. Once the
 * activity has been paused, each later resume swaps in a new patient fragment.
 */
package com.lorvelia.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.lorvelia.android.R;
import com.lorvelia.android.fragment.CmolAppointmentMenuFragment;
import com.lorvelia.android.fragment.CmolPatientFragment;

import java.util.Stack;

public class CmolAppointmentMenuActivity extends BaseActivity implements CmolAppointmentMenuFragment.OnCompleteListener {

    private FragmentManager manager;
    private Context context = this;

    private Stack<CmolPatientFragment> patientfragmentStack = new Stack<CmolPatientFragment>();
    private Stack<CmolAppointmentMenuFragment> fragmentStack = new Stack<CmolAppointmentMenuFragment>();
    private ProgressDialog mProgressDialog;
    /**
     * Set on the first pause and never cleared here, so every resume after that rebuilds the
     * patient fragment.
     */
    Boolean isPaused = false;

    private String bookFrom;


    private String ap;


    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }



    @Override
    public void onComplete() {
        // Called back by the menu fragment through OnCompleteListener.
        showLoadingDialog(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPaused) {
            FragmentManager frag = this.getFragmentManager();
            FragmentTransaction fragTrans = frag.beginTransaction();
            Fragment fragmentPatient = new CmolPatientFragment();
            // Replacing rather than adding keeps a single patient fragment in the container, under
            // the tag "patientFragment".
            fragTrans.replace(R.id.fragmentsPatient, fragmentPatient, "patientFragment");
            fragTrans.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmol_service_menu);
        setActionBarTitle(R.string.cmol_menu_appointment);

        CmolPatientFragment fragmentPatient = new CmolPatientFragment();
        CmolAppointmentMenuFragment fragmentMenu = new CmolAppointmentMenuFragment();
        manager = getFragmentManager();
        patientfragmentStack.push(fragmentPatient);
        fragmentStack.push(fragmentMenu);

        String mob_centre=  getIntent().getExtras().getString("mob_centre");
        String pid =  getIntent().getExtras().getString("pid");
        String token = getIntent().getExtras().getString("token");

        Boolean isChangeAppointment =  getIntent().getExtras().getBoolean("isChangeAppointment");
        // Change-only extras; on a new booking both stay null and still reach the fragment as null
        // values.
        if(isChangeAppointment){
            bookFrom =  getIntent().getExtras().getString("bookFrom");
            ap=  getIntent().getExtras().getString("ap");
        }

        Bundle args = new Bundle();
        args.putString("pid", pid);

        args.putString("token", token);
        args.putBoolean("isChangeAppointment", isChangeAppointment);
        args.putString("ap", ap);
        args.putString("bookFrom", bookFrom);

        args.putString("mob_centre", mob_centre);
        fragmentMenu.setArguments(args);

        // Added only on a fresh start, because after recreation the fragment manager restores the
        // earlier fragments itself.
        if (savedInstanceState == null) {
            FragmentTransaction fragTrans = manager.beginTransaction();
            fragTrans.add(R.id.fragmentsPatient, fragmentPatient);
            fragTrans.add(R.id.fragmentsMenu, fragmentMenu);
            fragTrans.commit();
        }

    }


}

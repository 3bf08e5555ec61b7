/*
 * Shows an appointment fragment inside a container and then sends a test POST whose returned value
 * is only logged.
 */
package com.lorvelia.android.activity;

import android.os.Bundle;

import com.lorvelia.android.R;
import com.lorvelia.android.api.CallApi;
import com.lorvelia.android.fragment.CmAppointmentFragment;
import com.lorvelia.android.util.AppLog;

import java.util.HashMap;

public class CmAppointmentActivity extends BaseActivity {

    CallApi myapi =new CallApi();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_appointment);
        setActionBarTitle("Octopus Donation");
        setActionBarRightBtnVisible(false);
        // Adds the fragment only on first creation, because a restored activity already brings its
        // fragment back.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.cmContainer,  new CmAppointmentFragment(), "DISPENSATION_FRAGMENT")
                    .commit();
        }
        // The single "fun" parameter is the whole request body; the result feeds only the log
        // line.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("fun", "mytest"); // 添加POST參數
        AppLog.e("myapi-----"+myapi.performPostCall(postParams));
    }
}

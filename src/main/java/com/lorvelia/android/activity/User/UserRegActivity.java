/*
 * Shows the registration screen, and its confirm button opens UserLoginActivity with a plain
 * intent that carries no extras.
 */
package com.lorvelia.android.activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.BaseActivity;

public class UserRegActivity extends BaseActivity {

    private Button btnConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle("User Registration");
        setActionBarRightBtnVisible(false);

        setContentView(R.layout.activity_user_register);

        btnConfirm = findViewById(R.id.btnConfirm);

        // Confirm only navigates. No field values are read or passed on to the login screen.
        btnConfirm.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(intent);
        });

    }


}

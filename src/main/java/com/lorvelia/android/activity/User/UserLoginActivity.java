/*
 * Builds a biometric login prompt and shows it when the biometric button is tapped, reporting each
 * outcome with a short toast. onCreate inflates the layout, then builds the prompt text and the
 * callback object, and only then wires the button, so any tap finds both ready. The prompt runs
 * its callbacks on the main executor, so the toast calls in them happen on the UI thread.
 */
package com.lorvelia.android.activity.User;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.BaseActivity;

public class UserLoginActivity extends BaseActivity {

    private BiometricManager manager;
    private ImageButton btn_biometric;

    private BiometricPrompt.PromptInfo prompt;
    private BiometricPrompt biometricPrompt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);

        setActionBarTitle("User Login");
        setActionBarRightBtnVisible(false);

        manager = BiometricManager.from(this);

        btn_biometric = findViewById(R.id.btn_biometric);

        // Built once and reused for every tap. The title, subtitle and negative button text all
        // come from string resources, so the wording changes there and not here.
        prompt = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.biologin))
                .setSubtitle(getResources().getString(R.string.biologin_desc))
                .setNegativeButtonText(getResources().getString(R.string.biologin_cancel))
                .build();

        // Binding the prompt to this activity ties it to the activity lifecycle. Passing the main
        // executor makes every callback below run on the UI thread.
        biometricPrompt = new BiometricPrompt(this,
                ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.biologin_fail) + errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.biologin_success), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.biologin_fail), Toast.LENGTH_SHORT).show();

            }
        });

        // Each tap starts a new authentication with the same prompt settings.
        btn_biometric.setOnClickListener(v -> biometricPrompt.authenticate(prompt));

    }

}

/*
 * Runs the patient account screen: login, first-time registration by SMS and password change, each
 * sent as a request to a remote handler built from the App_Value base address. onClick reads and
 * checks the text fields, then calls checkLogin, registration or changePassword, each of which
 * builds a CmApiController request and handles its JSON array reply in callbacks. Those callbacks
 * show dialogs through showDialog, whose confirm button passes a code to clearText to clear a
 * matching group of fields. A successful login stores the patient row in the local
 * cmolAppointmentPatient table and session values in the cmolConfig preferences, then opens
 * CmolServiceMenuActivity and finishes. initPageComponents must bind the view fields before
 * initPageLayout or any field read runs, which is why several methods call it first.
 */
package com.lorvelia.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one section of the layout is meant to be worked at a time; initPageLayout picks which by a
 * mode number, and the view fields, IMEI and the progress dialog are shared by every request
 * method.
 */
public class CmolLoginActivity extends BaseActivity {

    /**
     * Preference key in cmolConfig for the comma-joined list of every Patient_ID in the local
     * table, written by setAllPid.
     */
    public static final String COMPINED_PID ="combinedPid";
    /**
     * Preference key for the patient ID the user typed at the last successful login.
     */
    public static final String LOGGED_IN_PID ="loginPid";
    /**
     * Preference key for a boolean that is true when the login reply's vip value is longer than
     * one character.
     */
    public static final String IS_VIP ="isVIP";
    /**
     * Preference key for the login reply's vip string, or an empty string when the VIP flag is
     * false.
     */
    public static final String VIP_ID = "VIPID";

    private EditText pidText;
    private EditText pwText;
    private EditText regPidText;
    private EditText regMobileText;
    private EditText regYear;
    private EditText regMonth;
    private EditText regDay;
    private EditText regHkidText;
    private Button loginButton;
    private Button registerButton;
    private Button changePasswordButton;
    private TableLayout loginForm;
    private TableLayout registerForm;
    private TableRow changePasswordRow;
    private TableRow confirmPasswordRow;
    private Button confirmChangePasswordButton;
    private Button cancelButton;
    private Button registerCancelButton;
    private TextView registerTitle;
    private TextView loginTitle;
    private EditText changePwText;
    private EditText confirmChangePwText;
    private WebView clinicInfo;
    private TextView loginRemark;
    /**
     * Alias of the activity, used by anonymous callbacks and dialog builders where this would
     * refer to the inner class.
     */
    Context context = this;
    /**
     * Non-cancelable spinner shown on login and change-password taps; validation failures and the
     * response callbacks cancel it.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Base handler address plus the query prefix, read from App_Value when the activity is
     * constructed; function is appended to it for login and password change.
     */
    String cmurl = App_Value.getInstance().getData()+"handler.php?fun=";
    /**
     * Handler function name used by the login, change-password and registration requests.
     */
    String function = "enquiry_patient";
    /**
     * Device identifier sent with every request; it stays null on pre-Q devices when the
     * phone-state permission is not yet granted, and registration sends an empty string in that
     * case.
     */
    String IMEI;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the base class onCreate runs with the views
        // already inflated.
        setContentView(R.layout.cmol_user_login);
        super.onCreate(savedInstanceState);
        // The dialog must exist before any click, since onClick calls mProgressDialog.show without
        // a null check.
        initDialog();

        this.setActionBarTitle("用戶管理");

        // The launching intent must carry extras; getExtras returns null otherwise and this line
        // throws, while a missing isReg key reads as false.
        String pid = getIntent().getExtras().getString("pid");
        Boolean isReg = getIntent().getExtras().getBoolean("isReg");

        // Below Android 10 the identifier comes from TelephonyManager, using getImei from Android
        // 8 and getDeviceId before that; from Android 10 on, the ANDROID_ID secure setting is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions only shows the prompt and returns at once. The identifier
                // is only read when the permission is already granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IMEI = tm.getImei();
            } else {
                IMEI = tm.getDeviceId();
            }
            // Whatever IMEI holds is stored, including null when permission was only just
            // requested.
            setMyIMEI(IMEI);
        }
        else{
            IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            setMyIMEI(IMEI);
        }

        RequestQueue queue = Volley.newRequestQueue(this);

        CmolSQLiteOpenHelper cmolSQLHelper = new CmolSQLiteOpenHelper(context, "cmAppointment", null);
        SQLiteDatabase db = cmolSQLHelper.getReadableDatabase();

        // Views are bound before the layout call, which dereferences every field it touches.
        initPageComponents();
        this.initPageLayout(0);

        // Focusing the registration ID field switches to mode 3, hiding the login form so only
        // registration is shown.
        regPidText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    initPageLayout(3);
                }
            }
        });

        pidText.setText(pid);

        // When the caller is not registering, the ID is already filled in, so focus goes straight
        // to the password.
        if (!isReg) {
            pwText.requestFocus();
        } else {
            regPidText.requestFocus();
        }

        // A WebChromeClient is set before loading so the page can use browser features such as
        // dialogs; the page comes from the same base address as the handler.
        clinicInfo.setWebChromeClient(new WebChromeClient());
        clinicInfo.loadUrl(App_Value.getInstance().getData()+"service_org.php");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are rebound and mode 0 is restored on every resume, so any half-finished
        // change-password or registration mode is dropped, though typed text is kept.
        initPageComponents();
        this.initPageLayout(0);
    }

    /**
     * Modes: 0 shows login and registration together, 1 turns the login form into a
     * change-password form, 2 shows login with a cancel button, 3 shows registration only, and 4
     * shows the registration form retitled for a forgotten password. Each case sets only some
     * views, so a view a case leaves alone keeps the visibility of the mode before it; for example
     * mode 1 never touches loginForm, so it stays visible after mode 0.
     */
    private void initPageLayout(int behavior) {
        switch (behavior) {
            case 0:
                changePasswordRow.setVisibility(View.GONE);
                confirmPasswordRow.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                registerCancelButton.setVisibility(View.GONE);
                confirmChangePasswordButton.setVisibility(View.GONE);

                loginForm.setVisibility(View.VISIBLE);
                loginTitle.setVisibility(View.VISIBLE);
                registerForm.setVisibility(View.VISIBLE);
                registerTitle.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                changePasswordButton.setVisibility(View.VISIBLE);
                break;

            // The existing ID and password fields stay visible and serve as the current
            // credentials, with the two new-password rows added beneath them.
            case 1:
                registerForm.setVisibility(View.GONE);
                registerTitle.setVisibility(View.GONE);

                changePasswordRow.setVisibility(View.VISIBLE);
                confirmPasswordRow.setVisibility(View.VISIBLE);

                registerButton.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                registerCancelButton.setVisibility(View.GONE);

                confirmChangePasswordButton.setVisibility(View.VISIBLE);
                changePasswordButton.setVisibility(View.GONE);
                break;

            case 2:
                registerForm.setVisibility(View.GONE);
                registerTitle.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                registerCancelButton.setVisibility(View.GONE);
                confirmChangePasswordButton.setVisibility(View.GONE);

                loginForm.setVisibility(View.VISIBLE);
                loginTitle.setVisibility(View.VISIBLE);
                changePasswordButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                registerForm.setVisibility(View.VISIBLE);
                registerTitle.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                registerCancelButton.setVisibility(View.VISIBLE);

                loginForm.setVisibility(View.GONE);
                loginTitle.setVisibility(View.GONE);
                changePasswordButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                confirmChangePasswordButton.setVisibility(View.GONE);
                break;

            case 4:
                registerForm.setVisibility(View.VISIBLE);
                registerTitle.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                registerCancelButton.setVisibility(View.VISIBLE);
                // The button and title texts set here are not reset by any other case, so they
                // persist after leaving mode 4.
                registerButton.setText(getResources().getString(R.string.cm_confirm));
                registerTitle.setText(getResources().getString(R.string.cmol_forget_password));

                loginForm.setVisibility(View.GONE);
                loginTitle.setVisibility(View.GONE);
                changePasswordButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                confirmChangePasswordButton.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Looks every view up again by id; onClick and clearText call it first so the fields always
     * point at the current layout's views.
     */
    private void initPageComponents() {
        pidText = (EditText) findViewById(R.id.loginPID);
        pwText = (EditText) findViewById(R.id.pw);
        regPidText = (EditText) findViewById(R.id.register_pid);
        regMobileText = (EditText) findViewById(R.id.register_mobile);
        regYear = (EditText) findViewById(R.id.register_year);
        regMonth = (EditText) findViewById(R.id.register_month);
        regDay = (EditText) findViewById(R.id.register_day);
        regHkidText = (EditText) findViewById(R.id.hkid);

        changePasswordRow = (TableRow) findViewById(R.id.change_pw_row);
        confirmPasswordRow = (TableRow) findViewById(R.id.confirm_pw_row);

        registerTitle = (TextView) findViewById(R.id.appointment_register);
        loginTitle = (TextView) findViewById(R.id.appointment_detail);

        loginForm = (TableLayout) findViewById(R.id.login_table);
        registerForm = (TableLayout) findViewById(R.id.register_form);

        changePasswordButton = (Button) findViewById(R.id.change_pw_button);
        registerButton = (Button) findViewById(R.id.register);
        loginButton = (Button) findViewById(R.id.login);
        cancelButton = (Button) findViewById(R.id.cancel);
        registerCancelButton = (Button) findViewById(R.id.register_cancel);
        confirmChangePasswordButton = (Button) findViewById(R.id.confirm_change_pw_button);

        changePwText = (EditText) findViewById(R.id.change_pw);
        confirmChangePwText = (EditText) findViewById(R.id.confirm_pw);

        clinicInfo = (WebView) findViewById(R.id.clinic_info);
        loginRemark = (TextView) findViewById(R.id.login_remark);

    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog(this);
        // Non-cancelable so the user cannot dismiss the spinner while a request is still pending.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }

    @Override
    public void onClick(View view) {
        // Fields are rebound before super.onClick and the id switch, so each branch reads current
        // view contents.
        initPageComponents();
        super.onClick(view);
        switch (view.getId()) {
            case R.id.register_pid:
                this.initPageLayout(3);
                break;
            case R.id.login:
                mProgressDialog.show();
                // Both fields only need to be non-empty here; unlike registration, the values are
                // not trimmed.
                if (pidText.getText().toString().length() > 0 && pwText.getText().toString().length() > 0) {
                    checkLogin(pidText.getText().toString(),pwText.getText().toString());
                } else {
                    mProgressDialog.cancel();
                    // Code 4 matches no clearText case, so the typed values remain after the
                    // dialog is confirmed.
                    showDialog("請確定已輸入到診人號碼及密碼", 4);
                }
                break;
            case R.id.register:
                // Every registration field is trimmed and must be non-empty; whitespace-only input
                // counts as missing.
                if (regPidText.getText().toString().trim().length() == 0 || regMobileText.getText().toString().trim().length() == 0 || regYear.getText().toString().trim().length() == 0
                        || regMonth.getText().toString().trim().length() == 0 || regDay.getText().toString().trim().length() == 0 || regHkidText.getText().toString().trim().length() == 0) {
                    // The label of each empty field is appended in form order with a trailing
                    // separator, so an empty year and day give two labels in that order after the
                    // heading line.
                    String missingData = "";

                    if (regPidText.getText().toString().trim().length() == 0) {
                        missingData += "到診人號碼; ";
                    }
                    if (regMobileText.getText().toString().trim().length() == 0) {
                        missingData += "接收密碼短訊電話號碼; ";
                    }
                    if (regYear.getText().toString().trim().length() == 0) {
                        missingData += "出生年份; ";
                    }
                    if (regMonth.getText().toString().trim().length() == 0) {
                        missingData += "出生月份; ";
                    }
                    if (regDay.getText().toString().trim().length() == 0) {
                        missingData += "出生日子; ";
                    }
                    if (regHkidText.getText().toString().trim().length() == 0) {
                        missingData += "香港身份證號碼; ";
                    }
                    showDialog("請輸入所需資料\n" + missingData, 4);
                } else {
                    // The birth date and ID are joined untrimmed and without separators; year
                    // "1990", month "05", day "12" and ID "ABC123" give "19900512ABC123", so the
                    // month and day must be typed with whatever padding the server expects.
                    String DOBHKID = regYear.getText().toString()+ regMonth.getText().toString()+ regDay.getText().toString() + regHkidText.getText().toString();

                    // The request is asynchronous, so the layout reset and field clearing below
                    // happen before any reply arrives; the success callback later puts the ID back
                    // into the login field.
                    registration(regPidText.getText().toString(), regMobileText.getText().toString(), DOBHKID);
                    this.initPageLayout(0);
                    clearText(1);
                }

                // The soft keyboard is hidden after a register tap whether or not validation
                // passed.
                View view2 = getCurrentFocus();
                if (view2 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }

                break;
            case R.id.cancel:
                this.initPageLayout(0);
                // Restores the default remark, which the change-password button replaces.
                loginRemark.setText(getResources().getString(R.string.cmol_only_login_one_phone));
                break;
            case R.id.register_cancel:
                this.initPageLayout(0);
                break;
            case R.id.change_pw_button:
                this.initPageLayout(1);
                loginRemark.setText(getResources().getString(R.string.cmol_pw_remark));
                break;
            case R.id.confirm_change_pw_button:
                mProgressDialog.show();
                // The ID must be at least 10 characters, and the current, new and confirm
                // passwords at least 6; for example a 9-character ID fails here before the new
                // passwords are compared.
                if (pidText.getText().toString().length() <= 9 || changePwText.getText().toString().length() < 6 || confirmChangePwText.getText().toString().length() < 6 || pwText.getText().toString().length() < 6) {
                    mProgressDialog.cancel();
                    showDialog("到診人號碼或密碼長度不足，請重新嘗試", 4);
                } else if (changePwText.getText().toString().equals(confirmChangePwText.getText().toString())) {
                    changePassword(pidText.getText().toString(), pwText.getText().toString(), confirmChangePwText.getText().toString());
                } else {
                    mProgressDialog.cancel();
                    // Code 3 makes the dialog's confirm button clear both new-password fields so
                    // the user can retype them.
                    showDialog("請輸入一致的新密碼", 3);
                }
                break;
        }
    }

    /**
     * Codes: 0 clears the login fields, 1 the registration fields, 2 every text field, 3 the
     * new-password fields; any other code, such as the 4 used for plain messages, clears nothing.
     */
    private void clearText(int function) {
        this.initPageComponents();
        switch (function) {
            case 0:
                pidText.getText().clear();
                pwText.getText().clear();
                break;
            case 1:
                regPidText.getText().clear();
                regYear.getText().clear();
                regMonth.getText().clear();
                regDay.getText().clear();
                regHkidText.getText().clear();
                regMobileText.getText().clear();
                break;
            case 2:
                regPidText.getText().clear();
                regYear.getText().clear();
                regMonth.getText().clear();
                regDay.getText().clear();
                regHkidText.getText().clear();
                pidText.getText().clear();
                pwText.getText().clear();
                regMobileText.getText().clear();
                confirmChangePwText.getText().clear();
                changePwText.getText().clear();
                break;
            case 3:
                changePwText.getText().clear();
                confirmChangePwText.getText().clear();
                changePwText.getText().clear();
                break;
        }
    }

    /**
     * Sends a GET with every user value URL-encoded and fixed tok and dt flags. Each element of
     * the reply array is handled on its own, so an array of several elements shows several
     * dialogs.
     */
    private void registration(String pid, String mobile, String DOBHKID) {
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = App_Value.getInstance().getData()+"handler.php?fun=";
        url = url + function + "&u=" + encodeParam(pid) + "&dobhkid=" + encodeParam(DOBHKID) + "&mob=" + encodeParam(mobile) + "&tok=1&imei=" + encodeParam(IMEI == null ? "" : IMEI) + "&dt=1";
        CmApiController cmApiController = new CmApiController(url, queue);
        cmApiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject c = result.getJSONObject(i);
                        int err = c.getInt("err");

                        // err 0 means the SMS was sent; dialog code 1 clears the registration
                        // fields again when confirmed, and the login field is refilled so the user
                        // only needs to enter the password.
                        if (err == 0) {
                            EditText pidText = (EditText) findViewById(R.id.loginPID);
                            pidText.setText(pid);
                            showDialog("已發送短信，請按指示輸入密碼登入", 1);
                        } else if (err == 2) {
                            showDialog("登記次數已達上限，請在稍後再試", 4);
                        } else {
                            showDialog("所輸入的資料不正確，請重新嘗試", 4);
                        }
                    } catch (JSONException e) {
                        showDialog("所輸入的資料不正確，請重新嘗試", 4);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

                // Timeout, no-connection and network errors get the no-network toast and server
                // errors the maintenance toast; any other VolleyError type shows nothing.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }

    /**
     * Builds a one-button message dialog whose confirm press calls clearText with the given code.
     * Dismissing with the back button skips that call, because AlertDialog is cancelable by
     * default.
     */
    private void showDialog(String msg, int function) {
        AlertDialog.Builder dialog_Builder = new AlertDialog.Builder(context);
        dialog_Builder.setMessage(msg);
        dialog_Builder.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearText(function);
            }
        });
        final AlertDialog dialog = dialog_Builder.create();
        dialog.show();
    }

    /**
     * Exposes the progress dialog to callers that only need it as a Dialog.
     */
    public Dialog getDialog() {
        return mProgressDialog;
    }

    /**
     * Sends the ID, current password and new password through performChangePasswordCall along with
     * the fixed values and IMEI shown below. Here err is compared as the string "0", where login
     * reads it as an integer.
     */
    private void changePassword(String pid, String pw, String newpw) {
        RequestQueue queue = Volley.newRequestQueue(context);
        CmApiController cmApiController = new CmApiController(cmurl + function, queue);

        cmApiController.performChangePasswordCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject c = result.getJSONObject(i);
                        if (c.getString("err").equals("0")) {
                            // On success the screen returns to mode 0 and the remark is restored;
                            // code 4 leaves the fields, including the typed passwords, untouched.
                            initPageLayout(0);
                            showDialog("已成功更改密碼，請重新登入", 4);
                            loginRemark.setText(getResources().getString(R.string.cmol_only_login_one_phone));
                            mProgressDialog.cancel();

                        } else {
                            mProgressDialog.cancel();
                            showDialog("到診人號碼/密碼錯誤 請重新輸入", 4);
                        }
                    } catch (JSONException e) {
                        Log.e("TAG", e.toString());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("ServerError", error.toString());
                } else {
                    mProgressDialog.cancel();
                }
            }

        }, pid, pw, newpw, "1", IMEI, "1");
    }

    /**
     * Logs in with the typed ID and password. On err 0 it saves the token, updates or inserts the
     * local patient row, refreshes the VIP and ID preferences, opens the service menu, reports the
     * identifier and finishes.
     */
    private void checkLogin(final String pid, String pw) {
        // The spinner shown by onClick is cancelled before the request is sent.
        mProgressDialog.cancel();
        RequestQueue queue = Volley.newRequestQueue(context);
        CmApiController cmApiController = new CmApiController(cmurl + function, queue);

        cmApiController.performLoginCall(new CmApiController.LoginCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                for (int i = 0; i < result.length(); i++) {
                    try {

                        JSONObject c = result.getJSONObject(i);
                        int err = c.getInt("err");

                        Intent intent = new Intent(context, CmolServiceMenuActivity.class);

                      // Only err 0 is a successful login; any other value gets the
                      // wrong-credentials dialog.
                      if (err == 0) {
                            setToken(c.getString("user_token"));
                            CmolSQLiteOpenHelper cmolSQLHelper = new CmolSQLiteOpenHelper(context, "cmAppointment", null);
                            SQLiteDatabase db = cmolSQLHelper.getWritableDatabase();
                            // The lookup uses the ID as typed, bound as a parameter so its text
                            // cannot change the SQL.
                            String sql = "SELECT * from " + "cmolAppointmentPatient" + " where Patient_ID = ?";
                            Cursor queryCursor = db.rawQuery(sql, new String[]{pid});
                            int amount = queryCursor.getCount();
                            long timeMillis = System.currentTimeMillis();
                            // The login time is formatted as year, month, day and 24-hour time in
                            // the default locale, and stored as text.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                            Date curDate = new Date(timeMillis);
                            String time = sdf.format(curDate);

                            // For a known patient, every row is first set to login_status '0' and
                            // then this patient's row to '1', so exactly one row is marked as
                            // logged in after this step.
                            if (amount > 0)  // update Login_Status
                            {
                                sql = "update cmolAppointmentPatient set login_status ='0'";
                                db.execSQL(sql);
                                sql = "update cmolAppointmentPatient set login_status ='1'  where Patient_ID = ?";
                                db.execSQL(sql, new Object[]{pid});

                                sql = "update cmolAppointmentPatient set Login_Time = ?   where Patient_ID = ?";
                                db.execSQL(sql, new Object[]{time, pid});
                                // A vip value longer than one character marks a VIP; an empty or
                                // single-character value such as "0" does not.
                                if (c.getString("vip").length() > 1) {
                                    setVIPFlag(true);
                                    setVIPID(c.getString("vip"));
                                } else {
                                    setVIPFlag(false);
                                    setVIPID("");
                                }
                            } else {
                                String patientId , maskName, chiName,engName;
                                String vip = "";

                                // For a new patient all existing rows are marked logged out before
                                // the new row is inserted with status 1, keeping a single
                                // logged-in row.
                                sql = "update cmolAppointmentPatient set login_status ='0'";
                                db.execSQL(sql);
                                patientId = c.getString("Patient_ID");
                                maskName = c.getString("Mask_Name");
                                chiName = c.getString("Chi_Name");
                                engName = c.getString("Eng_Name");
                                vip= c.getString("vip");
                                // The inserted Patient_ID and names come from the server reply,
                                // not the typed ID, along with the token and vip string.
                                sql = "INSERT INTO " + "cmolAppointmentPatient" + " ( Chi_Name ,Eng_Name , Mask_Name, Patient_ID, Login_Status,Login_Time,Token,VIP) VALUES " + " ( ? , ? , ? , ? , 1, ?,?,?   )" + ";";
                                db.execSQL(sql, new Object[]{chiName, engName, maskName, patientId, time, c.getString("user_token"), vip});

                                if (vip.length() > 1) {
                                    setVIPFlag(true);
                                    setVIPID(c.getString("vip"));
                                } else {
                                    setVIPFlag(false);
                                    setVIPID("");
                                }
                            }
                            // getAllPidInDatabase closes db in its finally block, so db is no
                            // longer open after this call.
                            setAllPid(getAllPidInDatabase(db));
                            setLoginedPid(pid);
                            // The token extra is empty; the real token was stored in preferences
                            // by setToken above.
                            intent.putExtra("token", "");
                            intent.putExtra("loginFlag",true);
                            intent.putExtra("appType", App_Value.getInstance().getAppType());
                            // CLEAR_TOP removes activities above an existing menu instance, and
                            // REORDER_TO_FRONT brings an existing one forward instead of creating
                            // a duplicate.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            // The identifier update is sent after the menu starts; its reply only
                            // logs or shows a toast, so the login does not wait for it.
                            updateIMEI(IMEI, pid);
                            mProgressDialog.cancel();
                            finish();
                            db.close();
                            cmolSQLHelper.close();
                        } else {
                            mProgressDialog.cancel();
                            showDialog("到診人號碼/密碼錯誤 請重新輸入", 4);
                        }
                    } catch (JSONException e) {
                        showDialog("到診人號碼/密碼錯誤 請重新輸入", 4);
                        Log.e("JSONException", e.toString());
                        mProgressDialog.cancel();
                    }
                }
                // Also covers an empty reply array, where the loop never runs and no dialog or
                // navigation happens.
                mProgressDialog.cancel();
            }

            @Override
            public void onError(VolleyError error) {
                // As in registration, error types other than network and server errors get no
                // toast and leave the spinner as is.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("ServerError", error.toString());
                }
            }

        }, pid, pw, "1", IMEI, "1");
    }


    /**
     * Reports the current identifier for the logged-in ID with a GET. err "0" is only logged, err
     * "1" shows the no-network toast, and a malformed element shows that toast and stops the loop.
     */
    private void updateIMEI(String newIMEI , String pid) {
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = App_Value.getInstance().getData()+"handler.php?fun=";
        url = url + "updateIMEI" + "&pid=" + encodeParam(pid) + "&newIMEI=" + encodeParam(newIMEI);

        CmApiController cmApiController = new CmApiController(url, queue);
        cmApiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject c = result.getJSONObject(i);
                        if (c.getString("err").equals("0")) {
                            Log.e("update IMEI", "success");
                        } else if (c.getString("err").equals("1")) {
                            Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                        break;
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }


    /**
     * Reads Patient_ID from every row in query order and joins them with commas; rows "A" and "B"
     * give "A,B", and an empty table gives "". It closes both the cursor and the database it is
     * given.
     */
    private String getAllPidInDatabase(SQLiteDatabase db) {
        List<String> idList = new ArrayList<>();
        String sql = "SELECT id AS _id,Patient_ID FROM `cmolAppointmentPatient`";
        Cursor cursor = db.rawQuery(sql, null);

        try {
            // moveToFirst returns false for an empty result, which is how the empty table is
            // detected.
            if (cursor.moveToFirst()) {
                idList.add(cursor.getString(cursor.getColumnIndex("Patient_ID")));
                while (cursor.moveToNext()) {
                    idList.add(cursor.getString(cursor.getColumnIndex("Patient_ID")));
                }
            } else {
                // An empty string marks the empty table so the joining step below returns ""
                // instead of building a list.
                idList.add("");
            }

        } finally {
            cursor.close();
            db.close();
        }
        StringBuilder textPid = new StringBuilder();
        // The check looks only at the first entry, so a table whose first row has an empty
        // Patient_ID also returns "".
        if(idList.get(0).equals("")){
            textPid = new StringBuilder();
        }else {
            for (int i = 0; i < idList.size(); i++) {
                textPid.append(idList.get(i));
                textPid.append(",");
            }
            // Every ID was followed by a comma, so the last character is cut off; "A,B," becomes
            // "A,B".
            textPid = new StringBuilder(textPid.toString().substring(0, textPid.toString().length() - 1));
        }

        return textPid.toString();
    }

    /**
     * These setters each write one key to the private cmolConfig preferences; apply saves in the
     * background, so a read right after sees the new value in memory even before it reaches disk.
     */
    private void setVIPFlag(Boolean isVIP) {
        SharedPreferences settings = context.getSharedPreferences("cmolConfig", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_VIP, isVIP);
        editor.apply();
    }
    private void setVIPID(String vip) {
        SharedPreferences settings = context.getSharedPreferences("cmolConfig", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VIP_ID, vip);
        editor.apply();
    }


    /**
     * Stores the comma-joined ID list from getAllPidInDatabase.
     */
    private void setAllPid(String patientID) {
        SharedPreferences settings = context.getSharedPreferences("cmolConfig", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(COMPINED_PID, patientID);
        editor.apply();
    }

    private void setLoginedPid(String pid) {
        SharedPreferences settings = context.getSharedPreferences("cmolConfig", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LOGGED_IN_PID, pid);
        editor.apply();
    }

    /**
     * The login token is kept under the plain key "token", not in the intent.
     */
    private void setToken(String token) {
        SharedPreferences settings = context.getSharedPreferences("cmolConfig", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * Passing null to putString removes the key, so a null identifier clears any value stored
     * before.
     */
    private void setMyIMEI(String imei) {
        SharedPreferences settings = context.getSharedPreferences("cmolConfig", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("IMEI", imei);
        editor.apply();
    }

    /**
     * URL-encodes one query value as UTF-8 form data, so spaces become "+". A null value goes
     * through String.valueOf and is sent as the text "null".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this exception is wrapped
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }


}

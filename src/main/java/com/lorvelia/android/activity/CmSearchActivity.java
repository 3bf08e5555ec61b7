/*
 * Shows a clinic header and switches between dispensation and consultation fragments in one
 * container, adding the consultation fragment on first use. It also launches a QR scanner for
 * decoction status and shows the returned status or error in a dialog. The tab buttons' selected
 * flags are the shared state: fragmentTitleHandler reads them to tell which tab was tapped, so the
 * click handlers call it before flipping the flags. Keypad fragments tagged "consultationKeypad"
 * and "dispensationKeypad" are removed on tab switches and hidden on touches outside an EditText.
 */
package com.lorvelia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.fragment.CmConsultationFragment;
import com.lorvelia.android.fragment.CmDispensationFragment;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.NetworkHelper;
import com.lorvelia.android.zxingScanner.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CmSearchActivity extends BaseActivity {

    /**
     * Tags let the fragment manager find the same fragments again after the activity is recreated.
     */
    private final String TAG_DISPENSATION = "DISPENSATION_FRAGMENT";
    private final String TAG_CONSULTATION = "CONSULTATION_FRAGMENT";
    /**
     * Static titles filled from resources in initView, so they follow the current locale each time
     * the screen is created.
     */
    public static String ACTIONBAR_CONSULT;
    public static String ACTIONBAR_DISPENSE;
    private LinearLayout btnCmDispensation, btnCmConsultation;
    private RelativeLayout layout;
    private ImageView headerImage;
    private TextView textCmName, textCmName2, cmDate, decoctBtn;
    private String headerName, url, shortName, date;
    private ImageButton info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_search);
        initView();
        // A fresh start adds only the dispensation fragment; the fragment manager restores the
        // added fragments itself after recreation, so the else branch only resets buttons, title
        // and decoct button.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cmContainer, new CmDispensationFragment(), TAG_DISPENSATION).commit();
            btnCmDispensation.setSelected(true);
            setActionBarTitle(ACTIONBAR_DISPENSE);
        } else {
            // Restore the tab selection from whichever fragment the fragment manager left visible.
            boolean consultShown = getSupportFragmentManager().findFragmentByTag(TAG_CONSULTATION) != null
                    && !getSupportFragmentManager().findFragmentByTag(TAG_CONSULTATION).isHidden();
            btnCmConsultation.setSelected(consultShown);
            btnCmDispensation.setSelected(!consultShown);
            setActionBarTitle(consultShown ? ACTIONBAR_CONSULT : ACTIONBAR_DISPENSE);
            decoctBtn.setVisibility(consultShown ? View.INVISIBLE : View.VISIBLE);
        }

    }

    private void initView() {
        AppLog.e("initView CmSearchActivity");
        showLoadingDialog(true);
        ACTIONBAR_CONSULT = getResources().getString(R.string.cm_consult_header);
        ACTIONBAR_DISPENSE = getResources().getString(R.string.cm_dispense_header);

        layout = (RelativeLayout) findViewById(R.id.cm_search_layout);
        hideKeypad(layout);
        // Requires the launching intent to carry extras, including "name", "imageURL", "date" and
        // "clinicMode".
        Bundle extras = getIntent().getExtras();

        headerName = extras.getString("name");
        url = extras.getString("imageURL");
        shortName = extras.getString("shortName");
        date = extras.getString("date");
        Date d = null;

        // "date" must be in dd/MM/yyyy form. It is rewritten as yyyy-MM-dd for the header; if
        // parsing fails, d stays null and the format call throws.
        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            d = curFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        date = newDateFormat.format(d);

        btnCmDispensation = (LinearLayout) findViewById(R.id.btn_cm_dispensation);
        btnCmConsultation = (LinearLayout) findViewById(R.id.btn_cm_consultation);

        btnCmDispensation.setVisibility(View.VISIBLE);
        btnCmConsultation.setVisibility(View.VISIBLE);

        // clinicMode "0" hides the consultation tab and "1" hides the dispensation tab; any other
        // value shows both. A missing clinicMode throws here.
        if (getIntent().getExtras().getString("clinicMode").equals("0")) {
            btnCmConsultation.setVisibility(View.GONE);
        }

        if (getIntent().getExtras().getString("clinicMode").equals("1")) {
            btnCmDispensation.setVisibility(View.GONE);

        }


        headerImage = (ImageView) findViewById(R.id.cmHeader);


        // The header image is fetched only when a network is available; otherwise the view is
        // removed from the layout.
        if (NetworkHelper.isNetworkAvailable(this))
            headerImage.setImageDrawable(FunctionIndexActivity.loadImageFromURL(url));
        else headerImage.setVisibility(View.GONE);

        textCmName = (TextView) findViewById(R.id.cmClinicName);
        textCmName2 = (TextView) findViewById(R.id.cmClinicName2);

        cmDate = (TextView) findViewById(R.id.cmDate);

        cmDate.setText(getResources().getString(R.string.cm_search_header, date));

        // The name must contain at least one "-": "X - Y" gives "X" and "Y" after trimming. Any
        // parts after a second hyphen are ignored.
        final String[] header = headerName.split("-");
        textCmName.setText(header[0].trim());
        textCmName2.setText(header[1].trim());
        info = (ImageButton) findViewById(R.id.cmClinicInfo);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info page URL is the cm_clinic_info prefix followed directly by the clinic
                // code and a lang parameter.
                String url = CmSearchActivity.this.getIntent().getExtras().getString("cm_clinic_info") + CmSearchActivity.this.getIntent().getExtras().getString("clinicCode") + "&lang=" + FunctionIndexActivity.cmLang;
                Intent intent;
                intent = new Intent(CmSearchActivity.this, BasicWebViewActivity.class);
                intent.putExtra("EXTRA_SCREEN_TITLE", header[0].trim());
                intent.putExtra("EXTRA_WEB_URL", url);
                startActivity(intent);
            }
        });

        btnCmDispensation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fragmentTitleHandler runs before the flags change, because it uses the current
                // flags to work out which button was tapped; a repeat tap on the selected tab does
                // nothing.
                if (!btnCmDispensation.isSelected()) {
                    AppLog.e("Dispensation Click");
                    fragmentTitleHandler();
                }
                btnCmDispensation.setSelected(true);
                btnCmConsultation.setSelected(false);


            }
        });

        btnCmConsultation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btnCmConsultation.isSelected()) {
                    AppLog.e("btnConsult Click");
                    fragmentTitleHandler();
                }
                btnCmConsultation.setSelected(true);
                btnCmDispensation.setSelected(false);
            }
        });

        // Launches the scanner with request code 0, which onActivityResult matches. The date is
        // forwarded in its original dd/MM/yyyy extra, not the reformatted field.
        decoctBtn = (TextView) findViewById(R.id.cm_decoct_status_btn);
        decoctBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent openScanner = new Intent(CmSearchActivity.this, CaptureActivity.class);
                openScanner.putExtra("clinicCode", getIntent().getStringExtra("clinicCode"));
                openScanner.putExtra("newPushToken", getIntent().getStringExtra("newPushToken"));
                openScanner.putExtra("date", getIntent().getStringExtra("date"));
                openScanner.putExtra("actionbarName", decoctBtn.getText().toString());
                openScanner.putExtra("cmDecoctDays", getIntent().getStringExtra("cmDecoctDays"));
                startActivityForResult(openScanner, 0);
            }
        });
    }

    private void fragmentTitleHandler() {

        // When dispensation is not yet selected, the tap was on dispensation. The consultation
        // keypad is removed because its tab is being hidden.
        if (!btnCmDispensation.isSelected()) {          //click on dispensation button
            setActionBarTitle(ACTIONBAR_DISPENSE);

            getSupportFragmentManager().beginTransaction().show(getSupportFragmentManager().findFragmentByTag(TAG_DISPENSATION))
                    .hide(getSupportFragmentManager().findFragmentByTag(TAG_CONSULTATION)).commit();
            if (getSupportFragmentManager().findFragmentByTag("consultationKeypad") != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("consultationKeypad")).commit();
            }
            decoctBtn.setVisibility(View.VISIBLE);
        } else if (!btnCmConsultation.isSelected()) {   //click on consultation button
            setActionBarTitle(ACTIONBAR_CONSULT);

            // The consultation fragment is created on its first use, with the loading dialog shown
            // while it loads; later switches only swap visibility.
            if (getSupportFragmentManager().findFragmentByTag(TAG_CONSULTATION) == null) {
                //add fragment
                showLoadingDialog(true);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.cmContainer, new CmConsultationFragment(), TAG_CONSULTATION)
                        .hide(getSupportFragmentManager().findFragmentByTag(TAG_DISPENSATION))
                        .commit();
            } else {
                //show fragment
                getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentByTag(TAG_DISPENSATION))
                        .show(getSupportFragmentManager().findFragmentByTag(TAG_CONSULTATION)).commit();
            }
            //remove the dispensation key pad if present
            if (getSupportFragmentManager().findFragmentByTag("dispensationKeypad") != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("dispensationKeypad")).commit();
            }
            decoctBtn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only non-EditText views get the listener. A touch hides any keypad fragment and clears focus
     * on the matching number field. Returning false lets the touch carry on to normal handling.
     */
    public void hideKeypad(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if (getSupportFragmentManager().findFragmentByTag("consultationKeypad") != null) {
                        getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentByTag("consultationKeypad")).commit();
                        CmConsultationFragment.consultNum.clearFocus();
                    }
                    if (getSupportFragmentManager().findFragmentByTag("dispensationKeypad") != null) {
                        getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentByTag("dispensationKeypad")).commit();
                        CmDispensationFragment.dispenseNum.clearFocus();
                    }
                    return false;
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK carries a status array, and only its first string is used. Its "|"-separated
        // fields are sorted into lists by position; fields past the ninth are ignored, so each
        // list holds at most one value.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String[] getScanStatus = data.getExtras().getStringArray("cmDecoctArray");

                ArrayList<String> jobNo = new ArrayList<>();
                ArrayList<String> deptKey = new ArrayList<>();
                ArrayList<String> part2 = new ArrayList<>();
                ArrayList<String> part3 = new ArrayList<>();
                ArrayList<String> jobDate = new ArrayList<>();
                ArrayList<String> part5 = new ArrayList<>();
                ArrayList<String> part6 = new ArrayList<>();
                ArrayList<String> lastUpdate = new ArrayList<>();
                ArrayList<String> clinicName = new ArrayList<>();

                String[] splitedData = getScanStatus[0].split("\\|");

                for (int i = 0; i < splitedData.length; i++) {
                    switch (i) {
                        case 0:
                            jobNo.add(splitedData[i]);
                            break;
                        case 1:
                            deptKey.add(splitedData[i]);
                            break;
                        case 2:
                            part2.add(splitedData[i]);
                            break;
                        case 3:
                            part3.add(splitedData[i]);
                            break;
                        case 4:
                            jobDate.add(splitedData[i]);
                            break;
                        case 5:
                            part5.add(splitedData[i]);
                            break;
                        case 6:
                            part6.add(splitedData[i]);
                            break;
                        case 7:
                            lastUpdate.add(splitedData[i]);
                            break;
                        case 8:
                            clinicName.add(splitedData[i]);
                            break;
                    }
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setNegativeButton(getResources().getString(R.string.cm_ok), null);
                TextView message = new TextView(this);

                message.setTextSize(20);
                message.setPadding(5, 5, 5, 5);
                message.setGravity(Gravity.CENTER_HORIZONTAL);


                try {
                    // getIdentifier returns 0 when no string resource is named by field 1, and
                    // getString(0) then throws. A status with fewer than nine fields leaves
                    // clinicName empty, so get(0) throws. Both cases show the placeholder text in
                    // the catch block.
                    int valueId = getResources().getIdentifier(deptKey.get(0), "string", getPackageName());

                    message.setText(Html.fromHtml("<big><b>" + clinicName.get(0)
                            + "</b></big><br><b>" + getResources().getString(valueId)
                            + "</b><br>" + getResources().getString(R.string.cm_decoct_job_no) + "JB" + jobNo.get(0)
                            + "<br>" + getResources().getString(R.string.cm_decoct_job_date) + jobDate.get(0)
                            + "<br>" + getResources().getString(R.string.cm_last_update, lastUpdate.get(0))));

                } catch (Exception e) {
                    message.setText(Html.fromHtml("<big><b>" + getResources().getString(R.string.cm_decoct_non_today)
                            + "</b></big><br>" + getResources().getString(R.string.cm_decoct_job_no) + "JB"
                            + "<br>" + getResources().getString(R.string.cm_decoct_job_date) + "--"
                            + "<br><br>" + getResources().getString(R.string.cm_last_update, "--")));
                }
                alert.setView(message);
                alert.show();
            } else if (resultCode == 1) {

                Dialog dialog = new AlertDialog.Builder(this)
                        .setMessage(Html.fromHtml("<big><b>" + getResources().getString(R.string.cm_wrong)
                                + "</b></big><br>" + getResources().getString(R.string.cm_wrong_des)))
                        .setNegativeButton(getResources().getString(R.string.cm_ok), null).show();
                // The message view is looked up after show(), because the dialog builds its views
                // only when it is shown.
                TextView errorMessage = (TextView) dialog.findViewById(android.R.id.message);

                errorMessage.setTextSize(20);
                errorMessage.setPadding(5, 5, 5, 5);
                errorMessage.setGravity(Gravity.CENTER_HORIZONTAL);

            } else if (resultCode == 4) {

                Dialog dialogTest = new AlertDialog.Builder(this)
                        .setMessage(Html.fromHtml("<big><b>" + getResources().getString(R.string.cm_wrong)
                                + "</b></big><br>" + getResources().getString(R.string.cm_qr_error_decoct)))
                        .setNegativeButton(getResources().getString(R.string.cm_ok), null).show();
                TextView edin = (TextView) dialogTest.findViewById(android.R.id.message);

                edin.setTextSize(20);
                edin.setPadding(5, 5, 5, 5);
                edin.setGravity(Gravity.CENTER_HORIZONTAL);

            }
        }
    }

    /**
     * Delegates to the base class so that other classes can toggle the loading dialog.
     */
    public void showLoading(boolean display) {
        if (display)
            showLoadingDialog(true);
        else
            showLoadingDialog(false);
    }
}

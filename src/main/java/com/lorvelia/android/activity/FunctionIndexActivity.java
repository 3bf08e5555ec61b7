/*
 * Shows a list of clinics fetched from a server URL that the launching screen supplies, and opens
 * CmSearchActivity for the clinic the user taps. onCreate picks the language code and reads the
 * URL before getData posts the getCMClinicAddress request. That order matters because the cmApis
 * endpoints copy cmApisUrl when first used. A successful response is stored as an array of "|"
 * separated records, which initView splits into parallel per-field lists whose common index
 * identifies one clinic. Any failure closes the loading dialog and shows the no-network alert. The
 * screen also offers two disclaimer buttons and, when the app flags a queue call, opens
 * CmMyRecordActivity after a delay.
 */
package com.lorvelia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.NetworkHelper;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionIndexActivity extends BaseActivity {
    /**
     * Date field of the first clinic, set by initView and shared statically with other screens.
     */
    public static String checkDate;
    /**
     * "TC", "EN" or "SC", following the app language; it is sent with the clinic request and
     * appended to the disclaimer URL.
     */
    public static String cmLang;
    /**
     * Read by the cmApis constants only when that interface is first initialised, so it must be
     * set before getData runs.
     */
    private static String cmApisUrl;
    private ImageView cmBanner;
    private ListView listView;

    /**
     * These eight lists run in parallel: entry i of each holds field 0 to 7 of record i, and list
     * position i in the view reads them back by that index.
     */
    private ArrayList<String> clinicCode = new ArrayList<String>();
    private ArrayList<String> data = new ArrayList<String>();
    private ArrayList<String> name = new ArrayList<String>();
    private ArrayList<String> shortName = new ArrayList<String>();
    private ArrayList<String> url = new ArrayList<String>();
    private ArrayList<String> date = new ArrayList<String>();
    private ArrayList<String> clinicTW = new ArrayList<String>();
    private ArrayList<String> clinicMode = new ArrayList<String>();
    private SimpleAdapter simpleAdapter;
    private String ClinicListAddressResult[];
    private Button btnQueueHelp;
    private Button btnQueueDisclaim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_function_index);
        // The loading dialog stays up until initView finishes or a failure path closes it.
        showLoadingDialog(true);

        cmLang =
                AppLanguage.isHk() ? "TC" :
                        AppLanguage.isEn() ? "EN" :
                                "SC";

        //API url passed in by the launching screen
        cmApisUrl = getIntent().getExtras().getString("CM_URL");
        setActionBarTitle(getIntent().getExtras().getString("appName"));

        //Dynamic Banner load from url
        cmBanner = (ImageView) findViewById(R.id.cmBanner);
        final String cmBannerUrl = App_Value.address("https://app-host.example/app/public_html/images/cms/cm_banner.png");
        if (NetworkHelper.isNetworkAvailable(FunctionIndexActivity.this)) {
            // loadImageFromURL returns null on any failure, leaving the banner empty but still
            // visible.
            cmBanner.setImageDrawable(loadImageFromURL(cmBannerUrl));
        } else {
            cmBanner.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.cmListView);
        getData();

        btnQueueHelp = (Button) findViewById(R.id.btnQueueHelp);
        btnQueueHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String disclaimerUrl = "https://app-host.example/app/public_html/cm_calling_disclaimer.php?lang=" + cmLang;
                Intent intent = new Intent(FunctionIndexActivity.this, BasicWebViewActivity.class);
                intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.menu_terms));
                intent.putExtra("EXTRA_WEB_URL", disclaimerUrl);
                FunctionIndexActivity.this.startActivity(intent);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SCREEN_TITLE", getString(R.string.menu_terms));
        bundle.putInt("EXTRA_SCREEN_TYPE", WebViewDisclaim.ScreenType.TERMS);
        btnQueueDisclaim = (Button) findViewById(R.id.btnQueueDisclaim);
        // The listener opens WebViewDisclaim with the terms title and screen type passed as
        // extras.
        btnQueueDisclaim.setOnClickListener(new OtherItemOnClickListener(FunctionIndexActivity.this, WebViewDisclaim.class, bundle));


        //check is my queue page
        String callby = ((TwghApp) this.getApplication()).getCallby();
        // The flag is reset to "" before the delayed start, so returning to this screen later does
        // not open the record screen again.
        if (callby != null && !callby.isEmpty()) {
            if (callby.equals("cms_queue")) {
                ((TwghApp) this.getApplication()).setCallby("");
                // Opens CmMyRecordActivity 3 seconds later, without holding up the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(FunctionIndexActivity.this, CmMyRecordActivity.class));
                    }
                }, 3000);
            }
        }
    }

    private void getData() {
        String cmd = "getCMClinicAddress";

        // Parameters are added in the order of CM_NAME's names, so "getCMClinicAddress" is sent as
        // cmd and the language code as Language.
        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(cmApis.CM_NAME.getParamCount());
        builder.add(cmd);
        builder.add(cmLang);

        // Volley delivers both listeners on the main thread, so they can update views directly.
        TwghApi.get().postJsonObjectRequest(cmApis.CM_NAME, builder.create(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                AppLog.e("response:" + response);
                try {
                    boolean isSuccess = false;
                    try {
                        // A missing or non-boolean isSuccess is treated as failure, which closes
                        // the loading dialog and shows the no-network alert.
                        isSuccess = response.getBoolean("isSuccess");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (isSuccess) {
                        AppLog.e("start getData2");
                        JSONObject jsonObject = response.getJSONObject("payload");
                        JSONArray jsonArray = jsonObject.getJSONArray("ClinicListAddressResult");
                        // Each array element is kept as its string form, one "|" separated record
                        // per clinic.
                        ClinicListAddressResult = new String[jsonArray.length()];

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ClinicListAddressResult[i] = jsonArray.get(i).toString();
                            AppLog.e(ClinicListAddressResult[i]);
                        }

                        //go to initview
                        initView();
                    } else {
                        showLoadingDialog(false);
                        DialogHelper.showAlertDialog(FunctionIndexActivity.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                    }

                } catch (Exception e) {
                    //error
                    showLoadingDialog(false);
                    e.printStackTrace();
                    DialogHelper.showAlertDialog(FunctionIndexActivity.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                showLoadingDialog(false);
                DialogHelper.showAlertDialog(FunctionIndexActivity.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
            }
        });
    }

    /**
     * Must run only after ClinicListAddressResult is filled; it appends to the field lists without
     * clearing them first.
     */
    private void initView() {

        int i, j;
        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

        //Each entry is a "|" separated record: code, address, name, short name, image url, date, TW flag, mode
        for (i = 0; i < ClinicListAddressResult.length; i++) {
            // The pipe is escaped because split takes a regex, and split drops trailing empty
            // fields; every record needs all eight fields for index i to line up across the lists.
            String[] ListArrayResult = ClinicListAddressResult[i].split("\\|");
            for (j = 0; j < ListArrayResult.length; j++) {
                switch (j) {
                    case 0:
                        clinicCode.add(ListArrayResult[j]);
                        break;
                    case 1:
                        data.add(ListArrayResult[j]);
                        break;
                    case 2:
                        name.add(ListArrayResult[j]);
                        break;
                    case 3:
                        shortName.add(ListArrayResult[j]);
                        break;
                    case 4:
                        url.add(ListArrayResult[j]);
                        break;
                    case 5:
                        date.add(ListArrayResult[j]);
                        break;
                    case 6:
                        clinicTW.add(ListArrayResult[j]);
                        break;
                    case 7:
                        clinicMode.add(ListArrayResult[j]);
                        break;

                }
            }
        }

        // Read once and captured by the click listener, so every tap sends the token as it was
        // when the list was built.
        final String token = App_Value.getInstance().getpushToken();

        for (i = 0; i < ClinicListAddressResult.length; i++) {
            Map<String, Object> listItem_a = new HashMap<String, Object>();

            // Turns "^" into line breaks and writes the result back, e.g. "Block A^Floor 2" is
            // shown on two lines.
            String address = data.get(i).replace("^", "\n");
            data.set(i, address);

            // When the TW field is "0" every hyphen is stripped from the displayed name, e.g.
            // "North-East" becomes "NorthEast"; the unchanged name is still what is passed on a
            // tap.
            String cm_name = (clinicTW.get(i).equals("0")) ? name.get(i).replace("-", "") : name.get(i);
            listItem_a.put("cmName", cm_name);
            listItem_a.put("cmData", data.get(i));
            listItem.add(listItem_a);
        }

        // The keys cmName and cmData bind to the cmName and cmAddress views of each row.
        simpleAdapter = new SimpleAdapter(this, listItem, R.layout.activity_function_index_list_item, new String[]{"cmName", "cmData"}, new int[]{R.id.cmName, R.id.cmAddress});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Rows are in record order, so position indexes straight into the parallel lists.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(FunctionIndexActivity.this, CmSearchActivity.class);
                i.putExtra("newPushToken", token);
                i.putExtra("clinicCode", clinicCode.get(position));
                i.putExtra("shortName", shortName.get(position));
                i.putExtra("clinicTW", clinicTW.get(position));
                i.putExtra("clinicMode", clinicMode.get(position));
                i.putExtra("name", name.get(position));
                i.putExtra("imageURL", url.get(position));
                i.putExtra("date", date.get(position));
                // These two values are forwarded unchanged from the intent that launched this
                // screen.
                i.putExtra("cmDecoctDays", getIntent().getExtras().getString("cmDecoctDays"));
                i.putExtra("cm_clinic_info", getIntent().getExtras().getString("cm_clinic_info"));

                startActivity(i);
            }
        });

        // With an empty result, get(0) throws; the exception reaches onResponse's catch, which
        // closes the dialog and shows the no-network alert.
        checkDate = date.get(0);

        showLoadingDialog(false);

    }

    /*
    * Load the image from the URL
    * */
    public static Drawable loadImageFromURL(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src");
            return d;
        } catch (Exception e) {
            return null;
        }
    }


    /*
     * Current time as yyyy-MM-dd HH:mm
     * */
    public static String cmTimeUpdater() {
        final Date current_date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String current_time = sdf.format(current_date);
        return current_time;

    }

    /**
     * Opens the target screen with the given extras
     */
    private static class OtherItemOnClickListener implements View.OnClickListener {

        private Class mmTargetClass;
        private Bundle mmBundle;
        private Context mmContext;

        public OtherItemOnClickListener(Context context, Class targetClass, Bundle bundle) {
            this.mmTargetClass = targetClass;
            this.mmBundle = bundle;
            this.mmContext = context;
        }

        @Override
        public void onClick(View v) {
            if (mmTargetClass != null) {

                Intent intent = new Intent(mmContext, mmTargetClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                if (mmBundle != null) {
                    intent.putExtras(mmBundle);
                }
                mmContext.startActivity(intent);
            }
        }

    }

    /**
     * Fields in an interface are implicitly static and final, so every endpoint keeps the
     * cmApisUrl value from the first time any of them is accessed.
     */
    public interface cmApis {
        /**
         * ["cmd", "Language"]
         */
        public static NetworkApi.Api CM_NAME = new NetworkApi.Api(cmApisUrl, false, new String[]{"cmd", "Language"});

        /**
         * ["cmd", "clinicCode"]
         */
        public static NetworkApi.Api CM_DISPENSE_QUEUE = new NetworkApi.Api(cmApisUrl, false, new String[]{"cmd", "clinicCode"});

        /**
         * ["cmd", "clinicCode"]
         */
        public static NetworkApi.Api CM_CONSULTATION_QUEUE = new NetworkApi.Api(cmApisUrl, false, new String[]{"cmd", "clinicCode"});

        /**
         * ["cmd", "queueNbrStr","newPushToken"]
         */
        public static NetworkApi.Api CM_MY_QUEUE = new NetworkApi.Api(cmApisUrl, false, new String[]{"cmd", "queueNbrStr", "newPushToken"});

        /**
         * ["cmd", "queueNbrStr", "Language"]
         */
        public static NetworkApi.Api CM_DECOCT_STATUS = new NetworkApi.Api(cmApisUrl, false, new String[]{"cmd", "queueNbrStr", "Language"});

        /**
         * ["cmd", "queueNbrStr"]
         */
        public static NetworkApi.Api CM_DELETE_QUEUE = new NetworkApi.Api(cmApisUrl, false, new String[]{"cmd", "queueNbrStr"});

    }
}

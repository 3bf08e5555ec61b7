/*
 * Lets the user search for doctors by name, speciality or both. initComponent fills the speciality
 * spinner from the local cmolAppointmentConfig table. The search button builds a query URL from
 * the name field and the selected speciality, then sends a GET request through CmApiController.
 * Its success callback turns each returned doctor object into a map and appends it to dataList,
 * which backs the list adapter. The cancel button resets only the inputs, so results already shown
 * stay.
 */
package com.lorvelia.android.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.adapter.CmolSearchDoctorAdapter;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmolSearchDoctorActivity extends BaseActivity {

    Context context;
    Spinner specialitysp ;
    /**
     * Holds the speciality names read from the database, which become the spinner's items.
     */
    ArrayList<String> doctorList;
    EditText doctorNameInput;
    ListView doctorListView;
    Button cancelBtn;
    Button searchBtn;
    ArrayAdapter<String> specialityListAdp;
    CmolSearchDoctorAdapter searchDoctorAdapter;

    /**
     * Built once when the activity object is created, from the base address held by App_Value plus
     * the handler path. searchDoctor appends query parameters to it.
     */
    String homeUrl = App_Value.getInstance().getData()+"handler.php?fun=enquiry_cmp_info";
    /**
     * The adapter and the request callback share this list. The callback appends to this same
     * instance, so it is cleared in place rather than replaced.
     */
    ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cmol_search_doctor);
        setActionBarTitle(R.string.cmol_menu_cmpinfo);
        context = this;

        // context must be set before this call, because getSpinnerInfo opens the database with it.
        initComponent();
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cmol_search_doctor_search:
                super.showLoadingDialog(true);
                // The old adapter is detached and the list emptied before each search, so earlier
                // results do not mix with the new ones.
                doctorListView.setAdapter(null);
                dataList.clear();
                // With a non-empty speciality list the spinner always has a selection, so a
                // speciality name is passed. An empty string is passed only when that list is
                // empty.
                searchDoctor(doctorNameInput.getText().toString(), (specialitysp.getSelectedItem() != null)?specialitysp.getSelectedItem().toString():"");
                // The callback calls notifyDataSetChanged on this field, so the adapter is built
                // here around the same dataList the callback fills.
                searchDoctorAdapter = new CmolSearchDoctorAdapter(context, dataList);
                doctorListView.setAdapter(searchDoctorAdapter);
                showLoadingDialog(false);

                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            case R.id.cmol_search_doctor_cancel:
                // Selects the first speciality, because the list holds only database names and has
                // no blank entry.
                specialitysp.setSelection(0);
                doctorNameInput.setText("");
                break;
        }
    }

    public void initComponent(){
        this.doctorList = getSpinnerInfo();
        specialitysp = (Spinner)findViewById(R.id.appointment_spinner_specality);
        doctorNameInput = (EditText)findViewById(R.id.doctor_name_input);
        doctorListView = (ListView)findViewById(R.id.doctor_list);
        cancelBtn = (Button)findViewById(R.id.cmol_search_doctor_cancel);
        searchBtn = (Button)findViewById(R.id.cmol_search_doctor_search);
        specialityListAdp = new ArrayAdapter<>(context, R.layout.cmol_spinner_item, doctorList);
        specialityListAdp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        specialitysp.setAdapter(specialityListAdp);
    }


    /**
     * Returns the code_name_tc of every specialty config row, in query order. An empty table gives
     * an empty list.
     */
    private ArrayList<String> getSpinnerInfo() {
        ArrayList<String> arrayList = new ArrayList<String>();
        CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(context, "cmAppointment", null);
        SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM `cmolAppointmentConfig` WHERE `code_type` = 'specialty'", null);
        try {
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(cursor.getColumnIndex("code_name_tc")));
            }
        } finally {
            cursor.close();
            db.close();
            cmolSQLiteOpenHelper.close();
        }
        return arrayList;
    }

    private void searchDoctor(String doctorName, String doctorSpecility){
        // When both fields are empty, only a message is shown and no request is sent.
        if(doctorName.length() == 0 && doctorSpecility.length() == 0){
            Toast.makeText(context, R.string.cmol_please_input_search_string, Toast.LENGTH_LONG).show();
            return;
        }
        String encodedName = doctorName;
        String encodedSpecility = doctorSpecility;
        try {
            // URLEncoder turns a space into '+', so "ab cd" is sent as "ab+cd". If encoding fails,
            // the raw text is used.
            encodedName = URLEncoder.encode(doctorName, "UTF-8");
            encodedSpecility = URLEncoder.encode(doctorSpecility, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("TAG", e.toString());
        }
        String completeUrl = homeUrl;
        // Only the filled parameters are added: a name alone adds cmp, a speciality alone adds
        // spec, and both add cmp followed by spec.
        if(doctorName.length() > 0 && doctorSpecility.length() == 0){
            completeUrl = completeUrl+"&cmp="+encodedName;
        }else if(doctorName.length() == 0 && doctorSpecility.length() > 0){
            completeUrl = completeUrl+"&spec="+encodedSpecility;
            Log.e("url", completeUrl);
        }else{
            completeUrl = completeUrl+"&cmp="+encodedName+"&spec="+encodedSpecility;
        }

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        new CmApiController(completeUrl, requestQueue).performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                try {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject dataJsonObject = result.getJSONObject(i);
                        if (dataJsonObject.has("err")) {
                            // An err value of "1" means no doctor matched. Other err values are
                            // skipped without a message.
                            if(dataJsonObject.getString("err").equals("1")){
                                Toast.makeText(context, "沒有符合搜尋條件的醫師!", Toast.LENGTH_LONG).show();
                                showLoadingDialog(false);
                            }
                        } else {
                            TextView textView = (TextView)findViewById(R.id.doctor_Information);
                            textView.setVisibility(View.VISIBLE);

                            Map<String, String> item = new HashMap<String, String>();
                            item.put("userName", dataJsonObject.getString("uname"));
                            String prof = dataJsonObject.getString("prof");
                            item.put("img", dataJsonObject.getString("img"));

                            // split takes a regex, so the caret is escaped. The first part goes
                            // under reg and the rest are joined with newlines: "R1^MBBS^FRCS"
                            // gives reg "R1" and profQuar with MBBS and FRCS on two lines.
                            String[] profStr = prof.split("\\^");
                            // The array is empty only when prof consists solely of carets, such as
                            // "^", because split drops trailing empty strings. In that case both
                            // fields are blank.
                            if(profStr.length > 0){
                                item.put("reg", profStr[0]);

                                StringBuilder stringBuilder = new StringBuilder();
                                for(int i2 = 1; i2 < profStr.length; i2 ++){
                                    if(i2 > 1){
                                        stringBuilder.append("\n");
                                    }
                                    stringBuilder.append(profStr[i2]);
                                }
                                item.put("profQuar", stringBuilder.toString());
                            }else{
                                item.put("reg", "");
                                item.put("profQuar", "");
                            }
                            String speciality = dataJsonObject.getString("cmp_spec");
                            // Every caret is removed, so "A^B" is shown as "AB".
                            speciality = speciality.replace("^","");
                            item.put("cmp_spec", speciality);
                            dataList.add(item);
                        }
                        // The list is refreshed after each element rather than once at the end.
                        searchDoctorAdapter.notifyDataSetChanged();
                    }
                }catch (JSONException e) {
                    Log.e("TAG", e.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Timeouts and connection failures show the no-network message, and a server error
                // shows the maintenance message. Every branch hides the loading dialog.
                if(error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError){
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    showLoadingDialog(false);
                }else if( error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    showLoadingDialog(false);
                } else {
                    showLoadingDialog(false);
                }
            }
        });
    }

    @Override
    protected void showLoadingDialog(boolean isShow) {
        super.showLoadingDialog(isShow);
    }
}

/*
 * Lets the user search doctors by speciality and lists the results. When the view is created, the
 * speciality spinner is filled from the local cmAppointment database, with an empty first entry.
 * Search clears the field dataList, calls searchDoctor to send a GET request through
 * CmApiController, and then wraps dataList in a new CmolSearchDoctorAdapter. The success callback
 * turns each JSON result into a map with keys userName, img, reg, profQuar and cmp_spec, appends
 * it to that same dataList and notifies the adapter. Cancel finishes the host activity.
 */
package com.lorvelia.android.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.adapter.CmolSearchDoctorAdapter;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmolSerachDoctorFragment extends Fragment {

    private ProgressDialog mProgressDialog;
    /**
     * Built once when the fragment is constructed, from the base address App_Value holds at that
     * moment.
     */
    String homeUrl = App_Value.getInstance().getData() + "handler.php?fun=enquiry_cmp_info";

    CmolSearchDoctorAdapter searchDoctorAdapter;

    /**
     * The adapter and the request callback share this list; it is cleared at the start of each
     * search and appended to by onSuccess.
     */
    ArrayList<Map<String,String>> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_cmol_search_doctor, container, false);

        initDialog();

        // Read synchronously from SQLite while the view is built; the leading "" entry means no
        // speciality is selected by default.
        ArrayList<String> specialityList = getSpinnerInfo();

        final Spinner specialitysp = (Spinner) view.findViewById(R.id.appointment_spinner_specality);
        final EditText doctorNameInput = (EditText) view.findViewById(R.id.doctor_name_input);
        final ListView doctorListView = (ListView) view.findViewById(R.id.doctor_list);
        final Button cancel = (Button) view.findViewById(R.id.cmol_search_doctor_cancel);
        final Button search = (Button) view.findViewById(R.id.cmol_search_doctor_search);

        ArrayAdapter specialityAdt = new ArrayAdapter (getActivity(), R.layout.cmol_spinner_item,specialityList);
        specialityAdt.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        specialitysp.setAdapter(specialityAdt);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cmol_search_doctor_cancel:
                        getActivity().finish();
                        break;
                    case R.id.cmol_search_doctor_search:
                        String doctorName,specality;
                        showLoadingDialog(true);
                        doctorListView.setAdapter(null);
                        dataList.clear();
                        doctorName = doctorNameInput.getText().toString();
                        // A spinner with no items returns null here, so the empty string is used
                        // instead.
                        if(specialitysp.getSelectedItem() != null) {
                            specality = specialitysp.getSelectedItem().toString();
                        } else {
                            specality = "";
                        }

                        // The doctor information header appears once either field has text. With
                        // both empty, searchDoctor shows a prompt instead of sending a request.
                        if(!doctorName.equals("") || !specality.equals("")) {
                            TextView doctorInfo = (TextView)  view.findViewById(R.id.doctor_Information);
                            doctorInfo.setVisibility(View.VISIBLE);
                        }

                        searchDoctor(doctorName,specality);

                        // The adapter gets the same dataList instance that onSuccess appends to
                        // and then notifies it about.
                        searchDoctorAdapter = new CmolSearchDoctorAdapter(getActivity(), dataList);
                        doctorListView.setAdapter(searchDoctorAdapter);
                        // The dialog is cancelled as soon as searchDoctor returns, not inside the
                        // response callbacks.
                        mProgressDialog.cancel();

                        break;
                }
            }
        };

        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        cancel.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);

        return view;
    }

    /**
     * Returns "" followed by the code_name_tc of each config row whose code_type is 'specialty',
     * in cursor order. The finally block closes cursor, database and helper even when reading
     * fails.
     */
    private ArrayList<String> getSpinnerInfo() {
        ArrayList<String> specialityList = new ArrayList<>();

        CmolSQLiteOpenHelper mySQLiteOpenHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();

        String sql = "SELECT * FROM `cmolAppointmentConfig` WHERE `code_type` = 'specialty'";

        Cursor cursor = db.rawQuery(sql, null);

        try {
            specialityList.add("");
            while (cursor.moveToNext()) {
                specialityList.add(cursor.getString(cursor.getColumnIndex("code_name_tc")));
            }
        } finally {
            cursor.close();
            db.close();
            mySQLiteOpenHelper.close();
        }
        return specialityList;
    }

    private void searchDoctor(String doc, String spec) {

        if(doc.length() == 0 && spec.length() == 0) {
            Toast.makeText(getActivity(),R.string.cmol_please_input_search_string,Toast.LENGTH_LONG).show();
        } else {
            if(doc.length() == 0 && spec.length() > 0) {
                Log.e("url",homeUrl + "&spec=" + spec);
            }
            // The request URL carries the selected speciality.
            String url = App_Value.getInstance().getData() + "handler.php?fun=enquiry_cmp_info&spec=" + Uri.encode(spec);
            // Each search creates a new Volley request queue.
            RequestQueue queue = Volley.newRequestQueue(getActivity());

            new CmApiController(url,queue).performGetCall(new CmApiController.VolleyCallback() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        for(int i = 0; i < response.length(); i++) {
                            JSONObject dataObj = response.getJSONObject(i);
                            // Objects carrying an err key are skipped, so a reply made only of
                            // such objects adds nothing.
                            if(!dataObj.has("err")) {
                                Map<String,String> dataList = new HashMap<String, String>();
                                dataList.put("userName",dataObj.getString("uname"));
                                String prof = dataObj.getString("prof");

                                dataList.put("img",dataObj.getString("img"));
                                // split takes a regex, so the caret is escaped to match it
                                // literally. "R1^Q1" gives reg R1 and profQuar Q1, while "R1" with
                                // no caret puts R1 in both. Text after a second caret is dropped.
                                if(prof.split("\\^").length > 1) {
                                    dataList.put("reg",prof.split("\\^")[0]);
                                    dataList.put("profQuar",prof.split("\\^")[1]);
                                }else {
                                    dataList.put("reg",prof.split("\\^")[0]);
                                    dataList.put("profQuar",prof.split("\\^")[0]);
                                }

                                dataList.put("cmp_spec",dataObj.getString("cmp_spec"));
                                // The local map shadows the field of the same name, so the field
                                // is reached through CmolSerachDoctorFragment.this.
                                CmolSerachDoctorFragment.this.dataList.add(dataList);
                            }
                        // Sits inside the loop, so the adapter is notified once per result,
                        // including skipped ones.
                        searchDoctorAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        // org.json getString throws when a key such as uname is missing;
                        // processing stops there, and rows already added stay in the list.
                        Log.e("TAG",e.toString());
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Errors other than network, timeout or server errors only close the dialog.
                    if (getActivity() == null) {
                        // A detached fragment has no activity for the toast or strings, so the
                        // callback returns and leaves the dialog as it is.
                        return;
                    }
                    // In Volley, NoConnectionError is itself a NetworkError, so connection and
                    // timeout failures all get the no-network message.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                        mProgressDialog.cancel();
                        Log.e("TimeoutError", error.toString());
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                        mProgressDialog.cancel();
                        Log.e("ServerError", error.toString());
                    } else {
                        mProgressDialog.cancel();
                    }
                }
            });
        }
    }

    private void initDialog(){
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }

    /**
     * true shows the loading dialog; false cancels it.
     */
    private void showLoadingDialog(boolean show) {
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.cancel();
        }
    }

}

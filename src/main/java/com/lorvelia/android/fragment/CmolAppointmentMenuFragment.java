/*
 * Drives an appointment search screen in which four cascading spinners (clinic, date, specialty,
 * doctor) are filled from a local SQLite config table and from server lookups. The chosen display
 * names are turned back into codes to open the preview, timetable or confirm screens. Clinic and
 * date lists are rebuilt from the local table at start and whenever the centre/mobile or region
 * radio buttons change. After the first selections, picking a clinic fetches its dates and
 * specialties, and picking a specialty fetches doctors; each fetch also rewrites its rows in the
 * local table so getId can map names to codes. The quick-booking button asks the server for the
 * first open slot and locks it before the confirm screen opens.
 */
package com.lorvelia.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.CmolAppointmentConfirmActivity;
import com.lorvelia.android.activity.CmolAppointmentTimetableActivity;
import com.lorvelia.android.activity.CmolAppointmentTimetablePreviewActivity;
import com.lorvelia.android.activity.CmolServiceMenuActivity;
import com.lorvelia.android.activity.FunctionActivity;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnCompleteListener; it is called each time the clinic and date
 * lists have been rebuilt from the local table.
 */
public class CmolAppointmentMenuFragment extends Fragment {

    public int numberOfRequestsToMake = 0;
    /**
     * Prefix for the quick-booking and lock calls; the server function name and its query values
     * are appended by plain string concatenation. The three lookup methods rebuild the same prefix
     * themselves.
     */
    String homeUrl = App_Value.getInstance().getData() + "handler.php?fun=";
    ArrayList<String> clinicList = new ArrayList<String>();
    ArrayList<String> dateList = new ArrayList<String>();
    /**
     * Filled by the same query as clinicList, so index i here holds the address text of the clinic
     * at index i there; the clinic listener relies on this alignment.
     */
    ArrayList<String> clinicaddressList = new ArrayList<>();

    ArrayList<String> defaultSpecialityList = new ArrayList<String>();
    ArrayList<String> specialityList = new ArrayList<String>();
    ArrayList<String> doctorList = new ArrayList<String>();

    /**
     * Keys "clinic", "date", "speciality" and "doctor" map to the selected display text, not to
     * codes; codes are derived with getId or getDateID only when a request or intent is built.
     */
    HashMap<String, String> searchMap = new HashMap<String, String>();
    /**
     * Holds the fields of the slot chosen by the latest quick-booking response; it is cleared at
     * the start of each response.
     */
    HashMap<String, String> quickSearchMap = new HashMap<String, String>();

    ArrayAdapter<String> clinicListAdp;
    ArrayAdapter<String> dateAdp;
    ArrayAdapter<String> specialityListAdp;

    ArrayAdapter<String> doctorListAdp;


    Spinner clinicsp;
    Spinner datesp;
    Spinner specialitysp;
    Spinner doctorsp;


    /**
     * Static, so it is shared by every instance of this fragment; lock responses set it to 0 on
     * success and to 1 when the slot is taken or the response is malformed.
     */
    static int lockStatus;
    String pid, token, ap, bookFrom;
    Boolean isChangeAppointment;
    private ProgressDialog mProgressDialog;
    RequestQueue q;
    TextView txtclinicaddress;

    /**
     * The first clinic and date selections skip the specialty reload; later selections trigger it.
     */
    private Boolean mIsClinicSpinnerFirstCall = true,
            mIsdateSpinnerFirstCall = true,
            mIsSpecialtySpinnerFirstCall = true;
    RadioGroup rbgType, rbgRegion;

    RadioButton rbCentre, rbMobile, rbAll, rbHK, rbKLN, rbNT;

    private OnCompleteListener mListener;
    public int dataLoadStatus = 1;

    /**
     * Callback the host activity receives after each reload of the clinic and date lists.
     */
    public interface OnCompleteListener {

        public abstract void onComplete();
    }

    @Override
    public void onAttach(Activity activity) {
        // Android calls onAttach before onCreate, so mListener is already set when getSpinnerInfo
        // calls onComplete during onCreate.
        super.onAttach(activity);
        try {
            mListener = (OnCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnCompleteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getSpinnerInfo, which shows mProgressDialog at its start.
        initDialog();
        // The fragment arguments must carry "pid" and "isChangeAppointment"; a missing arguments
        // bundle would throw here.
        pid = getArguments().getString("pid");
        token = getToken();
        isChangeAppointment = getArguments().getBoolean("isChangeAppointment");
        // In a new booking, ap and bookFrom stay null and are forwarded to the next screens as
        // null extras.
        if (isChangeAppointment) {
            ap = getArguments().getString("ap");
            bookFrom = getArguments().getString("bookFrom");
        }
        // Queue used by the three lookup methods; the quick-booking path creates its own queue
        // instead.
        q = Volley.newRequestQueue(getActivity());

        // No views exist yet at this point, so the view calls at the top of getSpinnerInfo throw
        // inside its try. The default centre query is then used, and the lists are filled before
        // onCreateView attaches them to adapters.
        getSpinnerInfo();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rbgType = (RadioGroup) view.findViewById(R.id.rbgType);
        rbgRegion = (RadioGroup) view.findViewById(R.id.rbgRegion);
        rbCentre = (RadioButton) view.findViewById(R.id.rbCentre);
        rbMobile = (RadioButton) view.findViewById(R.id.rbMobile);
        // Switching between centre and mobile shows the region row only for mobile, then rebuilds
        // the clinic and date lists with the matching filter.
        rbgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbCentre) {
                    rbgRegion.setVisibility(View.GONE);
                    getSpinnerInfo();
                } else if (checkedId == R.id.rbMobile) {
                    rbgRegion.setVisibility(View.VISIBLE);
                    getSpinnerInfo();
                }
            }
        });

        // Any region change rebuilds the lists; getSpinnerInfo reads the current type and region
        // buttons itself.
        rbgRegion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                getSpinnerInfo();
            }
        });

        // When this changes the group's checked id, the type listener above fires and reloads the
        // lists now that the views exist.
        rbCentre.setChecked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cmol_appointment_menu, container, false);
        clinicsp = (Spinner) view.findViewById(R.id.appointment_spinner_clinic);
        // Each adapter wraps its field list directly, so later code changes the list in place and
        // then calls notifyDataSetChanged or re-attaches the adapter to refresh the spinner.
        clinicListAdp = new ArrayAdapter<>(getActivity(), R.layout.cmol_spinner_item, clinicList);
        clinicListAdp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        clinicsp.setAdapter(clinicListAdp);
        txtclinicaddress = (TextView) view.findViewById(R.id.txtappoint_ClinicAddress);

        datesp = (Spinner) view.findViewById(R.id.appointment_date);
        dateAdp = new ArrayAdapter<>(getActivity(), R.layout.cmol_spinner_item, dateList);
        dateAdp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        datesp.setAdapter(dateAdp);

        specialitysp = (Spinner) view.findViewById(R.id.appointment_spinner_specality);
        specialityListAdp = new ArrayAdapter<>(getActivity(), R.layout.cmol_spinner_item, specialityList);
        specialityListAdp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        specialitysp.setAdapter(specialityListAdp);

        doctorsp = (Spinner) view.findViewById(R.id.appointment_spinner_doctor);
        doctorListAdp = new ArrayAdapter<>(getActivity(), R.layout.cmol_spinner_item, doctorList);
        doctorListAdp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        doctorsp.setAdapter(doctorListAdp);

        Button cancel = (Button) view.findViewById(R.id.cmol_cancel);
        Button Search = (Button) view.findViewById(R.id.cmol_search);
        Button bookfast = (Button) view.findViewById(R.id.recent_appointment);


        // All four spinners share one listener, which dispatches on the id of the spinner that
        // changed.
        clinicsp.setOnItemSelectedListener(mItemListener);
        datesp.setOnItemSelectedListener(mItemListener);
        specialitysp.setOnItemSelectedListener(mItemListener);
        doctorsp.setOnItemSelectedListener(mItemListener);


        // The three buttons share one click listener, which dispatches on the clicked view's id.
        Search.setOnClickListener(mBtnListener);
        cancel.setOnClickListener(mBtnListener);
        bookfast.setOnClickListener(mBtnListener);

        rbgType = (RadioGroup) view.findViewById(R.id.rbgType);
        rbgRegion = (RadioGroup) view.findViewById(R.id.rbgRegion);
        rbCentre = (RadioButton) view.findViewById(R.id.rbCentre);
        rbMobile = (RadioButton) view.findViewById(R.id.rbMobile);
        rbAll = (RadioButton) view.findViewById(R.id.rbAll);
        rbHK = (RadioButton) view.findViewById(R.id.rbHK);
        rbKLN = (RadioButton) view.findViewById(R.id.rbKLN);
        rbNT = (RadioButton) view.findViewById(R.id.rbNT);
        doctorsp = (Spinner) view.findViewById(R.id.appointment_spinner_doctor);

        if(FunctionActivity.getXMLinitData("cms_online_appointment_mobileclinic").equals("0")){
            rbMobile.setVisibility(View.VISIBLE);
        }else{
            rbMobile.setVisibility(View.VISIBLE);
        }

        return view;
    }

    AdapterView.OnItemSelectedListener mItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The id of the spinner that fired decides which field of searchMap is written and
            // which list is refreshed next.
            switch (parent.getId()) {
                case R.id.appointment_spinner_clinic:
                    // Cleared first so that a blank clinic entry or a missing address leaves the
                    // field empty.
                    txtclinicaddress.setText("");
                    String clinic = parent.getSelectedItem().toString();
                    searchMap.put("clinic", clinic);
                    // Detaching the doctor adapter blanks the doctor spinner until a specialty
                    // selection refills it.
                    doctorsp.setAdapter(null);
                    // The blank clinic entry skips the date lookup and the address text.
                    if (!clinic.equals("")) {
                        setDateRange(getId(searchMap.get("clinic")));
                        try {
                            // Looks up the address by the same position as the clinic; '^' inside
                            // the stored text marks line breaks. An index past the end of the
                            // address list is caught and shows nothing.
                            txtclinicaddress.setText(clinicaddressList.get(position).replace("^", "\n"));
                        } catch (Exception e) {
                            txtclinicaddress.setText("");
                        }
                    }

                    // The specialty request uses the date still held in searchMap; setDateRange's
                    // response arrives later through the request queue, so the date can still
                    // belong to the clinic picked before.
                    if (!mIsClinicSpinnerFirstCall && !clinic.equals("")) {
                        specialityList.clear();
                        setSpec(getId(searchMap.get("clinic")),
                                getDateID(searchMap.get("date")));
                        specialitysp.setAdapter(specialityListAdp);
                        // Picks the preferred specialty index from whatever the list holds right
                        // now; setSpec selects again once its response has filled the list.
                        int num = loadSpecialty();
                        specialitysp.setSelection(num);

                    }
                    mIsClinicSpinnerFirstCall = false;
                    break;
                case R.id.appointment_date:
                    String date = parent.getSelectedItem().toString();
                    searchMap.put("date", date);
                    // Skipped on the first date selection; later changes reload specialties for
                    // the current clinic and the new date.
                    if (!mIsdateSpinnerFirstCall) {
                        specialityList.clear();
                        setSpec(getId(searchMap.get("clinic")),
                                getDateID(searchMap.get("date")));
                        specialitysp.setAdapter(specialityListAdp);
                    }
                    mIsdateSpinnerFirstCall = false;
                    break;
                case R.id.appointment_spinner_specality:
                    String specality = parent.getSelectedItem().toString();
                    searchMap.put("speciality", specality);

                    // The placeholder specialty gives a single placeholder doctor and makes no
                    // server call.
                    if (specality.equals("沒有資料")) {
                        doctorList.clear();
                        doctorList.add("沒有資料");
                        doctorsp.setAdapter(doctorListAdp);
                    } else {
                        doctorList.clear();
                            // The doctor list is cleared first because setCMP appends the names
                            // from its response.
                            setCMP(getId(searchMap.get("clinic")),
                                    getDateID(searchMap.get("date")),
                                    getId(searchMap.get("speciality"))
                            );
                        doctorsp.setAdapter(doctorListAdp);
                        mIsSpecialtySpinnerFirstCall = false;
                    }
                    break;
                case R.id.appointment_spinner_doctor:
                    // Only the name is stored; the doctor's code is looked up with getId when a
                    // request or intent is built.
                    String doctor = parent.getSelectedItem().toString();
                    searchMap.put("doctor", doctor);
                    break;

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] clinicInfo = new String[2];
            // The clinic's code_id is split on '^': part 0 is the clinic code and part 1 the ward,
            // empty when absent. For example "A^B" gives {"A","B"} and "A" gives {"A",""}. Mobile
            // entries also carry part 2 (mobile centre) and part 3 (weekday), which are read
            // elsewhere.
            if (getId(searchMap.get("clinic")).split("\\^").length > 1) {
                clinicInfo[0] = getId(searchMap.get("clinic")).split("\\^")[0];
                clinicInfo[1] = getId(searchMap.get("clinic")).split("\\^")[1];
            } else {
                clinicInfo[0] = getId(searchMap.get("clinic")).split("\\^")[0];
                clinicInfo[1] = "";
            }

            switch (v.getId()) {
                case R.id.cmol_cancel:
                    // Resets clinic and date to their first entries and replaces the specialty
                    // list with the placeholder alone.
                    clinicsp.setSelection(0);
                    datesp.setSelection(0);
                    specialityList.clear();
                    specialityList.add("沒有資料");
                    specialitysp.setAdapter(specialityListAdp);
                    break;
                case R.id.recent_appointment:
                    // Quick booking requires only a non-empty clinic and doctor name; specialty
                    // and date are passed as they stand.
                    if (searchMap.get("clinic") != null && !searchMap.get("clinic").isEmpty()
                            && searchMap.get("doctor") != null && !searchMap.get("doctor").isEmpty()
                            && !searchMap.get("clinic").equals("") && !searchMap.get("doctor").equals("")
                            ) {
                        // This call gets a fresh request queue, which lockTimeslot later reuses
                        // for the lock request.
                        getRecentAppointment(Volley.newRequestQueue(getActivity()),
                                clinicInfo[0],
                                getId(searchMap.get("speciality")), getDateID(searchMap.get("date")),
                                getId(searchMap.get("doctor")),
                                pid, token, clinicInfo[1]
                        );
                    } else {
                        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
                        mAlertDialog.setMessage(getResources().getString(R.string.cmol_please_input_sufficient_info));
                        mAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.cm_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });
                        mAlertDialog.show();
                    }
                    break;
                case R.id.cmol_search:
                    // The search needs a clinic, a date and a real specialty, and the doctor
                    // spinner must not show the placeholder. The doctor spinner must also have
                    // a selection.
                    if (specialitysp.getSelectedItem() != null && datesp.getSelectedItem() != null && clinicsp.getSelectedItem() != null && doctorsp.getSelectedItem() != null && !specialitysp.getSelectedItem().toString().equals("沒有資料") && !doctorsp.getSelectedItem().toString().equals("沒有資料") && !specialitysp.getSelectedItem().toString().equals("") && !datesp.getSelectedItem().toString().equals("") && !clinicsp.getSelectedItem().toString().equals("")) {
                        // An empty doctor name opens the preview screen with flag 0 and no doctor.
                        // Any other name opens the timetable for that doctor, with "uid" set to
                        // the doctor's code_id.
                        if (searchMap.get("doctor").isEmpty()) {
                            Intent gotoAppointDoctorList = new Intent(getActivity(), CmolAppointmentTimetablePreviewActivity.class);
                            gotoAppointDoctorList.putExtra("clinic", searchMap.get("clinic"));
                            gotoAppointDoctorList.putExtra("date", searchMap.get("date"));
                            gotoAppointDoctorList.putExtra("speciality", searchMap.get("speciality"));
                            gotoAppointDoctorList.putExtra("flag", 0);
                            gotoAppointDoctorList.putExtra("pid", pid);
                            gotoAppointDoctorList.putExtra("clinicCode", clinicInfo[0]);
                            gotoAppointDoctorList.putExtra("ward", clinicInfo[1]);
                            gotoAppointDoctorList.putExtra("specialityId", getId(searchMap.get("speciality")));
                            gotoAppointDoctorList.putExtra("dateId", getDateID(searchMap.get("date")));
                            gotoAppointDoctorList.putExtra("token", token);
                            gotoAppointDoctorList.putExtra("isChangeAppointment", isChangeAppointment);
                            gotoAppointDoctorList.putExtra("ap", ap);
                            gotoAppointDoctorList.putExtra("bookFrom", bookFrom);


                            // For mobile clinics the mobile centre comes from part 2 of the
                            // clinic's code_id, so such entries need at least three '^'-separated
                            // parts.
                            if (rbgType.getCheckedRadioButtonId() == R.id.rbMobile) {
                                gotoAppointDoctorList.putExtra("mob_centre", getId(searchMap.get("clinic")).split("\\^")[2]);
                            } else {
                                gotoAppointDoctorList.putExtra("mob_centre", "");
                            }
                            startActivity(gotoAppointDoctorList);
                        } else if (!searchMap.get("doctor").isEmpty()) {
                            Intent gotoTimetable = new Intent(getActivity(), CmolAppointmentTimetableActivity.class);
                            gotoTimetable.putExtra("clinic", searchMap.get("clinic"));
                            gotoTimetable.putExtra("date", searchMap.get("date"));
                            gotoTimetable.putExtra("speciality", searchMap.get("speciality"));
                            gotoTimetable.putExtra("pid", pid);
                            gotoTimetable.putExtra("clinicCode", clinicInfo[0]);
                            gotoTimetable.putExtra("ward", clinicInfo[1]);
                            gotoTimetable.putExtra("specialityId", getId(searchMap.get("speciality")));
                            gotoTimetable.putExtra("dateId", getDateID(searchMap.get("date")));
                            gotoTimetable.putExtra("doctor", searchMap.get("doctor"));
                            gotoTimetable.putExtra("uid", getId(searchMap.get("doctor")));
                            gotoTimetable.putExtra("token", token);
                            gotoTimetable.putExtra("isChangeAppointment", isChangeAppointment);
                            gotoTimetable.putExtra("ap", ap);
                            gotoTimetable.putExtra("bookFrom", bookFrom);

                            if (rbgType.getCheckedRadioButtonId() == R.id.rbMobile) {
                                gotoTimetable.putExtra("mob_centre", getId(searchMap.get("clinic")).split("\\^")[2]);
                            } else {
                                gotoTimetable.putExtra("mob_centre", "");
                            }
                            startActivity(gotoTimetable);
                        }

                    } else {
                        // Shown whenever any of the selection checks above fails.
                        showDialog("請必須選擇「中醫中心」、「科類」及「日期」");
                    }

                    break;

            }
        }
    };

    // Looks up the code_id stored for a code_name_tc
    private String getId(String key) {
        CmolSQLiteOpenHelper cms = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase db = cms.getReadableDatabase();
        String result = "";
        // The query does not filter on code_type, so a name stored under several types resolves to
        // the first row SQLite returns. When no row matches, the result stays the empty string.
        Cursor c = db.rawQuery(" SELECT * FROM `cmolAppointmentConfig` where `code_name_tc` = ? ", new String[]{key});
        if (c.moveToFirst()) {
            result = c.getString(c.getColumnIndexOrThrow("code_id"));
        }
        c.close();
        db.close();
        cms.close();
        return result;
    }

    String getDateID(String key) {
        // Captures the last yyyy-MM-dd run in the label, because the leading .* is greedy, and
        // then drops the dashes, giving eight digits yyyyMMdd. A label with no such run is
        // returned unchanged except that any dashes are removed.
        Pattern pattern = Pattern.compile("^.*(\\d{4}-\\d{2}-\\d{2}).*$");
        Matcher matcher = pattern.matcher(key);
        String value = matcher.replaceAll("$1");
        return value.replace("-", "");
    }

    private void getSpinnerInfo() {
        // The dialog is not cancelable; it is closed at the end of this method, which runs
        // synchronously on the local table.
        mProgressDialog.show();
        // The default centre filter keeps clinic rows whose code_id lacks "MC", plus the row with
        // an empty code_id, which supplies the blank first entry, ordered by code_id.
        String where_condition = " SELECT * FROM `cmolAppointmentConfig` where `code_type` = ? AND (`code_id`  NOT LIKE '%MC%' OR `code_id` = '') order by code_id";
        try {
            // These view calls reset the clinic area before the reload; the clinic adapter is
            // re-attached so the spinner reads the rebuilt list.
            txtclinicaddress.setText("");
            doctorsp.setAdapter(null);
            clinicsp.setAdapter(clinicListAdp);

            int clinicType = rbgType.getCheckedRadioButtonId();
            int region = rbgRegion.getCheckedRadioButtonId();
            // The mobile filters keep only "MC" codes, plus the blank row. A region button further
            // restricts rows to names containing that region's text, while the "all" button adds
            // no name filter. The mobile queries have no ORDER BY.
            if (clinicType == R.id.rbMobile) {
                if (region == R.id.rbAll) {
                    where_condition = " SELECT * FROM `cmolAppointmentConfig` where `code_type` = ? AND (`code_id`  LIKE '%MC%' OR `code_id` = '')  ";
                } else if (region == R.id.rbHK) {
                    where_condition = " SELECT * FROM `cmolAppointmentConfig` where `code_type` = ? AND (`code_id`  LIKE '%MC%' OR `code_id` = '') AND (code_name_tc  LIKE '%香港區%' OR `code_id` = '') ";
                } else if (region == R.id.rbKLN) {
                    where_condition = " SELECT * FROM `cmolAppointmentConfig` where `code_type` = ? AND (`code_id`  LIKE '%MC%' OR `code_id` = '') AND (code_name_tc  LIKE '%九龍區%' OR `code_id` = '') ";
                } else if (region == R.id.rbNT) {
                    where_condition = " SELECT * FROM `cmolAppointmentConfig` where `code_type` = ? AND (`code_id`  LIKE '%MC%' OR `code_id` = '') AND (code_name_tc  LIKE '%新界區%' OR `code_id` = '') ";
                }
            }
        } catch (Exception e) {
        }

        // Reached even when the view calls above throw, as on the first call from onCreate, so the
        // lists are rebuilt from the local table in both cases.
        CmolSQLiteOpenHelper cms = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase db = cms.getReadableDatabase();

        String[] codeType = new String[]{"clinic", "appdate", "specialty", "cmp", "clinicaddress"};
        // The lists must be cleared because putDatatoList and putDatatoList_sc append.
        clinicList.clear();
        dateList.clear();
        clinicaddressList.clear();

        // get each info from sqlite
        putDatatoList(codeType[0], clinicList, db, where_condition);
        // Dates come from every appdate row, whatever the type and region filters are;
        // setDateRange later replaces them for the chosen clinic.
        putDatatoList(codeType[1], dateList, db, " SELECT * FROM `cmolAppointmentConfig` where `code_type` = ? order by code_id");
        // Runs the same clinic query as above and reads code_name_sc, so the address list lines up
        // with clinicList by position.
        putDatatoList_sc(codeType[0], clinicaddressList, db, where_condition);
        if (clinicList.size() > 1) {
            dateList.size();
        }
        db.close();
        cms.close();
        // Tells the host after every rebuild, including the first one from onCreate.
        mListener.onComplete();
        mProgressDialog.cancel();
    }

    private int loadSpecialty() {
        // Returns the index of the first entry equal to the fixed specialty name, or 0 when it is
        // absent or the list is empty. For example, with that name at position 1 of three entries
        // the result is 1.
        int index = 0;
        if (specialityList.size() > 0) {
            for (int i = 0; i < specialityList.size(); i++) {
                if (specialityList.get(i).equals("內科")) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void putDatatoList(String key, ArrayList<String> list, SQLiteDatabase db, String query) {

        // Every query passed in has exactly one '?' placeholder, which is bound to the code type
        // in key.
        Cursor c = db.rawQuery(query, new String[]{key});
        // Appends code_name_tc of each row in cursor order; when no row matches, only an error is
        // logged and the list keeps its earlier contents.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String codeName = c.getString(c.getColumnIndexOrThrow("code_name_tc"));
                list.add(codeName);
            } while (c.moveToNext());
            c.close();
        } else {
            Log.e("sqlError", "no result in db");
            c.close();
        }
    }

    private void putDatatoList_sc(String key, ArrayList<String> list, SQLiteDatabase db, String query) {
        // Same as putDatatoList, but reads the code_name_sc column; getSpinnerInfo uses it for the
        // clinic address text.
        Cursor c = db.rawQuery(query, new String[]{key});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String codeName = c.getString(c.getColumnIndexOrThrow("code_name_sc"));
                list.add(codeName);
            } while (c.moveToNext());
            c.close();
        } else {
            Log.e("sqlError", "no result in db");
            c.close();
        }
    }

    private void getRecentAppointment(RequestQueue q, String clinic, String specality, String date,
                                      String doctor, final String pid, final String token, final String warD) {
        // The checked type button decides whether the weekday is sent and whether the confirm
        // intent gets a mobile centre.
        int type = rbgType.getCheckedRadioButtonId();
        String weekDay = "";
        if (type == R.id.rbMobile) {
            // For mobile clinics the weekday is part 3 of the clinic's code_id, so such entries
            // need at least four '^'-separated parts; for centres the weekday is sent empty.
            weekDay = getId(searchMap.get("clinic")).split("\\^")[3];
        }

        String url = homeUrl + "enquiry_directly_timeslot&cmp=" + doctor + "&spec=" + specality
                + "&clinic=" + clinic + "&app_date=" + date + "&pid=" + pid + "&tok=" + token + "&imei=" + getIMEI() + "&ward=" + warD + "&weekday=" + weekDay;

        CmApiController mController = new CmApiController(url, q);
        mController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                try {
                    JSONObject obj = null;
                    // Clearing first means that a response with no open slot leaves no stale slot
                    // data behind.
                    quickSearchMap.clear();
                    // first open slot, or -1 if none is open
                    int found = -1;
                    // Picks the first element, in response order, whose "s" is "0" and whose "bid"
                    // is non-empty. For example, with elements {s=1}, {s=0, bid=""} and {s=0,
                    // bid="X"}, found becomes 2.
                    for (int i = 0; i < result.length(); i++) {
                        obj = result.getJSONObject(i);

                        if (obj.getString("s").equals("0")
                                && !obj.getString("bid").equals("")) {
                            found = i;
                            break;

                        }
                    }

                    if (found < 0) {
                        showDialog(getResources().getString(R.string.cmol_no_available_schedule));
                        return;
                    }
                    obj = result.getJSONObject(found);

                    if (obj.getString("bid").equals("")) {
                        showDialog(getResources().getString(R.string.cmol_no_available_schedule));
                        return;
                    }

                    quickSearchMap.put("bid", obj.getString("bid"));
                    quickSearchMap.put("ser", obj.getString("ser"));
                    quickSearchMap.put("sch", obj.getString("sch"));
                    quickSearchMap.put("timeslotId", obj.getString("bt"));
                    quickSearchMap.put("uid", obj.getString("uid"));
                    quickSearchMap.put("un", obj.getString("un"));
                    quickSearchMap.put("bd", obj.getString("bd"));

                    String loc = obj.getString("loc");
                    // When no specialty name is held, the slot's "loc" chooses one of two fixed
                    // names. substring(0) returns the whole string, so only a loc of exactly "B"
                    // or "C" matches; any other value leaves the specialty empty.
                    if (searchMap.get("speciality").equals("") || searchMap.get("speciality").isEmpty() || searchMap.get("speciality") == null) {
                        if (loc.substring(0).equals("B")) {
                            searchMap.put("speciality", "內科");
                        } else if (loc.substring(0).equals("C")) {
                            searchMap.put("speciality", "針灸科");
                        }
                    }

                    // The confirm screen opens from the lock response once the slot is locked.
                    {
                        Intent gotoAppointConfirm = new Intent(getActivity(), CmolAppointmentConfirmActivity.class);
                        gotoAppointConfirm.putExtra("clinic", searchMap.get("clinic"));
                        gotoAppointConfirm.putExtra("date", searchMap.get("date"));
                        gotoAppointConfirm.putExtra("speciality", searchMap.get("speciality"));
                        gotoAppointConfirm.putExtra("pid", pid);
                        gotoAppointConfirm.putExtra("clinicCode", clinic);
                        // The specialty code is looked up from the name, which may have just been
                        // set from loc above.
                        gotoAppointConfirm.putExtra("specialityId", getId(searchMap.get("speciality")));

                        // The booking date and doctor come from the returned slot rather than from
                        // the spinners.
                        gotoAppointConfirm.putExtra("dateId", quickSearchMap.get("bd"));
                        gotoAppointConfirm.putExtra("doctor", quickSearchMap.get("un"));
                        // "time" is the 12-hour text from convertTime, and "timeslot" is the
                        // half-day flag from getTimeSlot, 0 before 1200 and 1 from then on.
                        gotoAppointConfirm.putExtra("time", convertTime(quickSearchMap.get("timeslotId")));
                        gotoAppointConfirm.putExtra("uid", quickSearchMap.get("uid")
                        );
                        gotoAppointConfirm.putExtra("ser", quickSearchMap.get("ser"));
                        gotoAppointConfirm.putExtra("sch", quickSearchMap.get("sch"));
                        gotoAppointConfirm.putExtra("bid", quickSearchMap.get("bid"));

                        gotoAppointConfirm.putExtra("timeslotId", quickSearchMap.get("timeslotId"));
                        gotoAppointConfirm.putExtra("timeslot", getTimeSlot(quickSearchMap.get("timeslotId")));
                        gotoAppointConfirm.putExtra("ward", warD);
                        gotoAppointConfirm.putExtra("token", token);
                        gotoAppointConfirm.putExtra("isChangeAppointment", isChangeAppointment);
                        gotoAppointConfirm.putExtra("ap", ap);
                        gotoAppointConfirm.putExtra("bookFrom", bookFrom);
                        if (type == R.id.rbMobile) {
                            gotoAppointConfirm.putExtra("mob_centre", getId(searchMap.get("clinic")).split("\\^")[2]);
                        } else {
                            gotoAppointConfirm.putExtra("mob_centre", "");
                        }
                        // Mode 1 with the slot's booking id; the prepared intent is handed over
                        // and started only from the lock response.
                        lockTimeslot(q, 1, pid, quickSearchMap.get("bid"), token, getIMEI(), clinic, gotoAppointConfirm);
                    }

                } catch (JSONException e) {
                    // A missing key in any scanned element or in the chosen slot ends here and
                    // shows the no-schedule dialog.
                    Log.e("TAG", e.toString());
                    AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
                    mAlertDialog.setMessage(getResources().getString(R.string.cmol_no_doctor_sch));
                    mAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.cm_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                    mAlertDialog.show();
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Network-type failures and server errors each show a toast; any other VolleyError
                // type shows nothing.
                if (error instanceof com.android.volley.TimeoutError || error instanceof com.android.volley.NoConnectionError || error instanceof com.android.volley.NetworkError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof com.android.volley.ServerError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }

    /**
     * Sends a lock request for the booking id (mode 1 from getRecentAppointment) and returns
     * lockStatus == 0. In the response, err "0" sets lockStatus 0 and opens confirm; err "1" sets
     * 1 and tells the user the time was taken. err "2"
     * shows a timeout dialog whose button finishes the whole task. A malformed response sets
     * lockStatus 1.
     */
    private boolean lockTimeslot(final RequestQueue q, int mode, final String pid, String bid, final String token, String imei, String clinic, final Intent confirm) {
        // A null IMEI is sent as an empty value; "dt" is always 1 here.
        String url = homeUrl + "lockSlot&m=" + mode + "&pid=" + pid + "&bookid=" + bid + "&imei=" + (imei == null ? "" : imei) + "&dt=1&clinic=" + clinic + "&tok=" + token;
        CmApiController mController = new CmApiController(url, q);
        mController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                JSONObject obj;
                try {
                    // Each element of the response is handled in turn; err values other than "0",
                    // "1" and "2" are ignored.
                    for (int i = 0; i < result.length(); i++) {
                        obj = result.getJSONObject(i);
                        if (obj.getString("err").equals("0")) {
                            lockStatus = 0;
                            startActivity(confirm);
                        } else if (obj.getString("err").equals("1")) {
                            lockStatus = 1;
                            showDialog(getResources().getString(R.string.cmol_lock_timeslot));
                        } else if (obj.getString("err").equals("2")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setMessage(R.string.cmol_timeout);
                            dialog.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    Intent directToMenu = new Intent(getActivity(), CmolServiceMenuActivity.class);
                                    directToMenu.putExtra("token", token);
                                    directToMenu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    // finishAffinity closes this activity and every activity below
                                    // it in the current task that shares its affinity.
                                    getActivity().finishAffinity();
                                    d.dismiss();
                                }
                            });
                            dialog.create().show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("TAG", e.toString());
                    // A malformed response sets lockStatus to 1 and shows nothing to the user.
                    lockStatus = 1;
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Same error handling as the quick-booking request: toasts for network and server
                // errors only.
                if (error instanceof com.android.volley.TimeoutError || error instanceof com.android.volley.NoConnectionError || error instanceof com.android.volley.NetworkError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof com.android.volley.ServerError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", error.toString());
                }
            }
        });
        return lockStatus == 0;
    }

    private String convertTime(String timeslotId) {
        // Pads a three-digit id to four digits and inserts a colon after the hour digits, then
        // reformats from 24-hour to 12-hour time. For example "930" becomes "09:30", and "1430"
        // becomes "14:30", which is printed as "02:30". The pattern has no am/pm marker. A parse
        // failure is logged and returns the empty string.
        if (timeslotId.length() < 4) {
            timeslotId = "0" + timeslotId;
        }
        timeslotId = timeslotId.substring(0, 2) + ":" + timeslotId.substring(2, timeslotId.length());

        String convertedTime = "";
        final String TIME_24PATTERN = "HH:mm";
        final String TIME_12PATTERN = "hh:mm";

        SimpleDateFormat df24 = new SimpleDateFormat(TIME_24PATTERN);
        SimpleDateFormat df12 = new SimpleDateFormat(TIME_12PATTERN);
        Date date = null;
        try {
            date = df24.parse(timeslotId);
            convertedTime = df12.format(date);
        } catch (final ParseException e) {
            Log.e("ParseException", e.toString());
        }
        return convertedTime;
    }

    private int getTimeSlot(String s) {
        // The id is read as an hhmm number: "1130" gives 0 and "1200" gives 1. Text that is not a
        // number throws NumberFormatException.
        if (Integer.parseInt(s) < 1200) {
            return 0;
        } else {
            return 1;
        }
    }

    private String getToken() {
        // Returns the empty string when no token has been stored.
        SharedPreferences pre = getActivity().getSharedPreferences("cmolConfig", getActivity().MODE_PRIVATE);
        return pre.getString("token", "");
    }

    private String getIMEI() {
        // Returns the empty string when no IMEI has been stored.
        SharedPreferences pre = getActivity().getSharedPreferences("cmolConfig", getActivity().MODE_PRIVATE);
        return pre.getString("IMEI", "");
    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        // Non-cancelable, so only the cancel() calls in this class close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }

    private void setCMP(String clinicID, String date, String specialty) {
        // The dialog is closed by either the success path or the error listener of this request.
        mProgressDialog.show();
        String URL = App_Value.getInstance().getData() + "handler.php?fun=enquiry_para_cmp_new&clinic=" + clinicID +
                "&appdate=" + date + "&spec=" + specialty;
        JsonArrayRequest getRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        CmolSQLiteOpenHelper cms = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
                        SQLiteDatabase db = cms.getReadableDatabase();

                        // Removes the previous doctor rows before inserting the new ones, so the
                        // table holds only the latest doctor list.
                        db.execSQL("DELETE FROM `cmolAppointmentConfig` where `code_type` = 'cmp'");
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject result;
                            try {
                                result = response.getJSONObject(i);
                                // Values are bound as parameters; an element missing any of the
                                // five keys is logged and skipped, while the others are still
                                // inserted.
                                db.execSQL("INSERT INTO cmolAppointmentConfig " +
                                        " (`code_type`," +
                                        "`code_id`," +
                                        "`code_name_tc`," +
                                        "`code_name_sc`," +
                                        "`code_name_en`)" +
                                        "VALUES(?,?,?,?,?);",
                                        new Object[]{result.getString("code_type"),
                                                result.getString("code_id"),
                                                result.getString("code_name_tc"),
                                                result.getString("code_name_sc"),
                                                result.getString("code_name_en")});

                            } catch (JSONException e) {
                                Log.e("JSON", e.toString());
                            }
                        }
                        db.close();
                        cms.close();

                        try {
                            // An empty response adds a single entry with different placeholder
                            // text from the one the search button checks for.
                            if (response.length() == 0) {
                                doctorList.add("沒有記錄");
                            } else {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject result = response.getJSONObject(i);
                                    // The names are appended in response order to the doctor list,
                                    // which the caller cleared before the request.
                                    doctorList.add(result.getString("code_name_tc"));
                                }
                            }
                            doctorListAdp.notifyDataSetChanged();
                            mProgressDialog.cancel();
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                            mProgressDialog.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                mProgressDialog.cancel();
            }
        });
        q.add(getRequest);
    }

    private void setSpec(String clinicID, String date) {

        // Cleared at once so the spinner shows nothing until the response arrives.
        specialityList.clear();

        // A blank clinic code fills both lists with the placeholder and sends no request; the
        // caller re-attaches the specialty adapter to show it.
        if (clinicID.equals("")) {
            specialityList.add("沒有資料");
            doctorList.clear();
            doctorList.add("沒有資料");
        } else {
            String URL = App_Value.getInstance().getData() + "handler.php?fun=enquiry_para_specialty_new&clinic=" + clinicID +
                    "&appdate=" + date;
            JsonArrayRequest getRequest = new JsonArrayRequest(URL,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                CmolSQLiteOpenHelper cms = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
                                SQLiteDatabase db = cms.getReadableDatabase();

                                // Replaces the specialty rows so getId can map the new names to
                                // their codes.
                                db.execSQL("DELETE FROM `cmolAppointmentConfig` where `code_type` = 'specialty'");
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject result;
                                    try {
                                        result = response.getJSONObject(i);

                                        db.execSQL("INSERT INTO cmolAppointmentConfig " +
                                                " (`code_type`," +
                                                "`code_id`," +
                                                "`code_name_tc`," +
                                                "`code_name_sc`," +
                                                "`code_name_en`)" +
                                                "VALUES(?,?,?,?,?);",
                                                new Object[]{result.getString("code_type"),
                                                        result.getString("code_id"),
                                                        result.getString("code_name_tc"),
                                                        result.getString("code_name_sc"),
                                                        result.getString("code_name_en")});
                                    } catch (JSONException e) {
                                        Log.e("JSON", e.toString());
                                    }
                                }
                                db.close();
                                cms.close();

                                // A one-element response is shown as the placeholder alone.
                                // Because the list is then non-empty, the loop below is skipped.
                                // Any other length, including zero, lists every name: three
                                // elements give three entries, and zero leaves the list empty.
                                if (response.length() == 1) {
                                    specialityList.clear();
                                    specialityList.add("沒有資料");
                                }

                                if (specialityList.size() == 0) {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject result = response.getJSONObject(i);
                                        specialityList.add(result.getString("code_name_tc"));
                                    }
                                }

                                specialityListAdp.notifyDataSetChanged();
                                int num = loadSpecialty();
                                // Moving the selection to the preferred specialty can fire the
                                // specialty case of the item listener, which then loads doctors.
                                specialitysp.setSelection(num);
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                                mProgressDialog.cancel();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed request the specialty list stays empty.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                }
            });
            q.add(getRequest);
        }

    }

    private void setDateRange(String clinicID) {
        String URL = App_Value.getInstance().getData() + "handler.php?fun=enquiry_appdate&clinic=" + clinicID;

        JsonArrayRequest getRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // The list is cleared only after the response arrives, so the earlier
                            // dates stay visible until then.
                            dateList.clear();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject result;
                                result = response.getJSONObject(i);
                                dateList.add(result.getString("code_name_tc"));
                            }
                            dateAdp.notifyDataSetChanged();
                            // Re-attaching the adapter makes the date spinner rebuild from the
                            // refreshed list.
                            datesp.setAdapter(dateAdp);

                            CmolSQLiteOpenHelper cms = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
                            SQLiteDatabase db = cms.getReadableDatabase();

                            // The local appdate rows are replaced only after the spinner has been
                            // updated. A malformed element in the first loop jumps to the catch
                            // before this point, leaving the earlier rows in place.
                            db.execSQL("DELETE FROM `cmolAppointmentConfig` where `code_type` = 'appdate'");
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject result;
                                try {
                                    result = response.getJSONObject(i);
                                    db.execSQL("INSERT INTO cmolAppointmentConfig " +
                                            " (`code_type`," +
                                            "`code_id`," +
                                            "`code_name_tc`," +
                                            "`code_name_sc`," +
                                            "`code_name_en`)" +
                                            "VALUES(?,?,?,?,?);",
                                            new Object[]{result.getString("code_type"),
                                                    result.getString("code_id"),
                                                    result.getString("code_name_tc"),
                                                    result.getString("code_name_sc"),
                                                    result.getString("code_name_en")});


                                } catch (JSONException e) {
                                    Log.e("JSON", e.toString());
                                }
                            }
                            db.close();
                            cms.close();
                        } catch (JSONException e) {

                            Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                            mProgressDialog.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
            }
        });
        q.add(getRequest);
    }

    private void showDialog(String msg) {
        // Shows msg in a dialog whose single confirm button only dismisses it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(msg);
        dialog.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog.create().show();
    }
}

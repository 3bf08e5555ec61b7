/*
 * Shows a three-column grid of time slots for one clinic, speciality, doctor and date, and lets
 * the user step between dates and lock a slot before booking it. onCreate reads the bundle
 * arguments and loads the list of date labels from the local cmolAppointmentConfig table.
 * onCreateView wires the arrows and the grid. enquiryTimeslotCMP fills the shared timeslotList and
 * the three maps keyed by slot time, which the grid click handler then reads. lockTimeslot sets
 * lockStatus before it runs the callback that either opens CmolAppointmentConfirmActivity or
 * reloads the grid. One non-cancelable progress dialog is shared by all requests, and only the
 * response handlers close it.
 */
package com.lorvelia.android.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.lorvelia.android.activity.CmolAppointmentConfirmActivity;
import com.lorvelia.android.activity.CmolServiceMenuActivity;
import com.lorvelia.android.adapter.CmolTimetableAdapter;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmolAppointmentTimetableFragment extends Fragment {

	private String clinicCode;

	private String clinic;

	/**
	 * Full clinic name as received. It is shown on screen and passed to the confirm activity,
	 * while clinic holds the shortened form.
	 */
	private String clinicPreWord;

	private String specialityId;

	private String speciality;

	/**
	 * Display labels (code_name_tc) of every appdate row, in query order. The arrows move the
	 * shown date by index through this list.
	 */
	private ArrayList<String> dateList;

	private String date;

	private String pid;
	
	private String uid;

	private String bookFrom;
	
	private String doctor;

	/**
	 * Both token and tk are read from the same "token" argument. token goes with timeslot
	 * enquiries, and tk with the lock request and the confirm activity.
	 */
	private String token;

	private String ward;

	/**
	 * code_id of the date passed in, used only for the first enquiry. Later enquiries look the id
	 * up from the shown label with getDateId.
	 */
	private String dateId;

	private String tk;

	/**
	 * ap and bookFrom are read only in change-appointment mode. Otherwise they stay null and are
	 * forwarded as null extras.
	 */
	private String ap;

	private ProgressDialog mProgressDialog;

	/**
	 * A new adapter is built on every reload. Each one wraps the same timeslotList instance, which
	 * the async response fills later.
	 */
	CmolTimetableAdapter timetableApt;

	/**
	 * Grid cells flattened row by row, three per row. Index k*3 + c is row k, column c (ap value
	 * c+1). A cell holds a slot time, the not-available or full string, or the padding "X".
	 */
	ArrayList<String> timeslotList = new ArrayList<String>();

	RequestQueue q;

	/**
	 * Base endpoint. Each request appends a function name and its query parameters.
	 */
	String homeUrl = App_Value.getInstance().getData() + "handler.php?fun=";

	/**
	 * 0 after a successful lock and 1 otherwise. It is set in lockTimeslot before its onResult
	 * callback reads it.
	 */
	int lockStatus;

	/**
	 * Maps from a slot time ("bt") to its sch, ser and bid values, filled for every available
	 * slot. A later response with the same time overwrites the entry, so lookups use the last
	 * value loaded.
	 */
	Map<String, String> scheduleIdMap = new HashMap<String, String>();

	Map<String, String> serviceIdMap = new HashMap<String, String>();

	Map<String, String> bidMap = new HashMap<String, String>();

	Boolean leftOrRightButtonIsClicked = false;

	/**
	 * elapsedRealtime of the last accepted grid tap, used to ignore taps that come within 1000 ms
	 * of it.
	 */
	private long lastClickTime = 0;

	Boolean paused = false;

	private Boolean isChangeAppointment;
	
	private String mob_centre;
	
	/**
	 * Highest dateList index the right arrow may step to. onCreate replaces it with the appdate
	 * row count minus one; with 31 rows it becomes 30, the last index.
	 */
	int intMaxDate =30;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Counts the appdate rows in the local config database to bound right-arrow navigation.
		CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(
				getActivity(), "cmAppointment", null);
		SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();

		String sql = " SELECT * FROM `cmolAppointmentConfig` where `code_type` = 'appdate'";
		Cursor c = db.rawQuery(sql, null);
		try {
			intMaxDate = (int) (c.getCount()-1);
		}
		catch(Exception e)
		{
			intMaxDate=30;
		}

		
		// The queue must exist before onCreateView sends the first enquiry, which reuses this
		// field.
		q = Volley.newRequestQueue(getActivity());

		dateList = getDateList();

		clinicPreWord = getArguments().getString("clinic");
		clinic = handleLongString(clinicPreWord);

		date = getArguments().getString("date");

		speciality = getArguments().getString("speciality");

		pid = getArguments().getString("pid");

		clinicCode = getArguments().getString("clinicCode");
		ward = getArguments().getString("ward");

		specialityId = getArguments().getString("specialityId");
		dateId = getArguments().getString("dateId");

		token = getArguments().getString("token");
		
		uid = getArguments().getString("uid");
		
		doctor = getArguments().getString("doctor");
		tk = getArguments().getString("token");
		// getBoolean returns false when the key is absent, so a plain booking runs in normal mode.
		isChangeAppointment = getArguments().getBoolean("isChangeAppointment");
		mob_centre = getArguments().getString("mob_centre");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_cmol_timetable, container,
				false);
		
		if (isChangeAppointment) {
			ap = getArguments().getString("ap");
			bookFrom = getArguments().getString("bookFrom");
		}

		TextView clinicName = (TextView) view
				.findViewById(R.id.cmol_clinic_name);
		TextView cmolSpeciality = (TextView) view
				.findViewById(R.id.cmol_speciality);
		final TextView cmolDate = (TextView) view.findViewById(R.id.cmol_date);
		TextView doctor = (TextView) view.findViewById(R.id.choose_doctor);

		final ImageView leftDateButton = (ImageView) view
				.findViewById(R.id.left_arrow);
		final ImageView rightDateButton = (ImageView) view
				.findViewById(R.id.right_arrow);

		// Must run before any request, because every response handler calls cancel on
		// mProgressDialog.
		initDialog();

		final GridView timetableGridView = (GridView) view
				.findViewById(R.id.cmoltimetableGridView);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Position of the shown label in dateList. If the label is missing,
				// getCurrentListPosition returns 14, so the arrows step to index 13 or 15.
				int currentListIndex = getCurrentListPosition(dateList,
						cmolDate.getText().toString());

				switch (v.getId()) {
				case R.id.left_arrow:
					showLoadingDialog(true);
					leftOrRightButtonIsClicked = true;
					try {
						// Steps back only while the index is above 1; at index 1 or 0 a toast is
						// shown. For example, index 5 requests the date id of dateList[4].
						if (currentListIndex > 1) {

							// Order matters. Clear the shared list, detach the old adapter, send
							// the async request, then attach a fresh adapter over the same list.
							// The response later adds cells and calls notifyDataSetChanged on the
							// new adapter.
							timeslotList.clear();
							timetableGridView.setAdapter(null);
							enquiryTimeslotCMP(q, clinicCode, specialityId,
									getDateId(dateList.get(currentListIndex - 1)),
									uid, pid, token, ward);

							timetableApt = new CmolTimetableAdapter(
									getActivity(), timeslotList,
									R.layout.fragment_timetable_item);

							// show new date on the screen
							cmolDate.setText(dateList
									.get(currentListIndex - 1));

							timetableGridView.setAdapter(timetableApt);

						} else {

							mProgressDialog.cancel();

							Toast toast = Toast.makeText(getActivity(),
									"未能查詢更多時間表", Toast.LENGTH_LONG);
							toast.show();
						}
					} catch (Exception e) {

						mProgressDialog.cancel();

						Toast toast = Toast.makeText(getActivity(),
								"未能查詢更多時間表", Toast.LENGTH_LONG);
						toast.show();

					}
					break;

				case R.id.right_arrow:
					showLoadingDialog(true);
					leftOrRightButtonIsClicked = true;
					try {
						// Steps forward while the index is below intMaxDate. With 31 rows, index
						// 29 moves to 30, and index 30 shows the toast.
						if (currentListIndex < intMaxDate)
						{

							timeslotList.clear();
							timetableGridView.setAdapter(null);
							enquiryTimeslotCMP(q, clinicCode, specialityId,
									getDateId(dateList.get(currentListIndex + 1)),
									uid, pid, token, ward);
							timetableApt = new CmolTimetableAdapter(
									getActivity(), timeslotList,
									R.layout.fragment_timetable_item);
							// show new date on the screen
							cmolDate.setText(dateList
									.get(currentListIndex + 1));
							timetableGridView.setAdapter(timetableApt);

						} else {
							mProgressDialog.cancel();
							Toast toast = Toast.makeText(getActivity(),
									"未能查詢更多時間表", Toast.LENGTH_LONG);
							toast.show();
						}
					} catch (Exception e) {
						mProgressDialog.cancel();

						Toast toast = Toast.makeText(getActivity(),
								"未能查詢更多時間表", Toast.LENGTH_LONG);
						toast.show();

					}

					break;

				}

			}

		};

		leftDateButton.setOnClickListener(listener);
		rightDateButton.setOnClickListener(listener);

		clinicName.setText(clinicPreWord);
		cmolSpeciality.setText(speciality);
		cmolDate.setText(date);

		
		// The local TextView shadows the field, so this.doctor names the doctor string. A fixed
		// suffix is appended to it.
		doctor.setText(this.doctor+"醫師");

		TextView fakeBlankDoctor = (TextView) view
				.findViewById(R.id.doctor);
		ImageView fakeImageIcon = (ImageView) view.findViewById(R.id.fake_image_on_table);

		// Hides the placeholder doctor views and shows the grid before the first load.
		fakeImageIcon.setVisibility(View.GONE);
		fakeBlankDoctor.setVisibility(View.GONE);
		timetableGridView.setVisibility(View.VISIBLE);

		// The first load uses the dateId argument directly rather than looking it up from the
		// label.
		enquiryTimeslotCMP(q, clinicCode, specialityId, dateId, uid, pid, token, ward);
		timetableApt = new CmolTimetableAdapter(getActivity(), timeslotList,
				R.layout.fragment_timetable_item);
		timetableGridView.setAdapter(timetableApt);
		timetableGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long arg3) {
						String gridView = arg0.getItemAtPosition(position)
								.toString();

						// The tapped cell's text comes from timeslotList at the same position. It
						// is the slot time used as the key into bidMap, scheduleIdMap and
						// serviceIdMap.
						String time = timeslotList.get(position);
						TextView timeButton = (TextView) v
								.findViewById(R.id.time_button);

						String strTimeButton = timeButton.getText().toString();

						String strDisabledCell = v.getResources().getString(
								R.string.cmol_notavailable);

						String strFullCell = v.getResources().getString(
								R.string.cmol_full);

						String strDisableOne = arg0.getItemAtPosition(
								position).toString();

						// Padding, not-available and full cells ignore taps and do not update
						// lastClickTime.
						if (strDisableOne.equals("X")
								|| strDisableOne.equals(strDisabledCell)
								|| strDisableOne.equals(strFullCell)) {

						} else {

							// A tap within one second of the last accepted one is dropped, so a
							// double tap cannot send two lock requests.
							if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
								return;
							}

							// processing, prevent fast command
							lastClickTime = SystemClock.elapsedRealtime();

							// check whether this cell is disabled or not
							if (time.equals(strDisabledCell)
									|| time.equals(strFullCell)
									|| time.equals("") || time.equals(null)) {

								v.setEnabled(false);
								v.setClickable(false);

							} else {
								// Sends a lock (m=1) for the bid stored under this time. The
								// Runnable runs from the response, after lockStatus is set.
								lockTimeslot(q, 1, pid,
										bidMap.get(time), tk, getIMEI(), clinicCode, new Runnable() {
									@Override
									public void run() {
										if (lockStatus == 0) {

											Intent intent = new Intent(getActivity(),
													CmolAppointmentConfirmActivity.class);
											intent.putExtra("clinic", clinicPreWord);
											intent.putExtra("speciality", speciality);
											intent.putExtra("doctor", CmolAppointmentTimetableFragment.this.doctor);
											intent.putExtra("time", strTimeButton);
											intent.putExtra("pid", pid);
											intent.putExtra("uid", uid);
											intent.putExtra("bid", bidMap.get(time));
											intent.putExtra("sch",
													scheduleIdMap.get(time));
											intent.putExtra("ser",
													serviceIdMap.get(time));
											intent.putExtra("specialityId", specialityId);
											intent.putExtra("clinicCode", clinicCode);
											intent.putExtra("ward", ward);
											// Grid column, from 0 to 2. Position 4 gives 1, the
											// column of ap 2.
											intent.putExtra("timeslot", position % 3);
											intent.putExtra("timeslotId", time);
											intent.putExtra("token", tk);
											intent.putExtra("date", cmolDate.getText().toString());
											// The date id is looked up again from the shown label,
											// so it follows any arrow navigation.
											intent.putExtra("dateId", getDateId(cmolDate.getText().toString()));
											intent.putExtra("isChangeAppointment", isChangeAppointment);
											intent.putExtra("ap",ap);
											intent.putExtra("bookFrom", bookFrom);
											intent.putExtra("mob_centre", mob_centre);
							 

											startActivity(intent);
										}

										else {
											AlertDialog.Builder lockStatusLockedDialog = new AlertDialog.Builder(
													getActivity());

											lockStatusLockedDialog
													.setMessage(getResources()
															.getString(
																	R.string.cmol_lock_timeslot));

											// Dismissing the locked-slot message reloads the shown
											// date so the grid reflects the slot that is now
											// taken.
											DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog, int which) {

													// After the "slot locked" message is acknowledged, the
													// grid reloads. It uses the dateId of the date currently
													// shown.
													timeslotList.clear();
													timetableGridView.setAdapter(null);

													enquiryTimeslotCMP(q, clinicCode,
															specialityId, getDateId(cmolDate.getText().toString()), uid, pid, token,
															ward);

													timetableApt = new CmolTimetableAdapter(
															getActivity(), timeslotList,
															R.layout.fragment_timetable_item);

													timetableGridView
															.setAdapter(timetableApt);

												}
											};

											lockStatusLockedDialog.setNeutralButton(
													getResources().getString(
															R.string.cm_ok),
													dialogOnClickListener);

											lockStatusLockedDialog.show();

										}
									}
								});
							}
						}
					}
				});

		return view;
	}

	/**
	 * IMEI stored in the cmolConfig preferences, or null if none was ever saved.
	 */
	private String getIMEI() {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("cmolConfig", Context.MODE_PRIVATE);
		return sharedPreferences.getString("IMEI", null);
	}

	/**
	 * Looks up the code_id of the label day and shifts it by i: -1 gives id-1, 1 gives id+1, and
	 * any other i gives "". It then finds that id's label. The result is [label, shiftedId,
	 * currentId], or ["", currentId] if the shifted id has no row, or only [currentId] if day has
	 * no row. For example, day id "12" with i=-1 gives [label of "11", "11", currentId]. A
	 * non-numeric code_id makes parseInt throw.
	 */
	private ArrayList<String> getPreviousDateOrNextDateInGrid(String day,
			int i, String currentDate) {

		ArrayList<String> dateElement = new ArrayList<String>();

		CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(
				getActivity(), "cmAppointment", null);
		SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();

		String sql = " SELECT code_id FROM `cmolAppointmentConfig` where `code_name_tc` = ? ";
		String[] selectionArgs = { day };
		Cursor c = db.rawQuery(sql, selectionArgs);

		if (c.moveToFirst()) {

			String tempDateId = c.getString(c.getColumnIndex("code_id"));

			if (i == -1) {
				int dateId = Integer.parseInt(tempDateId);
				tempDateId = Integer.toString(dateId - 1);
			}

			else if (i == 1) {
				int dateId = Integer.parseInt(tempDateId);
				tempDateId = Integer.toString(dateId + 1);

			}else{
				tempDateId = "";
			}

			sql = "SELECT * FROM `cmolAppointmentConfig` where `code_id` = ?";
			String[] selectionArgs2 = { tempDateId };
			Cursor c2 = db.rawQuery(sql, selectionArgs2);

			if (c2.moveToFirst()) {
				String tempValue = c2.getString(c2
						.getColumnIndex("code_name_tc"));
				dateElement.add(tempValue);
				dateElement.add(tempDateId);
			} else
				dateElement.add("");

		}

		sql = " SELECT code_id FROM `cmolAppointmentConfig` where `code_name_tc` = ? ";
		String[] selectionArgs2 = { currentDate };
		Cursor c2 = db.rawQuery(sql, selectionArgs2);
		if (c2.moveToFirst()) {
			String tempDateId = c2.getString(c2.getColumnIndex("code_id"));
			dateElement.add(tempDateId);
		}
		

		c2.close();

		c.close();
		db.close();
		cmolSQLiteOpenHelper.close();

		return dateElement;

	}

	/**
	 * Names of 15 or more characters are cut at the first "-". For example, "ABCDEFGH-IJKLMNO"
	 * becomes "ABCDEFGH". A long name with no dash and any shorter name come back unchanged.
	 */
	public String handleLongString(String clinic) {

		if (clinic.length() >= 15) {
			String tempClinic[] = clinic.split("-");

			return tempClinic[0];

		} else

			return clinic;

	}

	private void lockTimeslot(RequestQueue queue, int m, String pid,
			String bookid, final String tok, String imei, String clinic, final Runnable onResult) {

		// A null IMEI is sent as an empty value. dt is fixed at 1 and m comes from the caller.
		String lockStatusUrl = homeUrl + "lockSlot&m=" + m + "&pid=" + pid
				+ "&bookid=" + bookid + "&tok=" + tok + "&imei="
				+ (imei == null ? "" : imei) + "&dt=1&clinic=" + clinic
				+ "&tok=" + tok;

		// Shows the shared dialog, which is closed after the response loop or in onError.
		mProgressDialog.show();

		CmApiController apiController = new CmApiController(lockStatusUrl,
				queue);
		apiController
				.performGetCall(new CmApiController.VolleyCallback() {

					@Override
					public void onSuccess(JSONArray result) {

						try {
							// Each element with err "0" or "1" runs onResult once, so a
							// multi-element response can run it more than once. The dialog is
							// closed only after the loop ends.
							for (int i = 0; i < result.length(); i++) {
								JSONObject aJsonObj = result.getJSONObject(i);

								// An err of "0" means the slot was locked and "1" means it was
								// not; either way onResult then reads lockStatus. An err of "2"
								// ends the session and returns to the service menu.
								if (aJsonObj.getString("err").equals("0")) {

									lockStatus = 0;
									onResult.run();

								} else if (aJsonObj.getString("err").equals("1")) {

									lockStatus = 1;
									onResult.run();
								}

								else if (aJsonObj.getString("err").equals("2")) {
									
										/* Alert the user to logout */
										AlertDialog.Builder logoutDialog = new AlertDialog.Builder(getActivity());
										logoutDialog.setMessage(aJsonObj.getString("err_msg"));
										logoutDialog.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {										
											
												
												Intent intent =	new Intent(getActivity(), CmolServiceMenuActivity.class);
												intent.putExtra("token", tok);
												intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
												// finishAffinity finishes this activity and every
												// activity below it in the task that shares its
												// affinity.
												getActivity().finishAffinity();
												
												dialog.dismiss();
												
											}
										});
										logoutDialog.create().show();
									
								}

							}
							
							mProgressDialog.cancel();

						} 
						
						catch (JSONException e) {

							// A malformed response is treated as not locked, so the user gets the
							// locked-slot message and the grid reloads.
							Log.e("TAG", e.toString());

							lockStatus = 1;
							onResult.run();
						}
						
						

					}

					@Override
					public void onError(VolleyError error) {

						// Network and server errors show a message; any other VolleyError only
						// closes the dialog.
						if (error instanceof TimeoutError
								|| error instanceof NoConnectionError
								|| error instanceof NetworkError) {

							Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG);
							toast.show();

							mProgressDialog.cancel();

							Log.e("TimeoutError", error.toString());

						} 

						else if (error instanceof ServerError) {

							Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG);
							toast.show();

							mProgressDialog.cancel();

							Log.e("ServerError", error.toString());

						} else {
							mProgressDialog.cancel();
						}


					}

				});

	}

	private void enquiryTimeslotCMP(RequestQueue queue, String clinic,
			String spec, String app_date, String cmp, String pid, final String tok, String ward) {

		// The cmp parameter receives the uid passed in by every caller. The IMEI is concatenated
		// directly, so a null value appears as the text "null".
		String enquiryTimeSlotUrl = homeUrl + "enquiry_timeslot&cmp=" + cmp
				+ "&spec=" + spec + "&clinic=" + clinic + "&app_date="
				+ app_date + "&pid=" + pid + "&tok=" + tok + "&pid=" + pid + "&imei=" + getIMEI() + "&ward=" + ward;

		// enquiryTimeslotAPI
		CmApiController apiController = new CmApiController(
				enquiryTimeSlotUrl, queue);

		apiController.performGetCall(new CmApiController.VolleyCallback() {

			@Override
			public void onSuccess(JSONArray result) {

								//check if user session timeout
				try{

					// Only the first element is checked for err. An empty array makes
					// getJSONObject(0) throw, and the catch block then fills one row of
					// not-available cells. Any err other than "2" leaves the grid empty and just
					// closes the dialog.
					if (result.getJSONObject(0).has("err")) {
						if (result.getJSONObject(0).getString("err").equals("2")) {

							/* Alert the user to logout */
							AlertDialog.Builder logoutDialog = new AlertDialog
									.Builder(getActivity());
							logoutDialog.setMessage(result.getJSONObject(0).getString("err_msg"));
							logoutDialog.setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {


									dialog.dismiss();

									Intent intent =	new Intent(getActivity(), CmolServiceMenuActivity.class);
									intent.putExtra("token", tok);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									getActivity().finishAffinity();
								}
							});
							logoutDialog.create().show();
						} else {
							timetableApt.notifyDataSetChanged();
							mProgressDialog.cancel();
						}

					} else if (isAdded()) {

						// set when at least one slot still has s == 0
						boolean isFirstToken = false;

						// First pass: stop at the first slot with s == 0. If none is found, one
						// row is built in which a column reads full if its ap had an s == 1 slot
						// and not available otherwise. For example, (ap1,s1) and (ap3,s1) give
						// full, not available, full. Slots with other s values do not count.
						if (result.length() > 0) //check if first token or not
						{
							int iCountAP1 = 0;
							int iCountAP2 = 0;
							int iCountAP3 = 0;
							for (int i = 0; i < result.length(); i++) {
								JSONObject aJsonObj = result.getJSONObject(i);
								int iFirstToken = aJsonObj.getInt("s");
								int iAP = aJsonObj.getInt("ap");
								if (iFirstToken == 0) {
									isFirstToken = true;
									break;
								} else {
									if (iAP == 1 && iFirstToken == 1)
										iCountAP1 = 1;
									if (iAP == 2 && iFirstToken == 1)
										iCountAP2 = 1;
									if (iAP == 3 && iFirstToken == 1)
										iCountAP3 = 1;
									continue;
								}
							}
							if (!isFirstToken) {
								timeslotList.add(iCountAP1 != 0 ? getResources()
										.getString(R.string.cmol_full) : getResources()
										.getString(R.string.cmol_notavailable));
								timeslotList.add(iCountAP2 != 0 ? getResources()
										.getString(R.string.cmol_full) : getResources()
										.getString(R.string.cmol_notavailable));
								timeslotList.add(iCountAP3 != 0 ? getResources()
										.getString(R.string.cmol_full) : getResources()
										.getString(R.string.cmol_notavailable));
							}
						}

						// Second pass, run only when some slot is free. It collects free times per
						// ap column, records every ap value seen in timeSet and fills the three
						// maps.
						if (isFirstToken) {
							String strDisabledCell = getResources().getString(
									R.string.cmol_notavailable);

							String strFullCell = getResources().getString(
									R.string.cmol_full);

							HashSet<String> timeSet = new HashSet<String>();
							HashSet<String> bidSet = new HashSet<String>();

							ArrayList<String> ap1 = new ArrayList<String>();
							ArrayList<String> ap2 = new ArrayList<String>();
							ArrayList<String> ap3 = new ArrayList<String>();

							if (result.length() > 0) {

								for (int i = 0; i < result.length(); i++) {

									JSONObject aJsonObj = result.getJSONObject(i);

									// Later elements may also carry err. "1" only shows a toast,
									// and "2" shows the logout dialog while the remaining elements
									// are still processed.
									if (aJsonObj.has("err")) {
										aJsonObj.getString("err");

										if (aJsonObj.getString("err").equals("1")) {

											Toast MessageBox = Toast
													.makeText(
															getActivity(),
															getResources()
																	.getString(
																			R.string.cmol_no_available_schedule),
															Toast.LENGTH_LONG);
											MessageBox.show();

										}

										else if (aJsonObj.getString("err")
												.equals("2")) {

											/* Alert the user to logout */
											AlertDialog.Builder logoutDialog = new AlertDialog.Builder(
													getActivity());
											logoutDialog.setMessage(aJsonObj
													.getString("err_msg"));
											logoutDialog
													.setNeutralButton(
															R.string.cm_confirm,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	Intent intent = new Intent(
																			getActivity(),
																			CmolServiceMenuActivity.class);
																	intent.putExtra(
																			"token",
																			tok);
																	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
																	getActivity()
																			.finishAffinity();

																	dialog.dismiss();

																}
															});
											logoutDialog.create().show();

										}
									} else {

										int sValue = aJsonObj.getInt("s");
										int apValue = aJsonObj.getInt("ap");

										String bid = aJsonObj.getString("bid");


										timeSet.add(Integer.toString(apValue)); //store  all kinds of ap into a set to check which ap has available timeslot

										bidSet.add(bid);

										// A slot counts as free only with s == 0 and a non-empty
										// bid. Any other slot only marks its ap as present in
										// timeSet.
										if (sValue == 0 && bid.length() > 0) { //if aval

											String time = aJsonObj
													.getString("bt");

											scheduleIdMap.put(time,
													aJsonObj.getString("sch"));

											serviceIdMap.put(time,
													aJsonObj.getString("ser"));

											bidMap.put(time, bid);

											switch (apValue) {

												case 1:
													ap1.add(time);
													break;

												case 2:
													ap2.add(time);
													break;

												case 3:
													ap3.add(time);
													break;

												default:
													break;
											}

										}

									}

								}

								// Length of the longest free-time column, used as the number of
								// grid rows.
								int lenghtestAp = findLongestArraylist(ap1, ap2, ap3);

								// Each column is padded to that length. An ap never seen gets
								// not-available then "X" cells, a seen ap with no free time gets
								// full then "X" cells, and a column with times is padded with "X".
								// For example, with ap1 holding 3 times, ap2 absent and ap3 seen
								// but full, ap2 becomes [NA,X,X] and ap3 becomes [Full,X,X].
								if (ap1.isEmpty() && !timeSet.contains("1")) {
									ap1.add(strDisabledCell);

									addEmptyElementtoEmptylist(lenghtestAp, ap1);

								} else if (ap1.isEmpty() && timeSet.contains("1")) {
									ap1.add(strFullCell);

									addEmptyElementtoEmptylist(lenghtestAp, ap1);

								} else if (!ap1.isEmpty() && timeSet.contains("1")) {
									addEmptyElement(lenghtestAp, ap1);
								}

								if (ap2.isEmpty() && !timeSet.contains("2")) {
									ap2.add(strDisabledCell);

									addEmptyElementtoEmptylist(lenghtestAp, ap2);

								} else if (ap2.isEmpty() && timeSet.contains("2")) {
									ap2.add(strFullCell);

									addEmptyElementtoEmptylist(lenghtestAp, ap2);

								} else if (!ap2.isEmpty() && timeSet.contains("2")) {
									addEmptyElement(lenghtestAp, ap2);
								}

								if (ap3.isEmpty() && !timeSet.contains("3")) {

									ap3.add(strDisabledCell);

									addEmptyElementtoEmptylist(lenghtestAp, ap3);

								} else if (ap3.isEmpty() && timeSet.contains("3")) {
									ap3.add(strFullCell);

									addEmptyElementtoEmptylist(lenghtestAp, ap3);

								} else if (!ap3.isEmpty() && timeSet.contains("3")) {
									addEmptyElement(lenghtestAp, ap3);
								}

								// When every column is empty, the longest length is 0. Each column
								// then holds just its one placeholder, and Math.max keeps a single
								// row.
								for (int k = 0; k < Math.max(lenghtestAp, 1); k++) {

									timeslotList.add(ap1.get(k));
									timeslotList.add(ap2.get(k));
									timeslotList.add(ap3.get(k));

								}

								// A first cell equal to "1" empties the whole grid.
								if (timeslotList.get(0).equals("1"))
									timeslotList.clear();

							} else { //no timeslot response from server
								for (int j = 0; j < 3; j++) {
									timeslotList.add(strDisabledCell);
								}
							}

						}

						timetableApt.notifyDataSetChanged();
						mProgressDialog.cancel();
					}

				}
				catch (JSONException e)
				{
					// Any missing key or malformed element ends up here, and the user sees a
					// single not-available row.
					for (int j = 0; j < 3; j++) {
						timeslotList.add(getResources()
								.getString(R.string.cmol_notavailable));
					}

					timetableApt.notifyDataSetChanged();

					mProgressDialog.cancel();
					Log.e("JSONException", e.toString());

				}


			}//onsuccess

			@Override
			public void onError(VolleyError error) {

				if (error instanceof TimeoutError
						|| error instanceof NoConnectionError
						|| error instanceof NetworkError) {

					Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG);
					toast.show();

					mProgressDialog.cancel();

					Log.e("TimeoutError", error.toString());

				}

				else if (error instanceof ServerError) {

					Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG);
					toast.show();

					mProgressDialog.cancel();

					Log.e("ServerError", error.toString());

				} else {
					mProgressDialog.cancel();
				}


			}

		});
	}

	/**
	 * Reads the code_name_tc of every appdate row in the order the query returns them. With no
	 * rows it logs an error and returns an empty list.
	 */
	private ArrayList<String> getDateList() {
		ArrayList<String> tempList = new ArrayList<String>();
		CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(
				getActivity(), "cmAppointment", null);
		SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();

		String sql = " SELECT * FROM `cmolAppointmentConfig` where `code_type` = ? ";
		String[] selectionArgs = { "appdate" };
		Cursor c = db.rawQuery(sql, selectionArgs);

		try {

			if (c.getCount() > 0) {

				c.moveToFirst();
				do {
					String tempValue = c.getString(c
							.getColumnIndexOrThrow("code_name_tc"));
					tempList.add(tempValue);
				} while (c.moveToNext());
				c.close();

			} else {
				Log.e("sqlError", "no result in db");
			}
		} finally {

			c.close();
			db.close();
			cmolSQLiteOpenHelper.close();
		}

		return tempList;
	}

	/**
	 * Linear search by equals. When the label is absent it returns 14, not -1.
	 */
	private int getCurrentListPosition(ArrayList<String> list, String check) {
		int i;
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).equals(check))
				return i;

		}

		return 14;
	}

	/**
	 * Appends a sentinel "1" to each list, takes the largest size, removes the sentinels and
	 * returns that maximum minus one, which is the longest original length. For example, sizes 2,
	 * 0 and 4 become 3, 1 and 5, and the method returns 4 with the lists restored.
	 */
	private int findLongestArraylist(ArrayList<String> a, ArrayList<String> b,
			ArrayList<String> c) {

		a.add("1");
		b.add("1");
		c.add("1");

		int intArray[] = { a.size(), b.size(), c.size() };

		int maxInt = intArray[0];

		for (int i = 0; i < 3; i++) {
			if (intArray[i] > maxInt)
				maxInt = intArray[i];

		}

		a.remove(a.size() - 1);
		b.remove(b.size() - 1);
		c.remove(c.size() - 1);

		return maxInt - 1;
	}

	/**
	 * Returns the code_id of the first config row whose label matches, or "" when none does.
	 */
	private String getDateId(String date) {

		String dateId = "";

		CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(
				getActivity(), "cmAppointment", null);
		SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();

		String sql = " SELECT code_id FROM `cmolAppointmentConfig` where `code_name_tc` = ? ";
		String[] selectionArgs = { date };
		Cursor c = db.rawQuery(sql, selectionArgs);

		if (c.moveToFirst()) {

			dateId = c.getString(c.getColumnIndex("code_id"));

		}

		return dateId;
	}

	/**
	 * Adds size-1 "X" cells. The caller has already added one placeholder, so the list reaches
	 * size rows; size 0 or 1 adds nothing.
	 */
	private ArrayList<String> addEmptyElementtoEmptylist(int size,
			ArrayList<String> list) {

		for (int i = 1; i < size; i++) {

			list.add("X");
		}

		return list;

	}

	/**
	 * Pads with "X" from the current length up to size. A list already that long is left
	 * unchanged.
	 */
	private ArrayList<String> addEmptyElement(int size, ArrayList<String> list) {

		for (int i = list.size(); i < size; i++) {

			list.add("X");
		}

		return list;

	}

	/**
	 * The dialog is non-cancelable, so the user cannot dismiss it while a request is pending. This
	 * single instance is shown and cancelled by every request path.
	 */
	private void initDialog() {

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.dialog_loading));
	}

	/**
	 * true shows the shared dialog and false cancels it.
	 */
	protected void showLoadingDialog(boolean status) {

		if (status)
			mProgressDialog.show();
		else
			mProgressDialog.cancel();
	}
}

/*
 * Lists the patient records stored in the local cmolAppointmentPatient table and lets the user log
 * each one in, log it out or delete it. onCreate fills the list through getUserInformation and
 * attaches click handlers. A click reads the row's pid and login-status text from its views. Each
 * confirmed action writes Login_Status or deletes the row, then rebuilds the list by clearing the
 * adapter and querying again. Logging in is handed to CmolLoginActivity with the pid, while
 * logouts also update the static isUserLoggedIn flag on CmolServiceMenuFragment.
 */
package com.lorvelia.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;
import com.lorvelia.android.fragment.CmolServiceMenuFragment;

public class CmolUserManagementActivity extends BaseActivity {

	/**
	 * Kept so the anonymous listeners below can build dialogs and intents, since inside them this
	 * names the listener rather than the activity.
	 */
	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cmol_user_management);
		super.onCreate(savedInstanceState);
		super.setActionBarTitle("用戶管理");

		this.getUserInformation();

		ListView userListView = (ListView) this.findViewById(R.id.cmol_user_list);
		
		userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
	    
		    @Override
		    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,long id) {
		        
		        // The pid comes from the row's displayed text, not from the position or id
		        // arguments, so the row layout must keep cmol_user_pid filled.
		        TextView userPidTextView = (TextView) view.findViewById(R.id.cmol_user_pid);
		        final String pid = userPidTextView.getText().toString();

		             
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final TextView message = new TextView(context);
				
				
				message.setGravity(Gravity.CENTER);
				message.setText(R.string.cmol_confirm_remove_user);
				message.setTextSize(20);
	
				builder.setTitle(R.string.cmol_message_title);
				
				builder.setView(message)
					    .setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {
					
					    public void onClick(DialogInterface dialog, int which) {
					 
					    	removeuser(pid);
					    }
					})
					
					.setNegativeButton(R.string.cm_no,new DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int which) {
					
						}
					});
				
				AlertDialog dialog = builder.create();
				dialog.show();
		          
		        // Returning true consumes the long press, so the ordinary click handler does not
		        // also run for the same touch.
		        return true;
		    }
		}); 
		
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				TextView userPidTextView = (TextView) view.findViewById(R.id.cmol_user_pid);
				final String pid = userPidTextView.getText().toString();

				TextView loginStatusTextView = (TextView) view.findViewById(R.id.logged);
				String loginStatus = loginStatusTextView.getText().toString();
				String notLoginStatus = getResources().getString(R.string.cmol_not_logged_in);

				

			// Status is decided by comparing the shown text with the two string resources; text
			// that matches neither opens no dialog at all.
			if(loginStatus.equals(getResources().getString(R.string.cmol_logged_in))) {	
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final TextView message = new TextView(context);
				
				
				message.setGravity(Gravity.CENTER);
				message.setText(R.string.cmol_confirm_logout);
				message.setTextSize(20);
	
				builder.setTitle(R.string.cmol_message_title);
				
				builder.setView(message)
					    .setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {
					
					    public void onClick(DialogInterface dialog, int which) {
					 
					    	logout(pid);
					    	// The flag is recomputed from the table rather than set to false, so
					    	// it stays true while any other row still has Login_Status 1.
					    	CmolServiceMenuFragment.isUserLoggedIn = userIsLoggedIn();
					    }
					})
					
					.setNegativeButton(R.string.cm_no,new DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int which) {
					
						}
					});
				
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}
			else if(loginStatus.equals(notLoginStatus))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final TextView message = new TextView(context);
				
				
				message.setGravity(Gravity.CENTER);
				message.setText(R.string.cmol_confirm_login);
				message.setTextSize(20);
	
				builder.setTitle(R.string.cmol_message_title);
				
				builder.setView(message)
					    .setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {
					
					    public void onClick(DialogInterface dialog, int which) {
					 
					    	Intent intent = new Intent(context,
									CmolLoginActivity.class);
							// isReg false with a pid asks the login screen to sign in an existing
							// user; the register row in onClick passes true and an empty pid
							// instead.
							intent.putExtra("isReg", false);
							intent.putExtra("pid", pid);
							startActivity(intent);
							
							// finish removes this screen from the back stack, so returning from
							// the login screen does not land back on this list.
							finish();
					    }
					})
					
					.setNegativeButton(R.string.cm_no,new DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int which) {
					
						}
					});
				
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}
				
			}
		});

		
	}

	@Override
	protected void onActionBarLeftBtnClick() {
		super.onActionBarLeftBtnClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

		private void clearUserList() {
		ListView userListView = (ListView) this
				.findViewById(R.id.cmol_user_list);
		userListView.setAdapter(null);
	}

	private void getUserInformation() {

		CmolSQLiteOpenHelper sqlitehelper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
		SQLiteDatabase db = sqlitehelper.getWritableDatabase();

		// id is renamed _id, the column name Android's CursorAdapter requires for its row ids;
		// every row of the table is selected, whatever its login status.
		Cursor cursor = db.rawQuery("SELECT id AS _id,Patient_ID,Mask_Name,Login_Status  from cmolAppointmentPatient", null);

		ListView userListView = (ListView) this
				.findViewById(R.id.cmol_user_list);

		Useradpater rsadpater = new Useradpater(context, cursor);
		rsadpater.notifyDataSetChanged();
		userListView.setAdapter(rsadpater);
	}

	/**
	 * True when at least one row has Login_Status 1; the cursor, database and helper are closed in
	 * finally, so both return paths release them.
	 */
	private Boolean userIsLoggedIn() {

		CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(
				context, "cmAppointment", null);
		SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(
				"SELECT * from cmolAppointmentPatient where Login_Status = ?",
				new String[] { "1" });

		try {
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}

		} finally {
			cursor.close();
			db.close();
			cmolSQLiteOpenHelper.close();
		}
	}

	/**
	 * Returns the Patient_ID of the first row with Login_Status 1, or an empty string when no row
	 * matches, closing the cursor, database and helper on either path.
	 */
	private String getCurrentPid() {

		CmolSQLiteOpenHelper helper = new CmolSQLiteOpenHelper(context,
				"cmAppointment", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT id AS _id,Patient_ID,Mask_Name,Login_Status  from cmolAppointmentPatient where Login_Status = ?",
						new String[] { "1" });

		if (cursor.moveToFirst()) {
			String pid = cursor.getString(cursor.getColumnIndex("Patient_ID"));

			cursor.close();
			db.close();
			helper.close();

			return pid;
		} else {

			cursor.close();
			db.close();
			helper.close();

			return "";
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cmol_register_row:
			Intent intent = new Intent(this, CmolLoginActivity.class);

			intent.putExtra("isReg", true);
			intent.putExtra("pid", "");
			startActivity(intent);

			break;
		case R.id.cmol_logout_row:
			// The parameterless logout finds the logged-in row in the table itself instead of
			// reading a pid from a clicked list row.
			logout();
			
			CmolServiceMenuFragment.isUserLoggedIn = false;
			break;
		}
	}

private void logout() {

		CmolSQLiteOpenHelper linkService = new CmolSQLiteOpenHelper(context,
				"cmAppointment", null);
		SQLiteDatabase db = linkService.getWritableDatabase();
		String sql = " SELECT * FROM `cmolAppointmentPatient` where `Login_Status` = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { "1" });
		// When several rows have Login_Status 1, the loop keeps overwriting pid, so only the last
		// matching row's Patient_ID is used in the update below.
		String pid = "";
		if (cursor.moveToFirst()) {
			do {
				pid = cursor.getString(cursor.getColumnIndex("Patient_ID"));

				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}

		db.execSQL("UPDATE cmolAppointmentPatient set Login_Status = 0 where `Patient_ID` = ?",
				new Object[] { pid });

		// The list is rebuilt between showing and hiding the loading dialog: clearUserList sets
		// the adapter to null, then getUserInformation runs a fresh query and sets a new adapter.
		super.showLoadingDialog(true);
		this.clearUserList();
		getUserInformation();
		super.showLoadingDialog(false);

		cursor.close();
		db.close();
		linkService.close();
	}
	
	
	/**
	 * Clears Login_Status for exactly the given pid and refreshes the list; the caller then
	 * recomputes the menu fragment's flag from the table.
	 */
	private void logout(String pid) {

		CmolSQLiteOpenHelper linkService = new CmolSQLiteOpenHelper(context,
				"cmAppointment", null);
		SQLiteDatabase db = linkService.getWritableDatabase();

		db.execSQL("UPDATE cmolAppointmentPatient set Login_Status = 0 where `Patient_ID` = ?",
				new Object[] { pid });

		super.showLoadingDialog(true);
		this.clearUserList();
		getUserInformation();
		super.showLoadingDialog(false);
	}
	
	private void removeuser(String pid) {

		CmolSQLiteOpenHelper linkService = new CmolSQLiteOpenHelper(context,
				"cmAppointment", null);
		SQLiteDatabase db = linkService.getWritableDatabase();

		// Both statements match on Patient_ID, so every row with that pid is first marked logged
		// out and then deleted before the list is reloaded.
		db.execSQL("UPDATE cmolAppointmentPatient set Login_Status = 0 where `Patient_ID` = ?",
				new Object[] { pid });
		
		db.execSQL("DELETE from cmolAppointmentPatient  where `Patient_ID` = ?",
				new Object[] { pid });

		super.showLoadingDialog(true);
		this.clearUserList();
		getUserInformation();
		super.showLoadingDialog(false);
	}

}

/*
 * Shows a clinic's dispensing queue as two comma-separated lists: numbers with status "1" as
 * current and "2" as overtime. getData posts the clinic code to the dispense-queue API, keeps each
 * returned entry string and stamps the update time. initData then splits the entries into parallel
 * lists and fills the text views. The dispenseNum field opens CmDispensationKeypad on focus
 * instead of the system keyboard.
 */
package com.lorvelia.android.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.CmSearchActivity;
import com.lorvelia.android.activity.FunctionIndexActivity;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmDispensationFragment extends Fragment {
	private ImageButton refresh;
	private String[] dispenseQueue;
	private TextView CurrentNum, OvertimeNum, update;
    /**
     * Public and static, and reassigned each time the view is created.
     */
    public static EditText dispenseNum;
    /**
     * Parallel lists filled by initData, where index i of each list belongs to the same queue
     * entry.
     */
    private ArrayList<String> num = new ArrayList<String>();
	private ArrayList<String> status = new ArrayList<String>();
	private ArrayList<String> date = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_dispensation, container, false);
		AppLog.e("dispenseFragment");


		// The response finds its text views through getActivity(), so it relies on this view being
		// attached by the time the reply arrives.
		getData();

		refresh = (ImageButton) view.findViewById(R.id.cm_dispensation_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CmSearchActivity) getActivity()).showLoading(true);
				// Cleared here because initData only appends; without this, every number would
				// repeat on each refresh.
				num.clear();
				status.clear();
				date.clear();
				getData();
			}
		});
		
		dispenseNum = (EditText) view.findViewById(R.id.dispenseNum);
		// TYPE_NULL keeps the soft keyboard from opening, which leaves input to the custom keypad.
		dispenseNum.setInputType(InputType.TYPE_NULL);

		dispenseNum.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) 
		    {
		        if(hasFocus) {
					// The keypad is added into R.id.cmKeypad under "dispensationKeypad" the first
					// time and only shown afterwards, so repeated focus does not stack copies.
					if(getActivity().getSupportFragmentManager().findFragmentByTag("dispensationKeypad") == null) {
						AppLog.e("NULL KEYPAD");
						getActivity().getSupportFragmentManager().beginTransaction().add(R.id.cmKeypad, new CmDispensationKeypad(),"dispensationKeypad").commit();
					} else {
						AppLog.e("KEYPAD ED");
						getActivity().getSupportFragmentManager().beginTransaction().show(getActivity().getSupportFragmentManager().findFragmentByTag("dispensationKeypad")).commit();
						
					}
		        }

		    }
		});
		return view;
		}

    private void getData(){
    	NetworkApi.ParamValuesBuilder paramValuesBuilder =
				new NetworkApi.ParamValuesBuilder(FunctionIndexActivity.cmApis.CM_DISPENSE_QUEUE.getParamCount());
		paramValuesBuilder.add("getDispenseQueue").add(getActivity().getIntent().getStringExtra("clinicCode"));
	    TwghApi.get().postJsonObjectRequest(FunctionIndexActivity.cmApis.CM_DISPENSE_QUEUE, paramValuesBuilder.create(),
	            new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
				boolean isSuccess = false;
				AppLog.e("response:" + response);
				// Returns early if the fragment was detached while the request was running.
				if (getActivity() == null) return;
	        	try {
					try {
						isSuccess = response.getBoolean("isSuccess");
					} catch (JSONException e) {
						e.printStackTrace();
					}

						// When isSuccess is false or missing, nothing is updated and the no-network
						// message shows.
						if (isSuccess) {
		                	JSONObject next = null;
		                	JSONArray dispenseArray;
	                		next = response.getJSONObject("payload");

		                	dispenseArray = next.getJSONArray("getDispenseQueue");
		                	AppLog.e(dispenseArray.toString());
		                	dispenseQueue = new String[dispenseArray.length()];
		            		for(int j = 0 ; j <  dispenseArray.length(); j++) {
		            				dispenseQueue[j] = dispenseArray.get(j).toString();
		            			}


		                	AppLog.e(Arrays.toString(dispenseQueue));
		                	AppLog.e("success!");

		            		// get last update time
		        			update = (TextView) getActivity().findViewById(R.id.dispenseUpdated);
		        			update.setText(getActivity().getResources().getString(R.string.cm_update, FunctionIndexActivity.cmTimeUpdater()));

		        			// Both branches call initData, which hides the loading indicator; an
		        			// empty array leaves both lists blank.
		        			if (dispenseQueue.length > 0) {

		        			initData();
		        			}
		        			else{
		        				initData();
								((CmSearchActivity)getActivity()).showLoading(false);
		        			}
					} else {
						((CmSearchActivity)getActivity()).showLoading(false);
						DialogHelper.showAlertDialog((CmSearchActivity) getActivity(), getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
					}

	        	} catch (Exception e) {
					((CmSearchActivity)getActivity()).showLoading(false);
					e.printStackTrace();
					DialogHelper.showAlertDialog((CmSearchActivity) getActivity(), getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
	        	}
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) return;
				((CmSearchActivity)getActivity()).showLoading(false);
				DialogHelper.showAlertDialog((CmSearchActivity) getActivity(), getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
	        }
	    });
    }
    
    private void initData(){
        // each entry is "number|status|date"
        for(int i = 0 ; i <  dispenseQueue.length; i++) {
			String[] temp;
			String delimiter = "\\|";
			// The pipe is escaped because split takes a regex. The entry "12|1|x" adds "12" to
			// num, "1" to status and "x" to date, and fields after the third are ignored.
			temp = dispenseQueue[i].split(delimiter);
			for(int j = 0 ; j < temp.length ; j++) {
				switch(j){
				case 0:
					num.add(temp[j]);
					break;
				case 1:
					status.add(temp[j]);
					break;
				case 2:
					date.add(temp[j]);
				default:
					break;
				}
			}
		}
        CurrentNum = (TextView) getActivity().findViewById(R.id.dispenseCurrentNum);
        OvertimeNum = (TextView) getActivity().findViewById(R.id.dispenseOvertimeNum);
        
        String currentList = "";
		String overtimeList = "";
		// num and status are read by queue position, so they line up only while every entry has at
		// least a number and a status.
		for (int i = 0; i < dispenseQueue.length; i++) {
			if(status.get(i).equals("1")) {
				currentList += num.get(i)+",   ";
			} else if(status.get(i).equals("2")) {
				overtimeList += num.get(i)+",   ";
			}
		}
		// Each number is followed by a comma and three spaces, four characters in all, and the
		// final four are cut: 5 and 7 give "5,   7,   " and then "5,   7". With no numbers the
		// result is an empty string.
		OvertimeNum.setText(overtimeList.length() > 4 ? overtimeList.substring(0, overtimeList.length()-4) : "");
		CurrentNum.setText(currentList.length() > 4 ? currentList.substring(0, currentList.length()-4) : "");
		CurrentNum.setMovementMethod(new ScrollingMovementMethod());
		OvertimeNum.setMovementMethod(new ScrollingMovementMethod());

		((CmSearchActivity)getActivity()).showLoading(false);

    }
}

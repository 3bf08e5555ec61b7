/*
 * Numeric keypad that edits the consultation number held in CmConsultationFragment's static
 * consultNum field rather than a field of its own. Key taps append characters or trim the last
 * one. The enter key and a successful QR scan both go through enterNum, which pads and checks the
 * number, then passes it to CmSearchEngine and hides the keypad. Error paths show styled alert
 * dialogs, and every path through enterNum ends with the field cleared.
 */
package com.lorvelia.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.CmSearchActivity;
import com.lorvelia.android.activity.CmSearchEngine;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.NetworkHelper;
import com.lorvelia.android.zxingScanner.CaptureActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the one click listener for every key; onClick tells the keys apart by view id.
 */
public class CmConsultationKeypad extends Fragment implements View.OnClickListener {

    private Button key1, key2, key3, key4, key5, key6, key7, key8, key9, key0, key00, keyA, keyB, keyC, keyHyphen, keyBackspace, cancle, enter, camera;
	 /**
	  * Refers to CmConsultationFragment's field, so typing here changes that fragment's text; it
	  * stays null until onCreateView runs.
	  */
	 EditText consultNumText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_consultation_keypad, container, false);
		// Read once at inflation, so CmConsultationFragment must have set consultNum before this
		// keypad is created.
		consultNumText = CmConsultationFragment.consultNum; 

			keyA = (Button) view.findViewById(R.id.cm_keypad_A);
			keyB = (Button) view.findViewById(R.id.cm_keypad_B);
			keyC = (Button) view.findViewById(R.id.cm_keypad_C);
			key00 = (Button) view.findViewById(R.id.cm_keypad_00);
			key0 = (Button) view.findViewById(R.id.cm_keypad_0);
	        key1 = (Button) view.findViewById(R.id.cm_keypad_1);
	        key2 = (Button) view.findViewById(R.id.cm_keypad_2);
	        key3 = (Button) view.findViewById(R.id.cm_keypad_3);
	        key4 = (Button) view.findViewById(R.id.cm_keypad_4);
	        key5 = (Button) view.findViewById(R.id.cm_keypad_5);
	        key6 = (Button) view.findViewById(R.id.cm_keypad_6);
	        key7 = (Button) view.findViewById(R.id.cm_keypad_7);
	        key8 = (Button) view.findViewById(R.id.cm_keypad_8);
	        key9 = (Button) view.findViewById(R.id.cm_keypad_9);
	        keyHyphen = (Button) view.findViewById(R.id.cm_keypad_hyphen);
	        keyBackspace = (Button) view.findViewById(R.id.cm_keypad_back);
	        cancle = (Button) view.findViewById(R.id.cm_keypad_cancle);
	        enter = (Button) view.findViewById(R.id.cm_keypad_enter);
	        camera = (Button) view.findViewById(R.id.cm_keypad_QR);
			keyA.setOnClickListener(this);
			keyB.setOnClickListener(this);
			keyC.setOnClickListener(this);
			key00.setOnClickListener(this);
	        key0.setOnClickListener(this);
	        key1.setOnClickListener(this);
	        key2.setOnClickListener(this);
	        key3.setOnClickListener(this);
	        key4.setOnClickListener(this);
	        key5.setOnClickListener(this);
	        key6.setOnClickListener(this);
	        key7.setOnClickListener(this);
	        key8.setOnClickListener(this);
	        key9.setOnClickListener(this);
	        keyBackspace.setOnClickListener(this);
	        cancle.setOnClickListener(this);
	        enter.setOnClickListener(this);
	        camera.setOnClickListener(this);
	        keyHyphen.setOnClickListener(this);

		AppLog.e("clinicTW:" + getActivity().getIntent().getStringExtra("clinicTW"));
		// A clinicTW extra of "0" hides the letter keys and any other value shows them; enterNum
		// checks the same extra to choose digit-only patterns, so the keys shown match what it
		// accepts.
		if (getActivity().getIntent().getStringExtra("clinicTW").equals("0")) {
			keyA.setVisibility(View.GONE);
			keyB.setVisibility(View.GONE);
			keyC.setVisibility(View.GONE);
		} else {
			keyA.setVisibility(View.VISIBLE);
			keyB.setVisibility(View.VISIBLE);
			keyC.setVisibility(View.VISIBLE);
		}

		// Long-pressing backspace empties the field. Returning false leaves the press unconsumed,
		// so the ordinary click still fires on release; the length check in onClick then makes
		// that a no-op on the empty text.
		keyBackspace.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				consultNumText.setText("");
				return false;
			}
		});

	        return view;
	        }

	@Override
	public void onClick(View v) {
		// Digit, letter and hyphen keys only append, so the field can hold any mix of characters
		// until enterNum checks it.
		switch(v.getId()){
        case R.id.cm_keypad_1:
            consultNumText.append("1");
            break;
        case R.id.cm_keypad_2:
            consultNumText.append("2");
            break;
        case R.id.cm_keypad_3:
            consultNumText.append("3");
            break;
        case R.id.cm_keypad_4:
            consultNumText.append("4");
            break;
        case R.id.cm_keypad_5:
            consultNumText.append("5");
            break;
        case R.id.cm_keypad_6:
            consultNumText.append("6");
            break;
        case R.id.cm_keypad_7:
            consultNumText.append("7");
            break;
        case R.id.cm_keypad_8:
            consultNumText.append("8");
            break;
        case R.id.cm_keypad_9:
            consultNumText.append("9");
            break;
        case R.id.cm_keypad_0:
            consultNumText.append("0");
            break;
		case R.id.cm_keypad_00:
			consultNumText.append("00");
			break;
	    case R.id.cm_keypad_A:
	        consultNumText.append("A");
	        break;
		case R.id.cm_keypad_B:
			consultNumText.append("B");
			break;
		case R.id.cm_keypad_C:
			consultNumText.append("C");
			break;
        case R.id.cm_keypad_hyphen:
        	consultNumText.append("-");
            break;
        case R.id.cm_keypad_back:
        	 // The length guard stops an empty field from calling deleteCharAt(-1).
        	 String temp = consultNumText.getText().toString();
        	 if (temp.length() > 0){
        	        StringBuilder sb = new StringBuilder(temp);
        	        sb.deleteCharAt(temp.length()-1);
        	        consultNumText.setText(sb.toString());
        	 }
            break;
        case R.id.cm_keypad_cancle:
            // Hides the keypad first, then discards whatever was typed.
            closeKeypad();
            consultNumText.setText("");
            break;
        case R.id.cm_keypad_enter:
            enterNum();
            break;
        case R.id.cm_keypad_QR:
            // Opens the scanner with request code 0 and passes on the clinic code, date and push
            // token from this activity's intent; the reply arrives in onActivityResult.
            Intent intent = new Intent(getActivity(),
                    CaptureActivity.class);
            intent.putExtra("clinicCode", getActivity().getIntent().getStringExtra("clinicCode"));
            intent.putExtra("date", getActivity().getIntent().getStringExtra("date"));
            intent.putExtra("actionbarName", CmSearchActivity.ACTIONBAR_CONSULT);
			intent.putExtra("newPushToken",getActivity().getIntent().getStringExtra("newPushToken"));
            startActivityForResult(
                    intent , 0);
			break;
    }
}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle = data != null ? data.getExtras() : null;

		// RESULT_OK carries the scanned number under "cmScanResult" and sends it down the same
		// enterNum path as the enter key. Codes 1, 2 and 3 choose the general, date and clinic
		// error dialogs, and any other code, such as a cancelled scan (0), is ignored.
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				String scanResult = bundle.getString("cmScanResult");
				consultNumText.setText(scanResult);
				enterNum();
				break;
			case 1:
				wrongDialog();
				break;
			case 2:
				wrongDateDialog();
				break;
			case 3:
				wrongClinicDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The three error dialogs differ only in their description string: each shows a big bold title
	 * above it, enlarges and centres the message and clears the field.
	 */
	private void wrongDialog(){
		// The message TextView exists only after show(), which is why findViewById is chained
		// after it.
		TextView message = (TextView) new AlertDialog.Builder(getActivity())
				.setMessage(Html.fromHtml("<big><b>" + getActivity().getResources().getString(R.string.cm_wrong)
						+ "</b></big><br>" + getActivity().getResources().getString(R.string.cm_wrong_des)))
				.setNegativeButton(getActivity().getResources().getString(R.string.cm_ok), null).show()
				.findViewById(android.R.id.message);

        message.setTextSize(20);
        message.setPadding(5,5,5,5);
		message.setGravity(Gravity.CENTER_HORIZONTAL);
		consultNumText.setText("");
	}

	private void wrongDateDialog(){
		TextView message = (TextView) new AlertDialog.Builder(getActivity())
				.setMessage(Html.fromHtml("<big><b>" + getActivity().getResources().getString(R.string.cm_wrong)
						+ "</b></big><br>" + getActivity().getResources().getString(R.string.cm_qr_error)))
				.setNegativeButton(getActivity().getResources().getString(R.string.cm_ok), null).show()
				.findViewById(android.R.id.message);

		message.setTextSize(20);
		message.setPadding(5,5,5,5);
		message.setGravity(Gravity.CENTER_HORIZONTAL);
		consultNumText.setText("");
	}

	private void wrongClinicDialog(){
		TextView message = (TextView) new AlertDialog.Builder(getActivity())
				.setMessage(Html.fromHtml("<big><b>" + getActivity().getResources().getString(R.string.cm_wrong)
						+ "</b></big><br>" + getActivity().getResources().getString(R.string.cm_wrong_des_clinic)))
				.setNegativeButton(getActivity().getResources().getString(R.string.cm_ok), null).show()
				.findViewById(android.R.id.message);

		message.setTextSize(20);
		message.setPadding(5,5,5,5);
		message.setGravity(Gravity.CENTER_HORIZONTAL);
		consultNumText.setText("");
	}
	/**
	 * Checks run in order: empty input gets its own alert, then a missing network hides the keypad
	 * and alerts, and only then is the number padded and matched. Any exception lands in the catch
	 * and shows the general error dialog.
	 */
	private void enterNum(){
        try {
			if (consultNumText.getText().toString().equals("")) {
				DialogHelper.showAlertDialog((CmSearchActivity) getActivity(), getString(R.string.cm_wrong_des_empty), R.string.dialog_ok);
			} else {
				if (NetworkHelper.isNetworkAvailable(getActivity())) {

					// pad the part after the hyphen to three digits
					if (consultNumText.getText().toString().split("-")[1].length() == 2) {
						// "A5-7" becomes "A5-007" and "12-34" becomes "12-034"; three or more
						// digits after the hyphen are left alone. Without a hyphen, split gives
						// one element, index 1 throws and the catch handles it.
						consultNumText.setText(consultNumText.getText().toString().split("-")[0] + "-0" + consultNumText.getText().toString().split("-")[1]);
					} else if (consultNumText.getText().toString().split("-")[1].length() == 1) {
						consultNumText.setText(consultNumText.getText().toString().split("-")[0] + "-00" + consultNumText.getText().toString().split("-")[1]);
					}

					// Both patterns are anchored only at the start and used with find(), so a
					// valid prefix is enough, and "A12-0345" still matches p2. Pattern p allows
					// one digit before the hyphen and p2 allows two.
					Pattern p = Pattern.compile("^\\p{Upper}\\d{1}-\\d{3}");
					Pattern p2 = Pattern.compile("^\\p{Upper}\\d{2}-\\d{3}");
					if (getActivity().getIntent().getStringExtra("clinicTW").equals("0")) {
						// For a clinicTW of "0" the leading capital letter is dropped, so "5-007"
						// or "12-034" are accepted.
						p = Pattern.compile("^\\d{1}-\\d{3}");
						p2 = Pattern.compile("^\\d{2}-\\d{3}");
					}
					Matcher m = p.matcher(consultNumText.getText().toString());
					Matcher m2 = p2.matcher(consultNumText.getText().toString());
					if (m.find() || m2.find()) {

						// Built with "1" as the first argument, then the clinic code, the padded
						// number, the short name, the activity, the date and the push token; the
						// instance is not kept.
						CmSearchEngine cmSearchEngine = new CmSearchEngine("1", getActivity().getIntent().getStringExtra("clinicCode"),
								consultNumText.getText().toString(), getActivity().getIntent().getStringExtra("shortName"),
								getActivity(), getActivity().getIntent().getStringExtra("date"), getActivity().getIntent().getStringExtra("newPushToken"));
						closeKeypad();

					} else {
						wrongDialog();
					}
				} else {
					closeKeypad();
					DialogHelper.showAlertDialog((CmSearchActivity) getActivity(), getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
				}
			}
        } catch (Exception e){
            wrongDialog();
        }

		// Runs after every branch, the catch included, so the field is empty whenever enterNum
		// returns, even after a scanned number.
		consultNumText.setText("");
    }
		
	private void closeKeypad(){
	    // Finds the keypad by the tag "consultationKeypad" rather than using this, so it hides
	    // whichever fragment was added under that tag.
	    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentByTag("consultationKeypad")).commit();
		consultNumText.clearFocus();
	    }
	
}

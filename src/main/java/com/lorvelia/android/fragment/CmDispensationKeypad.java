/*
 * An on-screen keypad edits the dispensation number field owned by CmDispensationFragment, by
 * typed keys or by a QR scan, and submits it. Each button goes through onClick: character keys
 * append to the shared field, backspace trims it, cancel hides the keypad and enter calls
 * enterNum. The QR key launches CaptureActivity with request code 0. onActivityResult then writes
 * a successful scan into the same field and calls enterNum, or shows one of three error dialogs.
 * enterNum pads short input, checks it for an uppercase letter followed by three digits, hands it
 * with host intent extras to CmSearchEngine, and then empties the field.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

@SuppressWarnings("deprecation")
public class CmDispensationKeypad extends Fragment implements OnClickListener {

	/**
	 * These references are kept only to attach listeners in onCreateView; onClick dispatches by
	 * view id, not by these fields.
	 */
	private Button key7, key8, key9, key4, key5, key6, key0, key00, key1, key2,
			key3, keyBackspace, cancle, enter, camera, keyA, keyB, keyC, keyE;

	/**
	 * This field is not owned here: it points at CmDispensationFragment's static dispenseNum, so
	 * every edit shows in that fragment's field. It is read once per onCreateView, so that static
	 * must be set before the keypad view is created.
	 */
	EditText dispenseNumField;

	/**
	 * Inflates the keypad layout without attaching it to container, binds every key to this
	 * fragment's onClick, and gives backspace a long press that clears the whole field.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dispensation_keypad,
				container, false);
		dispenseNumField = CmDispensationFragment.dispenseNum;

		keyA = (Button) view.findViewById(R.id.cm_keypad_A);
		keyB = (Button) view.findViewById(R.id.cm_keypad_B);
		keyC = (Button) view.findViewById(R.id.cm_keypad_C);
		keyE = (Button) view.findViewById(R.id.cm_keypad_E);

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

		keyBackspace = (Button) view.findViewById(R.id.cm_keypad_back);
		cancle = (Button) view.findViewById(R.id.cm_keypad_cancle);
		enter = (Button) view.findViewById(R.id.cm_keypad_enter);
		camera = (Button) view.findViewById(R.id.cm_keypad_QR);

		keyA.setOnClickListener(this);
		keyB.setOnClickListener(this);
		keyC.setOnClickListener(this);
		keyE.setOnClickListener(this);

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
		keyBackspace.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dispenseNumField.setText("");
				return false;
			}
		});

		return view;
	}

	@Override
	public void onClick(View view) {
		// Ids not listed below fall to default and do nothing.
		switch (view.getId()) {
		case R.id.cm_keypad_0:
			dispenseNumField.append("0");
			break;
		case R.id.cm_keypad_00:
			// This key appends two characters at once, so one press lengthens the input by two.
			dispenseNumField.append("00");
			break;
		case R.id.cm_keypad_1:
			dispenseNumField.append("1");
			break;
		case R.id.cm_keypad_2:
			dispenseNumField.append("2");
			break;
		case R.id.cm_keypad_3:
			dispenseNumField.append("3");
			break;
		case R.id.cm_keypad_4:
			dispenseNumField.append("4");
			break;
		case R.id.cm_keypad_5:
			dispenseNumField.append("5");
			break;
		case R.id.cm_keypad_6:
			dispenseNumField.append("6");
			break;
		case R.id.cm_keypad_7:
			dispenseNumField.append("7");
			break;
		case R.id.cm_keypad_8:
			dispenseNumField.append("8");
			break;
		case R.id.cm_keypad_9:
			dispenseNumField.append("9");
			break;
		case R.id.cm_keypad_A:
			dispenseNumField.append("A");
			break;
		case R.id.cm_keypad_B:
			dispenseNumField.append("B");
			break;
		case R.id.cm_keypad_C:
			dispenseNumField.append("E");
			break;
		case R.id.cm_keypad_E:
			dispenseNumField.append("F");
			break;
		// Rebuilds the text without its last character, e.g. "A01" becomes "A0"; on an empty field
		// the length check makes this a no-op.
		case R.id.cm_keypad_back:
			String fullText = dispenseNumField.getText().toString();
			if (fullText.length() > 0) {
				StringBuilder resultText = new StringBuilder(fullText);
				resultText.deleteCharAt(fullText.length() - 1);	// delete one by one
				dispenseNumField.setText(resultText.toString());
			}
			break;
		// Hides the keypad first, then discards whatever was typed.
		case R.id.cm_keypad_cancle:
			closeKeypad();
			dispenseNumField.setText("");
			break;
		case R.id.cm_keypad_enter:
			enterNum();
			break;
		case R.id.cm_keypad_QR:
			// Forwards clinicCode, date and newPushToken from the host activity's launch intent to
			// the scanner; request code 0 is what onActivityResult matches.
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			intent.putExtra("clinicCode",
					getActivity().getIntent().getStringExtra("clinicCode"));
			intent.putExtra("date",
					getActivity().getIntent().getStringExtra("date"));
			intent.putExtra("newPushToken", getActivity().getIntent()
					.getStringExtra("newPushToken"));
			intent.putExtra("actionbarName",
					CmSearchActivity.ACTIONBAR_DISPENSE);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		AppLog.e("backToFragment");
		AppLog.e(Integer.toString(requestCode));
		AppLog.e(Integer.toString(resultCode));
		// Only request code 0, the QR scan, is handled. Result codes 1, 2 and 3 pick the general,
		// date and clinic error dialogs; any other code, including a cancelled scan, does nothing.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// With ZXing
				String contents = resultIntent.getExtras().getString(
						"cmScanResult");
				// Scanned text replaces the field and goes through the same validation and
				// submission as the enter key.
				dispenseNumField.setText(contents);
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
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: empty check, then network check, then padding, then the pattern. The field is
	 * cleared at the end in every branch, including after a caught exception.
	 */
	private void enterNum() {
		try {
			if (dispenseNumField.getText().toString().equals("")) {
				DialogHelper.showAlertDialog((CmSearchActivity) getActivity(),
						getString(R.string.cm_wrong_des_empty),
						R.string.dialog_ok);
			} else if (NetworkHelper.isNetworkAvailable(getActivity())) {
				// A12 -> A012
				if (dispenseNumField.getText().toString().length() == 2) {
					// Two characters pad to four: "A5" becomes "A" + "00" + "5" = "A005". A
					// digit-only entry such as "12" becomes "1002" and fails the pattern below.
					dispenseNumField
							.setText(dispenseNumField.getText().toString()
									.substring(0, 1)
									+ "00"
									+ dispenseNumField
											.getText()
											.toString()
											.substring(1,
													dispenseNumField.getText()
															.toString()
															.length()));
				} else if (dispenseNumField.length() == 3) {
					dispenseNumField
							.setText(dispenseNumField.getText().toString()
									.substring(0, 1)
									+ "0"
									+ dispenseNumField
											.getText()
											.toString()
											.substring(1,
													dispenseNumField.getText()
															.toString()
															.length()));
				}

				// find() with a leading ^ tests only the start, so "A012" and also "A0123" pass,
				// while "a012" or "1002" fail. Single-character input is not padded and always
				// fails here.
				Pattern pattern = java.util.regex.Pattern
						.compile("^\\p{Upper}{1}\\d{3}");
				Matcher matcher = pattern.matcher(dispenseNumField.getText()
						.toString());
				boolean result = matcher.find();
				if (result) {
					// Passes a fixed "2", the clinic code, the entered number, shortName, the
					// activity, date and push token. The keypad is hidden only on this success
					// path, so on a pattern failure it stays open for another try.
					new CmSearchEngine("2", getActivity().getIntent()
							.getStringExtra("clinicCode"), dispenseNumField
							.getText().toString(), getActivity().getIntent()
							.getStringExtra("shortName"), getActivity(),
							getActivity().getIntent()
									.getStringExtra("date"), getActivity()
									.getIntent()
									.getStringExtra("newPushToken"));

					closeKeypad();

				} else {
					wrongDialog();
				}
			} else {
				// Without network the keypad is hidden and the entry is dropped by the final clear
				// below.
				closeKeypad();
				DialogHelper.showAlertDialog((CmSearchActivity) getActivity(),
						getString(R.string.dialog_no_network_desc),
						R.string.dialog_ok);
			}
		} catch (Exception e) {
			// Any exception in the steps above, such as a host activity that is not a
			// CmSearchActivity failing the cast, shows the general error dialog.
			wrongDialog();
		}

		dispenseNumField.setText("");
	}

	/**
	 * Hides rather than removes the fragment tagged "dispensationKeypad", so this instance and its
	 * state survive and it can be shown again.
	 */
	private void closeKeypad() {
		Fragment paircodeKeypad = getActivity().getSupportFragmentManager()
				.findFragmentByTag("dispensationKeypad");
		getActivity().getSupportFragmentManager().beginTransaction()
				.hide(paircodeKeypad).commit();
		dispenseNumField.clearFocus();
		AppLog.e("cancle clicked");
	}

	public void wrongDialog() {
		String msgTextTemp = "<big><b>"
				+ getActivity().getResources().getString(R.string.cm_wrong)
				+ "</b></big><br>";
		String msgText = msgTextTemp
				+ getActivity().getResources().getString(R.string.cm_wrong_des);

		// The negative button has no listener, so pressing it only dismisses the dialog.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(Html.fromHtml(msgText))
				.setNegativeButton(
						getActivity().getResources().getString(R.string.cm_ok),
						null).show();

		// The message TextView is looked up after show(), because AlertDialog builds its views
		// only when shown; before that findViewById returns null.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(20);
		textView.setPadding(5, 5, 5, 5);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Clearing here means the wrong entry is gone when the dialog closes.
		dispenseNumField.setText("");
	}

	/**
	 * Same layout as wrongDialog but with the QR error text; shown for scan result code 2.
	 */
	private void wrongDateDialog() {
		String msgTextTemp = "<big><b>"
				+ getActivity().getResources().getString(R.string.cm_wrong)
				+ "</b></big><br>";
		String msgText = msgTextTemp
				+ getActivity().getResources().getString(R.string.cm_qr_error);

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(Html.fromHtml(msgText))
				.setNegativeButton(
						getActivity().getResources().getString(R.string.cm_ok),
						null).show();

		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(20);
		textView.setPadding(5, 5, 5, 5);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		dispenseNumField.setText("");
	}

	/**
	 * Same as wrongDialog with the clinic error text; shown for scan result code 3.
	 */
	private void wrongClinicDialog() {
		String msgTextTemp = "<big><b>"
				+ getActivity().getResources().getString(R.string.cm_wrong)
				+ "</b></big><br>";
		String msgText = msgTextTemp
				+ getActivity().getResources().getString(
						R.string.cm_wrong_des_clinic);

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(Html.fromHtml(msgText))
				.setNegativeButton(
						getActivity().getResources().getString(R.string.cm_ok),
						null).show();

		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(20);
		textView.setPadding(5, 5, 5, 5);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		dispenseNumField.setText("");
	}
}

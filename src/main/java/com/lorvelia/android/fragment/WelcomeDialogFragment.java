/*
 * Builds a dialog that shows a welcome message in a custom layout, with one OK button that
 * dismisses it. newInstance stores the text in the fragment's arguments, and onCreateDialog reads
 * it back each time the dialog is built.
 */
package com.lorvelia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvelia.android.R;

public class WelcomeDialogFragment extends DialogFragment {

  private static final String ARG_WELCOME_TEXT = "welcome_text";

  /**
   * Keeping the text in the arguments Bundle rather than in a field lets it survive when the
   * system recreates the fragment.
   */
  public static WelcomeDialogFragment newInstance(String welcomText) {
    WelcomeDialogFragment fragment = new WelcomeDialogFragment();
    Bundle arg = new Bundle();
    arg.putString(ARG_WELCOME_TEXT, welcomText);
    fragment.setArguments(arg);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = requireActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.fragment_custom_welcome_dialog, null);
    builder.setView(view);
    String message = "";
    // Falls back to an empty message when there are no arguments or the key is absent.
    if (getArguments() != null) {
      message = getArguments().getString(ARG_WELCOME_TEXT, "");
    }

    AlertDialog customDialog = builder.create();
    if (customDialog.getWindow() != null) {
      // A transparent window background lets the layout's own background show, while a dim amount
      // of 0.5 darkens the screen behind the dialog by half.
      customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      customDialog.getWindow().setDimAmount(0.5f);
    }
    Button okButton = (Button) view.findViewById(R.id.btn_awesome);
    okButton.setText(getString(R.string.dialog_ok));

    okButton.setOnClickListener(btn -> {
      dismiss();
    });

    TextView textView = (TextView) view.findViewById(R.id.welcome_text_view);
    textView.setText(message);

    return customDialog;
  }
}

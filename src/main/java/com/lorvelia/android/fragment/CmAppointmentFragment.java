/*
 * Shows the appointment screen layout and handles taps on its keypad 4 button, which only writes a
 * log message. onCreateView registers the fragment itself as that button's click listener. onClick
 * then checks the view id before logging.
 */
package com.lorvelia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorvelia.android.R;
import com.lorvelia.android.util.AppLog;

public class CmAppointmentFragment extends Fragment implements View.OnClickListener{
    private Button keypad4Button;
    EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appointment, container, false);
        keypad4Button = rootView.findViewById(R.id.cm_keypad_4);

        keypad4Button.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Because of the id check, other views can share this listener; clicks from any other view
        // are ignored.
        if(view.getId() == R.id.cm_keypad_4) {
            AppLog.e("clinicTW:aaaa");
        }
    }


}

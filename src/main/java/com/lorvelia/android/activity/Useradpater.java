package com.lorvelia.android.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lorvelia.android.R;

/**
 * Binds a cursor of user rows to items showing the patient id, name and login state. The cursor
 * must contain Patient_ID, Mask_Name and Login_Status columns.
 */
class Useradpater extends CursorAdapter {
    public Useradpater(Context context, Cursor c) {
        // Flag 0 gives no auto-requery and no content observer, so the owner must swap or change
        // the cursor itself to refresh the list.
        super(context, c, 0);
    }

    // The newView method is used to inflate a new view and return it;
    // no data is bound to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cmol_user_management_item, parent, false);
    }

    // The bindView method is used to bind all data to a given view,
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView tvUsername = (TextView) view.findViewById(R.id.cmol_user_pid);
        TextView tvName = (TextView) view.findViewById(R.id.cmol_user_name);
        TextView tvLogged = (TextView) view.findViewById(R.id.logged);

        // Extract properties from cursor
        String username = cursor.getString(cursor.getColumnIndex("Patient_ID"));
        String body = cursor.getString(cursor.getColumnIndex("Mask_Name"));

        // Only the value 1 counts as logged in; every other value, including 0, shows the
        // not-logged-in label and grey button.
        int loginStatus = cursor.getInt(cursor.getColumnIndex("Login_Status"));

        if (loginStatus == 1) {
            tvLogged.setText(R.string.cmol_logged_in);
            tvLogged.setBackgroundResource(R.drawable.cmol_green_round_button);
        } else {
            tvLogged.setText(R.string.cmol_not_logged_in);
            tvLogged.setBackgroundResource(R.drawable.cmol_round_button_grey);
        }

        tvUsername.setText(username);
        tvName.setText(body);
    }

    @Override
    public void notifyDataSetChanged() {
        // Adds nothing to the superclass behaviour.
        super.notifyDataSetChanged();
    }
}

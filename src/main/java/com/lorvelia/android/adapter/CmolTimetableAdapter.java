/*
 * Renders a list of time-slot strings as single-button rows for a timetable grid. getView compares
 * each string with the localized not-available and full texts and with the "X" marker. For those
 * three it styles the button grey, red or invisible and disables it; any other string is shown in
 * white after convertTime turns it into clock text. Every call inflates a new row, so styling set
 * for one state never carries into another. Slots are blocked through the button's own flags,
 * because isEnabled reports every position as enabled.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelia.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CmolTimetableAdapter extends BaseAdapter {

    /**
     * Returned by getViewTypeCount.
     */
    private final int TYPE_COUNT = 3;

    private final int TYPE_NA = 0;

    private final int TYPE_FULL = 1;

    private final int TYPE_EMPTY = 2;

    private final int TYPE_REMAIN = 3;

    private Context context;

    private LayoutInflater mLayoutInflater;

    private List<String> items = new ArrayList<String>();

    private int layoutId;

    public CmolTimetableAdapter(Context context,
                                List<String> items,
                                int layoutId) {

        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    public int getCount() {

        return items.size();
    }

    public Object getItem(int position) {

        return items.get(position);
    }

    public long getItemId(int position) {

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // convertView is not reused; each call inflates a fresh row, so visibility, colors and
        // enabled state start from the layout defaults every time.
        convertView = mLayoutInflater.inflate(
                R.layout.fragment_timetable_item, parent, false);

        holder.timeButton = (TextView) convertView.findViewById(R.id.time_button);

        convertView.setTag(holder);

        // Slot strings are matched against these localized resource texts, so the data must use
        // the same wording as the current locale's strings to be recognised.
        String na = convertView.getResources().getString(R.string.cmol_notavailable);

        String full = convertView.getResources().getString(R.string.cmol_full);

        if (na.equals(items.get(position))) {
            holder.timeButton.setText(R.string.cmol_notavailable);
            holder.timeButton.setTextColor(Color.rgb(140, 145, 143));
            // Resource id 0 removes the button background for unavailable and full slots.
            holder.timeButton.setBackgroundResource(0);
            holder.timeButton.setClickable(false);
            holder.timeButton.setEnabled(false);
        } else if (full.equals(items.get(position))) {
            holder.timeButton.setText(R.string.cmol_full);
            holder.timeButton.setTextColor(Color.rgb(249, 0, 0));
            holder.timeButton.setBackgroundResource(0);
            holder.timeButton.setClickable(false);
            holder.timeButton.setEnabled(false);
        } else if ("X".equals(items.get(position))) {
            // "X" marks an empty slot
            holder.timeButton.setVisibility(View.INVISIBLE);
            holder.timeButton.setClickable(false);
            holder.timeButton.setEnabled(false);
        }else{
            holder.timeButton.setText(convertTime(items.get(position)));
            holder.timeButton.setTextColor(Color.rgb(250, 250, 250));
        }

        holder.timeButton.setTextSize(18);

        return convertView;
    }

    static class ViewHolder {

        public TextView timeButton;
    }

    // Converts "HHmm" (or "Hmm") to a 12-hour "hh:mm" string
    private String convertTime(String time){
        // A three-character value gets one leading zero and a colon goes after the first two
        // digits; the result is parsed as 24-hour time and reformatted on the 12-hour clock with
        // no AM/PM marker. For example "930" becomes "0930", then "09:30", and is shown as
        // "09:30", while "1430" becomes "14:30" and is shown as "02:30". A parse failure is logged
        // and returns an empty string.
        String date="";
        if(time.length() <4){
            time ="0"+time;
        }

        time =time.substring(0,2)+":"+time.substring(2,time.length());

        try{
            Date dateObj = new SimpleDateFormat("HH:mm").parse(time);

            date = new SimpleDateFormat("hh:mm").format(dateObj);

        }catch (ParseException ex){

            Log.e("ParseException", ex.toString());
        }

        return date;
    }

    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Returning false makes ListView ask isEnabled for each position, and that always answers true
     * here. Unavailable, full and empty slots are therefore set apart only by the clickable and
     * enabled flags that getView sets on the button.
     */
    @Override
    public boolean areAllItemsEnabled(){

        return false;
    }

    @Override
    public boolean isEnabled(int position){

        boolean enabled=true;

        return enabled;
    }
}

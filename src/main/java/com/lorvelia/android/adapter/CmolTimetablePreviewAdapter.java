/*
 * Shows one row per doctor with three quota cells for the morning, afternoon and evening sessions.
 * Each item is a map holding "username" and the optional "am", "pm" and "evening" entries. getView
 * maps a missing entry to a grey not-available label and the text "full" to a red full label. Any
 * other value is filled into the cmol_remain format string and shown in blue. Rows are recycled
 * through the ViewHolder kept in each view's tag, and every cell's text and color is reset on each
 * bind, so nothing carries over from a previously shown item.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CmolTimetablePreviewAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mLayoutInflater;

    /**
     * The constructor replaces this with the caller's list by reference, so changes to that list
     * appear after notifyDataSetChanged.
     */
    private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();

    private int layoutId;

    public CmolTimetablePreviewAdapter(Context context,
                                List<Map<String,Object>> items,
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

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.fragment_cmol_preview_table_item,
                    parent, false);
            holder.doctorName = (TextView)convertView.findViewById(R.id.doctor_name);
            holder.morningQuota = (TextView) convertView.findViewById(R.id.morning_quota);
            holder.afternoonQuota = (TextView) convertView.findViewById(R.id.aftenoon_quota);
            holder.eveningQuota = (TextView) convertView.findViewById(R.id.evening_quota);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder)convertView.getTag();
        }

        if (null==holder){
            return convertView;
        }

        final Map<String, Object> item = items.get(position);

        // The "username" entry must be present, since toString is called on it directly.
        holder.doctorName.setText(item.get("username").toString());

        // Three-way choice per session. Null means the session is not offered. The exact lowercase
        // string "full" means no places are left. Any other value is formatted into cmol_remain;
        // for example, an "am" value of 5 is passed as the argument of that format string. The
        // check uses toString, so String and numeric values are both handled.
        if (item.get("am") == null) {

            holder.morningQuota.setText(R.string.cmol_notavailable);
            holder.morningQuota.setTextColor(Color.rgb(140, 145, 143));

        } else if ("full".equals(item.get("am").toString())) {

            holder.morningQuota.setText(R.string.cmol_full);
            holder.morningQuota.setTextColor(Color.rgb(249, 0, 0));
        } else {

            // The raw map value is passed as the format argument, so the resource's placeholder
            // decides how the stored type is printed.
            String remain=context.getString(R.string.cmol_remain, item.get("am"));
            holder.morningQuota.setText(remain);
            holder.morningQuota.setTextColor(Color.rgb(0, 51, 239));
        }

        // Same three-way rule as the morning cell, applied to the "pm" entry.
        if (item.get("pm")==null) {
            holder.afternoonQuota.setText(R.string.cmol_notavailable);
            holder.afternoonQuota.setTextColor(Color.rgb(140, 145, 143));
        } else if ("full".equals(item.get("pm").toString())) {
            holder.afternoonQuota.setText(R.string.cmol_full);
            holder.afternoonQuota.setTextColor(Color.rgb(249, 0, 0));
        } else {

            String remain=context.getString(R.string.cmol_remain, item.get("pm"));
            holder.afternoonQuota.setText(remain);
            holder.afternoonQuota.setTextColor(Color.rgb(0, 51, 239));
        }

        // Same three-way rule, applied to the "evening" entry.
        if (item.get("evening") ==null) {
            holder.eveningQuota.setText(R.string.cmol_notavailable);
            holder.eveningQuota.setTextColor(Color.rgb(140, 145, 143));
        } else if ("full".equals(item.get("evening").toString())) {
            holder.eveningQuota.setText(R.string.cmol_full);
            holder.eveningQuota.setTextColor(Color.rgb(249, 0, 0));
        } else {

            String remain=context.getString(R.string.cmol_remain, item.get("evening"));
            holder.eveningQuota.setText(remain);
            holder.eveningQuota.setTextColor(Color.rgb(0, 51, 239));
        }


        return convertView;
    }

    static class ViewHolder {

        public TextView doctorName;
        public TextView morningQuota;
        public TextView afternoonQuota;
        public TextView eveningQuota;
    }

    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }
}

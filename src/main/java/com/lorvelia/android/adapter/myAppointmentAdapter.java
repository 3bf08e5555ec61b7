/*
 * Binds a list of appointment records, each a map from string keys to string values, to list rows.
 * getCount and getItem read straight from the list given to the constructor. getView inflates a
 * row per position, fills its text views from the map, then sets visibility, colours, background
 * and a booking-source label from the record's type, VIP, quota, reschedule and source fields and
 * from a payment setting read through App_Value. The list is the caller's own object, so the
 * caller's later edits to it show only after notifyDataSetChanged.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.App_Value;

import java.util.ArrayList;
import java.util.Map;

public class myAppointmentAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list reference.
     */
    private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    private LayoutInflater mLayoutInflater;
    private Context context;

    public myAppointmentAdapter(Context context, LayoutInflater mLayoutInflater, ArrayList<Map<String, String>> dataList) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id matches the same record only while the list
        // order stays the same.
        return position;
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder and a new row are inflated on every call; the incoming convertView is not
        // reused, and the tag set below is not read back in this class.
        ViewHolder holder = new ViewHolder();
        convertView = mLayoutInflater.inflate(R.layout.fragment_cmol_my_appointment_item, parent, false);
        holder.appointmentId = (TextView) convertView.findViewById(R.id.booking_id);
        holder.cancelorNot = (TextView) convertView.findViewById(R.id.cancel);
        holder.getAppointmentLocation = (TextView) convertView.findViewById(R.id.appointment_location);
        holder.bookingTime = (TextView) convertView.findViewById(R.id.booking_time);
        holder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
        holder.speciality = (TextView) convertView.findViewById(R.id.speciality);
        holder.remark = (TextView) convertView.findViewById(R.id.remark);
        holder.patientName = (TextView) convertView.findViewById(R.id.patient_name);
        holder.clinicCode = (TextView) convertView.findViewById(R.id.clinicCode);
        holder.remark2 = (TextView) convertView.findViewById(R.id.remark_2);
        holder.bookFrom = (TextView) convertView.findViewById(R.id.book_from);
        holder.ticket = (LinearLayout) convertView.findViewById(R.id.ticket);
        holder.txtappoint_ClinicAddress = (TextView) convertView.findViewById(R.id.txtappoint_ClinicAddress);
        holder.UserID = (TextView) convertView.findViewById(R.id.app_user_id);
        convertView.setTag(holder);
        // Every key compared with equals below (isVIP, type, AUser_ID, changeQuota, ACreate_User,
        // bookFrom, and reschedule when type is not "0") must be present and non-null, or this
        // call throws NullPointerException.
        final Map<String, String> map = dataList.get(position);

        holder.appointmentId.setText(map.get("AP"));
        holder.getAppointmentLocation.setText(map.get("Clinic_Name"));
        holder.bookingTime.setText(map.get("ADate_Str"));
        holder.doctorName.setText(map.get("User_Name"));
        holder.speciality.setText(map.get("SpecName"));
        // Address and phone go on two lines; a missing value appears as the text "null" through
        // string concatenation.
        holder.txtappoint_ClinicAddress.setText(map.get("Clinic_Address_Str") + "\n" + map.get("Clinic_Phone_Str"));
        holder.UserID.setText(map.get("AUserID"));

        // Only VIP rows keep the patient name visible; others remove it with GONE.
        if (map.get("isVIP").equals("yes")) {
            holder.patientName.setText(map.get("Chi_Name"));
        } else {
            holder.patientName.setVisibility(View.GONE);
        }
        // The name is set for every row, but a view hidden above stays hidden.
        holder.patientName.setText(map.get("Chi_Name"));

        //clinic code
        holder.clinicCode.setText(map.get("clinicCode"));
        // Type "0" shows the grey arrival reminder and no cancel marker. Type "1" with an empty
        // reschedule shows a grey ticket and hides the remark while keeping its space. Type "1"
        // with a reschedule value shows a red remark built from that value. Any other type keeps
        // the layout defaults.
        if (map.get("type").equals("0")) {
            holder.cancelorNot.setVisibility(View.GONE);
            holder.remark.setText(context.getResources().getString(R.string.cmol_please_arrive_before_15min));
            holder.remark.setTextColor(Color.GRAY);
            if (map.get("AUser_ID").equals("APPNEW") && map.get("isVIP").equals("no")) {
                holder.remark2.setVisibility(View.VISIBLE);
                holder.remark2.setText(map.get("paymentstr_history"));
            }
            if(map.get("AUser_ID").equals("APPUSR")){
                // Quota "2" and "1" give the same message. For example, quota "0" with isVIP "no"
                // gives the full-quota message. "-10" shows the disabled message whatever the VIP
                // flag.
                if(map.get("changeQuota").equals("2") && map.get("isVIP").equals("no")){
                    holder.remark2.setVisibility(View.VISIBLE);
                    holder.remark2.setText(context.getResources().getString(R.string.cmol_change_quota));
                }else if(map.get("changeQuota").equals("1") && map.get("isVIP").equals("no")){
                    holder.remark2.setVisibility(View.VISIBLE);
                    holder.remark2.setText(context.getResources().getString(R.string.cmol_change_quota));
                }else if(map.get("changeQuota").equals("0") && map.get("isVIP").equals("no")){
                    holder.remark2.setVisibility(View.VISIBLE);
                    holder.remark2.setText(context.getResources().getString(R.string.cmol_change_quota_full));
                }else if(map.get("changeQuota").equals("-10")){
                    holder.remark2.setVisibility(View.VISIBLE);
                    holder.remark2.setText(context.getResources().getString(R.string.cmol_change_quota_disable));
                }

            }
            if (map.get("isVIP").equals("yes")) {
                holder.ticket.setBackground(context.getResources().getDrawable(R.drawable.cmol_round_yellow_form));
            }

        } else if (map.get("type").equals("1") && map.get("reschedule").length() == 0) {
            holder.cancelorNot.setVisibility(View.VISIBLE);
            holder.remark.setVisibility(View.INVISIBLE);
            holder.ticket.setBackground(context.getResources().getDrawable(R.drawable.cmol_round_grey_form));
        } else if (map.get("type").equals("1") && map.get("reschedule").length() > 0) {
            holder.cancelorNot.setVisibility(View.VISIBLE);
            String remark = context.getResources().getString(R.string.cmol_cancel_booking_remark, map.get("reschedule"));
            holder.remark.setText(remark);
            holder.remark.setTextColor(Color.RED);
        }

        // With the payment setting "0", records whose creator or owner is APPNEW get the first
        // label. The others get a label from bookFrom. Centre bookings also hide remark2, even if
        // it was filled above. With any other setting, only "app" and "centre" get a label.
        if (App_Value.getInstance().get_online_appointment_payment().equals("0")) {
            if (map.get("ACreate_User").equals("APPNEW") || map.get("AUser_ID").equals("APPNEW")) {
                holder.bookFrom.setText("網上預約");
            } else {
                if (map.get("bookFrom").equals("app")) {
                    holder.bookFrom.setText("網上預約x");
                } else {
                    holder.bookFrom.setText("中心預約");
                    holder.remark2.setVisibility(View.INVISIBLE);
                }

            }

        } else if (map.get("bookFrom").equals("app")) {
            holder.bookFrom.setText("網上預約x");

        } else if (map.get("bookFrom").equals("centre")) {
            holder.bookFrom.setText("中心預約");
            holder.remark2.setVisibility(View.INVISIBLE);
        }

        // The VIP label replaces whatever label the branches above set.
        if (map.get("isVIP").equals("yes")) {
            holder.bookFrom.setText("網上預約─優先預約");
        }

        // Applied last so every row's remarks use 13sp whatever branch ran.
        holder.remark.setTextSize(13);
        holder.remark2.setTextSize(13);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which tells attached views to redraw from the current
        // list.
        super.notifyDataSetChanged();
    }

    /**
     * Holds the views found in one inflated row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView appointmentId;
        TextView cancelorNot;
        TextView getAppointmentLocation;
        TextView bookingTime ;
        TextView doctorName ;
        TextView speciality ;
        TextView remark;
        TextView patientName ;
        TextView clinicCode ;
        TextView remark2 ;
        TextView bookFrom ;
        LinearLayout ticket;
        TextView txtappoint_ClinicAddress;
        TextView UserID;
    }
}

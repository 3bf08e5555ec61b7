/*
 * Serves several two-line lists, chosen by the flag given at construction; the same pair of
 * TextViews is filled from different map keys in each mode. Mode 0 uses "Name" and "Phone", mode 1
 * "userName" and "reg_no", and mode 2 "specialty_name" and "specialty_id". Mode 3 uses
 * "appointmentDate" with a summary built from three sessions, and mode 4 uses "bookTime" and
 * "Short_Name_Chi". A flag outside 0 to 4 leaves the row's texts as inflated or as last bound.
 * Rows are recycled through the ViewHolder kept in each view's tag.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelia.android.R;

import java.util.ArrayList;
import java.util.Map;

public class CmolVIPAdapter extends BaseAdapter {

	static class ViewHolder {
		public TextView name;
		public TextView phone;
	}

	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Fixed for the adapter's lifetime; it selects which keys getView reads in the switch.
	 */
	private int flag;

	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	public CmolVIPAdapter(Context context, LayoutInflater layoutInflater,
			ArrayList<Map<String, String>> datas, int flag) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		dataList = datas;
		this.flag = flag;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.cmol_vip_list_item,
					parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// Although named phone, this TextView is bound to R.id.id and carries whichever second
			// value the current mode supplies.
			holder.phone = (TextView) convertView.findViewById(R.id.id);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (null == holder) {
			return convertView;
		}

		Map<String, String> item = dataList.get(position);

		switch (flag) {
		case 0:
			holder.name.setText(item.get("Name"));
			// A "Phone" value equal to the text "null" or to "-" falls back to "Mobile"; the
			// "Phone" entry must be present, since equals is called on it.
			if (item.get("Phone").equals("null")
					|| item.get("Phone").equals("-")) {
				holder.phone.setText(item.get("Mobile"));
			} else {
				holder.phone.setText(item.get("Phone"));
			}
			break;
		case 1:
			holder.name.setText(item.get("userName"));
			holder.phone.setText(item.get("reg_no"));
			break;
		case 2:
			holder.name.setText(item.get("specialty_name"));
			holder.phone.setText(item.get("specialty_id"));
			break;
		case 3:
			holder.name.setText(item.get("appointmentDate"));

			// Builds the session summary. A count equal to "不適用" skips that session, and every
			// segment after the first is preceded by a single backslash. For example, Am "3" at
			// clinic A, Pm "不適用" and Evening "2" at clinic C give "上午:A(3)\晚上:C(2)".
			StringBuilder recordSb = new StringBuilder();

			if (!item.get("NumberOfBookingAm").equals("不適用")) {
				recordSb.append("上午:" + item.get("clinicNameAm") + "(" + item.get("NumberOfBookingAm") + ")");
			}

			if ((!item.get("NumberOfBookingPm").equals("不適用"))
					&& recordSb.length() != 0) {
				recordSb.append("\\下午:" + item.get("clinicNamePm") + "("
						+ item.get("NumberOfBookingPm") + ")");
			} else if ((!item.get("NumberOfBookingPm").equals("不適用"))
					&& recordSb.length() == 0) {
				recordSb.append("下午:" + item.get("clinicNamePm") + "("
						+ item.get("NumberOfBookingPm") + ")");
			}

			if ((!item.get("NumberOfBookingEvening").equals("不適用"))
					&& recordSb.length() != 0) {
				recordSb.append("\\晚上:" + item.get("clinicNameEvening") + "("
						+ item.get("NumberOfBookingEvening") + ")");
			} else if (!item.get("NumberOfBookingEvening").equals("不適用")
					&& recordSb.length() == 0) {
				recordSb.append("晚上:" + item.get("clinicNameEvening") + "("
						+ item.get("NumberOfBookingEvening") + ")");
			}

			// If all three counts are "--", or nothing was appended, the built text is discarded
			// and the fixed message replaces it. "--" is not the skip marker, so a mix of "--" and
			// other counts still shows the "--" segments.
			if (((item.get("NumberOfBookingAm").equals("--"))
					&& (item.get("NumberOfBookingPm").equals("--"))
					&& (item.get("NumberOfBookingEvening").equals("--")))
					|| recordSb.length() == 0) {
				recordSb.setLength(0);
				recordSb.append("-- 沒有開診 --");
			}

			holder.phone.setText(recordSb.toString());

			break;
		case 4:
			holder.name.setText(item.get("bookTime"));
			holder.phone.setText(item.get("Short_Name_Chi"));
			break;
		}

		return convertView;
	}
}

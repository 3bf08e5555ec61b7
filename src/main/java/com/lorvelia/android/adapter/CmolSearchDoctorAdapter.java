/*
 * Binds a list of doctor records, each a map of string fields, to rows of
 * fragment_search_doctor_item in a list view. getView reuses a recycled row through the ViewHolder
 * kept in its tag. It then fills the name, registration, qualification and specialty texts from
 * fixed map keys and picks the photo from the "img" entry. A non-empty "img" value is treated as a
 * URL and fetched by getImageBitmap before the row is returned, while an empty one shows the
 * empty_doctor drawable.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.android.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

public class CmolSearchDoctorAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context context;

	/**
	 * The constructor replaces this initial empty list with the caller's list, so getCount and
	 * getView read that list directly and changes to it appear after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	public CmolSearchDoctorAdapter(Context context,
			ArrayList<Map<String, String>> data) {

		this.context = context;

		mLayoutInflater = LayoutInflater.from(context);
		dataList = data;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		// This new holder is kept only when a row is inflated; for a recycled row it is replaced
		// by the holder saved in the view's tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.fragment_search_doctor_item, parent, false);

			holder.doctorImage = (ImageView) convertView
					.findViewById(R.id.doctor_img);
			holder.doctorName = (TextView) convertView
					.findViewById(R.id.doctor_name);

			holder.regNumber = (TextView) convertView
					.findViewById(R.id.reg_number);

			holder.professionalQuali = (TextView) convertView
					.findViewById(R.id.professional_quali);
			holder.cmp_specialty = (TextView) convertView
					.findViewById(R.id.cmp_specialty);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (null == holder) {
			return convertView;
		}

		Map<String, String> item = dataList.get(position);

		holder.doctorName.setText(item.get("userName"));

		holder.regNumber.setText(item.get("reg"));

		holder.professionalQuali.setText("");

		holder.cmp_specialty.setText("");

		holder.professionalQuali.setText(item.get("profQuar"));

		holder.cmp_specialty.setText(item.get("cmp_spec"));

		// An empty URL string selects the placeholder drawable; the "img" entry must be present,
		// since length() is called on it directly.
		if ((item.get("img").length() > 0)) {

			Bitmap bitmap = getImageBitmap((item.get("img")));

			holder.doctorImage.setImageBitmap(bitmap);

		} else {

			holder.doctorImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.empty_doctor));
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView doctorImage;
		public TextView doctorName;
		public TextView regNumber;
		public TextView professionalQuali;
		public TextView cmp_specialty;
	}

	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	/**
	 * Opens the URL, decodes the whole response stream into a bitmap and returns it, all
	 * synchronously inside getView. An IOException is logged and yields null, and a stream
	 * BitmapFactory cannot decode also yields null, which leaves the ImageView with no image.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException e) {
			Log.e("TAG", "Error getting bitmap", e);
		}
		return bm;
	}

}

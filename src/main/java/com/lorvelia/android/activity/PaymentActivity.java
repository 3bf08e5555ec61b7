/*
 * Builds the payment-method picker list, with a prompt row, card and FPS options and a cancel row,
 * and shows it through a PaymentAdapter.
 */
package com.lorvelia.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.lorvelia.android.R;
import com.lorvelia.android.adapter.PaymentAdapter;

public class PaymentActivity extends ListActivity {

	protected ListAdapter createAdapter() {
		String[] items = new String[] { "請選擇繳費方式", "VISA 或 Master 信用卡", "轉數快 FPS",
				getString(R.string.cmol_cancel) };

		// Parallel to items by index; the prompt and cancel rows get 0 in place of a drawable id.
		int[] imgs = new int[] { 0, R.drawable.creditcard, R.drawable.fps_c, 0 };

		PaymentAdapter adapter = new PaymentAdapter(this, items, imgs);
		return adapter;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.payment_view);

		ListAdapter adapter = createAdapter();

		setListAdapter(adapter);
	}
}

/*
 * Shows the Octopus donation screen from its layout, titles the action bar and hides the action
 * bar's right button.
 */
package com.lorvelia.android.activity;

import android.os.Bundle;

import com.lorvelia.android.R;

public class OctopusDonationActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_octopus_donation);
		
		setActionBarTitle("Octopus Donation");
		setActionBarRightBtnVisible(false);

	}
}

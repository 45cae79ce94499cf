/*
 * Shows the "allSum" string extra from the launching Intent after a ¥ sign and closes the screen
 * from either of its two tappable rows.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wt.persentlayout.PercentRelativeLayout;

public class PayforAchieveActivity extends Activity implements View.OnClickListener {
	private PercentRelativeLayout pRlBack;
	private PercentRelativeLayout pRlAchieve;
	private TextView tvSum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfor_achieve);
		initUI();
		getData();
		initOnClick();
	}

	private void getData() {
		Intent intent = getIntent();
		// getStringExtra returns null if the extra is absent, which would display as "¥ null".
		tvSum.setText("¥ " + intent.getStringExtra("allSum"));
	}

	/**
	 * 监听
	 */
	private void initOnClick() {
		pRlBack.setOnClickListener(this);
		pRlAchieve.setOnClickListener(this);

	}

	private void initUI() {
		pRlBack  = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		pRlAchieve  = (PercentRelativeLayout) findViewById(R.id.pRlAchieve);
		tvSum  = (TextView) findViewById(R.id.tvSum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both rows simply finish, returning to the screen below in the back stack.
		case R.id.pRlBack:
			finish();
			break;
		case R.id.pRlAchieve:
			finish();
			break;

		default:
			break;
		}
	}
}

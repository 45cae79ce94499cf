package com.wt.monthrebate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.pRlBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

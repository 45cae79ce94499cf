/*
 * Search entry screen. It opens the soft keyboard as the screen appears. On the search tap it
 * closes the keyboard and starts GoodsListActivity with the trimmed text as "content" and
 * "searchInfo" as "type". The back tap closes the keyboard and finishes.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.Untils;

public class SearchGoodsActivity extends Activity implements View.OnClickListener {

	private PercentRelativeLayout pRlBack,pRlSearch;
	private EditText etSearch;
	private String mSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);
		initUI();
		initOnClick();
	}
	private void initOnClick() {
		pRlBack.setOnClickListener(this);
		pRlSearch.setOnClickListener(this);
	}
	private void initUI() {
		pRlBack=(PercentRelativeLayout)findViewById(R.id.pRlBack);
		pRlSearch=(PercentRelativeLayout)findViewById(R.id.pRlSearch);
		etSearch=(EditText)findViewById(R.id.etSearch);	
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open as the screen appears.
		imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.pRlBack:
			Untils.closeKeybord(etSearch, getApplicationContext());
			finish();
		break;
		case R.id.pRlSearch:
			// The text is not checked, so an empty string is passed on as the search content.
			mSearch=etSearch.getText().toString().trim();
			Untils.closeKeybord(etSearch, getApplicationContext());
			// This screen is not finished, so back from the list returns here.
			startActivity(new Intent(getApplicationContext(), GoodsListActivity.class).putExtra("content", mSearch).putExtra("type", "searchInfo"));
		break;
		}
		
	}

}

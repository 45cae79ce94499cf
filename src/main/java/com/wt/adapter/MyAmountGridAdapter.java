package com.wt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.entity.AmountInfo;
import com.wt.monthrebate.R;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

/**
 * Grid of preset amounts; every item in mDatas must be an AmountInfo, and its state flag marks the
 * one chosen.
 */
public class MyAmountGridAdapter<T> extends CommonAdapter<T> {

	private OnClickListener myOnitemTextcListener;

	public MyAmountGridAdapter(Context context, List<T> mDatas, OnClickListener myOnitemTextcListener) {
		super(context, mDatas);
		this.myOnitemTextcListener = myOnitemTextcListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_amount_grad, position);
		AmountInfo entity = (AmountInfo) mDatas.get(position);
		TextView tvAmount = viewHolder.getView(R.id.tvAmount);
		PercentRelativeLayout pRlItem = viewHolder.getView(R.id.pRlItem);

		tvAmount.setText(entity.getCount() + "元");
		// Both branches set background and colour so recycled cells do not keep a previous
		// selection.
		if (entity.getState()) {
			tvAmount.setBackgroundResource(R.drawable.amount_grad_frame_pick);
			tvAmount.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tvAmount.setBackgroundResource(R.drawable.amount_grad_frame_unpick);
			tvAmount.setTextColor(Color.parseColor("#e5185a"));
		}
		// The listener takes the AmountInfo from the tag; if it is not picked yet, marks it picked in
		// place of the last pick and refreshes the grid. Either way it then toggles the payment popup.
		pRlItem.setTag(entity);
		pRlItem.setOnClickListener(myOnitemTextcListener);
		return viewHolder.getConvertView();
	}
}

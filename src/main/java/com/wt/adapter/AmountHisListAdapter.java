/*
 * Renders one row per amount-history record. CommonAdapter supplies mContext and mDatas,
 * ViewHolder.get inflates or reuses the item_list_amounthis row, and getView fills its time, type
 * and money fields. Each element is cast to AmountHisInfo, so the list must hold that type
 * whatever T is declared as.
 */
package com.wt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.entity.AmountHisInfo;
import com.wt.monthrebate.R;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

public class AmountHisListAdapter<T> extends CommonAdapter<T> {

	public AmountHisListAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_list_amounthis, position);
		AmountHisInfo entity = (AmountHisInfo) mDatas.get(position);
		TextView mTime = viewHolder.getView(R.id.tvTime);
		TextView mType = viewHolder.getView(R.id.tvType);
		TextView mMoney = viewHolder.getView(R.id.tvMoney);

		mTime.setText(entity.getTime());
		mType.setText(entity.getType());
		// Only the exact type text "消费" gets the first money color; every other type text gets the
		// second. Both branches set a color, so a recycled row never keeps the previous row's
		// color.
		if (entity.getType().equals("消费")) {
			mMoney.setTextColor(Color.parseColor("#61c4f4"));
		} else {
			mMoney.setTextColor(Color.parseColor("#f4abbe"));
		}
		// The amount is followed by the yuan sign, so a money value of 12.5 shows as "12.5元".
		mMoney.setText(entity.getMoney() + "元");
		return viewHolder.getConvertView();
	}
}

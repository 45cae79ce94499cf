/*
 * Shows saved addresses from AddressInfo items. Each row has a name, a picked or unpicked marker,
 * a two-line address and a phone number. Three owner-supplied listeners handle the pick, edit and
 * delete areas of every row. The pick and edit areas carry the whole AddressInfo as tag, while the
 * delete area carries only the address id, so each listener must read its tag as the matching
 * type.
 */
package com.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.AddressInfo;
import com.wt.monthrebate.R;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

public class MyAddressListAdapter<T> extends CommonAdapter<T> {

	private OnClickListener myOnitemEditcListener;
	private OnClickListener myOnitemPickcListener;
	private OnClickListener myOnitemDeletecListener;

	/**
	 * The parameter order is pick, edit, delete, which differs from the field declaration order,
	 * so callers must pass the listeners in this order.
	 */
	public MyAddressListAdapter(Context context, List<T> mDatas, OnClickListener myOnitemPickcListener,
			OnClickListener myOnitemEditcListener, OnClickListener myOnitemDeletecListener) {
		super(context, mDatas);
		this.myOnitemPickcListener = myOnitemPickcListener;
		this.myOnitemEditcListener = myOnitemEditcListener;
		this.myOnitemDeletecListener = myOnitemDeletecListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_my_address, position);
		AddressInfo entity = (AddressInfo) mDatas.get(position);
		PercentRelativeLayout pRlPick = viewHolder.getView(R.id.pRlPick);
		PercentRelativeLayout pRlEdit = viewHolder.getView(R.id.pRlEdit);
		PercentRelativeLayout pRlDelete = viewHolder.getView(R.id.pRlDelete);
		TextView mName = viewHolder.getView(R.id.tvName);
		TextView mAddress = viewHolder.getView(R.id.tvAddress);
		TextView mPhone = viewHolder.getView(R.id.tvPhone);
		ImageView ivPick = viewHolder.getView(R.id.ivPick);

		mName.setText(entity.getName());
		// The marker image is reloaded on every bind, so a recycled row never shows another
		// address's pick state.
		if (entity.getPick()) {
			Picasso.with(mContext).load(R.drawable.address_pick).into(ivPick);
		} else {
			Picasso.with(mContext).load(R.drawable.address_unpick).into(ivPick);
		}
		// Province, city and area are joined with no separator, and the detailed address goes on a
		// second line in parentheses, giving "ProvinceCityArea" then "(detail)".
		mAddress.setText(entity.getProvince() + entity.getCity() + entity.getArea() + "\n" + "(" + entity.getAddress() + ")");
		mPhone.setText(entity.getPhone());

		pRlEdit.setTag(entity);
		pRlPick.setTag(entity);
		// Delete needs only the id, unlike pick and edit, which receive the full entity.
		pRlDelete.setTag(entity.getId());

		pRlPick.setOnClickListener(myOnitemPickcListener);
		pRlEdit.setOnClickListener(myOnitemEditcListener);
		pRlDelete.setOnClickListener(myOnitemDeletecListener);
		return viewHolder.getConvertView();
	}
}

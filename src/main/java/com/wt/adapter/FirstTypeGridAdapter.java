/*
 * Builds the strip of top-level category tabs from FirstTypeInfo items. Each cell gets a
 * background color for its picked state, an icon chosen by the item's picture id, its name, and a
 * right spacer that only the last cell hides. The cell container holds its entity as tag and
 * shares one click listener, so the listener can tell which tab was pressed.
 */
package com.wt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.FirstTypeInfo;
import com.wt.monthrebate.R;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

/**
 * 首要分类键
 *
 */
public class FirstTypeGridAdapter<T> extends CommonAdapter<T>{

	/**
	 * Shared by every tab cell; getView attaches it to each cell's container together with that
	 * cell's entity.
	 */
	private OnClickListener myFirstTabListener;
	
	public FirstTypeGridAdapter(Context context, List<T> mDatas, OnClickListener myFirstTabListener){
		super(context, mDatas);
		this.myFirstTabListener = myFirstTabListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.list_item, position);
		FirstTypeInfo entity = (FirstTypeInfo) mDatas.get(position);
		ImageView ItemImage = viewHolder.getView(R.id.ItemImage);
		PercentRelativeLayout pRlItem = viewHolder.getView(R.id.pRlItem);
		View viewRight = viewHolder.getView(R.id.viewSpacingRight);
		TextView tvName = viewHolder.getView(R.id.tvCity);

		// The background is set in both branches so a recycled cell does not keep another tab's
		// picked color.
		if (entity.getIsPick()) {
			pRlItem.setBackgroundColor(Color.parseColor("#ed145b"));
		} else {
			pRlItem.setBackgroundColor(Color.parseColor("#222f40"));
		}

		// Picture ids 1 to 6 map to first_tab_1 through first_tab_6. Any other id, such as 0 or 7,
		// falls back to first_tab_1.
		switch (entity.getTypePicId()) {
		case 1:
			Picasso.with(mContext).load(R.drawable.first_tab_1).into(ItemImage);
			break;
		case 2:
			Picasso.with(mContext).load(R.drawable.first_tab_2).into(ItemImage);
			break;
		case 3:
			Picasso.with(mContext).load(R.drawable.first_tab_3).into(ItemImage);
			break;
		case 4:
			Picasso.with(mContext).load(R.drawable.first_tab_4).into(ItemImage);
			break;
		case 5:
			Picasso.with(mContext).load(R.drawable.first_tab_5).into(ItemImage);
			break;
		case 6:
			Picasso.with(mContext).load(R.drawable.first_tab_6).into(ItemImage);
			break;
		default:
			Picasso.with(mContext).load(R.drawable.first_tab_1).into(ItemImage);
			break;
		}
		tvName.setText(entity.getTypeName());

		// Only the last cell hides its right spacer; a recycled view gets it back.
		if (position == mDatas.size() - 1) {
			viewRight.setVisibility(View.GONE);
		} else {
			viewRight.setVisibility(View.VISIBLE);
		}
		// The tag lets the listener recover the tapped FirstTypeInfo without knowing its position.
		pRlItem.setTag(entity);
		pRlItem.setOnClickListener(myFirstTabListener);
		return viewHolder.getConvertView();  
	}
}

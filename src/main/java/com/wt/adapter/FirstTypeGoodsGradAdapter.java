/*
 * Fills a goods grid from FirstTypeGoodsInfo items. Each item_grad_ftg cell, taken or reused
 * through ViewHolder.get, shows an introduction, a price with a leading yuan sign and a picture
 * loaded by Picasso.
 */
package com.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.FirstTypeGoodsInfo;
import com.wt.monthrebate.R;
import com.wt.untils.NetUtils;
import com.wt.widget.CommonAdapter;
import com.wt.widget.RecyclerImageView;
import com.wt.widget.ViewHolder;

import java.util.List;

public class FirstTypeGoodsGradAdapter<T> extends CommonAdapter<T> {

	public FirstTypeGoodsGradAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_grad_ftg, position);
		FirstTypeGoodsInfo entity = (FirstTypeGoodsInfo) mDatas.get(position);
		TextView mPrice = viewHolder.getView(R.id.tvPrice);
		TextView mIntroduce = viewHolder.getView(R.id.tvIntroduce);
		RecyclerImageView mPic = viewHolder.getView(R.id.ivPic);

		mIntroduce.setText(entity.getIntroduce());
		mPrice.setText("￥ " + entity.getPrice());

		// The picture URL is NetUtils.URLPIC plus the item's url path. Picasso resizes to 150 by
		// 150, center-crops, and uses the same empty-picture drawable as placeholder and on error.
		Picasso.with(mContext).load(NetUtils.URLPIC + entity.getUrl()).placeholder(R.drawable.pic_unload_empty).error(R.drawable.pic_unload_empty).resize(15 * 10, 15 * 10).centerCrop()
				.into(mPic);
		return viewHolder.getConvertView();
	}
}

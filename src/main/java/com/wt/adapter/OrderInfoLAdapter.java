/*
 * Fills order-detail rows from a list whose items are cast to OrderMonthInfo. Each row shows the
 * item's content, type, price and amount, and its picture is fetched from NetUtils.URLPIC plus the
 * item's picture path.
 */
package com.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.OrderMonthInfo;
import com.wt.monthrebate.R;
import com.wt.untils.NetUtils;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

/**
 * 我的订单订单详情页
 */
public class OrderInfoLAdapter<T> extends CommonAdapter<T> {
    public OrderInfoLAdapter(Context context, List<T> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_list_orderinfo, position);
        // The cast means T must really be OrderMonthInfo, otherwise a ClassCastException is thrown
        // here.
        OrderMonthInfo entity = (OrderMonthInfo) mDatas.get(position);

        ImageView ivPic = viewHolder.getView(R.id.ivPic);
        TextView tvIntroduce = viewHolder.getView(R.id.tvIntroduce);
        TextView tvType = viewHolder.getView(R.id.tvType);
        TextView tvPrice = viewHolder.getView(R.id.tvPrice);
        TextView tvCount = viewHolder.getView(R.id.tvCount);

        tvIntroduce.setText(entity.getContent());
        tvType.setText(entity.getType());
        tvPrice.setText("￥ " + entity.getPrice());
        tvCount.setText("X" + entity.getAmount());


        // The placeholder is shown while loading and also on error, and the picture is scaled to
        // 150 by 150 with a centre crop.
        Picasso.with(mContext)
                .load(NetUtils.URLPIC + entity.getPic())
                .placeholder(R.drawable.pic_unload_empty)
                .error(R.drawable.pic_unload_empty)
                .resize(150, 150)
                .centerCrop()
                .into(ivPic);

        return viewHolder.getConvertView();
    }
}

/*
 * Renders the order-confirmation list of ShoppingCartInfo items. Each row shows the item's
 * content, type, price and quantity, an optional warning line chosen by the item's error type, and
 * a thumbnail that Picasso loads. Rows come from ViewHolder.get with item_list_confirm, so a
 * recycled row is refilled on every call. The cast fixes the element type whatever T is declared
 * as.
 */
package com.wt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.ShoppingCartInfo;
import com.wt.monthrebate.R;
import com.wt.persentlayout.PercentLinearLayout;
import com.wt.untils.NetUtils;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

public class ConfirmLAdapter<T> extends CommonAdapter<T> {

	public ConfirmLAdapter(Context context, List<T> mDatas) {
		super(context, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_list_confirm, position);
		ShoppingCartInfo entity = (ShoppingCartInfo) mDatas.get(position);
		PercentLinearLayout view = viewHolder.getView(R.id.pLlItem);
		ImageView ivPic = viewHolder.getView(R.id.ivPic);
		TextView tvStatement = viewHolder.getView(R.id.tvStatement);
		TextView tvIntroduce = viewHolder.getView(R.id.tvIntroduce);
		TextView tvType = viewHolder.getView(R.id.tvType);
		TextView tvPrice = viewHolder.getView(R.id.tvPrice);
		TextView tvAmount = viewHolder.getView(R.id.tvAmount);

		tvIntroduce.setText(entity.getContent());
		tvType.setText(entity.getType());
		// The price gets a leading yuan sign and a space, and the quantity a leading "X", so an
		// amount of 2 shows as "X2".
		tvPrice.setText("￥ " + entity.getPrice());
		tvAmount.setText("X" + entity.getAmount());

		// A null or empty error type hides the warning line. Codes "0", "1" and "2" pick the
		// off-shelf, price-changed and low-stock messages.
		String errorType = entity.getErrorType();
		if (TextUtils.isEmpty(errorType)) {
			tvStatement.setVisibility(View.GONE);
		} else {
			tvStatement.setVisibility(View.VISIBLE);
			if (errorType.equals("0")) {
				tvStatement.setText("商品已经下架");
			} else if (errorType.equals("1")) {
				tvStatement.setText("商品价格变动");
			} else if (errorType.equals("2")) {
				// The remaining stock is put inside the message, so an error number of 3 gives
				// "库存不足，剩余库存（3）".
				tvStatement.setText("库存不足，剩余库存（" + entity.getErrorNum() + "）");
			}
		}

		// The image URL is NetUtils.URLPIC joined with the item's pic path. Picasso shows the
		// empty-picture drawable while loading and on failure, resizes to 150 by 150 pixels and
		// center-crops.
		Picasso.with(mContext).load(NetUtils.URLPIC + entity.getPic()).placeholder(R.drawable.pic_unload_empty).error(R.drawable.pic_unload_empty).resize(15 * 10, 15 * 10)
				.centerCrop().into(ivPic);
		return viewHolder.getConvertView();
	}
}

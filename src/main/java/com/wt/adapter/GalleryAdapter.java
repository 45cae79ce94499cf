/*
 * Feeds a looping goods gallery from a list of LastGoodsInfo. getCount reports a huge size, each
 * position is mapped into the list by modulo, and getView sizes each cell from the screen width in
 * dm. setSelectItem stores the selected position and redraws, so that cell is drawn larger with a
 * highlight background and the rest smaller.
 */
package com.wt.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.LastGoodsInfo;
import com.wt.monthrebate.R;
import com.wt.untils.NetUtils;

import java.util.List;

/**
 * 循环滑动的商品画廊
 * 
 */
public class GalleryAdapter extends BaseAdapter {
	/**
	 * Holds one cell's views. It is stored as the convertView tag, so a recycled cell brings its
	 * holder along.
	 */
	static class ViewHold {
		private ImageView mImageView;
		public TextView mTextView;
		private LinearLayout llbg;
		private TextView tvPrice;
	}

	private Context context;
	private List<LastGoodsInfo> list;
	/**
	 * Screen metrics; widthPixels sets the size of every cell and image.
	 */
	private DisplayMetrics dm;
	/**
	 * Raw gallery position of the enlarged cell, starting at 0. getView compares it to the
	 * unreduced position, not to position modulo the list size.
	 */
	private int selectItem;

	public GalleryAdapter(Context context, List<LastGoodsInfo> list, DisplayMetrics dm) {
		super();
		this.context = context;
		this.list = list;
		this.dm = dm;
	}

	/**
	 * A non-empty list reports Integer.MAX_VALUE items so the gallery seems to scroll without end;
	 * positions wrap with position % list.size().
	 */
	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return Integer.MAX_VALUE;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			// Only asked for positions below getCount, so the list is not empty here.
			return list.get(position % list.size());
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the raw position, so wrapped copies of the same item get different ids.
		return position;
	}

	public void setSelectItem(int selectItem) {
		// Redraws only when the selection moves, so repeated calls with the same position trigger
		// no refresh.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
		viewHold.mTextView = (TextView) convertView.findViewById(R.id.text);
		viewHold.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
		viewHold.llbg = (LinearLayout) convertView.findViewById(R.id.llbg);

		// position % list.size() picks the item: with 3 goods, position 7 shows item 1.
		Picasso.with(context).load(NetUtils.URLPIC + list.get(position % list.size()).getPic()).placeholder(R.drawable.pic_unload_empty).error(R.drawable.pic_unload_empty)
				.resize(15 * 10, 15 * 10).centerCrop().into(viewHold.mImageView);

		viewHold.mTextView.setText(list.get(position % list.size()).getName());
		viewHold.tvPrice.setText("￥" + list.get(position % list.size()).getPrice());

		// On a 1080-pixel-wide screen, the selected cell gets a 270 px square image in a 360 by
		// 486 frame with 12 sp text. Other cells get a 202 px square image in a 270 by 364 frame
		// with 9 sp text.
		if (selectItem == position) {
			viewHold.mImageView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
			viewHold.llbg.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 3, dm.widthPixels * 9 / 20));
			viewHold.mTextView.setTextSize(12);
			viewHold.tvPrice.setTextSize(12);
			viewHold.mTextView.setFocusable(true);
			viewHold.llbg.setBackgroundResource(R.drawable.select_bg);
		} else {
			viewHold.mImageView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels * 3 / 16, dm.widthPixels * 3 / 16));
			viewHold.llbg.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels * 27 / 80));
			viewHold.mTextView.setTextSize(9);
			viewHold.tvPrice.setTextSize(9);
			viewHold.mTextView.setFocusable(false);
			// Resource 0 clears the highlight background a recycled cell may still carry from
			// being selected.
			viewHold.llbg.setBackgroundResource(0);
		}
		return convertView;
	}

}

/*
 * Draws a grid of top-level category cells from FirstTypeInfo items and marks the picked one
 * through both its spacer bar and its name color. Each cell's container holds its entity as tag
 * and the shared click listener, so the listener can read which category was tapped. Cells come
 * from ViewHolder.get with item_grad_classify.
 */
package com.wt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class FirstTypeCGridAdapter<T> extends CommonAdapter<T>{

	/**
	 * One listener, supplied by the owner, serves every cell and tells cells apart by the tag set
	 * in getView.
	 */
	private OnClickListener myFirstTabListener;

	public FirstTypeCGridAdapter(Context context, List<T> mDatas, OnClickListener myFirstTabListener){
		super(context, mDatas);
		this.myFirstTabListener = myFirstTabListener;
	}
	
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_grad_classify, position);
    	FirstTypeInfo entity = (FirstTypeInfo) mDatas.get(position);
    	PercentRelativeLayout pRlItem = viewHolder.getView(R.id.pRlItem);
    	View viewSpacing = viewHolder.getView(R.id.viewSpacing);
    	TextView tvName = viewHolder.getView(R.id.tvCity);
    	
    	// Both colors are set in each branch because a recycled cell may still carry the picked
    	// look from another position.
    	if(entity.getIsPick()){
    		viewSpacing.setBackgroundColor(Color.parseColor("#ed145b"));
    		tvName.setTextColor(Color.parseColor("#ed145b"));
    	}else {
    		viewSpacing.setBackgroundColor(Color.parseColor("#ffffff")); 		
    		tvName.setTextColor(Color.parseColor("#7f8084"));
    	}
    	tvName.setText(entity.getTypeName());

    	// The tag is the whole FirstTypeInfo, so the listener gets both the name and the pick flag
    	// of the tapped cell.
    	pRlItem.setTag(entity);
    	pRlItem.setOnClickListener(myFirstTabListener);
        return viewHolder.getConvertView();  
    }  
}

/*
 * Fills a grid of second-level categories, each cell showing the SecondTypeInfo's name and its
 * round picture loaded from NetUtils.URLPIC. The cell's position chooses one of three
 * border-colour and background pairs. Each cell carries its entity as a tag, so the one click
 * listener given to the constructor can tell which category was tapped.
 */
package com.wt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.SecondTypeInfo;
import com.wt.monthrebate.R;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.widget.CircleImageView;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

/**
 * 二级分类
 */
public class SecondTypeGridAdapter<T> extends CommonAdapter<T> {

    private View.OnClickListener mySecondTabListener;

    public SecondTypeGridAdapter(Context context, List<T> mDatas, View.OnClickListener mySecondTabListener) {
        super(context, mDatas);
        this.mySecondTabListener = mySecondTabListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_grad_secondtype, position);
        // T must be SecondTypeInfo, otherwise this cast throws.
        SecondTypeInfo entity = (SecondTypeInfo) mDatas.get(position);

        CircleImageView ItemImage = viewHolder.getView(R.id.ItemImage);
        PercentRelativeLayout pRlItem = viewHolder.getView(R.id.pRlItem);
        TextView ItemName = viewHolder.getView(R.id.ItemName);

        ItemName.setText(entity.getTypeName());

        // The border width is set on every call, so reused cells get the same width as new ones.
        ItemImage.setBorderWidth(8);
        // The pattern repeats every six cells as styles A, B, C, B, C, A. For example, position 7
        // gives 7 % 6 = 1, which is rgb(236, 164, 0) with the item02 background.
        switch (position%6) {
            case 0:
                ItemImage.setBorderColor(Color.rgb(222, 63 ,24));
                ItemName.setBackgroundResource(R.drawable.circle_classfy_item01);
                break;
            case 1:
                ItemImage.setBorderColor(Color.rgb(236, 164, 0));
                ItemName.setBackgroundResource(R.drawable.circle_classfy_item02);
                break;
            case 2:
                ItemImage.setBorderColor(Color.rgb(47, 175, 184));
                ItemName.setBackgroundResource(R.drawable.circle_classfy_item03);
                break;
            case 3:
                ItemImage.setBorderColor(Color.rgb(236, 164, 0));
                ItemName.setBackgroundResource(R.drawable.circle_classfy_item02);
                break;
            case 4:
                ItemImage.setBorderColor(Color.rgb(47, 175, 184));
                ItemName.setBackgroundResource(R.drawable.circle_classfy_item03);
                break;
            case 5:
                ItemImage.setBorderColor(Color.rgb(222, 63 ,24));
                ItemName.setBackgroundResource(R.drawable.circle_classfy_item01);
                break;
        }

        Picasso.with(mContext)
                .load(NetUtils.URLPIC + entity.getPic())
                .placeholder(R.drawable.pic_unload_empty)
                .error(R.drawable.pic_unload_empty)
                .resize(150, 150)
                .centerCrop()
                .into(ItemImage);


        // The whole cell, not only the picture, holds the entity and the listener.
        pRlItem.setTag(entity);
        pRlItem.setOnClickListener(mySecondTabListener);
        return viewHolder.getConvertView();
    }
}

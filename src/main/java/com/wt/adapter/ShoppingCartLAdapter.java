/*
 * Fills shopping-cart rows from ShoppingCartInfo items with picture, description, type, unit
 * price, amount, subtotal and a pick mark. Each row has three click areas, one each for pick, edit
 * and delete, and each goes to its own listener from the constructor. The edit area carries the
 * whole entity as its tag, while pick and delete carry only the cart id.
 */
package com.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.ShoppingCartInfo;
import com.wt.monthrebate.R;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

/**
 * 购物车
 */
public class ShoppingCartLAdapter<T> extends CommonAdapter<T> {
    private View.OnClickListener myOnitemPickcListener;
    private View.OnClickListener myOnitemEditcListener;
    private View.OnClickListener myOnitemDeletecListener;

    public ShoppingCartLAdapter(Context context,
                                List<T> mDatas,
                                View.OnClickListener myOnitemPickcListener,
                                View.OnClickListener myOnitemEditcListener,
                                View.OnClickListener myOnitemDeletecListener) {
        super(context, mDatas);
        this.myOnitemPickcListener = myOnitemPickcListener;
        this.myOnitemEditcListener = myOnitemEditcListener;
        this.myOnitemDeletecListener = myOnitemDeletecListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_list_shoppingcart, position);
        // T must be ShoppingCartInfo, otherwise this cast throws.
        ShoppingCartInfo entity = (ShoppingCartInfo) mDatas.get(position);

        PercentRelativeLayout pRlDelete = viewHolder.getView(R.id.pRlDelete);
        PercentRelativeLayout pRlEdit = viewHolder.getView(R.id.pRlEdit);
        PercentRelativeLayout pRlPick = viewHolder.getView(R.id.pRlPick);

        ImageView ivPick = viewHolder.getView(R.id.ivPick);
        ImageView ivPic = viewHolder.getView(R.id.ivPic);
        TextView tvIntroduce = viewHolder.getView(R.id.tvIntroduce);
        TextView tvType = viewHolder.getView(R.id.tvType);
        TextView tvPrice = viewHolder.getView(R.id.tvPrice);
        TextView tvSum = viewHolder.getView(R.id.tvSum);
        TextView tvAmount = viewHolder.getView(R.id.tvAmount);

        tvIntroduce.setText(entity.getContent());
        tvType.setText(entity.getType());
        tvPrice.setText("￥ " + entity.getPrice());
        tvAmount.setText("X" + entity.getAmount());
        // The subtotal is unit price times amount. For example, a price of 12 with amount 3 shows
        // a subtotal of 36.
        tvSum.setText("小计 : ￥" + entity.getPrice() * entity.getAmount());

        // Both branches load a drawable, so a reused row always shows this item's pick state.
        if (entity.getPick()) {
            Picasso.with(mContext)
                    .load(R.drawable.address_pick)
                    .into(ivPick);
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.address_unpick)
                    .into(ivPick);
        }

        Picasso.with(mContext)
                .load(NetUtils.URLPIC + entity.getPic())
                .placeholder(R.drawable.pic_unload_empty)
                .error(R.drawable.pic_unload_empty)
                .resize(150, 150)
                .centerCrop()
                .into(ivPic);

        // The edit tag is the entity itself, but pick and delete tags are just the cart id.
        // Listeners must read the tag type that matches their area.
        pRlEdit.setTag(entity);
        pRlPick.setTag(entity.getCartId());
        pRlDelete.setTag(entity.getCartId());

        pRlPick.setOnClickListener(myOnitemPickcListener);
        pRlEdit.setOnClickListener(myOnitemEditcListener);
        pRlDelete.setOnClickListener(myOnitemDeletecListener);

        return viewHolder.getConvertView();
    }
}

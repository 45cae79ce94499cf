/*
 * Fills an address picker list from AddressInfo items. Each row shows the name, the phone, the
 * full address and a picked or unpicked mark chosen by getPick(). The row carries its AddressInfo
 * as a tag so the shared click listener receives the chosen address.
 */
package com.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wt.entity.AddressInfo;
import com.wt.monthrebate.R;
import com.wt.persentlayout.PercentLinearLayout;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

/**
 * 选择地址列表adapter
 */
public class SelectAddressLAdapter<T> extends CommonAdapter<T> {
    private View.OnClickListener myOnitemItemListener;

    public SelectAddressLAdapter(Context context,
                                 List<T> mDatas,
                                 View.OnClickListener myOnitemItemListener) {
        super(context, mDatas);
        this.myOnitemItemListener = myOnitemItemListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_select_address, position);
        // T must be AddressInfo, otherwise this cast throws.
        AddressInfo entity = (AddressInfo) mDatas.get(position);

        PercentLinearLayout pLlItem = viewHolder.getView(R.id.pLlItem);
        TextView mName = viewHolder.getView(R.id.tvName);
        TextView mAddress = viewHolder.getView(R.id.tvAddress);
        TextView mPhone = viewHolder.getView(R.id.tvPhone);
        ImageView ivPick = viewHolder.getView(R.id.ivPick);

        mName.setText(entity.getName());
        // Both states load a drawable, so a reused row never keeps the previous row's mark.
        if(entity.getPick()) {
            Picasso.with(mContext)
                    .load(R.drawable.address_pick)
                    .into(ivPick);
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.address_unpick)
                    .into(ivPick);
        }
        // Province, city and area are joined with no separator. The detailed address follows on a
        // new line in parentheses.
        mAddress.setText(entity.getProvince() + entity.getCity() + entity.getArea() + "\n" + "(" + entity.getAddress() + ")");
        mPhone.setText(entity.getPhone());

        // The whole row is the click target, and its tag is the full entity.
        pLlItem.setTag(entity);
        pLlItem.setOnClickListener(myOnitemItemListener);

        return viewHolder.getConvertView();
    }
}

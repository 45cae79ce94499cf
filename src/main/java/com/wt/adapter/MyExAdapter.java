/*
 * Shows orders in a two-level expandable list: each OrderInfo in mDatas is a group row with its
 * month, a status label and a collapse hint, and the entries of its getValue() list are the child
 * rows. Group and child views both follow the same pattern: inflate a layout once, keep its views
 * in a ViewHolder stored as the view's tag, and refill those views on every call. Child rows
 * repeat the parent order's dates, total and action button. Clicks on that button go to the
 * listener passed to the constructor.
 */
package com.wt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wt.entity.OrderInfo;
import com.wt.entity.OrderInfoValue;
import com.wt.monthrebate.R;

import java.util.List;

public class MyExAdapter extends BaseExpandableListAdapter {
    /**
     * One OrderInfo per group, and its getValue() list holds that group's children. The reference
     * is stored as given, so outside changes to the list appear here once the list is told the
     * data changed.
     */
    private List<OrderInfo> mDatas;
    private Context context;
    /**
     * Attached to the action button of every child row, and shared by all of them.
     */
    private View.OnClickListener myOnitemListener;

    public MyExAdapter(Context _context,
                       List<OrderInfo> _mDatas,
                       View.OnClickListener myOnitemListener) {
        context = _context;
        mDatas = _mDatas;
        this.myOnitemListener = myOnitemListener;
    }


    @Override
    public int getGroupCount() {
        //返回一级列表的个数
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        //返回二级列表的个数
        return mDatas.get(groupPosition).getValue().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        //返回一级列表的对象
        return mDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        //返回二级列表的对象
        return mDatas.get(groupPosition).getValue().get(childPosition);
    }

    /**
     * Ids are plain positions. A child id is only childPosition, so the same id repeats across
     * groups, which agrees with hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        //返回一级列表的Id
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        //返回二级列表的Id
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no view to reuse, the layout is inflated and its views are looked up once and
        // cached in the tag. A reused view gets its holder back from the tag.
        if (convertView == null) {
            //优化Listview，复用Listview的ItemView

            convertView = LayoutInflater.from(context).inflate(R.layout.ex_list_group, null);

            holder = new ViewHolder();

            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            holder.viewParentHint = convertView.findViewById(R.id.viewParentHint);

            //用Tag保存ViewHolder
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvDate.setText(mDatas.get(groupPosition).getMonth());
        // Delivery types 0 to 3 each pick a fixed status label. Any other value sets nothing and
        // leaves the label's current text in place.
        switch (mDatas.get(groupPosition).getDeliveryType()) {
            case 0:
                holder.tvState.setText("未付款");
                break;
            case 1:
                holder.tvState.setText("待发货");
                break;
            case 2:
                holder.tvState.setText("待收货");
                break;
            case 3:
                holder.tvState.setText("完成");
                break;
        }

        // The hint shows only while the group is collapsed. Both branches set visibility, because
        // a reused row may carry the other state.
        if (isExpanded) {
            holder.viewParentHint.setVisibility(View.GONE);
        } else {
            holder.viewParentHint.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            //优化Listview，复用Listview的ItemView

            convertView = LayoutInflater.from(context).inflate(R.layout.ex_list_item, null);

            holder = new ViewHolder();

            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tvSendTime);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            holder.tvSure = (TextView) convertView.findViewById(R.id.tvSure);
            holder.tvSumPrice = (TextView) convertView.findViewById(R.id.tvSumPrice);
            holder.itemBottom = (RelativeLayout) convertView.findViewById(R.id.pRlBottom);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The same delivery type picks the button's text and colours. Types 0 and 2 get the pink
        // background and types 1 and 3 the grey one, all with white text.
        switch (mDatas.get(groupPosition).getDeliveryType()) {
            case 0:
                holder.tvSure.setText("付款");
                holder.tvSure.setBackgroundColor(context.getResources().getColor(R.color.colorPink));
                holder.tvSure.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 1:
                holder.tvSure.setText("待发货");
                holder.tvSure.setBackgroundColor(Color.parseColor("#c5c0c1"));
                holder.tvSure.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 2:
                holder.tvSure.setText("确认收货");
                holder.tvSure.setBackgroundColor(context.getResources().getColor(R.color.colorPink));
                holder.tvSure.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 3:
                holder.tvSure.setText("完成");
                holder.tvSure.setBackgroundColor(Color.parseColor("#c5c0c1"));
                holder.tvSure.setTextColor(context.getResources().getColor(R.color.white));
                break;
        }
        // The tag packs delivery type, order id and sum price, joined by "-", so the shared
        // listener can tell which order was clicked from the view alone. For example, type 2 and
        // id 15 give a tag starting "2-15-", followed by the sum price.
        holder.tvSure.setTag(mDatas.get(groupPosition).getDeliveryType() + "-" + mDatas.get(groupPosition).getId() + "-" + mDatas.get(groupPosition).getSumPrice());
        holder.tvSure.setOnClickListener(myOnitemListener);

        // The bottom bar shows once per order, under its last child. Other rows hide it
        // explicitly, since a reused row may still have it visible.
        if(isLastChild) {
            holder.itemBottom.setVisibility(View.VISIBLE);
        } else {
            holder.itemBottom.setVisibility(View.GONE);
        }

        // Only the name and amount come from the child item. The dates and total come from the
        // parent order, so every child of one order repeats them.
        holder.tvContent.setText(mDatas.get(groupPosition).getValue().get(childPosition).getValueName());
        holder.tvCount.setText("X" + mDatas.get(groupPosition).getValue().get(childPosition).getValueAmount());
        holder.tvOrderTime.setText("订单日期 : " + mDatas.get(groupPosition).getOrderTime());
        // TextUtils.isEmpty is true for both null and "", and either case shows the placeholder
        // instead of a date.
        if (TextUtils.isEmpty(mDatas.get(groupPosition).getDeliveryTime())) {
            holder.tvSendTime.setText("发货日期 : ***");
        } else {
            holder.tvSendTime.setText("发货日期 : " + mDatas.get(groupPosition).getDeliveryTime());
        }
        holder.tvSumPrice.setText("共计: " + " ￥" + mDatas.get(groupPosition).getSumPrice());

        return convertView;
    }

    //子节点是否可选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One holder class serves both row kinds. Group rows fill only tvDate, tvState and
     * viewParentHint, and child rows fill the remaining fields.
     */
    class ViewHolder {
        TextView tvDate;
        TextView tvState;

        View viewParentHint;

        TextView tvContent;
        TextView tvCount;
        TextView tvOrderTime;
        TextView tvSendTime;
        TextView tvSumPrice;
        TextView tvSure;
        RelativeLayout itemBottom;
    }

}

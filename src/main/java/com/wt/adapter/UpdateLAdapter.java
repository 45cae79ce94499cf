/*
 * Lists version-update notes from VersionContent items, one line of text per row, and shows a hint
 * block under the rows flagged as last.
 */
package com.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.entity.VersionContent;
import com.wt.monthrebate.R;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.widget.CommonAdapter;
import com.wt.widget.ViewHolder;

import java.util.List;

/**
 * 版本更新页面
 */
public class UpdateLAdapter<T> extends CommonAdapter<T> {
    public UpdateLAdapter(Context context, List<T> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_list_version, position);
        // T must be VersionContent, otherwise this cast throws.
        VersionContent entity = (VersionContent) mDatas.get(position);

        TextView mContent = viewHolder.getView(R.id.tvContent);
        PercentRelativeLayout pRlHint = viewHolder.getView(R.id.pRlHint);

        // The first note of a version is prefixed with its version id. Later notes are indented
        // with spaces instead, so they line up under the first.
        if (entity.getIsFirst()) {
            mContent.setText(entity.getVersionId() + "、 " + entity.getVersionContent());
        } else {
            mContent.setText("       " + entity.getVersionContent());
        }

        // Only a last item shows the hint; a recycled row gets it back.
        if(!entity.getIsLast()) {
            pRlHint.setVisibility(View.GONE);
        } else {
            pRlHint.setVisibility(View.VISIBLE);
        }

        return viewHolder.getConvertView();
    }

}

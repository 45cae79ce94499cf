/*
 * Inflates a list row once and caches its child views by id, so an adapter can reuse both the row
 * and its lookups when the row is recycled. get creates a holder for a fresh row or returns the
 * one stored on a recycled row under the layout id, and getView fills the SparseArray the first
 * time each id is asked for.
 */
package com.wt.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用 ViewHolder：缓存一行里按 id 找到的控件
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Kept under the layout id: adapters put their own tag on a row's root view.
		mConvertView.setTag(layoutId, this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// The recycled row must have been built by this class with the same layoutId, or no holder
		// is stored under that key.
		return (ViewHolder) convertView.getTag(layoutId);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id missing from the row is stored as null, so it is searched for again on the
			// next call.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}

/*
 * Callback interface that reports an ObservableScrollView's new and previous scroll offsets.
 */
package com.wt.myinterface;

import com.wt.widget.ObservableScrollView;

/**
 * 自定ScrollView的滚动监听
 */
public interface ObservableScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                         int oldX, int oldY);
}

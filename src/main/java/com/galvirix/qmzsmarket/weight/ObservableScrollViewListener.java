/*
 * Callback that receives an ObservableScrollView's new and previous scroll offsets.
 */
package com.galvirix.qmzsmarket.weight;

public interface ObservableScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}

/*
 * Holds the title and click listener for one QuickAction2 row. QuickAction2 reads both once, when
 * the item is added, so later changes to an added item have no effect.
 */
package com.ly.videoplayer.quickaction;

import android.view.View;

/**
 * QuickAction2 中的一项：标题和点击事件
 */
public class ActionItem2 {

    private String title;
    private View.OnClickListener onClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}

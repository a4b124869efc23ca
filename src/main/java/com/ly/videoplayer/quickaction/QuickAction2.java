/*
 * Builds a vertical list of white text rows on a semi-transparent black background, inside a
 * focusable PopupWindow that drops down from the anchor. Items are added in order through
 * addActionItem, and show then displays them. Each row uses the item's own listener, so the popup
 * stays open after a click unless that listener calls dismiss.
 */
package com.ly.videoplayer.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 弹出菜单：在锚点控件下方显示一列选项
 */
public class QuickAction2 {

    private final View anchor;
    private final LinearLayout itemLayout;
    private final PopupWindow popupWindow;

    public QuickAction2(View anchor) {
        this.anchor = anchor;
        itemLayout = new LinearLayout(anchor.getContext());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(0xCC000000);
        // Being focusable, together with outside touchability and a non-null background, lets a
        // touch outside the popup or the back key close it.
        popupWindow = new PopupWindow(itemLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem2 item) {
        Context context = anchor.getContext();
        // 10 dp in pixels. At density 3 this is 30 px, so rows get 30 px at the top and bottom and
        // 60 px at the sides.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        TextView itemView = new TextView(context);
        itemView.setText(item.getTitle());
        itemView.setTextColor(Color.WHITE);
        itemView.setPadding(padding * 2, padding, padding * 2, padding);
        itemView.setOnClickListener(item.getOnClickListener());
        itemLayout.addView(itemView);
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}

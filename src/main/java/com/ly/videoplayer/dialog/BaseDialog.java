/*
 * Builds the dialog as a full-screen FrameLayout tinted with the given color, in a transparent
 * window, with the subclass panel placed inside by gravity and size. A click on the tinted area
 * dismisses the dialog while cancelableOnTouchMenuOutside is true. The panel is clickable, so its
 * own touches never reach that listener. The cancel argument goes to setCancelable, which governs
 * the back key. In mode 0 the panel slides in from the bottom each time the dialog starts.
 */
package com.ly.videoplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ly.videoplayer.R;

/**
 * 对话框基类：整个窗口是一层背景色（id 为 root_layout），customPanel() 给出的面板按 gravity
 * 和宽高放在其中。mode 1 为居中对话框，0 为从底部弹出的菜单。面板在构造时就已创建并设为内容，
 * 所以子类的 setter 可在 show() 之前调用。对话框关闭后回调 onDismissed()。
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;
    private View panel;
    private int mode;
    /**
     * 点击面板以外的区域是否关闭
     */
    private boolean cancelableOnTouchMenuOutside = true;

    /**
     * The subclass's customPanel runs inside this constructor, before the subclass's field
     * initializers and constructor body, so fields the subclass assigns itself are not yet set
     * when it runs.
     */
    public BaseDialog(Context context, int theme, int gravity, int width, int height, int mode, boolean cancel, int backgroundColourRes) {
        super(context, theme);
        mContext = context;
        this.mode = mode;

        FrameLayout root = new FrameLayout(context);
        root.setId(R.id.root_layout);
        root.setBackgroundColor(context.getResources().getColor(backgroundColourRes));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchMenuOutside) {
                    dismiss();
                }
            }
        });

        panel = customPanel();
        // 面板自己消费点击，不会传到背景上
        panel.setClickable(true);
        // 面板不经父布局创建，根上的 layout_width 不起作用：WRAP_CONTENT 时以根的 minWidth 为宽
        int panelWidth = width == ViewGroup.LayoutParams.WRAP_CONTENT && panel.getMinimumWidth() > 0 ? panel.getMinimumWidth() : width;
        root.addView(panel, new FrameLayout.LayoutParams(panelWidth, height, gravity));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A transparent, full-screen window makes the root color the only dim layer and lets the
        // root's click area cover everything outside the panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(cancel);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
    }

    /**
     * 创建对话框的面板
     */
    protected abstract View customPanel();

    /**
     * 对话框关闭之后调用
     */
    protected void onDismissed() {
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        cancelableOnTouchMenuOutside = cancelable;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mode == 0) {
            // onStart runs on each show, so the slide-in replays every time the dialog is shown
            // again.
            panel.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_bottom));
        }
    }
}

/*
 * Call order: set the observer, call start once the activity window is attached, and call close
 * when done. A report goes out on every global layout of the popup view, including repeats of the
 * same height, and each report carries the current orientation.
 */
package com.ly.videoplayer.impl;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 软键盘高度：一个不可见、随输入法调整大小的 PopupWindow，布局变化时用它的可见区域
 * 与屏幕高度之差算出键盘高度（隐藏时为0），报给 KeyboardHeightObserver
 */
public class KeyboardHeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private final View popupView;
    private KeyboardHeightObserver observer;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width means the popup covers and catches nothing. Full height together with
        // ADJUST_RESIZE makes its frame shrink when the keyboard opens.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Activity 的视图附加到窗口后调用
     */
    public void start() {
        if (!isShowing()) {
            // showAtLocation needs the decor view to have a window token, hence the attached
            // precondition; the isShowing check stops a second show.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // The observer is cleared and the listener removed before dismiss, so no report follows
        // close.
        observer = null;
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // For example, a 2000 px screen with the visible frame ending at 1200 gives 800. A
        // negative difference is clamped to 0.
        int height = Math.max(0, screen.y - rect.bottom);
        if (observer != null) {
            observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
        }
    }
}

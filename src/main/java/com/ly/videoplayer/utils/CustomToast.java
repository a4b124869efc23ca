/*
 * Shows toasts with the app's own toast_layout instead of the default style, placed near the
 * bottom center of the screen. The overloads resolve string resources and default the duration to
 * Toast.LENGTH_SHORT before calling the one method that builds the toast.
 */
package com.ly.videoplayer.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ly.videoplayer.R;

public class CustomToast {

    public static void showToast(Context context,String text,int duration){
        // Inflated without a parent because the toast takes the view as its own content.
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView message = toastRoot.findViewById(R.id.toast_message_textview);
        message.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DPUtils.dip2px(context, 80));//bottom center, 80dp above the bottom edge
        toast.setDuration(duration);//setDuration方法用于设置时长
        toast.setView(toastRoot);
        toast.show();
    }
    
    public static void showToast(Context context,int text,int duration){
        // Resolves the resource id to text first, so an invalid id throws before any toast is
        // built.
        showToast(context, context.getString(text), duration);
    }

    public static void showToast(Context context,int text){
        showToast(context, context.getString(text), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context,String text){
        showToast(context, text, Toast.LENGTH_SHORT);
    }


}

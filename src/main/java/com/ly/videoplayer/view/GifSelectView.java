/*
 * A horizontal scrolling strip of GIF sticker tiles, built once at construction. init puts one 60
 * dp square ImageView for each entry of GIFS into a LinearLayout. A tap passes that entry's
 * drawable resource id to the listener set with setOnImageSelectListener.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DPUtils;

/**
 * 动图贴纸选择条：点击回调 GIF 的资源 id
 */
public class GifSelectView extends HorizontalScrollView {
    /**
     * The order of this array is the on-screen order; each id becomes one tile.
     */
    private static final int[] GIFS = {R.drawable.gif_sticker_1, R.drawable.gif_sticker_2};
    private OnImageSelectListener onImageSelectListener;

    public interface OnImageSelectListener {
        void onImageSelect(int resId);
    }

    public GifSelectView(Context context) {
        super(context);
        init(context);
    }

    public GifSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // A HorizontalScrollView holds only one direct child, so the tiles go inside this
        // LinearLayout, which is horizontal by default.
        addView(layout);
        int size = DPUtils.dip2px(context, 60);
        int padding = DPUtils.dip2px(context, 8);
        // resId is final so each click listener captures and reports its own tile's id.
        for (final int resId : GIFS) {
            ImageView imageView = new ImageView(context);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(resId);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so setting it after construction
                    // works; taps before that do nothing.
                    if (onImageSelectListener != null) onImageSelectListener.onImageSelect(resId);
                }
            });
            layout.addView(imageView, size, size);
        }
    }

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }
}

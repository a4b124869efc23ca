/*
 * A horizontal strip built at construction with a text tile followed by one image tile per
 * STICKERS id. All tiles are 60 dp squares inside a single LinearLayout. Taps go to the listener
 * set with setOnImageSelectListener, and the text tile passes null so the listener can tell it
 * apart from a sticker.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DPUtils;

/**
 * 贴图选择条：第一个是“相册”（回调 null），后面是内置贴图（回调其 Drawable）
 */
public class ImageSelectView extends HorizontalScrollView {
    /**
     * The order of this array is the on-screen order after the text tile.
     */
    private static final int[] STICKERS = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};
    private OnImageSelectListener onImageSelectListener;

    public interface OnImageSelectListener {
        void onImageSelect(Drawable drawable);
    }

    public ImageSelectView(Context context) {
        super(context);
        init(context);
    }

    public ImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // A HorizontalScrollView takes only one direct child, so every tile is added to this
        // layout.
        addView(layout);
        int size = DPUtils.dip2px(context, 60);
        int padding = DPUtils.dip2px(context, 8);

        // The text tile has no padding, unlike the sticker images.
        TextView album = new TextView(context);
        album.setText("相册");
        album.setTextColor(Color.WHITE);
        album.setGravity(Gravity.CENTER);
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null drawable is the only signal that the text tile, not a sticker, was
                // tapped.
                if (onImageSelectListener != null) onImageSelectListener.onImageSelect(null);
            }
        });
        layout.addView(album, size, size);

        // resId is final so each click listener captures its own sticker's id.
        for (final int resId : STICKERS) {
            ImageView imageView = new ImageView(context);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(resId);
            // Context.getDrawable needs API level 21 or higher.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 每次给新的 Drawable，多个贴图互不影响
                    if (onImageSelectListener != null) onImageSelectListener.onImageSelect(getContext().getDrawable(resId));
                }
            });
            layout.addView(imageView, size, size);
        }
    }

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }
}

/*
 * Composite color chooser made of a slider over a single row of preset swatches, a swatch that
 * opens a color picker dialog, and an optional transparency slider. All three share two pieces of
 * state: customColor, the last chosen color without transparency, and alphaValue, the transparency
 * fraction. Each reports the combined ARGB result through OnColorChangeListener. The preset slider
 * picks a swatch by position, the picker sets any color, and the transparency slider re-applies
 * alpha to customColor.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ly.videoplayer.R;

import wang.relish.colorpicker.ColorPickerDialog;

/**
 * 描述：自定义颜色view
 */
public class ColorSeekBar extends FrameLayout implements View.OnClickListener {

    private String TAG = ColorSeekBar.class.getSimpleName();

    private Context mContext;
    private SeekBar seekBar;
    private ImageView iv_color_pan;
    private GridView gv_color;

    public ColorSeekBar(Context context) {
        super(context);
        init(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.mContext = context;
        // The layout is inflated with this view as its root, so the findViewById calls below only
        // find their views after this line.
        inflate(context, getLayoutId(), this);

        gv_color = findViewById(R.id.gv_color);
        int[] colorArr = mContext.getResources().getIntArray(R.array.seek_color);
        // One column per color puts all presets in a single row.
        gv_color.setNumColumns(colorArr.length);
        colorAdapter = new ColorAdapter(colorArr);
        gv_color.setAdapter(colorAdapter);

        // Starts from the first preset, so R.array.seek_color must hold at least one color.
        customColor = colorAdapter.colors[0];

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is scaled onto swatch indexes: with max 100 and 10 colors, progress 35
                // gives index 3, while progress 100 gives 10, which is then clamped to 9.
                int max = seekBar.getMax();
                //算Item位置
                int position = (seekBar.getProgress() * colorAdapter.getCount()) / max;
                if (position >= colorAdapter.getCount()) position = colorAdapter.getCount() - 1;
                // customColor is only updated inside this check, so with no listener set, sliding
                // leaves it unchanged.
                if (onColorChangeListener != null) {
                    int color = colorAdapter.colors[position];
                    customColor = color;
                    // With zero transparency the preset is passed on with its own alpha; otherwise
                    // its alpha is replaced.
                    if (alphaValue > 0) {
                        //颜色值透明度
                        float alpha = 1 - alphaValue;
                        color = getColorWithAlpha(alpha, color);
                    }
                    onColorChangeListener.onColorChange(color);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        iv_color_pan = findViewById(R.id.iv_color_pan);
        iv_color_pan.setOnClickListener(this);

        //初始化透明度
        initAlphaView();
    }

    /**
     * 根据透明度值返回一个 0~16进制的透明度颜色
     *
     * @param alpha float类型的alpha值
     * @param color 原始颜色
     * @return
     */
    public int getColorWithAlpha(float alpha, int color) {
        // Clamps alpha*255 to 0..255 and moves it into the top byte: 0.7 gives (int)178.5 = 178,
        // i.e. 0xB2000000.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;    //需要融合的透明度
        int pureColor = color & 0x00ffffff;   //color的透明度是255，将其转为0
        // The two parts occupy different bits, so adding them equals OR-ing them.
        return a + pureColor;
    }

    /**
     * 布局id
     *
     * @return
     */
    public int getLayoutId() {
        return R.layout.layout_color_seekbar;
    }

    // 当前选择自定义的颜色
    private int customColor;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_color_pan) {
            // The dialog opens on the current color, or on opaque red when customColor is 0.
            new ColorPickerDialog.Builder(mContext, customColor == 0 ? 0xFFFF0000 : customColor)
                    .setHexValueEnabled(false)
                    .setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                        @Override
                        public void onColorPicked(int color) {
                            // customColor keeps the picked color without transparency; only the
                            // value sent to the listener gets alpha.
                            customColor = color;
                            iv_color_pan.setBackgroundColor(color);
                            iv_color_pan.setImageBitmap(null);
                            if (onColorChangeListener != null) {
                                if (alphaValue > 0) {
                                    //颜色值透明度
                                    float alpha = 1 - alphaValue;
                                    color = getColorWithAlpha(alpha, color);
                                    onColorChangeListener.onColorChange(color);
                                } else {
                                    onColorChangeListener.onColorChange(customColor);
                                }
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * 修改seekBar位置
     *
     * @param color
     */
    public void initColor(int progress, int color) {
        // setProgress may fire the slider listener, which resets customColor to a preset; setting
        // the custom color afterwards is what keeps it.
        seekBar.setProgress(progress);
        // A color of 0 means no custom color, so the picker swatch is left as it is.
        if (color != 0) {
            customColor = color;
            iv_color_pan.setBackgroundColor(color);
            iv_color_pan.setImageBitmap(null);
        }
    }

    /**
     * 获取seekBar位置
     */
    public int getSeekPostion() {
        return seekBar.getProgress();
    }

    /**
     * 自定义的颜色
     */
    public int getCustomColor() {
        return customColor;
    }

    private View ll_alpha_layout;
    private SeekBar sb_alpha;
    private TextView tv_alpha;

    private void initAlphaView() {
        ll_alpha_layout = findViewById(R.id.ll_alpha_layout);
        tv_alpha = findViewById(R.id.tv_alpha);
        sb_alpha = findViewById(R.id.sb_alpha);
        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateAlphaText();
                // Fraction of the track, used as transparency: progress 30 of 100 gives 0.3, so
                // the color is sent with alpha 0.7.
                alphaValue = sb_alpha.getProgress() * 1f / seekBar.getMax();
                if (onColorChangeListener != null) {
                    float alpha = 1 - alphaValue;
                    // Unlike the other paths this runs even at zero transparency, which sends
                    // customColor fully opaque.
                    int color = getColorWithAlpha(alpha, customColor);
                    onColorChangeListener.onColorChange(color);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        updateAlphaText();
    }

    private void updateAlphaText() {
        // Shows the raw progress with a percent sign, which reads as a true percentage only when
        // the track's max is 100.
        tv_alpha.setText("透明度：" + sb_alpha.getProgress() + "%");
    }

    /**
     * 是否显示透明度view
     * @param show
     */
    public void setShowAlphaView(boolean show){
        if(show){
            ll_alpha_layout.setVisibility(VISIBLE);
        }else{
            ll_alpha_layout.setVisibility(GONE);
        }
    }

    //透明度值
    private float alphaValue;

    private OnColorChangeListener onColorChangeListener;

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    private ColorAdapter colorAdapter;

    private class ColorAdapter extends BaseAdapter {

        private int[] colors;
        private LayoutInflater mLayoutInflater;

        public ColorAdapter(int[] colors) {
            this.colors = colors;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // A null array counts as empty.
            return colors != null ? colors.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // Inflating with a null parent means the item layout's root layout params are not
                // applied.
                convertView = mLayoutInflater.inflate(R.layout.item_color, null);
                holder = new Holder();
                holder.content_view = convertView.findViewById(R.id.content_view);
                convertView.setTag(holder);
            } else {
                // Reused rows carry their Holder in the tag, so the view lookup runs only once per
                // row view.
                holder = (Holder) convertView.getTag();
            }
            holder.content_view.setBackgroundColor(colors[position]);
            return convertView;
        }

        private class Holder {
            private View content_view;
        }
    }

    /**
     * Receives the final color, with transparency from the transparency slider already applied
     * where it is set.
     */
    public interface OnColorChangeListener {
        //这个color是带上透明度的
        void onColorChange(int color);
    }
}

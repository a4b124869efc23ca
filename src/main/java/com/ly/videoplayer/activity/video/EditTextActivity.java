/*
 * A text-watermark editor: whatever is typed in the EditText is mirrored into a TextView, and that
 * TextView is what becomes the image. Three color seek bars set the text color, background color
 * and shadow color on both views. Tabs show one seek bar at a time. OK draws the TextView into an
 * ARGB bitmap and returns it as the activity result. A keyboard height observer, attached only
 * while the activity is resumed, sizes a placeholder to the keyboard and hides the color panel
 * while the keyboard is open.
 */
package com.ly.videoplayer.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.impl.KeyboardHeightObserver;
import com.ly.videoplayer.impl.KeyboardHeightProvider;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.view.ColorSeekBar;

public class EditTextActivity extends BaseFragmentActivity implements View.OnClickListener, KeyboardHeightObserver {


    private EditText et_text;
    private TextView tv_text;

    private View rl_color_layout, rl_zhanwei;
    private ColorSeekBar textColorSeekBar, bgColorSeekBar, shadowColorSeekBar;
    private TextView tv_tab_text, tv_tab_bg, tv_tab_shadow;
    /**
     * Selected color tab: 0 is text color, 1 background, 2 shadow; updateTab reads it.
     */
    private int currentTab = 0;
    private KeyboardHeightProvider mKeyboardHeightProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "文字水印");

        mKeyboardHeightProvider = new KeyboardHeightProvider(this);

        // The provider is started from a runnable posted to the root view, so it begins only after
        // that view has been attached and can run queued work.
        findViewById(R.id.root_layout).post(new Runnable() {
            @Override
            public void run() {
                mKeyboardHeightProvider.start();
            }
        });
    }

    @Override
    public void initViewAndEvent() {
        findViewById(R.id.iv_banner_close).setOnClickListener(this);
        findViewById(R.id.iv_banner_ok).setOnClickListener(this);


        et_text = findViewById(R.id.et_text);
        tv_text = findViewById(R.id.tv_text);
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // tv_text is the view that gets rendered on OK, so it must track every edit.
                tv_text.setText(s.toString());
            }
        });
        rl_color_layout = findViewById(R.id.rl_color_layout);
        rl_zhanwei = findViewById(R.id.rl_zhanwei);
        textColorSeekBar = findViewById(R.id.textColorSeekBar);
        bgColorSeekBar = findViewById(R.id.bgColorSeekBar);
        shadowColorSeekBar = findViewById(R.id.shadowColorSeekBar);
        textColorSeekBar.setShowAlphaView(true);
        bgColorSeekBar.setShowAlphaView(true);
        shadowColorSeekBar.setShowAlphaView(true);
        textColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                et_text.setTextColor(color);
                tv_text.setTextColor(color);
            }
        });
        bgColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                et_text.setBackgroundColor(color);
                tv_text.setBackgroundColor(color);
            }
        });
        shadowColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                // Shadow with radius 3, offset 3 px right and 3 px down, in the chosen color.
                et_text.setShadowLayer(3, 3, 3, color);
                tv_text.setShadowLayer(3, 3, 3, color);
            }
        });
        tv_tab_text = findViewById(R.id.tv_tab_text);
        tv_tab_bg = findViewById(R.id.tv_tab_bg);
        tv_tab_shadow = findViewById(R.id.tv_tab_shadow);
        tv_tab_text.setOnClickListener(this);
        tv_tab_bg.setOnClickListener(this);
        tv_tab_shadow.setOnClickListener(this);
        updateTab();



        // Setting the text fires the watcher, so tv_text starts with the same default text.
        et_text.setText(R.string.app_name);
        showSoftInput();
    }

    /**
     * Clears every tab and seek bar first, so exactly one is shown for 0, 1 or 2. Any other value
     * leaves all three hidden.
     */
    private void updateTab() {
        tv_tab_text.setSelected(false);
        tv_tab_bg.setSelected(false);
        tv_tab_shadow.setSelected(false);
        textColorSeekBar.setVisibility(View.GONE);
        bgColorSeekBar.setVisibility(View.GONE);
        shadowColorSeekBar.setVisibility(View.GONE);
        switch (currentTab) {
            case 0:
                tv_tab_text.setSelected(true);
                textColorSeekBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_tab_bg.setSelected(true);
                bgColorSeekBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_tab_shadow.setSelected(true);
                shadowColorSeekBar.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void showSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(et_text, 0);
    }

    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_banner_close:
                finish();
                break;
            case R.id.iv_banner_ok:
                // The bitmap takes the TextView's current laid-out size; a zero width or height
                // makes createBitmap throw IllegalArgumentException.
                Bitmap bitmap = Bitmap.createBitmap(tv_text.getWidth(), tv_text.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                tv_text.draw(canvas);

                Intent intent = new Intent();
                // The bitmap travels as a Parcelable extra in the result Intent.
                intent.putExtra("image", bitmap);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.tv_tab_text:
                // updateTab only runs when the tab actually changes.
                if (currentTab != 0) {
                    currentTab = 0;
                    updateTab();
                }
                break;
            case R.id.tv_tab_bg:
                if (currentTab != 1) {
                    currentTab = 1;
                    updateTab();
                }

                break;
            case R.id.tv_tab_shadow:
                if (currentTab != 2) {
                    currentTab = 2;
                    updateTab();
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The observer is attached only while the activity is resumed, and detached in onPause.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKeyboardHeightProvider.setKeyboardHeightObserver(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mKeyboardHeightProvider.close();
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        DLog.d(TAG, "onKeyboardHeightChanged: " + height);
        //占位区域高度跟随输入法高度
        ViewGroup.LayoutParams layoutParams = rl_zhanwei.getLayoutParams();
        layoutParams.height = height;
        if (height == 0) {
            rl_color_layout.setVisibility(View.VISIBLE);
        } else {
            rl_color_layout.setVisibility(View.GONE);
        }
        rl_zhanwei.setLayoutParams(layoutParams);
    }
}

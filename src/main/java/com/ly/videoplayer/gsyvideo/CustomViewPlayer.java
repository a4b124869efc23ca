/*
 * Extends StandardGSYVideoPlayer with on-screen controls for speed, display ratio, mute and
 * picture-in-picture, and keeps the lock button visible. After the base init inflates the layout,
 * init finds the extra views and builds two QuickAction2 menus. Each menu item dismisses its menu
 * and routes to updateSpeedText or updateScaleType, which update both the label and the playback
 * setting. Mute state lives in the GSYVideoManager singleton, not in this view. The
 * picture-in-picture flag, set from outside, decides in changeUiToPlayingShow whether the playing
 * UI shows controls or hides everything.
 */
package com.ly.videoplayer.gsyvideo;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Rational;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.quickaction.ActionItem2;
import com.ly.videoplayer.quickaction.QuickAction2;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class CustomViewPlayer extends StandardGSYVideoPlayer {

    /**
     * The two labels double as menu anchors: each QuickAction2 is built on one of them and shown
     * when it is tapped.
     */
    private TextView speedView, scaleView;
    private ImageView smallImageView, muteImageView;
    private QuickAction2 speedQuickAction2;

    private QuickAction2 scaleQuickAction2;
    /**
     * Stays false until setInPictureInPictureMode is called. It is read only when the playing UI
     * is refreshed.
     */
    private boolean isInPictureInPictureMode;

    public CustomViewPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CustomViewPlayer(Context context) {
        super(context);
    }

    public CustomViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void init(Context context) {
        // The base init sets up the player's layout, so the findViewById lookups below must come
        // after it or they find nothing.
        super.init(context);

        speedView = findViewById(R.id.speed);
        scaleView = findViewById(R.id.scale);
        muteImageView = findViewById(R.id.mute);
        smallImageView = findViewById(R.id.small_screen);

        // The display mode is forced to the default before the scale menu is built. The call below
        // to updateScaleType(getShowType()) then only sets the label to "默认", because the type
        // already matches and no second relayout runs.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        changeTextureViewShowType();
        if (mTextureView != null)
            mTextureView.requestLayout();
        initScaleSettings();
        updateScaleType(GSYVideoType.getShowType());
        initSpeedSettings();
        // Passing 0 means "show the current speed". It does not change the playback rate, so the
        // label starts at the base player's speed, for example "1.0倍速".
        updateSpeedText(0);
        // The icon is read from the singleton manager's flag, so a mute set by an earlier player
        // carries over to this one.
        muteImageView.setImageResource(GSYVideoManager.instance().isNeedMute() ? R.drawable.ic_bar_mute : R.drawable.ic_bar_sound);
        speedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedQuickAction2.show();
            }
        });
        scaleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleQuickAction2.show();
            }
        });
        // PictureInPictureParams and enterPictureInPictureMode(params) exist only from API 26 (O).
        // Below that, the button is removed from layout entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            smallImageView.setVisibility(View.VISIBLE);
        else
            smallImageView.setVisibility(View.GONE);

        smallImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterPicInPic();
            }
        });
        muteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip is stored in the shared manager, and the icon is re-read from it rather
                // than from a local variable, so icon and actual mute state stay in step.
                GSYVideoManager.instance().setNeedMute(!GSYVideoManager.instance().isNeedMute());
                muteImageView.setImageResource(GSYVideoManager.instance().isNeedMute() ? R.drawable.ic_bar_mute : R.drawable.ic_bar_sound);
            }
        });

        // The lock button is shown from the start, which also marks the player as fullscreen with
        // lock enabled. See showLockView.
        showLockView();
    }

    /**
     * Expected to mirror the activity's picture-in-picture state. It takes effect the next time
     * changeUiToPlayingShow runs.
     */
    public void setInPictureInPictureMode(boolean isInPictureInPictureMode) {
        this.isInPictureInPictureMode = isInPictureInPictureMode;
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // After the base class restores the playing controls, picture-in-picture mode strips them
        // all again, including the lock, because the small window should show only video. Outside
        // that mode the lock is shown again.
        if (isInPictureInPictureMode) {
            hideAllWidget();
            hideLockView();
        } else {
            showLockView();
        }
    }

    /**
     * 画中画
     */
    private void enterPicInPic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The view's context must be an Activity. Any other context makes this cast throw
            // ClassCastException.
            Activity activity = (Activity) getContext();
            PictureInPictureParams.Builder paramsBuilder = new PictureInPictureParams.Builder(); //创建一个画中画参数构建器对象，下面的相关设置就是通过该对象设置的
            // The numbers 10 and 5 give a 2:1 width-to-height ratio. The system uses it for the
            // initial picture-in-picture window shape.
            Rational aspectRatio = new Rational(10, 5); //创建一个2:1的画中画窗口
            paramsBuilder.setAspectRatio(aspectRatio);
            activity.enterPictureInPictureMode(paramsBuilder.build()); //调用activit的enterPictureInPictureMode方法启动系统画中画
        }
    }

    /**
     * Maps a GSYVideoType constant to its menu label. A value not listed here leaves the label
     * unchanged but is still applied below.
     */
    private void updateScaleType(int showType) {
        if (showType == GSYVideoType.SCREEN_TYPE_DEFAULT) {
            scaleView.setText("默认");
        } else if (showType == GSYVideoType.SCREEN_TYPE_16_9) {
            scaleView.setText("16:9");
        } else if (showType == GSYVideoType.SCREEN_TYPE_4_3) {
            scaleView.setText("4:3");
        } else if (showType == GSYVideoType.SCREEN_TYPE_18_9) {
            scaleView.setText("18:9");
        } else if (showType == GSYVideoType.SCREEN_TYPE_FULL) {
            scaleView.setText("裁剪");
        } else if (showType == GSYVideoType.SCREEN_MATCH_FULL) {
            scaleView.setText("拉伸");
        }
        // The texture is relaid out only when the requested type differs from the current static
        // one. For example, picking 16:9 twice resizes only on the first pick.
        if (showType != GSYVideoType.getShowType()) {
            GSYVideoType.setShowType(showType);
            changeTextureViewShowType();
            if (mTextureView != null)
                mTextureView.requestLayout();
        }
    }

    private void initScaleSettings() {


        // The menu is anchored to the scale label, so scaleView must already be found when this
        // runs. The items are added in display order, and each one dismisses the menu before
        // applying its type.
        scaleQuickAction2 = new QuickAction2(scaleView);

        ActionItem2 nextItem = new ActionItem2();
        nextItem.setTitle("默认");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleQuickAction2.dismiss();
                updateScaleType(GSYVideoType.SCREEN_TYPE_DEFAULT);
            }
        });
        scaleQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("16:9");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleQuickAction2.dismiss();
                updateScaleType(GSYVideoType.SCREEN_TYPE_16_9);
            }
        });
        scaleQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("4:3");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleQuickAction2.dismiss();
                updateScaleType(GSYVideoType.SCREEN_TYPE_4_3);
            }
        });
        scaleQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("18:9");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleQuickAction2.dismiss();
                updateScaleType(GSYVideoType.SCREEN_TYPE_18_9);
            }
        });
        scaleQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("裁剪");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleQuickAction2.dismiss();
                updateScaleType(GSYVideoType.SCREEN_TYPE_FULL);
            }
        });
        scaleQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("拉伸");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleQuickAction2.dismiss();
                updateScaleType(GSYVideoType.SCREEN_MATCH_FULL);
            }
        });
        scaleQuickAction2.addActionItem(nextItem);

    }

    /**
     * Applies a speed and shows it as a label. A nonzero value goes to setSpeedPlaying with false
     * as its second argument, then is printed by float concatenation, so 2f shows "2.0倍速" and
     * 0.75f shows "0.75倍速".
     */
    private void updateSpeedText(float speed) {
        if (speed != 0) {
            setSpeedPlaying(speed, false);
            speedView.setText(speed + "倍速");
        } else {
            // Zero is reserved as "no change": the label just reflects whatever getSpeed currently
            // returns.
            speedView.setText(getSpeed() + "倍速");
        }
    }


    private void initSpeedSettings() {
        // The speed menu offers six fixed rates, from 0.5 to 2.0. Each item calls updateSpeedText
        // with a nonzero value, so every pick changes the rate as well as the label.
        speedQuickAction2 = new QuickAction2(speedView);
        ActionItem2 nextItem = new ActionItem2();
        nextItem.setTitle("0.5倍速");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedQuickAction2.dismiss();
                updateSpeedText(0.5f);
            }
        });
        speedQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("0.75倍速");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedQuickAction2.dismiss();
                updateSpeedText(0.75f);
            }
        });
        speedQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("1.0倍速");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedQuickAction2.dismiss();
                updateSpeedText(1f);
            }
        });
        speedQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("1.25倍速");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedQuickAction2.dismiss();
                updateSpeedText(1.25f);
            }
        });
        speedQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("1.5倍速");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedQuickAction2.dismiss();
                updateSpeedText(1.5f);
            }
        });
        speedQuickAction2.addActionItem(nextItem);

        nextItem = new ActionItem2();
        nextItem.setTitle("2.0倍速");
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedQuickAction2.dismiss();
                updateSpeedText(2f);
            }
        });
        speedQuickAction2.addActionItem(nextItem);

    }


    /**
     * 显示锁屏按钮
     */
    public void showLockView() {
        // Enables lock mode, marks the player as fullscreen, and makes the base class's lock
        // button visible. These three steps are undone together by hideLockView.
        setNeedLockFull(true);
        setIfCurrentIsFullscreen(true);
        setViewShowState(mLockScreen, VISIBLE);
    }

    /**
     * 隐藏锁屏按钮
     */
    public void hideLockView() {
        // The exact reverse of showLockView. It is used only while in picture-in-picture, where
        // the lock button must not appear.
        setNeedLockFull(false);
        setIfCurrentIsFullscreen(false);
        setViewShowState(mLockScreen, GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_custom_video;
    }

}

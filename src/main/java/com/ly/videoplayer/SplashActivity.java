/*
 * Decides whether to ask for storage and phone-state permissions, then opens the home screen after
 * a fixed delay. onCreate checks the three permissions and, if any is missing, may show a tips
 * dialog whose OK button triggers the system request. The permission result callback and the
 * already-granted path both end in showAd, which posts a delayed message to mHandler. That handler
 * starts HomeActivity and finishes the splash, so the home screen is reached only through that
 * message.
 */
package com.ly.videoplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.ly.videoplayer.activity.HomeActivity;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.dialog.PermissionTipsDialog;
import com.ly.videoplayer.permissions.PermissionsManager;
import com.ly.videoplayer.permissions.PermissionsResultAction;
import com.ly.videoplayer.utils.ConfigUtils;
import com.ly.videoplayer.utils.DLog;

public class SplashActivity extends BaseFragmentActivity {
  private ViewGroup container;
  private long startTime;

  @Override public void initViewAndEvent() {
    container = this.findViewById(R.id.splash_container);
  }

  /**
   * Only message code 1 is acted on, and showAd is what posts it. Finishing after starting
   * HomeActivity keeps the splash out of the back stack.
   */
  Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        startActivity(new Intent(mContext, HomeActivity.class));
        finish();
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    // This starts true and turns false at the first missing permission. The loop stops there
    // because one missing permission is enough to take the prompt path.
    boolean granted = true;
    String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    };
    for (String per : permissions) {
      int ret = ContextCompat.checkSelfPermission(SplashActivity.this, per);
      if (ret != PackageManager.PERMISSION_GRANTED) {
        granted = false;
        break;
      }
    }
    if (!granted) {
      // The flag defaults to true, so the tips dialog appears on the first launch with a missing
      // permission. Pressing OK stores false, so later launches with permissions still missing
      // skip the dialog and go straight to showAd without asking again.
      boolean showTips = ConfigUtils.getBoolean(mContext, "show_gran_permission_tips", true);
      if (showTips) {
        PermissionTipsDialog dialog =
            new PermissionTipsDialog(mContext, new PermissionTipsDialog.OnButtonClickListener() {
              @Override public void onOKClick() {
                ConfigUtils.setBoolean(mContext, "show_gran_permission_tips", false);
                grantPermissions();
              }

              // Closing the dialog finishes the splash without ever reaching the home screen.
              @Override public void onCloseClick() {
                finish();
              }
            });
        dialog.show();
      } else {
        showAd();
      }
    } else {
      showAd();
    }
  }

  private void grantPermissions() {
    String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    };
    // Both result callbacks are empty. Moving on is left to onRequestPermissionsResult below.
    PermissionsManager.getInstance()
        .requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
          @Override
          public void onGranted() {

          }

          @Override
          public void onDenied(String permission) {
          }
        });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    DLog.d(TAG, "onRequestPermissionsResult");
    // Results are passed to PermissionsManager first so its pending actions see them. showAd then
    // runs whether the permissions were granted or denied.
    PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    showAd();
  }

  private void showAd() {
    startTime = System.currentTimeMillis();
    // Opens the home screen after a short splash delay
    mHandler.sendEmptyMessageDelayed(1, 1500);
  }

  private void loadSplashAd() {
  }

  @Override protected void onResume() {
    super.onResume();
    DLog.d(TAG, "-------onResume------");
  }

  @Override protected void onPause() {
    super.onPause();
    DLog.d(TAG, "-------onPause------");
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    DLog.d(TAG, "-------onDestroy------");
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The first back press is consumed, so the user cannot leave during the splash delay. Repeated
    // key events fall through to the default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}

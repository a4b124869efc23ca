/*
 * Collects feedback text and optional contact details, then submits them as a form post on a
 * background thread. A progress dialog covers the request, and the UI-thread callback dismisses
 * it, then either finishes the screen on success or keeps it open on failure.
 */
package com.ly.videoplayer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.ToastUtils;
import com.ly.videoplayer.web.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseFragmentActivity {
  private EditText et_content;
  private EditText et_contacts;
  private ProgressDialog progressDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    BannerUtils.setTitle(mActivity, R.string.settings_feedback);
  }

  @Override public void initViewAndEvent() {
    et_content = findViewById(R.id.et_content);
    et_contacts = findViewById(R.id.et_contacts);
    View btn_commit = findViewById(R.id.btn_commit);
    btn_commit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        feedback();
      }
    });
  }

  private void feedback() {
    final String content = et_content.getText().toString();
    // Empty or shorter-than-five-character input is rejected with a toast and nothing is sent. For
    // example, "good" has length 4 and is refused. Length counts UTF-16 units.
    if (TextUtils.isEmpty(content) || content.length() < 5) {
      ToastUtils.show(mContext, "反馈的内容不得低于5个字");
    } else {
      // Contact details are optional and are sent even when empty.
      final String contacts = et_contacts.getText().toString();
      progressDialog = new ProgressDialog(mContext);
      progressDialog.setMessage("提交中");
      progressDialog.show();
      // The post runs off the main thread because Android forbids network calls on the UI thread.
      new Thread(new Runnable() {
        @Override public void run() {
          Map<String, Object> params = new HashMap<>();
          params.put("content", content);
          params.put("contacts", contacts);
          String response =
              OkHttpUtils.postForm("http://api.apihost.example:808/one-wave-news/feedback", params);
          DLog.i(TAG, "response: " + response);
          // postForm returns null when the request fails or the server does not answer 2xx.
          final boolean sent = !TextUtils.isEmpty(response);
          // Toasts and dialog changes must happen on the UI thread. After a failure the activity
          // stays open with the text still entered, so the user can submit again.
          runOnUiThread(new Runnable() {
            @Override public void run() {
              progressDialog.dismiss();
              if (sent) {
                ToastUtils.show(mContext, "提交成功，感谢您的反馈");
                finish();
              } else {
                ToastUtils.show(mContext, "提交失败");
              }
            }
          });
        }
      }).start();
    }
  }
}

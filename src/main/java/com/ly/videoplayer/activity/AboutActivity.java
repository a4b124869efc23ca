/*
 * Shows the About screen: a version label and a four-row settings list built in initViewAndEvent
 * and rendered by an inner RecyclerView adapter. Each row is a SettingsInfo whose name, value and
 * remind fields decide what the row displays. Clicks are sent by comparing the row's name with the
 * same string resources used to build it. The agreement and privacy rows open WebViewActivity with
 * "url" and "title" extras, the feedback row opens FeedbackActivity, and the update row runs an
 * AppUpdateUtils check.
 */
package com.ly.videoplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.model.SettingsInfo;
import com.ly.videoplayer.utils.AppUpdateUtils;
import com.ly.videoplayer.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseFragmentActivity {
  private RecyclerView rv_settings;

  private List<SettingsInfo> settingsInfos;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    BannerUtils.setTitle(mActivity, R.string.settings_about);
  }

  /**
   * Rows are added in a fixed order: agreement, privacy, feedback, update. The version label is
   * set from a literal and does not read the build config.
   */
  @Override public void initViewAndEvent() {
    TextView tv_version = findViewById(R.id.tv_version);
    tv_version.setText("V1.0.0");
    rv_settings = findViewById(R.id.rv_settings);
    rv_settings.setHasFixedSize(true);
    rv_settings.setLayoutManager(new LinearLayoutManager(mContext));
    settingsInfos = new ArrayList<>();
    SettingsInfo info = new SettingsInfo();
    info.name = getString(R.string.settings_agreement);
    info.value = "";
    settingsInfos.add(info);

    info = new SettingsInfo();
    info.name = getString(R.string.settings_privacy);
    info.value = "";
    settingsInfos.add(info);

    info = new SettingsInfo();
    info.name = getString(R.string.settings_feedback);
    info.value = "";
    settingsInfos.add(info);

    info = new SettingsInfo();
    info.name = getString(R.string.settings_update);
    // When an update is available, only remind is set and value stays unset. Otherwise value holds
    // the version text. Binding shows whichever one is present.
    if (AppUpdateUtils.isNewVersion(mContext)) {
      info.remind = "可更新";
    } else {
      info.value = "1.0.0";
    }
    settingsInfos.add(info);

    rv_settings.setAdapter(new SettingsAdapter(settingsInfos));
  }

  /**
   * Keeps the list reference it is given and never copies or changes it, so the row count is fixed
   * at four.
   */
  private class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SettingsInfo> settingsInfos;

    public SettingsAdapter(List<SettingsInfo> settingsInfos) {
      this.settingsInfos = settingsInfos;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_settings, parent, false);
      return new ViewHolder(view);
    }

    /**
     * Every visibility is set on each bind because recycled holders keep the state of the row they
     * last showed.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final SettingsInfo settingsInfo = settingsInfos.get(position);
      ViewHolder viewHolder = (ViewHolder) holder;
      viewHolder.divider_big.setVisibility(View.GONE);
      viewHolder.divider.setVisibility(View.VISIBLE);
      viewHolder.tv_name.setText(settingsInfo.name);
      viewHolder.tv_value.setText(settingsInfo.value);
      viewHolder.tv_remind.setText(settingsInfo.remind);
      viewHolder.iv_icon.setVisibility(View.GONE);
      viewHolder.iv_arrow.setVisibility(View.VISIBLE);
      viewHolder.iv_arrow.setImageResource(R.drawable.ic_list_next);
      // A non-empty remind wins over value. For example, the update row with a newer version shows
      // tv_remind and hides tv_value, and the agreement row, whose value is "", hides both.
      if (!TextUtils.isEmpty(settingsInfo.remind)) {
        viewHolder.tv_value.setVisibility(View.GONE);
        viewHolder.tv_remind.setVisibility(View.VISIBLE);
      } else {
        viewHolder.tv_remind.setVisibility(View.GONE);
        if (TextUtils.isEmpty(settingsInfo.value)) {
          viewHolder.tv_value.setVisibility(View.GONE);
        } else {
          viewHolder.tv_value.setVisibility(View.VISIBLE);
        }
      }
      // A row's own intent takes priority, but none of the rows built above set one, so every
      // click falls through to the name matching. A name that matches none of the four strings
      // does nothing.
      viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (settingsInfo.intent != null) {
            // Failures when starting the activity, such as no matching activity, are caught and
            // only printed, so the screen stays open.
            try {
              startActivity(settingsInfo.intent);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            String name = settingsInfo.name;
            if (mContext.getString(R.string.settings_update).equals(name)) {
              AppUpdateUtils utils = new AppUpdateUtils(mContext);
              utils.checkUpdate(true);
            } else if (mContext.getString(R.string.settings_feedback).equals(name)) {
              Intent intent = new Intent(mContext, FeedbackActivity.class);
              mContext.startActivity(intent);
            } else if (mContext.getString(R.string.settings_agreement).equals(name)) {
              // WebViewActivity receives the page address under "url" and the toolbar text under
              // "title".
              Intent intent = new Intent(mContext, WebViewActivity.class);
              intent.putExtra("url", "http://www.sitehost.example/user_shortvideo.html");
              intent.putExtra("title", "用户协议");
              mContext.startActivity(intent);
            } else if (mContext.getString(R.string.settings_privacy).equals(name)) {
              Intent intent = new Intent(mContext, WebViewActivity.class);
              intent.putExtra("url", "http://www.sitehost.example/privacy_shortvideo.html");
              intent.putExtra("title", "隐私政策");
              mContext.startActivity(intent);
            }
          }
        }
      });
    }

    @Override public int getItemCount() {
      return settingsInfos.size();
    }

    @Override public long getItemId(int position) {
      // Returns the position as the item id, which matches the row order because the list never
      // changes.
      return position;
    }

    /**
     * Looks up each child view once when the holder is created, so binding does not have to search
     * the layout again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
      private View contentView;
      private TextView tv_name;
      private TextView tv_value;
      private TextView tv_remind;
      private ImageView iv_icon;
      private ImageView iv_arrow;
      private View divider;
      private View divider_big;

      private ViewHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.content_view);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_value = itemView.findViewById(R.id.tv_value);
        tv_remind = itemView.findViewById(R.id.tv_remind);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        iv_arrow = itemView.findViewById(R.id.iv_arrow);
        divider = itemView.findViewById(R.id.divider);
        divider_big = itemView.findViewById(R.id.divider_big);
      }
    }
  }
}

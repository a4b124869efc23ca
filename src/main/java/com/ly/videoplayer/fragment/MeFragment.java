/*
 * Builds a settings list of seven entries, each a SettingsInfo with a label, an icon, optional
 * value or remind text, a red-point flag and an optional intent. onCreateView inflates the layout
 * once and reuses it. initView runs once per fragment instance: it builds the entries, attaches
 * the adapter and starts a worker thread that measures the cache size and writes it into the cache
 * entry on the UI thread. The inner adapter binds each entry to a recycled row and routes taps.
 * Entries with an intent start that activity; otherwise the label is matched against string
 * resources to run an update check or open a cache-clean dialog.
 */
package com.ly.videoplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.activity.AboutActivity;
import com.ly.videoplayer.activity.FeedbackActivity;
import com.ly.videoplayer.activity.WebViewActivity;
import com.ly.videoplayer.activity.video.MyWorksActivity;
import com.ly.videoplayer.base.BaseFragment;
import com.ly.videoplayer.dialog.CleanCacheDialog;
import com.ly.videoplayer.model.SettingsInfo;
import com.ly.videoplayer.utils.AppUpdateUtils;
import com.ly.videoplayer.utils.CacheUtils;
import com.ly.videoplayer.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment {

    /**
     * Root view kept across onCreateView calls, so the same view tree and list are returned when
     * the fragment's view is recreated.
     */
    private View view;
    /**
     * Set by initView so the entries are built and the cache thread started only once, even when
     * onCreateView runs again.
     */
    private boolean init = false;
    /**
     * Kept in a field so the worker thread's UI callback can call notifyDataSetChanged on it.
     */
    private SettingsAdapter settingsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, container, false);
        }
        // A reused view may still be attached from an earlier pass. A view can have only one
        // parent, so clearing the old parent's children detaches it before it is returned and
        // added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        if (!init) {
            initView();
        }
        return view;
    }

    private void initView() {
        init = true;
        // The add order fixes list positions: works 0, cache 1, feedback 2, agreement 3, privacy
        // 4, update 5, about 6. The cache callback below depends on the cache entry being at index
        // 1.
        ListView lv_settings = view.findViewById(R.id.lv_settings);
        final List<SettingsInfo> settingsInfos = new ArrayList<>();
        SettingsInfo worksInfo = new SettingsInfo();
        worksInfo.name = getString(R.string.settings_my_works);
        worksInfo.icon = R.drawable.ic_list_works;
        worksInfo.intent = new Intent(mContext, MyWorksActivity.class);
        settingsInfos.add(worksInfo);

        SettingsInfo cacheInfo = new SettingsInfo();
        cacheInfo.name = getString(R.string.settings_clean_cache);
        cacheInfo.icon = R.drawable.ic_list_cache;
        // Placeholder shown until the worker thread replaces it with the measured size; the clean
        // action also resets to this same text.
        cacheInfo.value = "0.0B";
        settingsInfos.add(cacheInfo);

        SettingsInfo feedbackInfo = new SettingsInfo();
        feedbackInfo.name = getString(R.string.settings_feedback);
        feedbackInfo.icon = R.drawable.ic_list_feedback;
        feedbackInfo.intent = new Intent(mContext, FeedbackActivity.class);
        settingsInfos.add(feedbackInfo);

        SettingsInfo agreementInfo = new SettingsInfo();
        agreementInfo.name = getString(R.string.settings_agreement);
        agreementInfo.icon = R.drawable.ic_list_agree;
        agreementInfo.intent = new Intent(mContext, WebViewActivity.class);
        // The web view activity gets the page address as extra "url" and the entry label as extra
        // "title".
        agreementInfo.intent.putExtra("url","http://www.appmaker.example/user_shortvideo.html");
        agreementInfo.intent.putExtra("title",agreementInfo.name);
        settingsInfos.add(agreementInfo);

        SettingsInfo privacyInfo = new SettingsInfo();
        privacyInfo.name = getString(R.string.settings_privacy);
        privacyInfo.icon = R.drawable.ic_list_privacy;
        privacyInfo.intent = new Intent(mContext, WebViewActivity.class);
        privacyInfo.intent.putExtra("url","http://www.appmaker.example/privacy_shortvideo.html");
        privacyInfo.intent.putExtra("title",privacyInfo.name);
        settingsInfos.add(privacyInfo);

        SettingsInfo updateInfo = new SettingsInfo();
        updateInfo.name = getString(R.string.settings_update);
        updateInfo.icon = R.drawable.ic_list_update;
        // The update entry has no intent, so its tap is matched by name. When a newer version is
        // reported, it shows remind text and a red point and no value; otherwise it shows a fixed
        // version string as its value.
        if (AppUpdateUtils.isNewVersion(mContext)) {
            updateInfo.remind = "可更新";
            updateInfo.showRedPoint = true;
        } else {
            updateInfo.value = "1.0.0";
        }
        settingsInfos.add(updateInfo);

        SettingsInfo aboutInfo = new SettingsInfo();
        aboutInfo.name = getString(R.string.settings_about);
        aboutInfo.icon = R.drawable.ic_list_about;
        aboutInfo.intent = new Intent(mContext, AboutActivity.class);
        settingsInfos.add(aboutInfo);

        lv_settings.setAdapter(settingsAdapter = new SettingsAdapter(settingsInfos));

        // Compute the cache size off the UI thread, then show it on the clean-cache entry (index 1)
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Computed on the worker thread; the result is posted with runOnUiThread because
                // the adapter and views must only be touched on the UI thread.
                final String cache = CacheUtils.getCacheSize();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Index 1 is the cache entry by initView's add order, so reordering those
                        // adds without changing this index would put the size on another row.
                        settingsInfos.get(1).value = cache;
                        settingsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class SettingsAdapter extends BaseAdapter {
        /**
         * The constructor replaces this list with initView's list, so the adapter shares the
         * object the worker thread edits; edits appear after notifyDataSetChanged.
         */
        private List<SettingsInfo> settingsInfos = new ArrayList<>();
        private LayoutInflater mLayoutInflater;

        public SettingsAdapter(List<SettingsInfo> settingsInfos) {
            this.settingsInfos = settingsInfos;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return settingsInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return settingsInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are just positions.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Holder holder = null;
            // ListView recycles rows; a new row stores its looked-up child views in a Holder tag
            // so a recycled row skips findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_settings, null);
                holder = new Holder();
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_remind = convertView.findViewById(R.id.tv_remind);
                holder.tv_value = convertView.findViewById(R.id.tv_value);
                holder.iv_icon = convertView.findViewById(R.id.iv_icon);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.divider_big = convertView.findViewById(R.id.divider_big);
                holder.content_view = convertView.findViewById(R.id.content_view);
                holder.iv_red_point = convertView.findViewById(R.id.iv_red_point);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final SettingsInfo settingsInfo = (SettingsInfo) getItem(i);
            // Divider choice: the last row gets none, rows with showBigLine get the large divider,
            // and the rest get the thin one. initView never sets showBigLine, so with seven
            // entries rows 0 to 5 show thin dividers and row 6 shows none.
            if (i == settingsInfos.size() - 1) {
                holder.divider.setVisibility(View.GONE);
                holder.divider_big.setVisibility(View.GONE);
            } else if (settingsInfo.showBigLine) {
                holder.divider.setVisibility(View.GONE);
                holder.divider_big.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.divider_big.setVisibility(View.GONE);
            }
            holder.tv_name.setText(settingsInfo.name);
            holder.iv_icon.setImageResource(settingsInfo.icon);
            // Each visibility is set in both branches because a recycled row may still show the
            // previous entry's remind, value or red point.
            if (!TextUtils.isEmpty(settingsInfo.remind)) {
                holder.tv_remind.setVisibility(View.VISIBLE);
                holder.tv_remind.setText(settingsInfo.remind);
            } else {
                holder.tv_remind.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(settingsInfo.value)) {
                holder.tv_value.setVisibility(View.VISIBLE);
                holder.tv_value.setText(settingsInfo.value);
            } else {
                holder.tv_value.setVisibility(View.GONE);
            }
            if (settingsInfo.showRedPoint) {
                holder.iv_red_point.setVisibility(View.VISIBLE);
            } else {
                holder.iv_red_point.setVisibility(View.GONE);
            }

            // A new listener is made on every bind so it captures this position's entry rather
            // than the one the recycled row last showed.
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An intent is checked first. The update and cache entries have none, so they
                    // fall through to name comparisons against the same string resources initView
                    // used for their labels.
                    if (settingsInfo.intent != null) {
                        try {
                            // Any exception from starting the activity is caught and printed, so a
                            // tap cannot crash the fragment.
                            startActivity(settingsInfo.intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mContext.getString(R.string.settings_update).equals(settingsInfo.name)) {
                        // Starts an update check through AppUpdateUtils.
                        new AppUpdateUtils(mContext).checkUpdate(true);
                    } else if (mContext.getString(R.string.settings_clean_cache).equals(settingsInfo.name)) {
                        new CleanCacheDialog(mContext, new CleanCacheDialog.OnButtonClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                            }

                            @Override
                            public void onRightButtonClick() {
                                // After clearing, the shown size is reset to the starting
                                // placeholder instead of being measured again, then the list is
                                // refreshed and a toast is shown.
                                CacheUtils.cleanCache();
                                settingsInfo.value = "0.0B";
                                notifyDataSetChanged();
                                ToastUtils.show(mContext, "缓存已清除");
                            }
                        }).show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Per-row cache of child views, stored as the row's tag.
         */
        private class Holder {
            private ImageView iv_icon;
            private TextView tv_name;
            private TextView tv_remind;
            private TextView tv_value;
            private View divider;
            private View divider_big;
            private View content_view;
            private CircleImageView iv_red_point;
        }

    }
}

/*
 * Bottom panel that lists the filters from FilterFactory in a horizontal RecyclerView and reports
 * each newly chosen one. The inner adapter holds the filter list and the selected index; tapping
 * an unselected item updates the index, redraws every row so only one shows the highlight, and
 * notifies the listener. Choosing a filter does not dismiss the panel, so several filters can be
 * tried in turn.
 */
package com.ly.videoplayer.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.filter.FilterFactory;
import com.ly.videoplayer.filter.FilterInfo;

import java.util.List;

public class FilterSelectDialog extends BaseDialog {
    private RecyclerView rv_filter;
    private OnFilterSelectListener onFilterSelectListener;

    public interface OnFilterSelectListener {
        void onFilterSelect(FilterInfo filterInfo);
    }

    public FilterSelectDialog(Context context, OnFilterSelectListener onFilterSelectListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, false, R.color.transparent);
        this.onFilterSelectListener = onFilterSelectListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));

            View root_layout = findViewById(R.id.root_layout);
            if (root_layout != null) {
                root_layout.setFitsSystemWindows(false);
            }
        }

    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_filter_select, null);
        rv_filter = view.findViewById(R.id.rv_filter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_filter.setLayoutManager(layoutManager);

        // Each call builds a fresh adapter and list, so the selection starts again at index 0.
        FilterAdapter adapter = new FilterAdapter();
        rv_filter.setAdapter(adapter);
        return view;
    }

    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FilterInfo> filterInfos;
        /**
         * Index of the highlighted filter; it starts at 0, so the first filter shows as selected
         * before any tap.
         */
        private int currentPosition;

        public FilterAdapter() {
            // The list is loaded once per adapter; getItemCount and binding both read this same
            // list.
            filterInfos = FilterFactory.getFilterList(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final FilterInfo filterInfo = filterInfos.get(position);
            viewHolder.tv_title.setText(filterInfo.name);
            // A non-zero icon resource wins; the bitmap is used only when icon is 0.
            if (filterInfo.icon != 0) {
                viewHolder.iv_image.setImageResource(filterInfo.icon);
            } else {
                viewHolder.iv_image.setImageBitmap(filterInfo.bitmap);
            }

            // The background is set on every bind in both branches, because a recycled holder
            // would otherwise keep the previous item's highlight.
            if (position == currentPosition) {
                viewHolder.contentView.setBackgroundResource(R.drawable.shape_cut_size_bg_2);
            } else {
                viewHolder.contentView.setBackgroundResource(R.color.transparent);
            }
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already selected does nothing. notifyDataSetChanged
                    // rebinds every row so the old highlight is cleared; the listener is
                    // null-checked because the constructor stores whatever it is given.
                    if (currentPosition != position) {
                        currentPosition = position;
                        notifyDataSetChanged();
                        if (onFilterSelectListener != null) {
                            onFilterSelectListener.onFilterSelect(filterInfo);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filterInfos.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position, so it would not stay with a filter if the list
            // order changed.
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private View contentView;
            private ImageView iv_image;
            private TextView tv_title;

            private ViewHolder(View view) {
                super(view);
                contentView = view.findViewById(R.id.content_view);
                iv_image = view.findViewById(R.id.iv_image);
                tv_title = view.findViewById(R.id.tv_title);
            }
        }
    }
}

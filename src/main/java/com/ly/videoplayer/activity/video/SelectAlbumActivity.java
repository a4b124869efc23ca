/*
 * Lets the user pick images or videos from the device media store and returns the picks to the
 * caller as an activity result. A background thread reads all external media rows newest first,
 * buckets them by the name of their parent folder, puts an all-items bucket in front, and then on
 * the UI thread feeds the bucket titles to a spinner and the buckets to a grid adapter. The
 * adapter shows one bucket at a time as a header row followed by its photos, with the spinner
 * position choosing the bucket. Taps add to or replace an ordered selection list, and the OK
 * button sends that list back with the launch options echoed.
 */
package com.ly.videoplayer.activity.video;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ly.videoplayer.R;
import com.ly.videoplayer.activity.VideoActivity;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.model.PhotoData;
import com.ly.videoplayer.model.PhotoGroupData;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

public class SelectAlbumActivity extends BaseFragmentActivity {

    private View ll_content_layout;
    private ProgressBar loading_progressbar;
    private TextView tv_empty;
    private NiceSpinner folderNiceSpinner;
    private RecyclerView rv_list;
    private PrivateImageAdapter privateImageAdapter;
    /**
     * Scratch lookup from parent-folder name to its bucket, filled and then cleared by the loader
     * thread; because the key is only the last path segment, two folders with the same name in
     * different places land in one bucket.
     */
    private Map<String, PhotoGroupData> photoGroupDataMap = new HashMap<>();
    private TextView btn_ok;
    private boolean video;
    /**
     * Limit on picks, checked only in multi-select mode; initViewAndEvent defaults it to 1 for
     * single pick and 9 otherwise.
     */
    private int max;
    private boolean single;// 是否为单选
    /**
     * Caller value that is not read here, only copied back unchanged into the result intent.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups in initViewAndEvent need this layout to be set first.
        setContentView(R.layout.activity_select_album);
    }

    @Override
    public void initViewAndEvent() {
        type = getIntent().getIntExtra("type", 0);
        video = getIntent().getBooleanExtra("video", false);
        single = getIntent().getBooleanExtra("single", true);
        max = getIntent().getIntExtra("max", single ? 1 : 9);
        BannerUtils.setTitle(mActivity, !video ? "选择图片" : "选择视频");
        ll_content_layout = findViewById(R.id.ll_content_layout);
        loading_progressbar = findViewById(R.id.loading_progressbar);
        tv_empty = findViewById(R.id.tv_empty);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the adapter's live selection list in pick order; an empty list keeps the
                // screen open with a toast instead of returning.
                List<PhotoData> selectedPhotoData = privateImageAdapter.getSelectedList();
                if (selectedPhotoData.size() == 0) {
                    ToastUtils.show(mContext, "没有选择");
                    return ;
                }
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("video", video);
                intent.putExtra("single", single);
                // The cast holds because the adapter keeps its selection in an ArrayList.
                intent.putExtra("list", (Serializable)selectedPhotoData);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        folderNiceSpinner = findViewById(R.id.folder_spinner);
        // Spinner positions match bucket indexes because the spinner titles are built from the
        // same ordered list handed to the adapter.
        folderNiceSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {

            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                privateImageAdapter.updateListIndex(position);
            }
        });

        rv_list = findViewById(R.id.rv_list);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4, RecyclerView.VERTICAL, false);
        // Header rows span all four columns so each bucket's photos start on a fresh grid row;
        // mGroupData is checked for null before asking the adapter for a row type.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (privateImageAdapter.mGroupData != null && privateImageAdapter.getItemViewType(position) == PrivateImageAdapter.VIEW_TYPE_SECTION) { // 分组标题占满一整行(4格)
                    return 4;
                } else {// 其余每格都是一个图片，占用1格
                    return 1;
                }
            }
        });
        rv_list.setLayoutManager(layoutManager);
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        // The adapter exists before the loader thread starts, so the spinner and span callbacks
        // have one to call even before data arrives; until then it reports zero rows.
        privateImageAdapter = new PrivateImageAdapter(mContext);
        rv_list.setAdapter(privateImageAdapter);
        // MediaStore is queried off the UI thread; every view change is posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor;
                if (!video) {
                    // Rows come newest first by modification time, so each bucket, including the
                    // all-items one, keeps that order.
                    cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
                } else {
                    cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC ");
                }

                // moveToFirst fails on an empty result, which goes to the empty-state branch below
                // along with a null cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    DLog.d(TAG, "共有视频: " + count);

                    final List<PhotoGroupData> photoGroupDataList = new ArrayList<>();
                    PhotoGroupData allPhotoGroupData = new PhotoGroupData();
                    allPhotoGroupData.title = "全部";

                    do {
                        // The Images column constants are the shared media column names, so the
                        // same lookups also work on the video cursor.
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        long lastModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        DLog.d(TAG, path);
                        String dirName = new File(path).getParentFile().getName();
                        // The first sighting of a folder name creates its bucket and appends it to
                        // the ordered list, so buckets appear in the order of their newest file.
                        PhotoGroupData photoGroupData = photoGroupDataMap.get(dirName);
                        if (photoGroupData == null) {
                            photoGroupData = new PhotoGroupData();
                            photoGroupData.title = dirName;
                            photoGroupDataMap.put(dirName, photoGroupData);
                            photoGroupDataList.add(photoGroupData);
                        }
                        PhotoData photoData = new PhotoData();
                        photoData.group = dirName;
                        photoData.id = id;
                        photoData.path = path;
                        photoData.lastModified = lastModified;
                        photoData.size = size;

                        // The same PhotoData object goes into both its folder bucket and the
                        // all-items bucket, so a pick made in one view shows in the other.
                        photoGroupData.photos.add(photoData);   // 当前分组大类数据
                        allPhotoGroupData.photos.add(photoData); // 全部数据
                    } while (cursor.moveToNext());
                    cursor.close(); // 一定要关闭cursor,避免内存溢出
                    // Putting the all-items bucket in front makes it spinner index 0 and the first
                    // bucket the adapter shows.
                    if(allPhotoGroupData.photos.size() > 0){
                        photoGroupDataList.add(0, allPhotoGroupData);
                    }

                    // The map is only a lookup for this scan; clearing it leaves the ordered list
                    // as the sole holder of the buckets.
                    photoGroupDataMap.clear();
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            loading_progressbar.setVisibility(View.GONE);
                            // Shows the spinner and grid when any bucket exists; otherwise only
                            // the empty message is left visible.
                            if (photoGroupDataList.size() > 0) {
                                LinkedList<String> list = new LinkedList<>();
                                for (PhotoGroupData groupData : photoGroupDataList) {
                                    list.add(groupData.title);
                                }
                                folderNiceSpinner.attachDataSource(list);
                                folderNiceSpinner.setVisibility(View.VISIBLE);

                                privateImageAdapter.setGroupDatas(photoGroupDataList);
                                ll_content_layout.setVisibility(View.VISIBLE);
                                tv_empty.setVisibility(View.GONE);
                            } else {
                                rv_list.setVisibility(View.GONE);
                                tv_empty.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // A null cursor means the query gave nothing; an empty one still has to be
                    // closed.
                    if (cursor != null) {
                        cursor.close();
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            loading_progressbar.setVisibility(View.GONE);
                            rv_list.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Grid adapter that flattens the shown buckets into one row list: each bucket takes a header
     * row followed by one row per photo, so a bucket with n photos occupies n + 1 positions. Picks
     * live in selectedPhotoData in tap order, with a per-photo isSelected flag kept alongside.
     */
    private class PrivateImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_SECTION = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        /**
         * Cached row total, recomputed by updateItemCount whenever mGroupData changes;
         * getItemCount returns it without recounting.
         */
        private int mItemCount;
        private List<PhotoGroupData> mAllGroupData = new ArrayList<>(); // 全部的分组数据
        /**
         * A one-element subList view of mAllGroupData for the bucket chosen in the spinner.
         */
        private List<PhotoGroupData> mGroupData = new ArrayList<>(); // 当前的分组数据
        /**
         * Order matters: a photo's 1-based place here is the number drawn on it in multi-select
         * mode.
         */
        private List<PhotoData> selectedPhotoData = new ArrayList<>(); // 当前选中的
        private Context mContext;

        public PrivateImageAdapter(Context context) {
            mContext = context;
        }

        /**
         * Starts by showing the first bucket, the all-items one as the loader orders them; an
         * empty list would make subList(0, 1) throw.
         */
        public void setGroupDatas(List<PhotoGroupData> groupData) {
            mAllGroupData = groupData;
            mGroupData = mAllGroupData.subList(0, 1);
            updateItemCount();
            notifyDataSetChanged();
        }

        /**
         * index must be a valid bucket index in mAllGroupData or subList throws. The selection
         * list is kept, so picks survive a bucket switch.
         */
        public void updateListIndex(int index) { // 选择主目录更新显示
            mGroupData = mAllGroupData.subList(index, index + 1);
            updateItemCount();
            notifyDataSetChanged();
        }

        /**
         * Example: one shown bucket with 12 photos gives 13 rows, the header plus 12 photos.
         */
        private void updateItemCount() {
            int itemCount = 0;
            for (int i = 0, size = mGroupData.size(); i < size; i++) {
                itemCount += mGroupData.get(i).photos.size() + 1; // 每个项目加上Group的1个引索
            }
            mItemCount = itemCount;
        }

        public int getGroupCount() {
            return mGroupData.size();
        }

        public List<PhotoGroupData> getGroupData() {
            return mGroupData;
        }

        public List<PhotoData> getSelectedList() {
            return selectedPhotoData;
        }

        /**
         * Sets the flag on the shown buckets and their photos only; selectedPhotoData, which
         * drives the overlay in bindItemHolder, is left as it is.
         */
        public void setAllChecked(boolean checked) {
            for (PhotoGroupData groupData : mGroupData) {
                groupData.isSelected = checked;
                for (PhotoData photoData : groupData.photos) {
                    photoData.isSelected = checked;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Header rows use the group layout and photo rows the photo layout; getItemType returns
         * only these two types.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v;
            switch (viewType) {
                case VIEW_TYPE_SECTION: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_group, parent, false);
                    vh = new SectionHolder(v);
                    break;
                }
                case VIEW_TYPE_ITEM: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
                    vh = new ItemHolder(v);
                    break;
                }
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            holder.itemView.setTag(holder);
            int viewSectionPosition = 0;
            int groupIndex = 0;
            // Walks buckets tracking the current header position. Example with one bucket of 5
            // photos: position 0 is the header; position 3 moves past the header to 1, gives
            // relative position 2, which is below 5, so photo index 2 is bound.
            for (PhotoGroupData groupData : mGroupData) {
                if (position == viewSectionPosition) {
                    bindSectionHolder((SectionHolder) holder, groupIndex);
                    return;
                }

                viewSectionPosition += 1;
                int relativePosition = position - viewSectionPosition;
                int size = groupData.photos.size();
                if (relativePosition < size) {
                    bindItemHolder((ItemHolder) holder, groupIndex, relativePosition);
                    return;
                }
                // Skips this bucket's photos so the next pass starts at the next header.
                viewSectionPosition += size;
                groupIndex++;
            }
        }

        /**
         * itemPosition is passed as the view-position argument of getChildPositionForPosition; a
         * non-negative result is notified as removed, and every row from there to the end as
         * changed.
         */
        public void removeChild(int groupPosition, int itemPosition) {
            int viewPositionStart = getChildPositionForPosition(groupPosition, itemPosition);
            if (viewPositionStart >= 0) {
                notifyItemRemoved(viewPositionStart);
                notifyItemRangeChanged(viewPositionStart, getItemCount() - viewPositionStart);
            }
        }

        /**
         * Checks each shown bucket in turn; viewPositionEnd is the row count through the end of
         * the bucket being checked, since it is added before the match test.
         */
        public void removeItem(PhotoData item) {
            if (mGroupData == null || mGroupData.isEmpty()) {
                return;
            }

            int groupPosition = 0;
            int viewPositionEnd = 0;
            for (PhotoGroupData data : mGroupData) {
                // Try to find element to be removed in processed group
                int itemPosition = data.photos.indexOf(item);
                int groupItemCount = countGroupItem(groupPosition);
                viewPositionEnd += groupItemCount;
                if (itemPosition == -1) {
                    groupPosition++;
                    continue;
                }
                // The removal is notified at the photo's view position, worked out from its index
                // in the bucket.
                notifyItemRemoved(getChildPositionForIndex(groupPosition, itemPosition));
                data.photos.remove(itemPosition);
                // For groups with one item remove the group as well
                if (data.photos.size() <= 1) {
                    mGroupData.remove(data);
                    notifyItemRangeRemoved(viewPositionEnd - groupItemCount, groupItemCount - 1);
                }
                break;
            }

            // Recounts so getItemCount matches the changed data.
            updateItemCount();
        }

        /**
         * Returns the index of the shown bucket holding the row, or -1 past the end. Example with
         * buckets of 3 and 2 photos (4 and 3 rows): position 5 is not below 4 but is below 7, so
         * it belongs to bucket 1.
         */
        public int getGroupPositionForPosition(int viewPosition) { // 主目录的投影Postion
            int lowerBound = 0;
            int totalItemCount = mGroupData.size();
            for (int i = 0; i < totalItemCount; i++) {
                lowerBound += countGroupItem(i);
                if (viewPosition < lowerBound) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns null for a header row or a position past the end, since both resolve to -1 in
         * the lookups below.
         */
        public PhotoData getChildForPosition(int viewPosition) { // 根据Postion获取Adapter显示的对象
            int groupPosition = getGroupPositionForPosition(viewPosition);
            if (groupPosition == -1) {
                return null;
            }

            int childPosition = getChildPositionForPosition(groupPosition, viewPosition);
            if (childPosition == -1) {
                return null;
            }
            // 根据Postion获取Adapter显示的对象，但Postion是合并投影，实际需要获取数据
            return mGroupData.get(groupPosition).photos.get(childPosition);
        }

        public int getChildPositionForPosition(int viewPosition) { // 根据Postion获取主目录下子目录投影Postion
            int groupPosition = getGroupPositionForPosition(viewPosition);
            return getChildPositionForPosition(groupPosition, viewPosition);
        }

        /**
         * Counts back from the bucket's end: rows through the bucket's end minus the view position
         * is the distance from the end, and subtracting that from the photo count gives the index.
         * Example with one bucket of 5 photos: row 3 gives 6 - 3 = 3 and 5 - 3 = 2, while header
         * row 0 gives 5 - 6 = -1.
         */
        public int getChildPositionForPosition(int groupPosition, int viewPosition) { // 根据Postion获取主目录下子目录的显示投影子目录引索
            if (groupPosition < mGroupData.size()) {
                int childPosition = countGroupRangeItem(0, groupPosition + 1) - viewPosition;
                childPosition = mGroupData.get(groupPosition).photos.size() - childPosition;
                if (childPosition >= 0) {
                    return childPosition;
                }
            }
            return -1;
        }

        /**
         * Inverse of the method above: photo index plus rows through the bucket's end, minus the
         * photo count. Example with one bucket of 5 photos: index 2 gives 2 + 6 - 5 = 3.
         */
        public int getChildPositionForIndex(int groupPosition, int itemIndex) { // 根据主目录的子目录的数据引索获取子目录属于Postion下显示合并的投影的的位置
            if (groupPosition < mGroupData.size()) {
                int childPosition = itemIndex + countGroupRangeItem(0, groupPosition + 1);
                childPosition -= mGroupData.get(groupPosition).photos.size();
                if (childPosition >= 0) {
                    return childPosition;
                }
            }
            return -1;
        }

        /**
         * Returns the view position of the first match across shown buckets, or -1 when the photo
         * is not shown or nothing is shown.
         */
        public int getChildPositionForObject(PhotoData item) { // 根据对象获取Postion
            if (mGroupData != null && !mGroupData.isEmpty()) {
                int groupPosition = 0;
                for (PhotoGroupData data : mGroupData) {
                    int itemIndex = data.photos.indexOf(item);
                    if (itemIndex != -1) {
                        return getChildPositionForIndex(groupPosition, itemIndex);
                    }
                    groupPosition++;
                }
                return -1;
            }
            return -1;
        }

        /**
         * Sums rows for buckets from startPosition up to but not including startPosition +
         * sections, stopping at the last bucket, so an overlong range is clipped instead of
         * throwing.
         */
        public int countGroupRangeItem(int startPosition, int sections) {
            int count = 0;
            int groupCount = mGroupData.size();
            int endIndex = startPosition + sections;
            for (int i = startPosition; i < groupCount && i < endIndex; i++) {
                count += countGroupItem(i);
            }
            return count;
        }

        /**
         * Header plus photos for an existing bucket, 0 for an index past the end.
         */
        public int countGroupItem(int dataIndex) {
            if (dataIndex < mGroupData.size()) {
                return mGroupData.get(dataIndex).photos.size() + 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return mItemCount;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }

        /**
         * The checkbox is hidden, so the header shows only the title and a count text of the
         * getCheckList size over the photo count.
         */
        void bindSectionHolder(SectionHolder holder, int groupIndex) {
            PhotoGroupData groupData = mGroupData.get(groupIndex);
            holder.tv_group.setText(groupData.title);
            holder.tv_count.setText(groupData.getCheckList().size() + "/" + groupData.photos.size());
            holder.cb_selected.setVisibility(View.GONE);
        }

        void bindItemHolder(ItemHolder holder, int groupIndex, int position) {
            final PhotoData photoFile = mGroupData.get(groupIndex).photos.get(position);
            // Loads the file center-cropped, with a tenth-size thumbnail shown first.
            Glide.with(mContext)
                    .load(new File(photoFile.path))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .thumbnail(0.1f)
                    .into(holder.iv_image);

            // The checkbox is set and then hidden; the visible pick state is the overlay below,
            // driven by selectedPhotoData rather than isSelected.
            holder.cb_selected.setChecked(photoFile.isSelected);
            holder.cb_selected.setVisibility(View.GONE);

            // In multi mode the overlay shows the photo's place in pick order; with picks A then
            // B, B shows 2. Single mode shows a tick instead.
            int nindex = selectedPhotoData.indexOf(photoFile);
            if(nindex >=0) {
                holder.ll_select_layout.setVisibility(View.VISIBLE);
                if(single){
                    holder.iv_duigou.setVisibility(View.VISIBLE);
                    holder.tv_number.setVisibility(View.GONE);
                } else {
                    holder.iv_duigou.setVisibility(View.GONE);
                    holder.tv_number.setVisibility(View.VISIBLE);
                    holder.tv_number.setText(String.valueOf(nindex+1));
                }

            } else {
                holder.ll_select_layout.setVisibility(View.GONE);
            }
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single mode clears the flags on the shown buckets and the whole list, then
                    // keeps only this photo, so a tap replaces the pick.
                    if(single){
                         for (PhotoGroupData groupData : mGroupData) {
                             for (PhotoData photoData : groupData.photos) {
                                  photoData.isSelected = false;
                             }
                         }
                         selectedPhotoData.clear();
                         photoFile.isSelected = true;
                         selectedPhotoData.add(photoFile);
                    } else {
                        if(photoFile.isSelected){
                            photoFile.isSelected = false;
                            selectedPhotoData.remove(photoFile);
                        } else {
                            // At the limit a new pick is refused with a toast while unpicking
                            // still works; with max 9 the tenth pick only warns.
                            if(selectedPhotoData.size() >= max){
                                ToastUtils.show(mContext, "最多只能选择"+max+"个");
                                return ;
                            }
                            photoFile.isSelected = true;
                            selectedPhotoData.add(photoFile);
                        }
                    }
                    // A full refresh is needed because removing one pick renumbers every pick
                    // after it.
                    notifyDataSetChanged();
                }
            });

            if (video) {
                holder.iv_video_flag.setImageResource(R.drawable.ic_video_flag);
            } else {
                holder.iv_video_flag.setImageResource(R.drawable.ic_image_flag);
            }
            // The corner icon opens a preview instead of toggling the pick: videos go to
            // VideoActivity with the file path, images to any viewer for a file Uri.
            holder.iv_video_flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(video) {
                        Intent intent = new Intent(mContext, VideoActivity.class);
                        intent.putExtra("path", photoFile.path);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(new File(photoFile.path));
                        // From API 24 the intent also carries the read-grant flag for the Uri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //24及以上版本
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri,"image/*");
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Holder for a bucket header row.
         */
        class SectionHolder extends RecyclerView.ViewHolder {
            public TextView tv_group;
            public TextView tv_count;
            public CheckBox cb_selected;

            public SectionHolder(View v) {
                super(v);
                tv_group = v.findViewById(R.id.tv_group);
                tv_count = v.findViewById(R.id.tv_count);
                cb_selected = v.findViewById(R.id.cb_selected);
            }
        }

        /**
         * Holder for a photo cell; ll_select_layout is the pick overlay, with iv_duigou shown in
         * single mode and tv_number in multi mode.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            public View content_view;
            public ImageView iv_image;
            public ImageView iv_video_flag;
            public CheckBox cb_selected;
            public View ll_select_layout;
            public ImageView iv_duigou;
            public TextView tv_number;
            public ItemHolder(View v) {
                super(v);
                content_view = v.findViewById(R.id.content_view);
                iv_image = v.findViewById(R.id.iv_image);
                iv_video_flag = v.findViewById(R.id.iv_video_flag);
                cb_selected = v.findViewById(R.id.cb_selected);
                ll_select_layout = v.findViewById(R.id.ll_select_layout);
                iv_duigou = v.findViewById(R.id.iv_duigou);
                tv_number = v.findViewById(R.id.tv_number);
            }
        }

        /**
         * Example with one bucket of 3 photos: 0 is the header, 1 to 3 are photos, and 4 falls
         * past every bucket and throws, so positions must stay below getItemCount.
         */
        public int getItemType(int viewPosition) {
            int groupSectionPosition = 0;
            for (PhotoGroupData group : mGroupData) {
                if (viewPosition == groupSectionPosition) {
                    return VIEW_TYPE_SECTION;
                }
                // The row right after a header is a photo when the bucket has one; each bucket the
                // loader builds holds at least one photo.
                if (viewPosition == groupSectionPosition + 1) {
                    return VIEW_TYPE_ITEM;
                }
                groupSectionPosition++;
                groupSectionPosition += group.photos.size();
                if (viewPosition < groupSectionPosition) {
                    return VIEW_TYPE_ITEM;
                }
            }
            throw new IllegalStateException(
                    "Could not find item getItemType for item position " + viewPosition);
        }
    }
}

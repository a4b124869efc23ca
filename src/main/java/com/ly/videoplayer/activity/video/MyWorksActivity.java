/*
 * Lists the user's saved videos and offers share, rename, detail and delete actions on each one. A
 * background thread reads the cached paths from VideoCacheUtils and keeps only files that still
 * exist. It reads each file's stats and video metadata, then posts the finished list to the UI
 * thread, where a VideoAdapter is built. A long press on a row opens a four-item menu. Rename and
 * delete change the file on disk, then the adapter's list, the path cache and the media scanner,
 * in that order. The videoAdapter field is shared between the loader and those menu callbacks.
 */
package com.ly.videoplayer.activity.video;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ly.videoplayer.R;
import com.ly.videoplayer.activity.VideoActivity;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.dialog.FileDeleteDialog;
import com.ly.videoplayer.dialog.FileDetailDialog;
import com.ly.videoplayer.dialog.FileRenameDialog;
import com.ly.videoplayer.dialog.FileToolbarDialog;
import com.ly.videoplayer.model.VideoFile;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.DateUtils;
import com.ly.videoplayer.utils.FileUtils;
import com.ly.videoplayer.utils.FormatUtils;
import com.ly.videoplayer.utils.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyWorksActivity extends BaseFragmentActivity {


    private RecyclerView rv_works;
    /**
     * Stays null until the loader finds at least one existing file. The menu callbacks use it
     * without a check, which holds because a menu can only open from a row of this adapter.
     */
    private VideoAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_works);
        BannerUtils.setTitle(mActivity, R.string.settings_my_works);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

    }

    @Override
    public void initViewAndEvent() {
        rv_works = findViewById(R.id.rv_works);
        rv_works.setHasFixedSize(true);
        rv_works.setLayoutManager(new LinearLayoutManager(mContext));
        // Path lookup, file stats and metadata parsing all touch storage, so they run off the main
        // thread. Only the final view changes are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> videoPathlist = VideoCacheUtils.getVideoPathList(mContext);
                if (videoPathlist.size() > 0) {
                    final List<VideoFile> videoFiles = new ArrayList<>();
                    for (String path : videoPathlist) {
                        File file = new File(path);
                        // A path in the cache whose file is gone is skipped here. This is how the
                        // old path left behind by a rename, or a file removed outside the app,
                        // drops out of the list.
                        if (file.exists()) {
                            VideoFile videoFile = new VideoFile();
                            videoFile.name = file.getName();
                            videoFile.path = file.getAbsolutePath();
                            videoFile.lastModified = file.lastModified();
                            videoFile.size = file.length();
                            // Opens each file once more to read its metadata. A file that cannot
                            // be parsed still gets added, with only its name, path, date and size.
                            parseVideoFile(videoFile, path);
                            videoFiles.add(videoFile);
                        }
                    }
                    // When there are no paths, or none of the files exist, nothing is posted. The
                    // empty view and the list keep whatever visibility the layout gave them.
                    if (videoFiles.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.tv_empty).setVisibility(View.GONE);
                                rv_works.setVisibility(View.VISIBLE);
                                videoAdapter = new VideoAdapter(videoFiles);
                                rv_works.setAdapter(videoAdapter);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Fills width, height and rotation with the raw metadata strings, which may be null when the
     * file lacks them. A file that cannot be read leaves them unset; the descriptor and the
     * retriever are closed either way.
     */
    private void parseVideoFile(VideoFile videoFile, String path) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY)) {
            retr.setDataSource(fd.getFileDescriptor());
            String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoFile.width = width;
            videoFile.height = height;
            videoFile.rotation = rotation;
            // Duration is filled only while it is still zero, so a value that is already set is
            // kept.
            if (videoFile.duration == 0) {
                String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(duration)) {
                    // A non-numeric string throws NumberFormatException here, which the catch
                    // below absorbs. Width, height and rotation were assigned before this point,
                    // so they stay set.
                    videoFile.duration = Long.parseLong(duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever's native resources are freed even when
                // opening or parsing the file failed.
                retr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Holds the same list instance the loader built. Deletion removes entries from this list
     * directly through videoAdapter.videoFiles, then asks for a full redraw.
     */
    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<VideoFile> videoFiles;

        public VideoAdapter(List<VideoFile> videoFiles) {
            this.videoFiles = videoFiles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_work, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // The VideoFile is final so the click listeners below can capture it. Rename changes
            // its fields in place, so those listeners then see the new path.
            final VideoFile videoFile = videoFiles.get(position);
            viewHolder.tv_name.setText(videoFile.name);
            viewHolder.tv_date.setText("日期：" + DateUtils.parseLongTime(videoFile.lastModified));
            // The duration is in milliseconds and is truncated to whole seconds before formatting,
            // for example 65400 ms becomes 65.
            viewHolder.tv_duration.setText("时长：" + DateUtils.parseSecond(videoFile.duration / 1000));
            viewHolder.tv_size.setText("大小：" + FormatUtils.formatBytesInByte(videoFile.size));
            // Glide first loads a copy at 10% of the size as a quick preview, then replaces it
            // with the full frame decoded from the video file.
            Glide.with(mContext)
                    .load(new File(videoFile.path))
                    .thumbnail(0.1f)
                    .into(viewHolder.iv_image);
            viewHolder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoActivity.class);
                    intent.putExtra("path", videoFile.path);
                    MyWorksActivity.this.startActivity(intent);
                }
            });

            viewHolder.content_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the plain click listener does not
                    // also start playback.
                    showMenu(videoFile);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return videoFiles.size();
        }

        private void showMenu(final VideoFile videoFile) {
            FileToolbarDialog fileToolbarDialog = new FileToolbarDialog(mContext, new FileToolbarDialog.OnMenuClickListener() {
                @Override
                public void onMenuClick(int index) {
                    // Menu indices map to 0 share, 1 rename, 2 details and 3 delete. Any other
                    // index does nothing.
                    switch (index) {
                        case 0:
                            ShareUtils.sendFile(mContext, videoFile.path);
                            break;
                        case 1:
                            FileRenameDialog fileRenameDialog = new FileRenameDialog(mContext, new FileRenameDialog.OnButtonClickListener() {
                                @Override
                                public void onRightButtonClick(String filename) {
                                    // The new name is placed in the same folder as the old file
                                    // and used exactly as typed, for example /sd/works/a.mp4
                                    // renamed to b.mp4 becomes /sd/works/b.mp4.
                                    File file = new File(new File(videoFile.path).getParentFile(), filename);
                                    String newPath = file.getAbsolutePath();
                                    String oldPath = videoFile.path;
                                    // renameTo would replace a file already there, so that name fails.
                                    boolean result = !file.exists() && new File(videoFile.path).renameTo(new File(newPath));
                                    DLog.d(TAG, "rename path: " + filename + "|result:" + result);
                                    if (result) {
                                        videoFile.name = filename;
                                        videoFile.path = newPath;
                                        // The VideoFile was changed in place above, so a redraw is
                                        // all the adapter needs to show the new name.
                                        videoAdapter.notifyDataSetChanged();
                                        // Only the new path is added to the cache. The old entry
                                        // is filtered out on the next load because its file no
                                        // longer exists.
                                        VideoCacheUtils.addVideoPath(mContext, newPath);
                                        // Both paths are scanned: the new one so the media store
                                        // picks the file up, and the old one so its stale entry is
                                        // dropped.
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(Uri.fromFile(new File(newPath)));
                                        mContext.sendBroadcast(intent);

                                        Intent oldIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        oldIntent.setData(Uri.fromFile(new File(oldPath)));
                                        mContext.sendBroadcast(oldIntent);
                                    }
                                }

                                @Override
                                public void onLeftButtonClick() {

                                }
                            });
                            fileRenameDialog.setName(videoFile);
                            fileRenameDialog.show();
                            break;
                        case 2:
                            FileDetailDialog fileDetailDialog = new FileDetailDialog(mContext);
                            fileDetailDialog.setFileInfo(videoFile);
                            fileDetailDialog.show();
                            break;
                        case 3:
                            FileDeleteDialog deleteDialog = new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                                @Override
                                public void onLeftButtonClick() {

                                }

                                @Override
                                public void onRightButtonClick() {
                                    // Whether the delete succeeded is judged by checking the disk
                                    // afterwards, not by a return value.
                                    FileUtils.deleteFileByPath(videoFile.path);
                                    // A file that could not be deleted keeps its row.
                                    if (new File(videoFile.path).exists()) {
                                        return;
                                    }
                                    // The row is removed only after the file is confirmed gone, so
                                    // the list and the disk stay in step.
                                    videoAdapter.videoFiles.remove(videoFile);
                                    videoAdapter.notifyDataSetChanged();
                                    // Scanning the now-missing path lets the media store remove
                                    // its entry for the deleted file.
                                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoFile.path))));
                                }

                            });
                            deleteDialog.show();
                            break;
                    }

                }

            });
            fileToolbarDialog.setName(videoFile.name);
            fileToolbarDialog.show();

        }


        private class ViewHolder extends RecyclerView.ViewHolder {

            public View content_view, divider;
            public ImageView iv_image;
            public TextView tv_name;
            public TextView tv_size;
            public TextView tv_duration;
            public TextView tv_date;

            private ViewHolder(View itemView) {
                super(itemView);
                content_view = itemView.findViewById(R.id.content_view);
                iv_image = itemView.findViewById(R.id.iv_image);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_size = itemView.findViewById(R.id.tv_size);
                tv_duration = itemView.findViewById(R.id.tv_duration);
                tv_date = itemView.findViewById(R.id.tv_date);
                divider = itemView.findViewById(R.id.divider);
            }
        }


        @Override
        public long getItemId(int position) {
            // The item id is just the row index, so ids shift when rows above are deleted.
            return position;
        }
    }


}

/*
 * Runs a storyboard recording flow: a pager whose page 0 previews the source video and whose pages
 * 1..stepCount each record one step, with a horizontal row of step tabs kept in step with the
 * pager. Tab clicks move the pager, and fragments call nextPage to advance both the pager and the
 * tab highlight together. Each page change stops every step video and plays only the visible page.
 * The done button writes a concat list of the recorded step files, runs ffmpeg asynchronously into
 * temp.mp4, and then opens VideoPreviewActivity with that temp file and the target path.
 */
package com.ly.videoplayer.activity.video

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.ly.videoplayer.R
import com.ly.videoplayer.base.BaseFragment
import com.ly.videoplayer.base.BaseFragmentActivity
import com.ly.videoplayer.fragment.video.VideoPreviewFragment
import com.ly.videoplayer.fragment.video.VideoStepFragment
import com.ly.videoplayer.impl.NextPageListener
import com.ly.videoplayer.utils.BannerUtils
import com.ly.videoplayer.utils.Constants
import com.ly.videoplayer.utils.DLog
import com.ly.videoplayer.utils.FileUtils
import com.ly.videoplayer.utils.ToastUtils
import com.ly.videoplayer.view.NoScrollViewPager
import java.io.File

class StoryboardVideoActivity : BaseFragmentActivity(), View.OnClickListener, NextPageListener {

    companion object {

        /**
         * Passes the title and source video path as the "title" and "path" extras, which
         * initViewAndEvent reads back.
         */
        fun start(context: Context, title: String, path: String) {
            val intent = Intent(
                context,
                StoryboardVideoActivity::class.java
            )
            intent.putExtra("title", title)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    /**
     * Index 0 holds the preview fragment and indexes 1..stepCount hold step fragments whose "step"
     * argument equals their index; mergeVideo, onPageSelected and onActivityResult cast by index
     * on this layout.
     */
    private val fragments = arrayListOf<BaseFragment>()
    private var previewFragment: VideoPreviewFragment? = null
    private var stepAdapter: StepAdapter? = null
    /**
     * Sets both the page and tab counts: with 5, the pager has 6 pages and the tab list has 6
     * items, tab 0 being the preview.
     */
    private var stepCount = 5
    private var title: String? = null
    private var mVideoPath: String? = null
    /**
     * Passed to every step fragment as "dir", and the folder where input.txt and temp.mp4 are
     * written.
     */
    private var videoDir: String? = null
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storyboard_video)
        BannerUtils.setTitle(mActivity, title)
        BannerUtils.setBannerStyle(mActivity, true)
    }

    override fun initViewAndEvent() {
        title = intent.getStringExtra("title")
        mVideoPath = intent.getStringExtra("path")
        videoDir = Constants.getCameraRecordDir()

        // The button is shown here and its clicks go to onClick, which starts mergeVideo.
        findViewById<TextView>(R.id.btn_done).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btn_done).text = "合成"
        findViewById<TextView>(R.id.btn_done).setOnClickListener(this)

        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_step).layoutManager = linearLayoutManager
        stepAdapter = StepAdapter(mContext, stepCount)
        // The adapter has already moved its own highlight before calling this, so the listener
        // only has to move the pager, without animation.
        stepAdapter!!.setOnItemClickListener(object : StepAdapter.OnItemClickListener {
            override fun onClick(position: Int) {
                findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(position, false)
            }
        })
        findViewById<RecyclerView>(R.id.rv_step).adapter = stepAdapter

        previewFragment = VideoPreviewFragment()
        previewFragment!!.setNextPageListener(this)
        val bundle = Bundle()
        bundle.putString("path", mVideoPath)
        previewFragment!!.arguments = bundle
        fragments.add(previewFragment!!)

        // Each step fragment gets the source path, the record folder and its step number i, which
        // matches its index in fragments.
        for (i in 1..stepCount) {
            val fragment = VideoStepFragment()
            fragment.setNextPageListener(this)
            val bundle = Bundle()
            bundle.putString("path", mVideoPath)
            bundle.putString("dir", videoDir)
            bundle.putInt("step", i)
            fragment.arguments = bundle
            fragments.add(fragment)
        }

        // A limit larger than the page count keeps every page alive, so step fragments keep their
        // recorded videoPath while the user pages around.
        findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit = 99
        val fragmentAdapter = FragmentAdapter(supportFragmentManager, fragments)
        findViewById<NoScrollViewPager>(R.id.viewPager).adapter = fragmentAdapter
        findViewById<NoScrollViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Stopping every step video before playing the chosen page means at most one page
                // is playing at a time.
                if (position == 0) {
                    for (fragment in fragments) {
                        if (fragment is VideoStepFragment) {
                            fragment.stopVideo()
                        }
                    }
                    previewFragment!!.playVideo()
                } else {
                    previewFragment!!.stopVideo()
                    for (fragment in fragments) {
                        if (fragment is VideoStepFragment) {
                            fragment.stopVideo()
                        }
                    }
                    (fragments[position] as VideoStepFragment).playVideo()
                }
            }
        })
    }

    override fun onClick(view: View) {
        if (view == findViewById<TextView>(R.id.btn_done)) {
            mergeVideo()
        }
    }

    /**
     * Moves pager and tab highlight forward by one; with 6 pages, currentItem 2 becomes 3, while
     * on page 5 only the toast is shown and the adapter is not advanced.
     */
    override fun nextPage() {
        if (findViewById<NoScrollViewPager>(R.id.viewPager).currentItem < fragments.size - 1) {
            findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(
                findViewById<NoScrollViewPager>(R.id.viewPager).currentItem + 1,
                false
            )
            stepAdapter!!.next()
        } else {
            ToastUtils.show(mContext, "已是最后一个分镜")
        }
    }

    private fun mergeVideo() {
        // Build the ffmpeg concat list from the steps that have a recorded video
        var fileContent = ""
        // Counts the steps that have a recorded file; if only steps 1 and 3 are recorded, the list
        // gets two lines, one per file name, and count is 2.
        var count = 0
        for (i in 1..stepCount) {
            val videoPath = (fragments[i] as VideoStepFragment).videoPath
            if (!TextUtils.isEmpty(videoPath)) {
                // Only the bare file name goes into the list, not the full path.
                val videoName = File(videoPath).name
                // A newline goes only between entries, so the list has no leading or trailing
                // blank line.
                if (fileContent.isEmpty()) {
                    fileContent += "file '$videoName'"
                } else {
                    fileContent += "\nfile '$videoName'"
                }
                count++
            }
        }

        val filePath = File(videoDir, "input.txt").absolutePath
        // With fewer than two recorded steps nothing is written, no dialog opens, and only a toast
        // is shown.
        if (count < 2) {
            ToastUtils.show(mContext, "至少两个分镜拍摄完成才可合成")
            return
        }

        DLog.d(TAG, "fileContent: $fileContent")
        FileUtils.write(filePath, fileContent)

        // The dialog cannot be cancelled by the user and stays open until onError or onComplete
        // dismisses it; onProgress rewrites its percentage text.
        progressDialog = ProgressDialog(mContext)
        progressDialog!!.setMessage("合成中：0%")
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()

        // ffmpeg writes to temp.mp4 in videoDir; targetPath is only handed on to
        // VideoPreviewActivity.
        val targetPath = Constants.getCameraTargetPath()
        val tempPath = File(videoDir, "temp.mp4").absolutePath
        val commandLine = FFmpegUtils.concatVideo(filePath, tempPath)
        FFmpegCommand.runAsync(commandLine, object : IFFmpegCallBack {
            override fun onCancel() {
                DLog.d(TAG, "mergeVideo onCancel")
            }

            // On failure the dialog is closed and a toast is shown; the temp file path is not
            // used.
            override fun onError(throwable: Throwable) {
                DLog.d(TAG, "mergeVideo onError: " + throwable.message)
                progressDialog?.dismiss()
                ToastUtils.show(mContext, "合成失败")
            }

            override fun onProgress(progress: Int) {
                DLog.d(TAG, "mergeVideo onProgress: $progress")
                progressDialog!!.setMessage("合成中：${progress}%")
            }

            // The dialog is dismissed before the preview screen is started with both the temp and
            // target paths.
            override fun onComplete() {
                DLog.d(TAG, "mergeVideo onComplete")
                progressDialog!!.dismiss()
                VideoPreviewActivity.start(mContext, tempPath, targetPath)
                findViewById<TextView>(R.id.btn_done).isEnabled = true
            }

            override fun onStart() {
                DLog.d(TAG, "mergeVideo onStart")
            }

        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 666, RESULT_OK and non-null data are forwarded, to the
        // fragment at the index given by the "step" extra.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK && data != null) {
            val step = data.getIntExtra("step", 0)
            (fragments[step] as VideoStepFragment).onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Serves pages straight from the activity's own list, so the instances the activity casts and
     * calls are the same ones the pager shows; fm!! throws if no manager is given.
     */
    class FragmentAdapter(
        fm: FragmentManager?,
        private val fragments: ArrayList<BaseFragment>) : FragmentPagerAdapter(fm!!) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

    /**
     * Draws stepCount + 1 tabs and highlights the one at currentPosition; tab 0 stands for the
     * preview page and tab n for step n.
     */
    private class StepAdapter(private val mContext: Context, private val stepCount: Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var currentPosition = 0
        private var onItemClickListener: OnItemClickListener? = null

        fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
            this.onItemClickListener = onItemClickListener
        }

        /**
         * Has no upper bound of its own; nextPage calls it only while a later page exists, and
         * every row is rebound to move the highlight.
         */
        fun next() {
            currentPosition++
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_video_step, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            // The preview tab has no icon and a fixed two-line label, while step tabs show the
            // step icon and a label ending in their position number.
            if (position == 0) {
                viewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                viewHolder.tvTitle.text = "教程\n预览"
            } else {
                viewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_step_time, 0, 0)
                viewHolder.tvTitle.text = "分镜$position"
            }
            if (position == currentPosition) {
                viewHolder.contentView.setBackgroundResource(R.drawable.shape_step_selected_bg)
            } else {
                viewHolder.contentView.setBackgroundResource(R.color.transparent)
            }
            // The listener captures this row's position; tapping the tab that is already
            // highlighted does nothing, otherwise the highlight moves first and the activity's
            // listener is told after.
            viewHolder.contentView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (currentPosition != position) {
                        currentPosition = position
                        notifyDataSetChanged()
                        onItemClickListener!!.onClick(position)
                    }
                }
            })
        }

        /**
         * One extra item accounts for the preview tab in front of the step tabs.
         */
        override fun getItemCount(): Int {
            return stepCount + 1
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        interface OnItemClickListener {
            fun onClick(position: Int)
        }

        /**
         * Holds the row background, which shows the selection shape, and the title text of one
         * tab.
         */
        private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val contentView: View = itemView.findViewById(R.id.content_view)
            val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        }
    }
}

/*
 * Hosts a video player whose source comes either from the "path" argument or later through
 * setVideoPath. The view is inflated once and reused. initView configures the player once and
 * calls initVideo only when a path is already known. initVideo reads the metadata, sets the
 * player's source and loads a Glide thumbnail. setVideoPath repeats initVideo for a new path and
 * then tries to start playback, while onResume and onPause forward to the player.
 */
package com.ly.videoplayer.fragment.video

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ly.videoplayer.R
import com.ly.videoplayer.base.BaseFragment
import com.ly.videoplayer.gsyvideo.SimpleControllerViewPlayer
import com.ly.videoplayer.utils.DLog

class VideoStepChildFragment : BaseFragment() {
    private var contextView: View? = null
    private var init: Boolean = false
    private var height: Long = 0
    private var width: Long = 0
    private var rotation: Long = 0
    private var duration: Long = 0
    private var videoPlayer: SimpleControllerViewPlayer? = null
    private var mVideoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (contextView == null) {
            contextView = inflater.inflate(R.layout.fragment_video_step_child, container, false)
        }
        // The path is reread from the arguments on every onCreateView. The player is only set up
        // from it on the first call, because init then stays true.
        if (arguments != null) {
            mVideoPath = arguments!!.getString("path")
        }
        if (contextView!!.parent != null) {
            val parent = contextView!!.parent
            (parent as ViewGroup).removeAllViewsInLayout()
        }

        if (!init) {
            initView()
        }

        return contextView
    }

    private fun initView() {
        init = true
        videoPlayer = contextView!!.findViewById<SimpleControllerViewPlayer>(R.id.videoPlayer)

        videoPlayer!!.setLooping(false)
        videoPlayer!!.setIsTouchWiget(false)
        videoPlayer!!.setIsTouchWigetFull(false)

        // With no path yet, the player is left without a source until setVideoPath supplies one.
        if (!TextUtils.isEmpty(mVideoPath)) {
            initVideo()
        }
    }

    /**
     * Metadata is read before setUp, and the retriever is given the same path that the player and
     * Glide use.
     */
    private fun initVideo() {
        getVideoInfo()
        videoPlayer!!.setUp(mVideoPath, true, "")

        val imageView = ImageView(mContext)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        Glide.with(mContext).load(mVideoPath)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .centerCrop()
            .into(imageView)

        videoPlayer!!.setThumbImageView(imageView)
    }

    /**
     * Needs the view to exist, since initVideo and playVideo both use videoPlayer. Playback then
     * begins only if the fragment is visible and added.
     */
    fun setVideoPath(videoPath: String) {
        DLog.d(TAG, "setVideoPath: $videoPath")
        this.mVideoPath = videoPath
        initVideo()
        playVideo()
    }

    fun getVideoPath(): String? {
        return mVideoPath
    }

    fun playVideo() {
        // An empty path is skipped, so startPlayLogic does not run here without a source.
        if (isVisible && isAdded && !TextUtils.isEmpty(mVideoPath)) {
            videoPlayer!!.startPlayLogic()
        }
    }

    fun stopVideo() {
        if (isAdded) {
            videoPlayer!!.onVideoPause()
        }
    }

    private fun getVideoInfo() {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(mVideoPath)
        // Missing metadata values become 0, and the retriever is released after the four reads.
        height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toLong() ?: 0 //视频高度
        width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toLong() ?: 0 // 视频宽度
        rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            ?.toLong() ?: 0 // 视频角度，部分坑爹视频录制后有旋转角度，这里可以获取旋转角度进行一些处理
        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLong() ?: 0 // 视频时长 单位 毫秒
        retriever.release()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer!!.onVideoResume()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer!!.onVideoPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}

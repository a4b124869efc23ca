/*
 * Shows a preview of one video. The view is inflated once and reused, and the player gets the
 * "path" argument as its source plus a Glide-loaded frame as its thumbnail. onCreateView runs
 * initView only once. initView registers a one-shot layout listener that sizes the player and then
 * starts playback. onResume and onPause forward to the player. The camera button hands control to
 * the NextPageListener, which must be set through setNextPageListener before it is tapped.
 */
package com.ly.videoplayer.fragment.video

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ly.videoplayer.R
import com.ly.videoplayer.base.BaseFragment
import com.ly.videoplayer.gsyvideo.SimpleControllerViewPlayer
import com.ly.videoplayer.impl.NextPageListener
import com.ly.videoplayer.utils.DLog
import com.ly.videoplayer.utils.DeviceUtils

class VideoPreviewFragment : BaseFragment() {
    private var contextView: View? = null
    /**
     * Set by initView so that the player and listeners are configured only on the first
     * onCreateView, even when the cached view is returned again.
     */
    private var init: Boolean = false
    private var height: Long = 0
    private var width: Long = 0
    private var rotation: Long = 0
    private var duration: Long = 0
    private var videoPlayer: SimpleControllerViewPlayer? = null
    private var mVideoPath: String? = null
    private var nextPageListener:NextPageListener? = null
    private var rl_bg: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept across view recreations. If it is still attached to an old
        // parent, that parent's children are cleared so the view can be returned again.
        if (contextView == null) {
            contextView = inflater.inflate(R.layout.fragment_video_preview, container, false)
        }
        // The path argument is required here, and it is read before initView because setUp and
        // Glide both use it.
        mVideoPath = arguments!!.getString("path")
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
        contextView!!.findViewById<View>(R.id.btn_camera).setOnClickListener { v -> nextPageListener!!.nextPage() }

        rl_bg = contextView!!.findViewById<ViewGroup>(R.id.rl_bg)
        videoPlayer = contextView!!.findViewById<SimpleControllerViewPlayer>(R.id.videoPlayer)
        videoPlayer!!.setUp(mVideoPath, true, "")

        val imageView = ImageView(mContext)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        Glide.with(mContext).load(mVideoPath)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .centerCrop()
            .into(imageView)
        videoPlayer!!.setThumbImageView(imageView)

        videoPlayer!!.setLooping(false)
        videoPlayer!!.setIsTouchWiget(false)
        videoPlayer!!.setIsTouchWigetFull(false)
        // The lambda reads the layoutListener field when it runs, which lets it remove itself. It
        // therefore fires once, after rl_bg is laid out and the player has a measured height.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            rl_bg!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            initVideoSize()
            playVideo()
        }

        rl_bg!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        getVideoInfo()
    }

    /**
     * Keeps the player's measured height and gives it the screen's aspect ratio. A 1080x1920
     * screen with a 960 px tall player gives a width of 1080*960/1920 = 540. Multiplying before
     * dividing keeps the integer division from truncating early.
     */
    private fun initVideoSize() {
        var params = videoPlayer!!.layoutParams
        params.height = videoPlayer!!.height
        params.width =
            DeviceUtils.getDeviceWidth(mContext) * params.height / DeviceUtils.getDeviceHeight(
                mContext
            )
        DLog.d(TAG, "播放器大小: ${params.width}x${params.height}")

        videoPlayer!!.layoutParams = params
    }

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun playVideo() {
        // Starting only when the fragment is visible and added keeps a hidden or detached fragment
        // from playing.
        if (isVisible && isAdded) {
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
        // Any metadata key the file lacks becomes 0 instead of null, and the retriever is released
        // once all four values are read.
        height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toLong() ?: 0 //视频高度
        width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toLong() ?: 0 // 视频宽度
        rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            ?.toLong() ?: 0 // 视频角度，部分坑爹视频录制后有旋转角度，这里可以获取旋转角度进行一些处理
        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLong() ?: 0 // 视频时长 单位 毫秒
        retriever.release()
    }

    fun setNextPageListener(listener: NextPageListener) {
        this.nextPageListener = listener
    }

    /**
     * onResume and onPause use videoPlayer, which initView sets during onCreateView before these
     * callbacks run.
     */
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

/*
 * Hosts three child video pages in a swipeable pager with a tab strip above it, plus a skip button
 * and a camera button. onCreateView reads the "path", "dir" and "step" arguments, and initView
 * then builds the pages, tabs and listeners once per instance. Selecting a page stops every child
 * and plays the selected one. A one-shot layout pass resizes the pager to the device's aspect
 * ratio. A camera result sets the third page's video path, which videoPath reads back, while the
 * skip button forwards to the listener given through setNextPageListener.
 */
package com.ly.videoplayer.fragment.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ly.videoplayer.R
import com.ly.videoplayer.activity.video.StoryboardCameraActivity
import com.ly.videoplayer.base.BaseFragment
import com.ly.videoplayer.impl.NextPageListener
import com.ly.videoplayer.utils.DeviceUtils
import com.ly.videoplayer.view.CustomClipPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 分步视频Fragemnt
 */
class VideoStepFragment : BaseFragment() {
    /**
     * Cached root view, inflated once and returned again whenever the fragment's view is
     * recreated.
     */
    private var contextView: View? = null
    private var nextPageListener: NextPageListener? = null
    private var mVideoPath: String? = null
    private var videoDir: String? = null
    /**
     * getInt yields 0 when "step" is absent, so this stays non-null after onCreateView.
     */
    private var step: Int? = 0
    /**
     * Guards initView so the child fragments and tab titles are not appended a second time when
     * the cached view is reused.
     */
    private var init = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Order here fixes the page indices: 0 helper, 1 preview, 2 me, matching mTitleDataList and
     * the branches in playVideo.
     */
    private val fragments = ArrayList<BaseFragment>()
    private var helperFragment: VideoStepChildFragment? = null
    private var previewFragment: VideoStepChildFragment? = null
    private var meFragment: VideoStepChildFragment? = null
    val mTitleDataList =  ArrayList<String>()
    var mViewPager: ViewPager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (contextView == null) {
            contextView = inflater.inflate(R.layout.fragment_video_step, container, false)
        }
        // Arguments are reread on every onCreateView call, so the camera button uses the latest
        // "dir" and "step".
        mVideoPath = arguments!!.getString("path")
        videoDir = arguments!!.getString("dir")
        step = arguments!!.getInt("step")
        // A reused view may still be attached to its previous container, and a view can have only
        // one parent, so that parent's children are cleared before the view is returned.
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
        contextView!!.findViewById<View>(R.id.btn_skip).setOnClickListener {
            nextPageListener!!.nextPage()
        }
        contextView!!.findViewById<View>(R.id.btn_camera).setOnClickListener {
            StoryboardCameraActivity.start(mActivity, videoDir!!, step!!)
        }
        // The pager id comes from the R class of the com.zc.shortvideo.helper package, not this
        // module's R.
        mViewPager = contextView!!.findViewById<ViewPager>(com.zc.shortvideo.helper.R.id.viewPager)
        helperFragment = VideoStepChildFragment()
        val bundle = Bundle()
        bundle.putString("path", mVideoPath)
        helperFragment!!.setArguments(bundle)
        fragments.add(helperFragment!!)
        previewFragment = VideoStepChildFragment()
        val bundle1 = Bundle()
        bundle1.putString("path", mVideoPath)
        previewFragment!!.setArguments(bundle1)
        fragments.add(previewFragment!!)
        // Unlike the other two pages, this one gets no "path" argument; its path arrives later
        // through setVideoPath in onActivityResult.
        meFragment = VideoStepChildFragment()
        fragments.add(meFragment!!)

        mTitleDataList.add(mContext.resources.getString(R.string.tab_video_helper))
        mTitleDataList.add(mContext.resources.getString(R.string.tab_video_preview))
        mTitleDataList.add(mContext.resources.getString(R.string.tab_video_me))

        // A limit of 3 keeps all pages alive, so stopVideo and playVideo can reach every child
        // without it being destroyed.
        mViewPager!!.setOffscreenPageLimit(3)
        val adapter = FragmentAdapter(childFragmentManager, fragments)
        mViewPager!!.setAdapter(adapter)
        val magicIndicator: MagicIndicator = contextView!!.findViewById(R.id.magicIndicator)
        magicIndicator.setBackgroundResource(R.drawable.round_indicator_bg)
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = CustomClipPagerTitleView(context)
                clipPagerTitleView.setText(mTitleDataList[index])
                clipPagerTitleView.setTextColor(mContext.resources.getColor(R.color.blue_light))
                clipPagerTitleView.setClipColor(Color.WHITE)
                // Tapping a tab moves the pager, which in turn triggers onPageSelected.
                clipPagerTitleView.setOnClickListener(View.OnClickListener { mViewPager!!.currentItem = index })
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // With a 36dp bar, the line is 36 − 2×1 = 34dp tall and the radius is 17dp, giving
                // a pill shape. A 1dp yOffset leaves 1dp of margin at the top and bottom.
                val lineHeight = mContext.resources.getDimension(R.dimen.dp36)-2 * mContext.resources.getDimension(R.dimen.dp1)
                indicator.lineHeight = lineHeight
                indicator.roundRadius= lineHeight/2
                indicator.yOffset= mContext.resources.getDimension(R.dimen.dp1)
                indicator.setColors(mContext.resources.getColor(R.color.blue_light))
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator

        ViewPagerHelper.bind(magicIndicator, mViewPager!!)


        mViewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Switching pages stops the video that was playing and starts the newly visible
                // one.
                playVideo()
            }
        })

        //解决显示比例和真实编辑比例一致
        layoutListener=object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // The listener removes itself first, so the resize runs only once and the layout
                // pass it triggers does not call it again.
                mViewPager!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                initViewPagerSize()
            }
        }
        mViewPager!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Keeps the measured height and derives the width from the screen ratio. For example, a height
     * of 1000 on a 1080×1920 screen gives a width of 1000×1080/1920 = 562 in integer arithmetic.
     * Multiplying before dividing avoids truncating the ratio to 0.
     */
    private fun initViewPagerSize(){
        val layoutParams = mViewPager!!.layoutParams
        var  height= mViewPager!!.height
        layoutParams.height=height
        layoutParams.width=height*DeviceUtils.getDeviceWidth(mContext)/DeviceUtils.getDeviceHeight(mContext)
        mViewPager!!.layoutParams=layoutParams
    }

    fun playVideo() {
        // Stopping every page first means at most one child is left playing.
        stopVideo()
        if (isAdded()) {
            if (mViewPager!!.currentItem == 0) {
                helperFragment!!.playVideo()
            } else if (mViewPager!!.currentItem == 1) {
                previewFragment!!.playVideo()
            } else if (mViewPager!!.currentItem == 2) {
                meFragment!!.playVideo()
            }
        }
    }

    fun stopVideo() {
        // Skipped while the fragment is not attached to its activity.
        if(isAdded()) {
            helperFragment!!.stopVideo()
            previewFragment!!.stopVideo()
            meFragment!!.stopVideo()
        }
    }

    /**
     * Reads the path from the "me" page, the one filled in from the camera result.
     */
    val videoPath: String?
        get() = meFragment!!.getVideoPath()

    fun setNextPageListener(listener: NextPageListener) {
        nextPageListener = listener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only results for request code 666 that returned OK with data. The recorded
        // file's location is read from the "path" extra.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK && data != null) {
            val path = data.getStringExtra("path")
            meFragment!!.setVideoPath(path!!)
        }
    }

    /**
     * Returns the prebuilt fragment instances by position instead of creating new ones, so the
     * references held in the fields above are the ones shown.
     */
    class FragmentAdapter(fm: FragmentManager?, private val fragments:ArrayList<BaseFragment>) : FragmentPagerAdapter(fm as FragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}

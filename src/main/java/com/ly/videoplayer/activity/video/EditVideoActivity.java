/*
 * Lets the user lay freehand drawing, images, GIFs and text bitmaps over a video, then burns them
 * in with FFmpeg. Once the player view is laid out, the video's size, rotation and duration are
 * read. The player and the overlay container rl_edit are then sized to the video's aspect ratio.
 * The edit buttons swap the bottom bar for a drawing, image or GIF bar through toggleBottomBar,
 * and each picked item becomes a draggable TouchView in rl_touch_view; releasing one outside its
 * limits removes it. On done, rl_edit is rendered to a bitmap, scaled to video pixels, saved as
 * PNG and overlaid on the video at 0,0, and the result opens in VideoPreviewActivity.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.CustomGSYVideoView;
import com.ly.videoplayer.gsyvideo.GSYHorizontalVideoController;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.DeviceUtils;
import com.ly.videoplayer.utils.DrawableUtils;
import com.ly.videoplayer.utils.FormatUtils;
import com.ly.videoplayer.utils.SelectPicUtil;
import com.ly.videoplayer.utils.ToastUtils;
import com.ly.videoplayer.view.ColorSeekBar;
import com.ly.videoplayer.view.GifSelectView;
import com.ly.videoplayer.view.ImageSelectView;
import com.ly.videoplayer.view.TouchView;
import com.ly.videoplayer.view.TuYaView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditVideoActivity extends BaseFragmentActivity implements View.OnClickListener {
	private CustomGSYVideoView gsyVideoView;
	private GSYHorizontalVideoController gsyHorizontalVideoController;
	/**
	 * Container sized to the displayed video; what it draws becomes the watermark image in
	 * composeVideo.
	 */
	private ViewGroup rl_edit;
	/**
	 * Source height, width and rotation as stored in the file's metadata, in pixels and degrees,
	 * filled by getVideoInfo; rotation 90 or 270 means the displayed frame has width and height
	 * swapped.
	 */
	private long height;
	private long width;
	private long rotation;
	private long duration;
	private TextView btn_edit_tuya;
	private TextView btn_edit_text;
	private TextView btn_edit_image;
	private RelativeLayout rl_image_bar;
	private RelativeLayout rl_tuya_bar;
	private RelativeLayout rl_gif_bar;
	private TextView btn_edit_gif;
	private String mVideoPath;
	/**
	 * Device size in pixels, used as the drag limits of every overlay.
	 */
	private int windowWidth;
	private int windowHeight;
	/**
	 * The dp100 dimension already converted to pixels, used as the image overlay size and to trim
	 * the vertical drag limit.
	 */
	private int dp100;
	private TuYaView tuYaView;
	private ColorSeekBar colorSeekBar;
	private TextView btn_done;
	private ProgressDialog progressDialog;
	private RelativeLayout rl_bottom_bar;
	private TextView tv_hint_delete;
	/**
	 * True while a bar swap animation runs, so toggleBottomBar ignores further calls until the
	 * outgoing bar has finished leaving.
	 */
	private boolean anim;
	/**
	 * Bar hidden by toggleTouchView while an overlay is dragged, restored when the drag ends.
	 */
	private View lastInvisibleView;
	/**
	 * Parent of the draggable overlays added by addImage, addGif and addText.
	 */
	private ViewGroup rl_touch_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_video);
		BannerUtils.setBannerStyle(mActivity, true);
		BannerUtils.setTitle(mActivity, "视频编辑");
	}


	@Override public void initViewAndEvent() {
		btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
		btn_done.setVisibility(View.VISIBLE);
		// Done starts the snapshot and FFmpeg overlay in composeVideo.
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				composeVideo();
			}
		});

		// The source video path must arrive in the "path" extra.
		mVideoPath = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(mVideoPath)) finish();

		rl_edit = findViewById(R.id.rl_edit);
		tuYaView = findViewById(R.id.tuYaView);
		rl_touch_view = findViewById(R.id.rl_touch_view);

		rl_bottom_bar = findViewById(R.id.rl_bottom_bar);
		btn_edit_tuya = findViewById(R.id.btn_edit_tuya);
		btn_edit_text = findViewById(R.id.btn_edit_text);
		btn_edit_image = findViewById(R.id.btn_edit_image);
		btn_edit_gif = findViewById(R.id.btn_edit_gif);

		btn_edit_tuya.setOnClickListener(this);
		btn_edit_text.setOnClickListener(this);
		btn_edit_image.setOnClickListener(this);
		btn_edit_gif.setOnClickListener(this);

		tv_hint_delete = findViewById(R.id.tv_hint_delete);

		initTuYaBarUI();
		initImageBarUI();
		initGifBarUI();


		gsyVideoView = findViewById(R.id.gsyVideoView);
		gsyHorizontalVideoController = findViewById(R.id.gsyVideoController);

		// Sizing needs the player's measured width and height, which are zero before the first
		// layout pass. The listener removes itself so sizing and controller setup run once.
		// getVideoInfo must come before initVideoSize because it fills width, height and rotation.
		gsyVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				gsyVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				getVideoInfo();
				initVideoSize();
				gsyHorizontalVideoController.setGsyVideoView(gsyVideoView, mVideoPath);
			}
		});

		// Device size and dp100 are read here, before any overlay can be added.
		dp100 = (int) getResources().getDimension(R.dimen.dp100);
		windowWidth = DeviceUtils.getDeviceWidth(mContext);
		windowHeight = DeviceUtils.getDeviceHeight(mContext);
	}

	@Override protected void onResume() {
		super.onResume();
		// Playback is paused when the activity leaves the front and resumed on return; the null
		// checks cover a controller that was not looked up yet.
		if (gsyHorizontalVideoController != null) {
			if (gsyHorizontalVideoController.isPause()){
				gsyHorizontalVideoController.resume();
			}
		}
	}

	@Override protected void onPause() {
		super.onPause();
		if (gsyHorizontalVideoController != null) {
			if (gsyHorizontalVideoController.isPlaying()) {
				gsyHorizontalVideoController.pause();
			}
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			// Drawing turns on TuYaView's draw mode together with its bar. The text editor runs as
			// its own activity with request 10000, and its result is handled in onActivityResult.
			case R.id.btn_edit_tuya:
				toggleBottomBar(rl_tuya_bar);
				tuYaView.setDrawMode(true);
				break;
			case R.id.btn_edit_text:
				startActivityForResult(new Intent(mContext, EditTextActivity.class), 10000);
				break;
			case R.id.btn_edit_image:
				toggleBottomBar(rl_image_bar);
				break;
			case R.id.btn_edit_gif:
				toggleBottomBar(rl_gif_bar);
				break;
		}
	}

	/**
	 * Wires the drawing bar: close clears all strokes, ok keeps them, and both turn draw mode off;
	 * each color chosen on the color bar becomes TuYaView's new paint color.
	 */
	private void initTuYaBarUI() {
		rl_tuya_bar = findViewById(R.id.rl_tuya_bar);
		rl_tuya_bar.findViewById(R.id.iv_close).setOnClickListener(new TuYaOnClick());
		rl_tuya_bar.findViewById(R.id.iv_ok).setOnClickListener(new TuYaOnClick());
		rl_tuya_bar.findViewById(R.id.iv_return).setOnClickListener(new TuYaOnClick());
		colorSeekBar = rl_tuya_bar.findViewById(R.id.colorSeekBar);
		colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
			@Override public void onColorChange(int color) {
				tuYaView.setNewPaintColor(color);
			}
		});
	}

	private void initImageBarUI() {
		rl_image_bar = findViewById(R.id.rl_image_bar);
		rl_image_bar.findViewById(R.id.iv_close).setOnClickListener(new ImageBarOnClick());
		rl_image_bar.findViewById(R.id.iv_ok).setOnClickListener(new ImageBarOnClick());
		ImageSelectView imageSelectView = rl_image_bar.findViewById(R.id.imageSelectView);
		// A null drawable is the entry for picking from the album: it opens the album, and the
		// chosen file comes back in onActivityResult under GET_BY_ALBUM. Errors while opening it
		// are only printed.
		imageSelectView.setOnImageSelectListener(new ImageSelectView.OnImageSelectListener() {
			@Override public void onImageSelect(Drawable drawable) {
				if (drawable != null){
					addImage(drawable);
				}else{
					try {
						SelectPicUtil.getByAlbum(mActivity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private void initGifBarUI() {
		rl_gif_bar = findViewById(R.id.rl_gif_bar);
		rl_gif_bar.findViewById(R.id.iv_close).setOnClickListener(new GifBarOnClick());
		rl_gif_bar.findViewById(R.id.iv_ok).setOnClickListener(new GifBarOnClick());
		GifSelectView gifSelectView = rl_gif_bar.findViewById(R.id.gifSelectView);
		// Each selected id is a resource that Glide loads into a new overlay.
		gifSelectView.setOnImageSelectListener(new GifSelectView.OnImageSelectListener() {
			@Override public void onImageSelect(int id) {
				addGif(id);
			}
		});
	}

	/**
	 * Swaps the visible bar for view. It takes the first visible one of the bottom bar, image bar,
	 * GIF bar, drawing bar and delete hint, in that order, and slides it down, marking it
	 * invisible when that animation ends; meanwhile view becomes visible and slides in. Example:
	 * tapping the image button while the bottom bar shows animates the bottom bar out and
	 * rl_image_bar in.
	 */
	private void toggleBottomBar(final View view) {
		if (anim) return;
		anim = true;

		final View lastVisibleView;
		// The order of these checks decides which view leaves when more than one is visible; with
		// none visible, the bottom bar is animated.
		if(rl_bottom_bar.getVisibility() == View.VISIBLE){
			lastVisibleView = rl_bottom_bar;
		}else if(rl_image_bar.getVisibility() == View.VISIBLE){
			lastVisibleView = rl_image_bar;
		}else if(rl_gif_bar.getVisibility() == View.VISIBLE){
			lastVisibleView = rl_gif_bar;
		}else if(rl_tuya_bar.getVisibility() == View.VISIBLE){
			lastVisibleView = rl_tuya_bar;
		}else if(tv_hint_delete.getVisibility() == View.VISIBLE){
			lastVisibleView = tv_hint_delete;
		}
		else{
			lastVisibleView = rl_bottom_bar;
		}
		if (lastVisibleView == null) {
			anim = false;
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.to_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {

			}

			// anim is cleared here, not when the call returns, so a second tap can't start while a
			// bar is still leaving.
			@Override public void onAnimationEnd(Animation animation) {
				anim = false;
				lastVisibleView.setVisibility(View.INVISIBLE);
			}

			@Override public void onAnimationRepeat(Animation animation) {

			}
		});
		lastVisibleView.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom));
	}
	/**
	 * 显示或隐藏拖动删除view
	 * @param show
	 */
	private void toggleTouchView(boolean show){
		// On drag start the delete hint shows, and the first visible bar is hidden and remembered;
		// on release the hint goes away and that bar comes back. With no bar visible, the bottom
		// bar is the one remembered.
		if (show){
			//隐藏所有
			tv_hint_delete.setVisibility(View.VISIBLE);
			if(rl_bottom_bar.getVisibility() == View.VISIBLE){
				lastInvisibleView = rl_bottom_bar;
			}else if(rl_image_bar.getVisibility() == View.VISIBLE){
				lastInvisibleView = rl_image_bar;
			}else if(rl_gif_bar.getVisibility() == View.VISIBLE){
				lastInvisibleView = rl_gif_bar;
			}else if(rl_tuya_bar.getVisibility() == View.VISIBLE){
				lastInvisibleView = rl_tuya_bar;
			}else{
				lastInvisibleView = rl_bottom_bar;
			}
			lastInvisibleView.setVisibility(View.INVISIBLE);
		}else{
			//显示
			tv_hint_delete.setVisibility(View.GONE);
			// Stays null until the first drag has started.
			if (lastInvisibleView != null){
				lastInvisibleView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class TuYaOnClick implements View.OnClickListener {
		@Override public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_close:
					tuYaView.clearAll();
					toggleBottomBar(rl_bottom_bar);
					tuYaView.setDrawMode(false);
					break;
				case R.id.iv_ok:
					toggleBottomBar(rl_bottom_bar);
					tuYaView.setDrawMode(false);
					break;
				// iv_return calls backPath and keeps the drawing bar open.
				case R.id.iv_return:
					tuYaView.backPath();
					break;
			}
		}
	}

	/**
	 * Close and ok both return to the bottom bar; overlays already added stay in place either way.
	 */
	private class ImageBarOnClick implements View.OnClickListener {
		@Override public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_close:
					toggleBottomBar(rl_bottom_bar);
					break;
				case R.id.iv_ok:
					toggleBottomBar(rl_bottom_bar);
					break;
			}
		}
	}
	private class GifBarOnClick implements View.OnClickListener {
		@Override public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_close:
					toggleBottomBar(rl_bottom_bar);
					break;
				case R.id.iv_ok:
					toggleBottomBar(rl_bottom_bar);
					break;
			}
		}
	}

	/**
	 * No layout params are set, so the parent's defaults size the GIF view. The Y limit leaves
	 * half of dp100 off the bottom: with dp100 = 300 px on a 1920 px tall screen the range is 0 to
	 * 1770.
	 */
	private void addGif(int id) {
		final TouchView imageView = new TouchView(this);
		Glide.with(mContext).load(id).into(imageView);
		imageView.setLimitsX(0, windowWidth);
		imageView.setLimitsY(0, windowHeight - dp100 / 2);
		// The hint turns red while the view is outside its limits, signalling that a release there
		// deletes it, and white again inside.
		imageView.setOnLimitsListener(new TouchView.OnLimitsListener() {
			@Override public void OnOutLimits(float x, float y) {
				tv_hint_delete.setTextColor(Color.RED);
			}

			@Override public void OnInnerLimits(float x, float y) {
				tv_hint_delete.setTextColor(Color.WHITE);
			}
		});
		imageView.setOnTouchListener(new TouchView.OnTouchListener() {
			// Release always restores the bar first, then removes the view if it ended outside its
			// limits.
			@Override public void onUp(TouchView v, MotionEvent event) {
				toggleTouchView(false);
				if (v.isOutLimits()){
					//删除
					rl_touch_view.removeView(v);
				}
			}

			@Override public void onMove(TouchView v, MotionEvent event) {

			}

			@Override public void onDown(TouchView v, MotionEvent event) {
				toggleTouchView(true);
			}
		});
		rl_touch_view.addView(imageView);
	}
	/**
	 * Album and bar images become a dp100 square overlay centered in rl_touch_view and cropped to
	 * fill; dragging and deleting behave as in addGif.
	 */
	private void addImage(Drawable drawable) {
		final TouchView imageView = new TouchView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageDrawable(drawable);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp100, dp100);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setLimitsX(0, windowWidth);
		imageView.setLimitsY(0, windowHeight - dp100 / 2);
		imageView.setOnLimitsListener(new TouchView.OnLimitsListener() {
			@Override public void OnOutLimits(float x, float y) {
				tv_hint_delete.setTextColor(Color.RED);
			}

			@Override public void OnInnerLimits(float x, float y) {
				tv_hint_delete.setTextColor(Color.WHITE);
			}
		});
		imageView.setOnTouchListener(new TouchView.OnTouchListener() {
			@Override public void onUp(TouchView v, MotionEvent event) {
				toggleTouchView(false);
				if (v.isOutLimits()){
					//删除
					rl_touch_view.removeView(v);
				}
			}

			@Override public void onMove(TouchView v, MotionEvent event) {

			}

			@Override public void onDown(TouchView v, MotionEvent event) {
				toggleTouchView(true);
			}
		});
		rl_touch_view.addView(imageView);
	}


	//把文字图片加入可拖动层
	private void addText(Bitmap bitmap) {
		// Text arrives as a ready bitmap, shown as background at its own pixel size; this view is
		// built on the application context, unlike the other overlays.
		final TouchView imageView = new TouchView(getApplicationContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		imageView.setLayoutParams(layoutParams);
		BitmapDrawable background = new BitmapDrawable(bitmap);
		imageView.setBackground(background);

		imageView.setLimitsX(0, windowWidth);
		imageView.setLimitsY(0, windowHeight - dp100 / 2);
		imageView.setOnLimitsListener(new TouchView.OnLimitsListener() {
			@Override public void OnOutLimits(float x, float y) {
				tv_hint_delete.setTextColor(Color.RED);
			}

			@Override public void OnInnerLimits(float x, float y) {
				tv_hint_delete.setTextColor(Color.WHITE);
			}
		});
		imageView.setOnTouchListener(new TouchView.OnTouchListener() {
			@Override public void onUp(TouchView v, MotionEvent event) {
				toggleTouchView(false);
				if (v.isOutLimits()){
					//删除
					rl_touch_view.removeView(v);
				}
			}

			@Override public void onMove(TouchView v, MotionEvent event) {

			}

			@Override public void onDown(TouchView v, MotionEvent event) {
				toggleTouchView(true);
			}
		});
		rl_touch_view.addView(imageView);
	}

	/**
	 * Reads the four metadata values from mVideoPath; the retriever is released afterwards, and a
	 * failure to release is only printed.
	 */
	private void getVideoInfo() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// A missing key reads as 0. Rotation is read in degrees.
		mmr.setDataSource(mVideoPath);
		//视频高度
		height = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		//视频宽度
		width = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		//视频旋转方向，视频被旋转过的角度
		rotation = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		// 视频时长，毫秒为单位
		duration = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		try {
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//初始化视频播放器大小
	private void initVideoSize() {
		// Fits the player to the video's aspect ratio within the player's laid-out size, then
		// gives rl_edit the same size so overlays line up with the picture.
		DLog.d(TAG, "width: " + width + "|height: " + height + "|rotation: " + rotation + "|duration:" + duration);

		//当前播放器大小
		ViewGroup.LayoutParams pLayoutParams = gsyVideoView.getLayoutParams();
		//视频原始比例比例值
		float videoRatio = width * 1.0f / height;
		int playerHeight = gsyVideoView.getHeight();
		int playerWidth = gsyVideoView.getWidth();
		// videoRatio is source width over height. For 1920x1080 in a 1080x1600 player, the video is not
		// smaller in both sides, so the width becomes min(1080,1920)=1080 and the height
		// 1080/1.778≈607. If that height is over the player height, the height is capped and the
		// width is derived back from it.
		if (rotation == 0 || rotation == 180) {
			if (width < playerWidth && height < playerHeight) {
				//如果宽高小于播放器，则按照最大的调整
				pLayoutParams.width = (int) Math.max(playerWidth, width);
			} else {
				pLayoutParams.width = (int) Math.min(playerWidth, width);
			}
			pLayoutParams.height = (int) (pLayoutParams.width / videoRatio);
			if (pLayoutParams.height > playerHeight) {
				//转换后高度大于播放器高度
				pLayoutParams.height = playerHeight;
				pLayoutParams.width = (int) (pLayoutParams.height * videoRatio);
			}
		} else {
			// For 90 or 270 the displayed frame is turned relative to the stored one, so height
			// fills the player and width is height divided by the stored ratio: 1920x1080 rotated
			// 90 in a 1600 px tall player gives 1600 / 1.778 ≈ 900 px wide.
			pLayoutParams.height = playerHeight;
			pLayoutParams.width = (int) (pLayoutParams.height / videoRatio);
		}

		// rl_edit copies the player's size so the snapshot in composeVideo covers exactly the
		// video area.
		final ViewGroup.LayoutParams layoutParams = rl_edit.getLayoutParams();
		layoutParams.height = pLayoutParams.height;
		layoutParams.width = pLayoutParams.width;
		rl_edit.setLayoutParams(layoutParams);
		gsyVideoView.setLayoutParams(pLayoutParams);
		DLog.d(TAG, "播放器大小: " + pLayoutParams.width + "x" + pLayoutParams.height);
	}

	/**
	 * Shows a non-cancelable dialog, renders rl_edit into a bitmap, scales it to the video's pixel
	 * size and saves it as PNG. FFmpeg then runs asynchronously to overlay that image at 0,0 into
	 * a temp file, and the callbacks update and close the dialog.
	 */
	private void composeVideo() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("视频合成中，请耐心等待，本过程可能持续1到2分钟");
		progressDialog.setCancelable(false);
		progressDialog.show();

		//视频原始比例比例值,这里需要根据高宽，确定那个为主
		int rl_editWidth = rl_edit.getWidth();
		int rl_editHeight = rl_edit.getHeight();
		int videoWidth;
		int videoHeight;

		// Metadata sizes are stored unrotated, so for 90 or 270 width and height swap to match the
		// frame as displayed in rl_edit.
		if (rotation == 0 || rotation == 180){
			videoWidth = (int) width;
			videoHeight = (int) height;
		}else{
			videoWidth = (int) height;
			videoHeight = (int) width;
		}
		DLog.d(TAG, "composeVideo: videoWidth=" + videoWidth + ",videoHeight=" + videoHeight);
		// wr and hr map screen pixels to video pixels: rl_edit at 1080x607 for a 1920x1080 video
		// gives wr ≈ 1.778 and hr ≈ 1.779, so the scaled snapshot comes out at about 1920x1080 and
		// lines up with the frame when placed at 0,0.
		float wr = videoWidth * 1.0f / rl_editWidth;
		float hr = videoHeight * 1.0f / rl_editHeight;
		DLog.d(TAG, "composeVideo: wr=" + wr + ",hr=" + hr);
		try {
			//先把当前控件截图保存
			Bitmap bitmap = Bitmap.createBitmap(rl_editWidth, rl_editHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			rl_edit.draw(canvas);

			//修改像素比例
			Matrix matrix = new Matrix();
			matrix.postScale(wr, hr);
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// 首先保存图片
			File appDir = new File(Constants.IMAGECACHE_PATH);
			if (!appDir.exists()) {
				appDir.mkdirs();
			}

			// A millisecond timestamp names the image, so each compose writes a new file.
			String bmpPath = Constants.IMAGECACHE_PATH + "/" + System.currentTimeMillis() + ".png";
			File picFile = new File(bmpPath);
			FileOutputStream fos = new FileOutputStream(picFile);
			newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			//FFmpeg命令
			final String targetPath = Constants.getCameraTargetPath();
			final String tempPath = Constants.getVideoTempPath();
			// FFmpeg writes to tempPath; targetPath is handed to VideoPreviewActivity together
			// with it only on completion.
			FFmpegCommand.runAsync(FFmpegUtils.addWaterMark(mVideoPath, bmpPath, 0, 0, tempPath), new IFFmpegCallBack() {
				@Override public void onCancel() {
					DLog.d(TAG, "clearMark onCancel");
				}

				// On failure the dialog closes and a toast shows; the snapshot PNG stays in the
				// cache directory.
				@Override public void onError(Throwable throwable) {
					DLog.d(TAG, "composeVideo onError: " + throwable.getMessage());
					progressDialog.dismiss();
					ToastUtils.show(mContext, "合成失败");
				}

				@Override public void onProgress(int progress) {
					DLog.d(TAG, "composeVideo onProgress: " + progress);
					progressDialog.setMessage("视频合成中："+progress+"%");
				}

				@Override public void onComplete() {
					DLog.d(TAG, "composeVideo onComplete");
					progressDialog.dismiss();
					VideoPreviewActivity.start(mContext, tempPath, targetPath);
					btn_done.setEnabled(true);
				}

				@Override public void onStart() {
					DLog.d(TAG, "composeVideo onStart");
				}
			});
		} catch (IOException e) {
			// An IOException while writing the PNG ends the compose before FFmpeg starts.
			e.printStackTrace();
			progressDialog.dismiss();
			ToastUtils.show(mContext, "合成失败");
		}
	}

	private void addGif() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("视频合成中");
		progressDialog.setCancelable(false);
		progressDialog.show();
		String gif = "/sdcard/gif5.gif";
		String path = new File(gif).getAbsolutePath();
		String filePath = new File(new File(mVideoPath).getParentFile(), System.currentTimeMillis()+ ".mp4").getAbsolutePath();
		String tempVideoPath = Constants.getVideoTempPath();
		FFmpegCommand.runAsync(FFmpegUtils.addGifWaterMark(mVideoPath, path, 100, 100,(int) duration, tempVideoPath), new IFFmpegCallBack() {
			@Override
			public void onCancel() {
				DLog.d(TAG, "clearMark onCancel");
			}

			@Override
			public void onError(Throwable throwable) {
				DLog.d(TAG, "composeVideo onError: " + throwable.getMessage());
				progressDialog.dismiss();
				ToastUtils.show(mContext, "合成失败");
			}

			@Override
			public void onProgress(int progress) {
				DLog.d(TAG, "composeVideo onProgress: " + progress);
				progressDialog.setMessage("视频合成中：" + progress + "%");
			}

			@Override
			public void onComplete() {
				DLog.d(TAG, "composeVideo onComplete");
				progressDialog.dismiss();
				VideoPreviewActivity.start(mContext, tempVideoPath,filePath);
				btn_done.setEnabled(true);
			}

			@Override
			public void onStart() {
				DLog.d(TAG, "composeVideo onStart");
			}
		});

	}
	/**
	 * Back from any editing bar returns to the bottom bar and turns drawing off; only while the
	 * bottom bar shows does back leave the activity.
	 */
	@Override public void onBackPressed() {
		if (rl_bottom_bar.getVisibility() != View.VISIBLE) {
			toggleBottomBar(rl_bottom_bar);
			tuYaView.setDrawMode(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent adds nothing.
		if (data != null) {
			// Request GET_BY_ALBUM is handled as an album pick. A file that does not decode to a bitmap is
			// skipped without notice.
			if (requestCode == SelectPicUtil.GET_BY_ALBUM) {
				//相册
				Uri originalUri = data.getData(); // 获得图片某的URI路径
				String filePathByUri = SelectPicUtil.getFilePathByUri(mContext, originalUri);
				Bitmap bitmap = BitmapFactory.decodeFile(filePathByUri);
				if (bitmap != null){
					addImage(DrawableUtils.bitmap2Drawable(mContext,bitmap));
				}
			} else if (requestCode == 10000) {
				//文字编辑
				addText((Bitmap) data.getParcelableExtra("image"));
			}
		}
	}

	@Override protected void onDestroy() {
		FFmpegCommand.exit();
		super.onDestroy();
	}
}

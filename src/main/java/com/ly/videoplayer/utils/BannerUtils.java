/*
 * Switches a shared banner layout in an activity between two title modes and two color styles by
 * looking up its views by id and changing their visibility, text, colors and images. The
 * main-title mode shows tv_main_title and hides the activity title and the back arrow, and the
 * activity-title mode does the reverse and can wire the back arrow to finish the activity. Each
 * method uses every lookup result without a null check, so the activity's current layout must
 * contain each banner id it asks for.
 */
package com.ly.videoplayer.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.base.StatusBarUtil;

public class BannerUtils {

    /**
     * Hides the back arrow too, so a screen in this mode has no back button in the banner.
     */
    public static void setMainTitle(Activity activity,String text){
        TextView activityTitle=activity.findViewById(R.id.tv_activity_title);
        activityTitle.setVisibility(View.GONE);
        ImageView iv_back=activity.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);
        TextView textView=activity.findViewById(R.id.tv_main_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }
    
    public static void setMainTitle(Activity activity,int resid){
        // Resolves the string resource first and delegates, so both overloads make the same view
        // changes.
        setMainTitle(activity, activity.getString(resid));
    }
    
    /**
     *  set title with back
     * @param mActivity
     * @param text
     */
    public static void setTitle(Activity mActivity,String text){
        setTitle(mActivity, text,true);
    }
    
    /**
     *  set title with back
     * @param activity
     * @param resid
     */
    public static void setTitle(Activity activity,int resid){
        setTitle(activity, resid, true);
    }
    
    /**
     * set title, with back button if back is true
     * @param mActivity
     * @param text
     * @param back
     */
    public static void setTitle(final Activity mActivity,String text,boolean back){
        
        // Hides the main title that setMainTitle shows, so only one of the two title views is
        // visible at a time.
        final TextView tvMain=mActivity.findViewById(R.id.tv_main_title);
        tvMain.setVisibility(View.GONE);
        TextView title=mActivity.findViewById(R.id.tv_activity_title);
        title.setVisibility(View.VISIBLE);
        title.setText(text);
        ImageView iv_back = mActivity.findViewById(R.id.iv_back);
        if (back) {
            iv_back.setVisibility(View.VISIBLE);
            // The listener finishes the activity passed in. When back is false the arrow is only
            // hidden, and no listener is set or cleared.
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }else {
            iv_back.setVisibility(View.GONE);
        }
    }
    
    public static void setTitle(Activity activity,int resid,boolean back){
        setTitle(activity, activity.getString(resid), back);
    }
    
    
    public static void setBackgroudColor(Activity activity,int color){
        View view= activity.findViewById(R.id.rl_bg);
        view.setBackgroundColor(color);
    }
    
    /**
     * Changes only the arrow's drawable. A later setBannerStyle call replaces it with its own
     * white or black arrow.
     */
    public static void setBackImage(Activity activity,int resid){
        ImageView imageView = activity.findViewById(R.id.iv_back);
        imageView.setImageResource(resid);
    }
    
    /**
     * 
     * @param activity
     * @param dark
     */
    public static void setBannerStyle(Activity activity,boolean dark){
        View bg = activity.findViewById(R.id.rl_bg);
        TextView tv_main_title=activity.findViewById(R.id.tv_main_title);
        TextView tv_activity_title=activity.findViewById(R.id.tv_activity_title);
        // This id comes from another module's R class, so the layout must also include that view
        // or the setTextColor calls below fail.
        TextView btn_done=activity.findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        ImageView iv_back = activity.findViewById(R.id.iv_back);
        // The cast requires the activity to be a BaseFragmentActivity. Any other Activity throws
        // ClassCastException here, before any color changes.
        final int mType=((BaseFragmentActivity)activity).getType();
        // When dark is true the banner gets a black background, white texts, a white arrow and the
        // dark-mode status bar call. Otherwise it uses the banner color resources, a black arrow
        // and the light-mode call. Both branches call transparencyBar first and pass the
        // activity's type to the mode call.
        if (dark) {
            bg.setBackgroundColor(activity.getResources().getColor(R.color.black));
            tv_main_title.setTextColor(activity.getResources().getColor(R.color.white));
            tv_activity_title.setTextColor(activity.getResources().getColor(R.color.white));
            btn_done.setTextColor(activity.getResources().getColor(R.color.white));
            iv_back.setImageResource(R.drawable.ic_nav_back_white);
            StatusBarUtil.transparencyBar(activity);
            StatusBarUtil.StatusBarDarkMode(activity,mType);
        }else {
            bg.setBackgroundColor(activity.getResources().getColor(R.color.main_banner_bg_color));
            tv_main_title.setTextColor(activity.getResources().getColor(R.color.main_banner_title_color));
            tv_activity_title.setTextColor(activity.getResources().getColor(R.color.main_banner_title_color));
            btn_done.setTextColor(activity.getResources().getColor(R.color.main_banner_title_color));
            iv_back.setImageResource(R.drawable.ic_nav_back_black);
            StatusBarUtil.transparencyBar(activity);
            StatusBarUtil.StatusBarLightMode(activity,mType);
        }
    }
}

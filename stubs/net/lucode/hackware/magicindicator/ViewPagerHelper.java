// Stand-in for MagicIndicator's ViewPagerHelper: binds a tab bar to an androidx ViewPager. Written from this
// project's calls (VideoStepFragment).
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // add, not set: the caller sets its own listener afterwards
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        magicIndicator.onPageScrolled(viewPager.getCurrentItem(), 0, 0);
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}

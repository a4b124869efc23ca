// Stand-in for MagicIndicator's IPagerIndicator: the view under the titles that follows the pager. Written from
// this project's use (VideoStepFragment, LinePagerIndicator).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset);

    /** Where each title lies in the navigator, in order. */
    void setTitleBounds(List<Rect> bounds);
}

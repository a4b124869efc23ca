// Stand-in for MagicIndicator's IPagerTitleView: a tab title the navigator tells about selection and about how
// far the indicator covers it while the pager scrolls. Written from this project's use (CustomClipPagerTitleView).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected();

    void onDeselected();

    /** The indicator comes in from this title's left edge; enterPercent of it is covered. */
    void onEnter(float enterPercent);

    /** The indicator goes out over this title's right edge; leavePercent of it is uncovered, from the left. */
    void onLeave(float leavePercent);
}

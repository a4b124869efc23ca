// Stand-in for MagicIndicator's CommonNavigatorAdapter: gives the navigator its titles and indicator. Written
// from this project's override (VideoStepFragment).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}

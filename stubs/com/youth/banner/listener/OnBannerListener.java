// Stand-in for Banner 1.x's OnBannerListener: told which image was tapped. Written from this project's calls
// (EditorFragment).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}

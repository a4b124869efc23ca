// Stand-in for Banner 1.x's BannerConfig (com.youth.banner): the indicator style the project names.
// Written from this project's calls (EditorFragment).
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
}

// Stand-in for Banner 1.x's ImageLoader: the banner hands each image to it to show in an ImageView.
// Written from this project's use (GlideBannerImageLoader).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

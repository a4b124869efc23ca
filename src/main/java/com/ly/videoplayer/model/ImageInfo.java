/*
 * Holds a single image resource id for a list item.
 */
package com.ly.videoplayer.model;

public class ImageInfo {
    /**
     * 图标Id
     */
    public int imageRes;
}

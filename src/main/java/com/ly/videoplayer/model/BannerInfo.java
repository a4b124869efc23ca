package com.ly.videoplayer.model;

import java.io.Serializable;

/**
 * Serializable banner entry with an image resource id, title, link URL and image string.
 */
public class BannerInfo implements Serializable {

    public int imageRes;
    public String title;
    public String url;
    public String image;
}

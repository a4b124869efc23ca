/*
 * The kinds of filter an item can use. The FilterType overload of getFilter returns null for NONE
 * and LOOKUP.
 */
package com.ly.videoplayer.filter;

/**
 * 滤镜类型，NONE 为无滤镜，LOOKUP 为查色表滤镜
 */
public enum FilterType {
    NONE,
    GRAYSCALE,
    SEPIA,
    INVERT,
    SKETCH,
    TOON,
    LOOKUP
}

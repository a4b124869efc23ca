package com.ly.videoplayer.impl;

/**
 * 分页栏目
 */
public interface NextPageListener {
    /**
     * 下一页
     */
    void nextPage();
}

package com.ly.videoplayer.impl;

/**
 * Callback run when a selection changes; implementers decide what the result means.
 */
public interface FileSelector {
    /**
     * 改变选中
     */
   boolean onSelectChange();
}

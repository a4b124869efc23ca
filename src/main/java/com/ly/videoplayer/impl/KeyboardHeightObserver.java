package com.ly.videoplayer.impl;

/**
 * Receives the new keyboard height together with the current screen orientation.
 */
public interface KeyboardHeightObserver {

    void onKeyboardHeightChanged(int height, int orientation);
}

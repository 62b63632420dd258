package com.lorraria.slowmotionvideo.trim.interfaces;

/**
 * Callbacks of the trimmer view's Save and Cancel buttons.
 */
public interface TrimListener {

    /**
     * The selected start and end, in milliseconds.
     */
    void getPosition(float startMs, float endMs, boolean b);

    void onTrimStarted();

    void cancelAction();
}

/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which no registry here
 * serves: a plain player that keeps its source, speed and playing state and decodes nothing.
 */
package net.protyposis.android.mediaplayer;

public interface MediaSource {
}

/*
 * Holds one video entry as four mutable fields with plain accessors; VideoAdapter keeps a list of
 * these, loads each thumbnail from getDATA() and hands the tapped instance to its click listener.
 */
package com.lorraria.slowmotionvideo.Model;

public class VideoSetModel {
    String _ID;
    String DISPLAY_NAME;
    String DATA;
    long DURATION;

    public VideoSetModel() {
    }

    /**
     * Arguments run id, data, display name, duration, which is not the field declaration order, so
     * callers must follow this signature.
     */
    public VideoSetModel(String _ID, String DATA, String DISPLAY_NAME, long DURATION) {
        this._ID = _ID;
        this.DATA = DATA;
        this.DISPLAY_NAME = DISPLAY_NAME;
        this.DURATION = DURATION;
    }

    public String getDATA() {
        return this.DATA;
    }

    public String getDISPLAY_NAME() {
        return this.DISPLAY_NAME;
    }

    public long getDURATION() {
        return this.DURATION;
    }

    public String get_ID() {
        return this._ID;
    }

    public void setDATA(String str) {
        this.DATA = str;
    }

    public void setDISPLAY_NAME(String str) {
        this.DISPLAY_NAME = str;
    }

    public void setDURATION(long j) {
        this.DURATION = j;
    }

    public void set_ID(String str) {
        this._ID = str;
    }
}

package com.lorraria.slowmotionvideo.trim.videotrimview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;
import com.lorraria.slowmotionvideo.trim.interfaces.TrimListener;
import com.lorraria.slowmotionvideo.utils.MediaUtils;
import com.slowmo.slowmotion.R;

import java.util.List;
import java.util.Locale;

/**
 * Shows a video with a start/end selection (in milliseconds) no longer than the max duration,
 * the selection's start, end and length, and Save and Cancel buttons that report to a
 * TrimListener.
 */
public class K4LVideoTrimmerNew extends FrameLayout {

    public VideoView videoView;

    private RangeSlider rangeSlider;
    private View infoLayout;
    private TextView txtStart, txtEnd, txtLength;
    private TrimListener listener;
    private long maxDurationMs = Long.MAX_VALUE;
    private float lastStart, lastEnd;
    /** Set while the slider is corrected, so the correction's own change events are not acted on. */
    private boolean adjusting;

    public K4LVideoTrimmerNew(Context context) {
        super(context);
        init(context);
    }

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);
        videoView = (VideoView) findViewById(R.id.videoView);
        rangeSlider = (RangeSlider) findViewById(R.id.rangeSlider);
        infoLayout = findViewById(R.id.infoLayout);
        txtStart = (TextView) findViewById(R.id.txtStart);
        txtEnd = (TextView) findViewById(R.id.txtEnd);
        txtLength = (TextView) findViewById(R.id.txtLength);
        rangeSlider.setValues(0f, 0f);

        rangeSlider.setLabelFormatter(new LabelFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return formatTime(value);
            }
        });
        rangeSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
                onSelectionChanged();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    List<Float> values = rangeSlider.getValues();
                    listener.onTrimStarted();
                    listener.getPosition(values.get(0), values.get(1), true);
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.cancelAction();
                }
            }
        });
        updateInfo(0, 0);
    }

    /**
     * Keeps the selection within the max length: the thumb that did not move follows the one that
     * did. Then shows the selection and seeks the video to a moved start.
     */
    private void onSelectionChanged() {
        List<Float> values = rangeSlider.getValues();
        float start = values.get(0);
        float end = values.get(1);
        if (!adjusting && end - start > maxDurationMs) {
            if (start != lastStart && end == lastEnd) {
                end = Math.min(start + maxDurationMs, rangeSlider.getValueTo());
            } else {
                start = Math.max(end - maxDurationMs, rangeSlider.getValueFrom());
            }
            adjusting = true;
            rangeSlider.setValues(start, end);
            adjusting = false;
        }
        if (start != lastStart) {
            videoView.seekTo((int) start);
        }
        lastStart = start;
        lastEnd = end;
        updateInfo(start, end);
    }

    private void updateInfo(float start, float end) {
        txtStart.setText("Start " + formatTime(start));
        txtEnd.setText("End " + formatTime(end));
        txtLength.setText("Length " + formatTime(end - start));
    }

    /** Milliseconds as m:ss. */
    private static String formatTime(float ms) {
        long seconds = (long) (ms / 1000);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000L;
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the uri and sets the slider to the clip's length, selecting from 0 up to the max
     * duration.
     */
    public void setVideoUri(Uri uri, Context context) {
        videoView.setVideoURI(uri);
        long duration = Math.max(0, MediaUtils.getDuration(context, uri));
        float end = Math.min(duration, maxDurationMs);
        lastStart = 0;
        lastEnd = end;
        rangeSlider.setValueFrom(0);
        // The slider needs valueTo above valueFrom, even for a clip of no length.
        rangeSlider.setValueTo(Math.max(duration, 1));
        rangeSlider.setValues(0f, end);
        updateInfo(0, end);
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

/*
 * Builds a vertical layout in code: a SeekBar with one step per entry in LABELS, then a horizontal
 * row holding one label per step, so each label sits under its step. Progress changes go straight
 * to the listener set with setOnSlideListener, and they are dropped while no listener is set.
 */
package com.lorraria.slowmotionvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The five-step speed slider: a SeekBar (0..4, Normal at 2) with a row of labels under it.
 * Every progress change, from the user or from setProgress, is reported through OnSlideListener.
 */
public class RangeSeekbar extends LinearLayout {

    public interface OnSlideListener {
        void onSlide(int index);
    }

    private static final String[] LABELS = {"4x Slow", "2x Slow", "Normal", "Fast", "2x Fast"};

    private OnSlideListener onSlideListener;

    public RangeSeekbar(Context context) {
        super(context);
        init(context);
    }

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        SeekBar seekBar = new SeekBar(context);
        // Max is the label count minus one, so the five labels give progress 0..4 and every index
        // passed to onSlide is a valid index into LABELS.
        seekBar.setMax(LABELS.length - 1);
        // This starting value is set before the change listener is attached, and onSlideListener
        // is still null here anyway, so it is never reported.
        seekBar.setProgress(2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (onSlideListener != null) {
                    onSlideListener.onSlide(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout labelRow = new LinearLayout(context);
        labelRow.setOrientation(HORIZONTAL);
        for (String label : LABELS) {
            TextView textView = new TextView(context);
            textView.setText(label);
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 gives each label an equal share of the row whatever its
            // text length, which keeps the labels lined up under the evenly spaced steps.
            labelRow.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(labelRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }
}

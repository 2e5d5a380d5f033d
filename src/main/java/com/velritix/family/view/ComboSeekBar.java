package com.velritix.family.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.velritix.family.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分档拖动条：一组等距的圆点（Dot），拖动或点击后停在最近的圆点上。
 * The track and the dots are drawn by CustomDrawable; the thumb (CustomThumbDrawable) only gives
 * the size, the selected dot shows where the bar stands. Releasing on another dot than before
 * reports it to the OnItemClickListener.
 */
public class ComboSeekBar extends SeekBar {

    private CustomThumbDrawable thumb;
    private final List<Dot> dots = new ArrayList<Dot>();
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * The dot last selected or reported; a release on it again is not reported.
     */
    private int lastReported = -1;

    public ComboSeekBar(Context context) {
        this(context, null);
    }

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboSeekBar);
        int color = a.getColor(R.styleable.ComboSeekBar_color, Color.WHITE);
        int textSize = a.getDimensionPixelSize(R.styleable.ComboSeekBar_textSize, 5);
        boolean multiline = a.getBoolean(R.styleable.ComboSeekBar_multiline, false);
        a.recycle();

        thumb = new CustomThumbDrawable(context, color);
        setThumb(thumb);
        setProgressDrawable(new CustomDrawable(getProgressDrawable(), this, thumb.getRadius(), dots, color,
                textSize, multiline, context));
        setPadding(0, 0, 0, 0);
    }

    /**
     * One dot per label, in order; the dot ids are the positions.
     */
    public void setAdapter(List<String> labels) {
        dots.clear();
        lastReported = -1;
        int index = 0;
        for (String label : labels) {
            Dot dot = new Dot();
            dot.text = label;
            dot.id = index++;
            dots.add(dot);
        }
        initDotsCoordinates();
        invalidate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Selects the dot at position without telling the listener, and moves the progress there.
     */
    public synchronized void setSelection(int position) {
        if (position < 0 || position >= dots.size()) {
            return;
        }
        for (Dot dot : dots) {
            dot.isSelected = dot.id == position;
        }
        lastReported = position;
        if (dots.size() > 1) {
            setProgress(position * getMax() / (dots.size() - 1));
        }
        invalidate();
    }

    /**
     * The position of the selected dot, or -1 when none is selected.
     */
    public int getSelection() {
        for (Dot dot : dots) {
            if (dot.isSelected) {
                return dot.id;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (!isEnabled() || dots.isEmpty()) {
            return handled;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While dragging, the dot nearest to the finger is shown as selected.
                markNearest();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int before = lastReported;
                Dot nearest = markNearest();
                setSelection(nearest.id);
                if (nearest.id != before && itemClickListener != null) {
                    itemClickListener.onItemClick(null, this, nearest.id, nearest.id);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private Dot markNearest() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getMax() == 0 ? 0 : (float) getProgress() / getMax() * width;
        Dot nearest = dots.get(0);
        for (Dot dot : dots) {
            if (Math.abs(dot.mX - x) < Math.abs(nearest.mX - x)) {
                nearest = dot;
            }
        }
        for (Dot dot : dots) {
            dot.isSelected = dot == nearest;
        }
        return nearest;
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initDotsCoordinates();
    }

    /**
     * Spreads the dots evenly, keeping a thumb radius free at both ends.
     */
    private void initDotsCoordinates() {
        if (thumb == null || dots.isEmpty()) {
            return;
        }
        float radius = thumb.getRadius();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float interval = dots.size() > 1 ? (width - radius * 2) / (dots.size() - 1) : 0;
        for (Dot dot : dots) {
            dot.mX = (int) (radius + interval * dot.id);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        int dh = thumbHeight;
        if (getProgressDrawable() != null) {
            dh = Math.max(thumbHeight, getProgressDrawable().getIntrinsicHeight());
        }
        dh += getPaddingTop() + getPaddingBottom();
        int dw = getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    /**
     * 圆点：位置（id）、横坐标、文字和是否选中。
     */
    public static class Dot {
        public int id;
        public int mX;
        public String text;
        public boolean isSelected = false;
    }
}

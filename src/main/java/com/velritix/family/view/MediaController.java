/*
 * Draws a horizontally draggable 72-hour time ruler with red blocks where recordings exist and a
 * marker icon fixed at half the window width, and shows the time under the marker in a popup above
 * the view. Dragging moves rulerOffset, the ruler's centre, and position, which onDraw turns into
 * the popup's timestamp. onDraw also rebuilds rulerRect, which the edge checks and the seek maths
 * read. On release after a drag, the marker's place on the ruler becomes a day and hour passed to
 * MediaPlayerControl.seekTo.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.model.VideoMasker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * 多媒体回放时间轴控制器，可拖动时间轴回放指定时间
 */
public class MediaController extends View {


    private PointF rulerOffset = new PointF(0, 0); //当前时间点距离左上角偏移量
    private Rect clipRect = new Rect(); // 屏幕可显示的内容大小
    private float rotation = 0f; // 初始状态没有旋转，角度为0
    private PointF downPoint = new PointF(); // 第一个手指按下的点
    private PointF startOffset = new PointF(); // 开始移动之前的偏移量
    private float rulerWidth; // 时间轴总宽度
    private float multiLength;//1小时的长度
    private float rulerHeight;//刻度轴的高度
    private float tickSpacing;//刻度间隔多少像素
    /**
     * Ruler pixels per second of time, multiLength / 3600; onDraw divides position by it to get
     * seconds.
     */
    private float pixelsPerSecond;
    private float downX, downY;
    private List<VideoMasker> maskers;// 遮罩，表示有视频的地方
    private Paint paint;
    private RectF rulerRect;// 时间轴Rect对象
    /**
     * Never assigned in this class, so it keeps its default of 0 and the ruler's top stays at y =
     * 0.
     */
    private int baseY;//基本偏移
    private MediaPlayerControl player;
    private int showDayNum = 1; // 最多显示天数
    private int touchCount = 0;
    /**
     * currentTimeX is the marker's left edge, set to half the window width on the first draw;
     * currentTimeWidth is the marker bitmap's width.
     */
    private int currentTimeX, currentTimeWidth;
    private long startTimeMillis;
    private Logger logger;
    private Bitmap currentTimeIcon;
    private Rect currentTimeBounds;
    /**
     * Pixel value that maps to the shown timestamp; 0 means unset, and onDraw then replaces it
     * with rulerOffset.x.
     */
    private float position;
    private SimpleDateFormat dateFormat;
    private TimestampPopup timestampPopup;
    private Date currentDate;
    /**
     * Raw x of the previous MOVE event, or -1 when no drag is in progress.
     */
    private float lastX;
    /**
     * Set by a drag and cleared once the release issues a seek, so a tap with no movement never
     * seeks.
     */
    private boolean seekPending;
    private boolean popupShown;

    public MediaController(Context context) {
        super(context);
        this.init();

    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    private void init() {
        startTimeMillis = System.currentTimeMillis();
        position = 0f;
        lastX = -1f;
        logger = Logger.getLogger(MediaController.class.getSimpleName());
        // "HH" is a 24-hour clock, so morning and evening times format differently.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        currentDate = new Date();
        seekPending = false;
        popupShown = false;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(15);
        // Must run before rulerOffset and clipRect are set, as both read rulerWidth.
        this.findPixal();
        maskers = new ArrayList<VideoMasker>();
        rulerHeight = this.getResources().getDimension(R.dimen.ruler_height);

        // The ruler starts centred at half its width, so its left edge sits at x = 0.
        rulerOffset.set((float) (rulerWidth * 0.5), baseY);
        clipRect = new Rect(0, 0, (int) rulerWidth, (int) rulerHeight);//重新初始化一个clipRect的x,y,w,h
        currentTimeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.current_time);

        currentTimeWidth = currentTimeIcon.getWidth();
        currentTimeX = (int) rulerOffset.x;

        this.setBackgroundColor(Color.WHITE);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Built on the first draw and moved to follow rulerOffset on later draws, so the edge
        // checks and getProgressRatio see the current bounds.
        if (rulerRect == null) {
            logger.info("left: " + (rulerOffset.x - rulerWidth / 2));
            logger.info("top: " + (rulerOffset.y));
            logger.info("right: " + (rulerOffset.x + rulerWidth / 2));
            logger.info("buttom: " + (rulerOffset.y + rulerHeight));
            rulerRect = new RectF(rulerOffset.x - rulerWidth / 2, rulerOffset.y, rulerOffset.x + rulerWidth / 2, rulerOffset.y + rulerHeight);
        } else {
            rulerRect.set(rulerOffset.x - rulerWidth / 2, rulerOffset.y, rulerOffset.x + rulerWidth / 2, rulerOffset.y + rulerHeight);
        }
///////////////刻度绘制开始/////////
        canvas.drawRect(rulerRect, paint);
        // Five ticks per hour over 72 hours gives 360 ticks.
        float tickNum = rulerWidth / tickSpacing;

        //准备绘制间隔线
        for (int i = 0; i < (int) tickNum; i++) {
            float start_left = rulerOffset.x - rulerWidth / 2;
            // Every fifth tick is an hour line labelled with the hour of the day, so tick 10 reads
            // 2 and tick 125 reads 25 % 24 = 1.
            if (i % 5 == 0 && i != 0) {
                canvas.drawLine(start_left + i * tickSpacing, rulerOffset.y + rulerHeight / 2 - 25,
                        start_left + i * tickSpacing, rulerOffset.y + rulerHeight / 2 + 25, paint);
                canvas.drawText(Integer.toString(i / 5%24),
                        start_left + i * tickSpacing, rulerOffset.y + 25 + rulerHeight / 2, paint);
            } else
                canvas.drawLine(start_left + i * tickSpacing, rulerOffset.y + rulerHeight / 2 - 15,
                        start_left + i * tickSpacing, rulerOffset.y + rulerHeight / 2 + 15, paint);
        }

        //绘制有视频的遮罩区域
        if (maskers != null && !maskers.isEmpty()) {
            for (VideoMasker masker : maskers) {
                if (masker.getDayNum() > showDayNum) {
                    // setShowDayNum also invalidates, so a masker on a later day triggers one more
                    // draw.
                    setShowDayNum(masker.getDayNum());
                }
                // This local Paint shadows the field and keeps the default fill style, so maskers
                // are solid red blocks drawn over the ticks.
                Paint paint = new Paint();
                paint.setColor(0xffff0000);
                // The left edge is the masker's hour count from the ruler start times one hour's
                // width; day 2 at start 3 lands 27 hours in. getLenght is used directly as a pixel
                // width.
                float left = timeToX(masker.getStartNum(), tickNum, masker.getDayNum());
                RectF maskerRect = new RectF(left, rulerOffset.y, left + masker.getLenght(), rulerOffset.y + rulerHeight);

                canvas.drawRect(maskerRect, paint);
            }
        }

        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setAntiAlias(true);

        if (currentTimeIcon != null) {
            // Built once, so the marker stays at half the window width while the ruler slides
            // under it.
            if (currentTimeBounds == null) {
                currentTimeBounds = new Rect(
                        AppConfig.WINDOW_WIDTH / 2, (int) rulerOffset.y,
                        AppConfig.WINDOW_WIDTH / 2 + currentTimeWidth, (int) (rulerOffset.y + rulerHeight));

                currentTimeX = AppConfig.WINDOW_WIDTH / 2;
            }

            canvas.drawBitmap(currentTimeIcon, null, currentTimeBounds, p);
        }

        if (position == 0f) {
            position = rulerOffset.x;
        }

        logger.info("point: " + position);

        // With multiLength 360 px, pixelsPerSecond is 0.1, so a position of 900 adds 9000 s, or
        // 2.5 hours, to startTimeMillis.
        currentDate.setTime((long) (startTimeMillis + position / pixelsPerSecond * 1000));
        logger.info("mCurrentDate: " + dateFormat.format(currentDate));
        // 更新时间显示
        if (this.timestampPopup != null) {
            this.timestampPopup.setTimestamp(dateFormat.format(currentDate));
        }
////////////////刻度绘制结束//////////////
        logger.info("x: " + AppConfig.WINDOW_WIDTH);
        logger.info("y: " + rulerOffset.y);

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once, after layout, because showPopup needs the view's location in its window.
        if (!popupShown) {
            popupShown = true;
            timestampPopup = new TimestampPopup(getContext());

            showPopup();
        }
    }

    private void showPopup() {
        int[] xy = new int[2];
        getLocationInWindow(xy);

        timestampPopup.showAtLocation(MediaController.this, Gravity.TOP, xy[0], xy[1]);
        // Lifts the popup 100 px above the view's top; -1 keeps the current width and height.
        timestampPopup.update(xy[0], xy[1] - 100, -1, -1);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The null checks cover calls made before the first layout has created the popup.
        switch (visibility) {
            case View.VISIBLE:
                if (timestampPopup != null) {
                    showPopup();
                }
                break;

            case View.INVISIBLE:
                if (timestampPopup != null) {
                    timestampPopup.dismiss();
                }
                break;

            case View.GONE:
                if (timestampPopup != null) {
                    timestampPopup.dismiss();
                }
                break;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dismissed on detach so the popup does not outlive the view's window.
        if (this.timestampPopup != null) {
            this.timestampPopup.dismiss();
            this.timestampPopup = null;
        }
    }


    /**
     * Converts a day number and hour to x as the ruler's left edge plus one hour's width
     * (tickSpacing * 5) for each hour counted from day 1; len is not read.
     */
    private float timeToX(float start, float len, int dayNum) {
        float draw_start_x = rulerOffset.x - rulerWidth / 2 + tickSpacing * 5 * ((dayNum - 1) * 24 + start);

        return draw_start_x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                logger.info("ACTION_DOWN");
                downX = event.getRawX();
                downY = event.getRawY();

                downPoint.set(downX, downY);
                // MOVE adds the total displacement since DOWN to this saved offset, rather than
                // adding each step.
                startOffset.set(rulerOffset);
                break;

            // Falls through into CANCEL on purpose. lastX is reset on both UP and CANCEL.
            case MotionEvent.ACTION_UP: // 抬起事件
            case MotionEvent.ACTION_CANCEL: // 取消事件
                lastX = -1f;

                // Reads rulerRect, so the ratio reflects the ruler as last drawn.
                float progressRatio = this.getProgressRatio();
                float x = rulerWidth * progressRatio + (currentTimeWidth / 2);
                float i = x / tickSpacing;
                float factor = rulerWidth / multiLength;
                // factor is 72, the ruler's length in hours. A ratio of 0.5 gives 36 hours, so
                // dayNum = (int) 2.5 = 2 and start = 12, and seekTo receives 129,600,000 ms.
                int dayNum = (int) (factor * progressRatio / 24 + 1);
                float start = (factor * progressRatio % 24);

                if (this.player != null && this.seekPending) {
                    seekPending = false;

                    // The chosen day and hour of the ruler, in milliseconds from its start.
                    this.player.seekTo((int) (((dayNum - 1) * 24 + start) * 3600 * 1000));
                }
                break;

            case MotionEvent.ACTION_MOVE: // 移动事件
                logger.info("ACTION_MOVE");
                // The first MOVE after DOWN measures from the DOWN point.
                if (lastX == -1) {
                    lastX = downX;
                }

                float moveX = event.getRawX() - lastX;
                lastX = event.getRawX();

                // A rightward drag is refused while the ruler's left edge is past 0, and a
                // leftward drag while its right edge is short of the window width, so the ruler
                // keeps covering the screen. Both edges come from rulerRect as of the last draw.
                if (!this.isAtLeftEdge() && moveX > 0 || !this.isAtRightEdge() && moveX < 0) {
                    return false;
                }

                rulerOffset.set(startOffset.x + event.getRawX() - downX, baseY);
                logger.info("moveX: " + moveX);

                // position moves against the drag: dragging right by 10 px moves it back 10 px, to
                // an earlier time.
                if (moveX > 0) {
                    position -= Math.abs(moveX);
                } else {
                    position += Math.abs(moveX);
                }

                this.reviewRect();
                this.invalidate(); // 重新绘制控件，会导致 onDraw 被调度执行

                this.seekPending = true;
                break;
        }
        return true;
    }

    private float getProgressRatio() {
        float rulerLeft = rulerRect.left;
        float rulerRight = rulerRect.right;

        // Fraction of the ruler under the marker's centre, from 0 at the ruler's start to 1 at its
        // end; currentTimeWidth / 2 is integer division.
        return (this.currentTimeX + this.currentTimeWidth / 2 - rulerLeft) / rulerWidth;
    }

    /**
     * 计算分辨率
     */
    protected void findPixal() {
        // With multiLength 100 px, rulerWidth is 7200, tickSpacing is 20 (five ticks per hour) and
        // pixelsPerSecond is about 0.028.
        multiLength = this.getResources().getDimension(R.dimen.multi_len);
        rulerWidth = 72 * multiLength;//共72小时
        pixelsPerSecond = multiLength / 3600;
        tickSpacing = (multiLength / 5);
    }

    /**
     * 计算出移动之后距离到中心点的距离
     */
    protected float distanceToMidPoint(PointF fPoint) {
        // Measures from rulerOffset, whose x is the ruler's centre and whose y is its top.
        double pX = fPoint.x - rulerOffset.x;
        double pY = fPoint.y - rulerOffset.y;
        double distance = Math.sqrt(pX * pX + pY * pY);

        return (float) distance;
    }

    /**
     * 计算出移动之后的值
     */
    protected PointF supposedPoint(PointF fPoint) {
        // Rotates the point about rulerOffset with the matrix [cos sin; -sin cos]. rotation is
        // only ever 0 in this class, so the point comes back unchanged.
        Float radian = new Float(Math.toRadians(rotation));

        PointF incre = new PointF();
        incre.x = new Float((fPoint.x - rulerOffset.x) * Math.cos(radian) + (fPoint.y - rulerOffset.y) * Math.sin(radian) + rulerOffset.x);
        incre.y = new Float(-(fPoint.x - rulerOffset.x) * Math.sin(radian) + (fPoint.y - rulerOffset.y) * Math.cos(radian) + rulerOffset.y);

        return incre;
    }

    /**
     * 根据当前偏移更新裁剪矩形
     */

    protected void reviewRect() {
        // Keeps clipRect equal to the ruler's bounds, truncated to ints.
        clipRect.left = (int) (rulerOffset.x - rulerWidth * 0.5);
        clipRect.right = (int) (rulerOffset.x + rulerWidth * 0.5);
        clipRect.top = (int) (rulerOffset.y);
        clipRect.bottom = (int) (rulerOffset.y + rulerHeight);
    }

    public void slideToPoint(int dayNum, float numOfHour) {

        // Days past showDayNum are ignored.
        if (dayNum > showDayNum) {
            return;
        }
        float multiDay = (dayNum - 1) * 24 * (multiLength);
        float beginX = multiDay + numOfHour * multiLength;
        // Puts beginX under the marker's centre: the ruler's left edge becomes the marker centre
        // minus beginX, and adding rulerWidth / 2 gives the ruler's centre. Day 2 at hour 6 sets
        // beginX to 30 * multiLength.
        rulerOffset.set(currentTimeX + currentTimeWidth / 2 - beginX + rulerWidth / 2, baseY);
        invalidate();
    }


    /**
     * Within this class only seekTo is called, with milliseconds counted from the ruler's start.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        int getAudioSessionId();
    }

    public void show() {
        this.bringToFront();
        this.requestLayout();
        this.invalidate();
        // setVisibility(VISIBLE) also reshows the timestamp popup once it exists.
        this.setVisibility(VISIBLE);

    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void setShowDayNum(int showDayNum) {
        this.showDayNum = showDayNum;

        this.invalidate();
    }


    public void addMaskers(List<VideoMasker> maskers) {
        // Appends without removing duplicates, so a repeated masker is drawn twice; a null list
        // throws NullPointerException.
        this.maskers.addAll(maskers);

        this.invalidate();
    }

    private boolean isAtLeftEdge() {
        return this.rulerRect.left <= 0f;

    }

    private boolean isAtRightEdge() {
        return this.rulerRect.right >= AppConfig.WINDOW_WIDTH;
    }

    /**
     * A popup that takes no touches and has a transparent background, holding one TextView for the
     * timestamp text set from onDraw.
     */
    static class TimestampPopup extends PopupWindow {
        private TextView timeView;

        public TimestampPopup(Context context) {
            super(context);

            final View rootView = View.inflate(context, R.layout.view_media_controller_timestamp, null);
            this.timeView = (TextView) rootView.findViewById(R.id.time);

            this.setContentView(rootView);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            this.setTouchable(false);
            this.setBackgroundDrawable(
                    new ColorDrawable(
                            context.getResources().getColor(android.R.color.transparent)
                    )
            );
        }

        public void setTimestamp(String text) {
            if (this.timeView != null) {
                this.timeView.setText(text);
            }
        }
    }
}

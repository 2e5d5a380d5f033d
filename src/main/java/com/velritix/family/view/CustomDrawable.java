/*
 * Paints the track and node images of a ComboSeekBar from its list of Dot positions, and sizes
 * itself from text metrics measured once in the constructor. draw places everything around a
 * center line at half of getIntrinsicHeight, so changing the height formula moves the whole
 * drawing. BitmapUtil.readBitMap is called for every image on every draw. drawText places a dot's
 * label but paints only after setIsShowText(true). State changes only trigger a redraw, and bounds
 * are passed on to the background drawable.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.velritix.family.R;
import com.velritix.family.util.BitmapUtil;
import com.velritix.family.view.ComboSeekBar.Dot;

import java.util.List;

/**
 * 说明 ：bar和圆点的java类
 */
public class CustomDrawable extends Drawable {
  private final Paint textPaint;
  private Paint selectedTextPaint;
  private final Paint lineTrackPaint;

  private Paint dotPaint;

  private final ComboSeekBar seekBar;
  private List<Dot> dots;
  private final Drawable backgroundDrawable;
  private Paint selectedTrackPaint;

  private float baseHeight;
  private float spacing, topOffset;
  private int textSize;// 文字大小
  /**
   * Height of an "M" measured with the bold paint at twice textSize, in pixels; both the label
   * offsets and getIntrinsicHeight use it.
   */
  private int textHeight;

  private boolean alternateLayout;
  private Context context;
  private boolean showText;

  public CustomDrawable(Drawable backgroundDrawable, ComboSeekBar seekBar, float baseHeight,
                        List<Dot> dots, int color, int textSize, boolean alternateLayout
          , Context context) {
    this.alternateLayout = alternateLayout;

    this.seekBar = seekBar;
    this.backgroundDrawable = backgroundDrawable;
    this.dots = dots;
    this.textSize = textSize;
    this.context = context;

    this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.textPaint.setColor(color);
    this.textPaint.setAlpha(255);

    this.selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.selectedTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    this.selectedTextPaint.setColor(color);
    this.selectedTextPaint.setAlpha(255);

    this.baseHeight = baseHeight;
    this.lineTrackPaint = new Paint();
    this.lineTrackPaint.setColor(color);

    this.selectedTrackPaint = new Paint();
    this.selectedTrackPaint.setColor(color);

    this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.dotPaint.setColor(color);

    Rect rect = new Rect();
    // The glyph is measured at double size before both paints are set to textSize, so textHeight
    // comes from the larger glyph, not the drawn one.
    this.selectedTextPaint.setTextSize(this.textSize * 2);
    this.selectedTextPaint.getTextBounds("M", 0, 1, rect);

    this.textPaint.setTextSize(this.textSize);
    this.selectedTextPaint.setTextSize(this.textSize);

    textHeight = rect.height();
    // 5 dp and 3 dp converted with the seek bar's display metrics; at density 2 these are 10 px
    // and 6 px.
    topOffset = dipToPx(5);
    spacing = dipToPx(3);
  }

  /**
   * Takes the display metrics from the seek bar's context, not the context passed to the
   * constructor.
   */
  private float dipToPx(final int dip) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, seekBar.getContext()
            .getResources().getDisplayMetrics());
  }

  @Override
  protected final void onBoundsChange(Rect bounds) {
    // Only the background drawable gets the new bounds; this drawable still reads its own
    // getBounds() when drawing.
    backgroundDrawable.setBounds(bounds);
  }

  @Override
  protected final boolean onStateChange(int[] state) {
    this.invalidateSelf();
    return false;
  }

  @Override
  public final boolean isStateful() {
    return true;
  }

  /**
   * 绘制bar和圆点
   */
  @Override
  public final void draw(Canvas canvas) {
    // With density 2, baseHeight 10 and textHeight 20, the non-alternate height is 10 + 6 + 20 +
    // 10 = 46, so centerY is 23.
    int centerY = getIntrinsicHeight() / 2;// 直线中线
    // With no dots there are no node positions, so a plain line spans from 0 to the right edge of
    // the bounds.
    if (dots.size() == 0) {
      canvas.drawLine(0, centerY, getBounds().right, centerY, lineTrackPaint);
    } else {
      for (int i = 0; i < dots.size(); i++) {
        Dot dot = dots.get(i);
        Bitmap bitmap;
        if (dot.isSelected) {
          bitmap = BitmapUtil.readBitMap(context, R.drawable.bg_vol_node_unselected);
          // The unselected node bitmap's height sets both track bands: from centerY + h/2 to
          // centerY + 3h/2, so h = 20 gives rows centerY+10 to centerY+30.
          int bitmapHeight = bitmap.getHeight();
          // 选中区域色
          canvas.drawBitmap(BitmapUtil.readBitMap(context, R.drawable.bg_vol_node_selected), null,
                  new Rect(dots.get(0).mX, centerY + bitmapHeight / 2, dot.mX, centerY
                          + bitmapHeight * 3 / 2), selectedTrackPaint);
          // 未选择区域色
          canvas.drawBitmap(bitmap, null,
                  new Rect(dot.mX, centerY + bitmapHeight / 2, dots.get(dots.size() - 1).mX,
                          centerY + bitmapHeight * 3 / 2), lineTrackPaint);

          // Dots are visited in order, so every dot before the selected one was already drawn as
          // unselected; this loop draws the selected image over it. With five dots and dot 2
          // selected, dots 0 and 1 are repainted as selected, dot 2 gets the switch image centered
          // on its x, and dots 3 and 4 stay unselected.
          for (int j = 0; j <= i; j++) {
            Dot d = dots.get(j);
            if (j == i) {
              bitmap = BitmapUtil.readBitMap(context, R.drawable.button_switch_on);
              canvas.drawBitmap(bitmap, d.mX - bitmap.getWidth() / 2, centerY - bitmap.getHeight()
                      / 3, dotPaint);
            } else {
              bitmap = BitmapUtil.readBitMap(context, R.drawable.img_vol_node_selected);
              canvas.drawBitmap(bitmap, d.mX, centerY, dotPaint);
            }
          }

        } else {
          canvas.drawBitmap(BitmapUtil.readBitMap(context, R.drawable.img_vol_node_unselected),
                  dot.mX, centerY, dotPaint);
        }
      }
    }
  }

  protected void drawText(final Canvas canvas, final Dot dot, final float x, final float y) {
    if (showText) {
      Rect textBounds = new Rect();
      selectedTextPaint.getTextBounds(dot.text, 0, dot.text.length(), textBounds);
      float newX;
      // The last dot's label is right-aligned to the bounds and the first is left-aligned at 0, so
      // end labels never run past the edges; the others are centered on x.
      if (dot.id == dots.size() - 1) {
        newX = (float) getBounds().width() - textBounds.width();
      } else if (dot.id == 0) {
        newX = 0;
      } else {
        newX = x - textBounds.width() / 2;
      }
      float newY;
      // In the alternate layout, even ids go above the line and odd ids go below it by one text
      // height, so neighbouring labels do not overlap.
      if (alternateLayout) {
        if (dot.id % 2 == 0) {
          newY = y - spacing - topOffset;
        } else {
          newY = y + textHeight;
        }
      } else {
        newY = y - (2 * topOffset) + spacing;
      }
      if (dot.isSelected) {
        canvas.drawText(dot.text, newX, newY, selectedTextPaint);
      } else {
        canvas.drawText(dot.text, newX, newY, textPaint);
      }
    }
  }

  public void setIsShowText(boolean showText) {
    this.showText = showText;
  }

  @Override
  public final int getIntrinsicHeight() {
    if (alternateLayout) {
      // The alternate layout reserves two text heights, one for labels above and one for labels
      // below; a new Paint's stroke width is 0 unless it is set.
      return (int) (selectedTrackPaint.getStrokeWidth() + topOffset + (textHeight * 2) + spacing);
    } else {
      return (int) (baseHeight + spacing + textHeight + topOffset);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    // Has no effect
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // Has no effect
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}

package com.velritix.family.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velritix.family.util.FileUtil;
import com.velritix.family.util.MLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片剪裁：在CropImageView上放一个剪裁框，按剪裁框截取图片并保存到本地。
 */
public class CropImage {

    /**
     * The crop frame; null until crop() is called.
     */
    public HighlightView mCropHighlight;

    private final CropImageView imageView;
    private final int minSize;
    private final boolean fixAspectRatio;
    private final boolean roundCrop;

    /**
     * @param minSize        smallest side of the crop frame, in image pixels
     * @param fixAspectRatio keep the frame square
     * @param roundCrop      round frame, and a round (transparent-cornered) result
     */
    public CropImage(Context context, CropImageView imageView, int minSize, boolean fixAspectRatio, boolean roundCrop) {
        this.imageView = imageView;
        this.minSize = minSize;
        this.fixAspectRatio = fixAspectRatio;
        this.roundCrop = roundCrop;
    }

    /**
     * Puts the crop frame on bitmap: centred, four fifths of the image (square when fixed), but not
     * under the minimum size where the image allows it.
     */
    public void crop(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);

        float cropWidth = width * 4 / 5f;
        float cropHeight = height * 4 / 5f;
        if (fixAspectRatio || roundCrop) {
            cropWidth = Math.min(cropWidth, cropHeight);
            cropHeight = cropWidth;
        }
        float side = Math.min(minSize, Math.min(width, height));
        cropWidth = Math.max(cropWidth, side);
        cropHeight = Math.max(cropHeight, side);

        float left = (width - cropWidth) / 2f;
        float top = (height - cropHeight) / 2f;
        RectF cropRect = new RectF(left, top, left + cropWidth, top + cropHeight);

        mCropHighlight = new HighlightView(imageView, imageRect, cropRect, roundCrop, fixAspectRatio, minSize);
        imageView.setHighlightView(mCropHighlight);
    }

    /**
     * Cuts the framed part out of bitmap; with round cropping, the corners outside the circle are
     * transparent.
     */
    public Bitmap cropAndSave(Bitmap bitmap) {
        Rect r = mCropHighlight.getCropRect();
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (!roundCrop) {
            return cropped;
        }
        Bitmap round = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, r.width(), r.height()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        if (cropped != bitmap) {
            cropped.recycle();
        }
        return round;
    }

    /**
     * Saves bitmap as a new photo file (JPEG, PNG for round crops) and returns its path, or null
     * when it can't be written.
     */
    public String saveToLocal(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = FileUtil.getPhotoFilename();
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            if (roundCrop) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            MLog.loge("CropImage", "save cropped image failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

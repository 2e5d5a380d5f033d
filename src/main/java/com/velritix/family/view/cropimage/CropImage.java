package com.velritix.family.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velritix.family.util.BitmapUtil;
import com.velritix.family.util.FileUtil;

import java.io.File;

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

    /**
     * @param minSize        smallest side of the crop frame, in image pixels
     * @param fixAspectRatio keep the frame square
     * @param roundCrop      round cropping is not supported; the frame is always a rectangle
     */
    public CropImage(Context context, CropImageView imageView, int minSize, boolean fixAspectRatio, boolean roundCrop) {
        this.imageView = imageView;
        this.minSize = minSize;
        this.fixAspectRatio = fixAspectRatio;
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
        if (fixAspectRatio) {
            cropWidth = Math.min(cropWidth, cropHeight);
            cropHeight = cropWidth;
        }
        float side = Math.min(minSize, Math.min(width, height));
        cropWidth = Math.max(cropWidth, side);
        cropHeight = Math.max(cropHeight, side);

        float left = (width - cropWidth) / 2f;
        float top = (height - cropHeight) / 2f;
        RectF cropRect = new RectF(left, top, left + cropWidth, top + cropHeight);

        mCropHighlight = new HighlightView(imageView, imageRect, cropRect, fixAspectRatio, minSize);
        imageView.setHighlightView(mCropHighlight);
    }

    /**
     * Cuts the framed part out of bitmap.
     */
    public Bitmap cropAndSave(Bitmap bitmap) {
        Rect r = mCropHighlight.getCropRect();
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /**
     * Saves bitmap as a new JPEG photo file and returns its path, or null when it can't be written.
     */
    public String saveToLocal(Bitmap bitmap) {
        File file = FileUtil.getPhotoFilename();
        return BitmapUtil.compressQuanlity(bitmap, file) ? file.getAbsolutePath() : null;
    }
}

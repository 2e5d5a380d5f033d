/*
 * Lets the user crop a square region from an image file whose path arrives as "EXTRA_IMAGE", and
 * returns the saved crop's path under the same key with RESULT_OK. onCreate reads the path and
 * builds the header, then loadSourceImage checks the original dimensions, decodes a scaled copy,
 * reads the EXIF rotation and calls displayImage. displayImage rotates by the user plus EXIF
 * angle, keeps the result in rotatedBitmap, and puts a fresh CropImageView driven by a CropImage
 * into the container. The confirm button runs confirmCrop, which rechecks the selection size
 * before cutting and saving. Both size checks close the screen with a toast when either side is
 * under 100, and onDestroy recycles both bitmaps.
 */
package com.velritix.family.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritix.family.AppConfig;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.util.BitmapUtil;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.cropimage.CropImage;
import com.velritix.family.view.cropimage.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 图片剪切，支持原拍照图片方向，目前只支持裁剪长宽为1:1的图片
 * 
 */
@SuppressLint("NewApi")
public class CropImageActivity extends BaseActivity {

    /**
     * Overwritten with 480 in onCreate before any size check reads it.
     */
    private int maxSize = 0;// 最大图片大小
    private boolean fixAspectRatio = true;// 剪切长宽必须为1:1
    private boolean roundCrop = false;// 是否圆形剪切框

    private File imageFile;
    private Bitmap sourceBitmap;
    private Bitmap rotatedBitmap;
    /**
     * Nothing in this class changes it, so the displayed angle comes from exifRotation alone.
     */
    private int userRotation = 0;
    private int exifRotation = 0;

    private LinearLayout imageContainer;
    private LinearLayout.LayoutParams containerParams;
    private CropImageView cropImageView;
    private CropImage cropImage;

    private String savedPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.act_crop_image);

            // 获取参数
            Intent i = getIntent();
            if (i != null) {
                // A missing extra yields a null path; new File(null) then throws
                // NullPointerException, which the catch below reports, and no image is loaded.
                imageFile = new File(i.getStringExtra("EXTRA_IMAGE"));
            }

            maxSize = 480;

            // 初始化标题
            initHeader();

            // 初始化图片显示容器
            initImageContainer();

            // 加载图片
            loadSourceImage();

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 初始化图片容器
     */
    private void initImageContainer() {
        imageContainer = (LinearLayout) findViewById(R.id.image);
    }

    /**
     * 加载图片
     */
    private void loadSourceImage() {
        // Clears references from any earlier load so displayImage builds new views and does not
        // recycle a stale rotated bitmap.
        rotatedBitmap = null;
        cropImageView = null;
        cropImage = null;

        // 获取原图大小
        BitmapFactory.Options o = BitmapUtil.decodeFile(imageFile);
        // For example, an 80x600 original fails because its width is under 100: a toast is shown,
        // the screen finishes, and nothing is decoded.
        if (checkImageSize(o.outWidth, o.outHeight, maxSize)) {

            // 缩小图片
            sourceBitmap = BitmapUtil.decodeFile(imageFile, AppConfig.WINDOW_WIDTH);

            // 读取拍摄方向
            exifRotation = BitmapUtil.getBitmapRotation(imageFile);

            // 显示图片
            displayImage();
        }
    }

    /**
     * 显示图片
     */
    private void displayImage() {
        // The two angles are summed; for example, an EXIF rotation of 90 with userRotation 0
        // rotates the bitmap by 90.
        Bitmap bitmap = BitmapUtil.rotate(sourceBitmap, userRotation + exifRotation, false);

        // A null result means decoding or rotating failed, so the user is told and the screen
        // closes without a result.
        if (bitmap == null) {
            // 提示
            Toaster.show(R.string.crop_decode_failed);
            finish();
        } else {
            // 初始化图片显示控件
            cropImageView = new CropImageView(this, null);
            if (Build.VERSION.SDK_INT >= 11) {
                cropImageView.setLayerType(CropImageView.LAYER_TYPE_SOFTWARE, null);
            }

            // 先清空
            cropImageView.setImageBitmap(null);

            // 释放原先的bitmap
            if (rotatedBitmap != null && rotatedBitmap != sourceBitmap && rotatedBitmap != bitmap) {
                rotatedBitmap.recycle();
                rotatedBitmap = null;
            }
            // 显示bitmap
            rotatedBitmap = bitmap;
            cropImageView.setImageBitmap(rotatedBitmap);
            // The bitmap is set twice: first plainly, then with a reset of the view's base state
            // so the new image starts from a fresh layout.
            cropImageView.setImageBitmapResetBase(rotatedBitmap, true);

            // 初始化剪裁
            cropImage = new CropImage(this, cropImageView, 100,
                    fixAspectRatio, roundCrop);
            containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Removing old children keeps exactly one crop view in the container after each
            // display.
            imageContainer.removeAllViews();
            imageContainer.addView(cropImageView, containerParams);

            if (rotatedBitmap != null) {
                cropImage.crop(rotatedBitmap);
            }
        }
    }

    /**
     * 释放bitmap
     */
    public void releaseBitmap() {
        // 释放原始bitmap
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        // 释放旋转的bitmap
        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        // Releases both bitmaps once the activity is destroyed, after nothing can draw them.
        super.onDestroy();

        // 释放bitmap
        releaseBitmap();
    }

    /**
     * 确认剪裁
     */
    private void confirmCrop() {
        // 检查图片尺寸
        Rect rect = cropImage.mCropHighlight.getCropRect();
        if (checkImageSize(rect.width(), rect.height(), maxSize)) {
            // 裁剪图片
            Bitmap bitmap = cropImage.cropAndSave(rotatedBitmap);
            // 保存图片
            savedPath = cropImage.saveToLocal(bitmap);

            // 返回数据
            Intent data = new Intent();
            // The output reuses the input extra key, so the caller reads "EXTRA_IMAGE" for both
            // the request and the reply.
            data.putExtra("EXTRA_IMAGE", savedPath);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 检查图片尺寸，过小时提示并关闭页面
     * 
     * @param width 图片宽度
     * @param height 图片高度
     * @param maxSize 最大允许尺寸（未使用）
     * @return 如果宽或高小于100，返回false
     */
    private boolean checkImageSize(int width, int height, int maxSize) {
        boolean ok = true;
        // Either side under 100 fails: 100x99 is rejected and 100x100 passes; the toast fills both
        // placeholders with 100.
        if (width < 100 || height < 100) {
            Toast.makeText(
                    this,
                    getString(R.string.crop_image_toosmall, 100,
                            100), Toast.LENGTH_SHORT).show();

            // finish runs even when the call comes from confirmCrop, so a too-small selection ends
            // cropping rather than letting the user adjust it.
            finish();
            ok = false;
        }
        return ok;
    }

    /**
     * 初始化标题
     */
    private void initHeader() {
        // 左按钮
        ImageView backButn = (ImageView) findViewById(R.id.butn_left);
        backButn.setImageResource(R.drawable.sel_butn_back);
        backButn.setVisibility(View.VISIBLE);
        backButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_crop);

        // 右按钮
        TextView rightButn = (TextView) findViewById(R.id.butn_right);
        rightButn.setText(R.string.butn_confirm);
        rightButn.setBackgroundResource(R.drawable.sel_butn_header);
        rightButn.setPadding(Util.dip2pxInt(10), Util.dip2pxInt(5), Util.dip2pxInt(10),
                Util.dip2pxInt(5));
        rightButn.setVisibility(View.VISIBLE);
        rightButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCrop();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

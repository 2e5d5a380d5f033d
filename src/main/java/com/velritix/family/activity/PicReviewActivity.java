/*
 * Shows a large preview of the first of two image URLs passed in the intent, with both images as
 * thumbnails beneath it. Thumbnail taps go to selectPic, which highlights the chosen frame,
 * records selectedIndex and sends the full image through loadPic. loadPic uses the local download
 * file when it exists and otherwise runs DownloadImageTask into that path, drawing into showPic
 * only when asked to. Tapping the preview opens the gallery over the whole URL list at
 * selectedIndex.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.task.DownloadImageTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.FileUtil;
import com.velritix.family.util.ImageLoaderUtils;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.TaskUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Description: 图片预览页面，获取原图
 */
public class PicReviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * URL list from the "EXTRA_URLS" extra; only indexes 0 and 1 feed the thumbnails, but the
     * gallery receives the whole list.
     */
    private ArrayList<String> urls;
    /**
     * Index of the image in the large preview; starts at 0 to match the first image shown by
     * loadPics, and selectPic keeps it in step.
     */
    private int selectedIndex;

    private ImageView showPic;
    private View layoutPicOne;
    private ImageView picOne;
    private View layoutPicTwo;
    private ImageView picTwo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_pic_review);

            urls = (ArrayList<String>) getIntent().getSerializableExtra("EXTRA_URLS");
            if (urls == null || urls.isEmpty()) {
                finish();
            }

            initViews();
            loadPics();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 页面初始化，获取控件引用，设置点击监听
     */
    private void initViews() {
        showPic = (ImageView) findViewById(R.id.show_pic);
        layoutPicOne = findViewById(R.id.layout_pic_one);
        picOne = (ImageView) findViewById(R.id.pic_one);
        layoutPicTwo = findViewById(R.id.layout_pic_two);
        picTwo = (ImageView) findViewById(R.id.pic_two);

        showPic.setOnClickListener(this);
        layoutPicOne.setOnClickListener(this);
        layoutPicTwo.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * 加载图片
     */
    private void loadPics() {
        String urlOne = urls.get(0);
        // Thumbnails and the first preview go through the URL loader with a placeholder drawable,
        // so something shows before any download finishes.
        ImageLoaderUtils.displayAvatarOptions(urlOne, picOne, ImageLoaderUtils.getImageOptions(R.drawable.img_message_pic));
        String urlTwo = urls.get(1);
        ImageLoaderUtils.displayAvatarOptions(urlTwo, picTwo, ImageLoaderUtils.getImageOptions(R.drawable.img_message_pic));

        // 直接展示第一张图片
        ImageLoaderUtils.displayAvatarOptions(urlOne, showPic, ImageLoaderUtils.getImageOptions(R.drawable.img_message_pic));

        // The second image is only fetched to its local file without touching showPic; the first
        // is then shown, from disk if already saved, else after its download, with the URL load
        // above as the interim picture.
        loadPic(urlTwo, false);
        loadPic(urlOne, true);
    }

    /**
     * 加载图片
     *
     * @param url       图片地址
     * @param showImage 是否展示到界面上
     */
    private void loadPic(String url, final boolean showImage) {
        try {
            // Each URL maps to a download file path, which serves both as the saved-copy check and
            // as the task's target.
            String filePath = FileUtil.getDownloadImageFile(url);

            // 本地存在且需要展示就直接显示
            if (FileUtil.fileExists(filePath) && showImage) {
                ImageLoader.getInstance().displayImage("file://" + filePath, showPic);
            } else { // 异步下载图片
                // Task arguments are url then filePath; on success the file is read back from
                // filePath.
                TaskUtils.execute(new DownloadImageTask(this, new OnTaskExecuteListener() {
                    @Override
                    public void onSucceed(Object response) {
                        if (showImage) {
                            ImageLoader.getInstance().displayImage("file://" + filePath, showPic);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);

                        // When the download fails, the preview falls back to loading the remote
                        // URL directly.
                        if (showImage) {
                            ImageLoaderUtils.displayAvatarOptions(url, showPic, ImageLoaderUtils.getImageOptions(R.drawable.img_message_pic));
                        }
                    }
                }), new String[]{url, filePath});
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;

                case R.id.show_pic:
                    // The gallery opens on whichever image the preview currently shows.
                    IntentUtil.showGalleryActivity(this, urls, selectedIndex);
                    break;

                case R.id.layout_pic_one:
                    selectPic(true);
                    break;

                case R.id.layout_pic_two:
                    selectPic(false);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 选择图片
     *
     * @param s true-选择第一张 false-展示第二张
     */
    private void selectPic(boolean s) {
        try {
            // The chosen frame gets the mask color and the other black, so one thumbnail at a time
            // looks highlighted.
            if (s) {
                layoutPicOne.setBackgroundColor(getResources().getColor(R.color.material_mask_color));
                layoutPicTwo.setBackgroundColor(getResources().getColor(R.color.black));

                // Loading with showImage true puts the chosen image in the preview, from the saved
                // file when present.
                loadPic(urls.get(0), true);
                selectedIndex = 0;
            } else {
                layoutPicOne.setBackgroundColor(getResources().getColor(R.color.black));
                layoutPicTwo.setBackgroundColor(getResources().getColor(R.color.material_mask_color));

                loadPic(urls.get(1), true);
                selectedIndex = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

}

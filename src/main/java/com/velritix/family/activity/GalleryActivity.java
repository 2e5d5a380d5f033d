/*
 * Shows a swipeable pager of image URLs from the intent, starting at a given index, with a
 * position counter. The adapter's item-change callback keeps currentUrl and the counter in step
 * with the visible page. A tap closes the screen, and a long press offers to save the current
 * image. Saving reuses a downloaded file if one exists, otherwise downloads it first, and either
 * way registers the file with the device gallery.
 */
package com.velritix.family.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.dialog.SavePicDialog;
import com.velritix.family.task.DownloadImageTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.FileUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.gallerywidget.BasePagerAdapter;
import com.velritix.family.view.gallerywidget.GalleryViewPager;
import com.velritix.family.view.gallerywidget.UrlPagerAdapter;
import com.velritix.family.view.touchview.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GalleryActivity extends Activity {
    private ArrayList<String> imageUrls;
    private String currentUrl;
    private int currentIndex;
    private TextView itemCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.act_gallery);

            // A missing or empty list closes the screen at once. An extra of another type throws,
            // and the catch below reports it.
            imageUrls = (ArrayList<String>) getIntent().getSerializableExtra("EXTRA_URLS");
            // Defaults to the first image when no index is passed.
            currentIndex = getIntent().getIntExtra("EXTRA_CURRENT_ITEM", 0);

            if (imageUrls == null || imageUrls.isEmpty()) {
                finish();
            } else {
                findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                itemCounter = (TextView) findViewById(R.id.show_item);

                UrlPagerAdapter adapter = new UrlPagerAdapter(this, imageUrls);
                adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                    @Override
                    public void onItemChange(int currentPosition) {
                        // currentPosition is zero-based, so the counter shows 3/10 for the third
                        // of ten images.
                        currentUrl = imageUrls.get(currentPosition);
                        itemCounter.setText((currentPosition + 1) + "/" + imageUrls.size());
                    }
                });

                GalleryViewPager viewer = (GalleryViewPager) findViewById(R.id.viewer);
                // Keeps two pages on each side of the visible one loaded.
                viewer.setOffscreenPageLimit(2);
                viewer.setAdapter(adapter);
                viewer.setCurrentItem(currentIndex);

                adapter.setOnTapClickListener(new TouchImageView.OnTapClickListener() {
                    @Override
                    public void onTapClick() {
                        finish();
                    }
                });

                adapter.setOnTapLongClickListener(new TouchImageView.OnTapLongClickListener() {
                    @Override
                    public void onTapLongClick(View v) {
                        showSavePicDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void showSavePicDialog() {
        try {
            SavePicDialog dialog = new SavePicDialog(this);
            dialog.setCancel(null);
            dialog.setSavePic(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toaster.show("save picture:" + currentUrl);
                    savePicture(currentUrl);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void savePicture(String url) {
        try {
            // The local path is derived from the URL, so an image downloaded before is found again
            // without a new download.
            final String filePath = FileUtil.getDownloadImageFile(url);
            if (FileUtil.fileExists(filePath)) {
                // A success toast appears only when Util.updateGallery returns true, with no
                // message otherwise.
                if (Util.updateGallery(filePath, GalleryActivity.this.getApplicationContext())) {
                    Toaster.show(R.string.save_pic_success);
                }
            } else {
                // 下载图片
                TaskUtils.execute(new DownloadImageTask(getApplicationContext(), new OnTaskExecuteListener() {

                    // Runs after DownloadImageTask has written url to filePath, then does the same
                    // gallery update as for an existing file.
                    @Override
                    public void onSucceed(Object result) {
                        if (Util.updateGallery(filePath, GalleryActivity.this.getApplicationContext())) {
                            Toaster.show(R.string.save_pic_success);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        super.onFailed(throwable);
                        Toaster.show(R.string.save_pic_failed);
                    }
                }), url, filePath);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
            e.printStackTrace();
        }
    }
}

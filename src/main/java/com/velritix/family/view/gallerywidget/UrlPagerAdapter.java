package com.velritix.family.view.gallerywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velritix.family.R;
import com.velritix.family.view.touchview.TouchImageView;

import java.util.List;

/**
 * 按地址显示图片的分页适配器：每页一个可缩放的TouchImageView，图片由ImageLoader加载（网络地址或本地文件）。
 * Taps and long presses on any page go to the listeners set here.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showStubImage(R.drawable.img_message_pic)
            .showImageOnFail(R.drawable.img_message_pic)
            .showImageForEmptyUri(R.drawable.img_message_pic)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    private TouchImageView.OnTapClickListener tapClickListener;
    private TouchImageView.OnTapLongClickListener tapLongClickListener;

    /**
     * Every page reports to these, so listeners set after the pages exist still apply.
     */
    private final TouchImageView.OnTapClickListener pageTapListener = new TouchImageView.OnTapClickListener() {
        @Override
        public void onTapClick() {
            if (tapClickListener != null) {
                tapClickListener.onTapClick();
            }
        }
    };

    private final TouchImageView.OnTapLongClickListener pageLongTapListener = new TouchImageView.OnTapLongClickListener() {
        @Override
        public void onTapLongClick(View v) {
            if (tapLongClickListener != null) {
                tapLongClickListener.onTapLongClick(v);
            }
        }
    };

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    public void setOnTapClickListener(TouchImageView.OnTapClickListener listener) {
        tapClickListener = listener;
    }

    public void setOnTapLongClickListener(TouchImageView.OnTapLongClickListener listener) {
        tapLongClickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(context);
        imageView.setOnTapClickListener(pageTapListener);
        imageView.setOnTapLongClickListener(pageLongTapListener);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String url = resources.get(position);
        // a plain path is a local file
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
        return imageView;
    }
}

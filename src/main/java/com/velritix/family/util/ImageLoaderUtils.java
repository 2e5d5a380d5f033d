package com.velritix.family.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velritix.family.Base;
import com.velritix.family.R;
import com.velritix.family.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * Static helpers around the global ImageLoader instance, which must be initialised before any
 * display call.
 */
public class ImageLoaderUtils {
    /**
     * The option fields below read this once, when the class loads. A later change through the
     * constructor reaches only the empty-avatar fallback in displayAvatar.
     */
    private static int defaultAvatarRes = R.drawable.avatar_default;
    /**
     * 村会 网格模式 下 图片的压缩尺寸
     */
    public static ImageSize Size_Guild_Grid = new ImageSize(60, 60);

    /**
     * 圆形头像显示择参数
     */
    public static DisplayImageOptions Options_Circle_Avatar = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .showStubImage(defaultAvatarRes)
                    .showImageOnFail(defaultAvatarRes)
                    .showImageForEmptyUri(defaultAvatarRes)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new CircleBitmapDisplayer())
                    .build();

    /**
     * 圆角图片显示参数
     */
    public static DisplayImageOptions Options_Round_Memory = new DisplayImageOptions.Builder().
                    imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .showStubImage(defaultAvatarRes)
                    .showImageOnFail(defaultAvatarRes)
                    .showImageForEmptyUri(defaultAvatarRes)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new RoundedBitmapDisplayer(Util.dip2pxInt(5)))
                    .build();

    /**
     * 普通图片显示参数, 内存和磁盘缓存
     */
    public static DisplayImageOptions Options_Memory = new DisplayImageOptions.Builder().
                    imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .showStubImage(defaultAvatarRes)
                    .showImageOnFail(defaultAvatarRes)
                    .showImageForEmptyUri(defaultAvatarRes)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

    /**
     * A resource of 0 means no placeholder. The view is reset and stays blank while loading, on
     * failure and for an empty URI.
     */
    public static DisplayImageOptions OPTIONS_MEMORY_NO_DEFAULT = new DisplayImageOptions.Builder().
                    imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .showStubImage(0)
                    .showImageOnFail(0)
                    .showImageForEmptyUri(0)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

    /**
     * Only replaces the shared static default; the instance itself holds no state.
     */
    public ImageLoaderUtils(int defaultAvatarRes) {
        setDefaultAvatarRes(defaultAvatarRes);
    }

    public static void display(String imageUrl, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView, Options_Memory);
    }

    public static void displayForNoDefault(String imageUrl, ImageView imageView) {
        // No options are passed, so the loader's global defaults apply, not
        // OPTIONS_MEMORY_NO_DEFAULT.
        ImageLoader.getInstance().displayImage(imageUrl, imageView);
    }

    /**
     * 显示用户头像,使用默认设置
     *
     * @param avatar    URL 或本地路径, 或 "default:" 加内置头像序号
     * @param avatarIcon ImageView 实例
     * @param ll        ImageLoadingListener
     */
    public static void displayAvatar(String avatar, ImageView avatarIcon, ImageLoadingListener ll) {
        if (avatarIcon != null) {
            // A null or empty avatar gets the default resource directly, and the listener is never
            // called.
            if (TextUtils.isEmpty(avatar)) {
                avatarIcon.setImageResource(defaultAvatarRes);
            } else {
                try {
                    // 内置头像
                    if (avatar.startsWith("default:")) {
                        String icon = avatar.replaceFirst("default:", "");
                        // e.g. "default:3" selects Base.Avatars.get(3). A non-numeric suffix
                        // throws here, is caught, and the string falls through to be loaded as a
                        // path.
                        int tag = Integer.parseInt(icon);
                        avatarIcon.setImageResource(Base.Avatars.get(tag));
                        if (ll != null) {
                            // Built-in avatars report completion with a null bitmap.
                            ll.onLoadingComplete(avatar, avatarIcon, null);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String uriStr;
                try {
                    uriStr = avatar.toLowerCase().startsWith("http") ? avatar : Uri.fromFile(new File(avatar)).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    uriStr = avatar;
                }

                try {
                    // Asks for the thumbnail by rewriting the first "/large/" to "/thumb/", and
                    // this applies to file URIs as well.
                    uriStr = toSmall(uriStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ImageLoader.getInstance().displayImage(uriStr, avatarIcon, Options_Circle_Avatar, ll);
            }
        }
    }

    /**
     * 显示用户头像,使用自定义
     */
    public static void displayAvatar(String avatar, ImageView avatarIcon, ImageLoadingListener ll, DisplayImageOptions options) {
        if (avatarIcon != null) {
            if (TextUtils.isEmpty(avatar)) {
                avatarIcon.setImageResource(defaultAvatarRes);
            } else {
                try {
                    // 内置头像
                    if (avatar.startsWith("default:")) {
                        String icon = avatar.replaceFirst("default:", "");
                        int tag = Integer.parseInt(icon);
                        avatarIcon.setImageResource(Base.Avatars.get(tag));
                        if (ll != null) {
                            ll.onLoadingComplete(avatar, avatarIcon, null);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String uriStr;
                try {
                    uriStr = avatar.toLowerCase().startsWith("http") ? avatar : Uri.fromFile(new File(avatar)).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    uriStr = avatar;
                }

                try {
                    uriStr = toSmall(uriStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (options != null) {
                    ImageLoader.getInstance().displayImage(uriStr, avatarIcon, options, ll);
                } else {
                    // Without options the loader's global defaults apply, so there is no circle
                    // displayer and no default avatar placeholder.
                    ImageLoader.getInstance().displayImage(uriStr, avatarIcon, ll);
                }

            }
        }
    }

    /**
     * 显示用户头像,使用默认设置
     */
    public static void displayAvatar(String avatar, ImageView avatarIcon) {
        displayAvatar(avatar, avatarIcon, null);
    }

    /**
     * 显示用户头像,使用自定义设置
     */
    public static void displayAvatarOptions(String avatar, ImageView avatarIcon, DisplayImageOptions options) {
        displayAvatar(avatar, avatarIcon, null, options);
    }

    public static void displayRound(String imageUrl, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView, Options_Round_Memory);
    }

    /**
     * Same as Options_Round_Memory, except the given resource is the placeholder for stub, failure
     * and empty URI.
     */
    public static DisplayImageOptions getImageOptions(int defaultAvatarRes) {
        return new DisplayImageOptions.Builder().
                        imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .resetViewBeforeLoading(true)
                        .showStubImage(defaultAvatarRes)
                        .showImageOnFail(defaultAvatarRes)
                        .showImageForEmptyUri(defaultAvatarRes)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .displayer(new RoundedBitmapDisplayer(Util.dip2pxInt(5)))
                        .build();
    }

    public static String toLarge(String http) {
        return TextUtils.isEmpty(http) ? null : http.replaceFirst("/thumb/", "/large/");
    }

    public static String toSmall(String http) {
        return TextUtils.isEmpty(http) ? null : http.replaceFirst("/large/", "/thumb/");
    }

    private static void setDefaultAvatarRes(int defaultAvatarRes) {
        ImageLoaderUtils.defaultAvatarRes = defaultAvatarRes;
    }

}

/*
 * Loads images into ImageViews through the Universal Image Loader singleton and offers bitmap
 * helpers for rounding and caching. bind sends URLs starting with http to the loader, initialising
 * it on first use, building display options once per drawableOnFail value in a shared static map,
 * and showing a frame animation until the load ends; any other string is decoded as a local file.
 * showImage opens a URL's disk-cached file in an external viewer, so it finds only images bind
 * already downloaded. The private helpers round corners, crop circles, turn drawables into bitmaps
 * and read or write PNGs under the app cache path.
 */
package com.brinevan.ptbox.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brinevan.ptbox.PTBoxApplication;
import com.brinevan.ptbox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.xutils.common.util.LogUtil;

/**
 * Bitmap工具类, 主要用于头像的圆化和操作
 */
public class BitmapUtil {
    /**
     * Built DisplayImageOptions keyed by the drawableOnFail value passed to bind, so each distinct
     * value builds its options once; entries are never removed.
     */
    private static final HashMap<Integer, DisplayImageOptions> options = new HashMap<>();

    /**
     * Sets up the ImageLoader singleton, and bind calls it lazily on the first http load. An
     * exception during setup is printed and swallowed, leaving the loader uninitialised, so the
     * next bind tries again.
     */
    public static void init(Context context) {
        try {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            // Five download threads, and a disk cache capped at 200 files named by the MD5 of each
            // URI.
            config.threadPoolSize(5);
            config.discCacheFileNameGenerator(new Md5FileNameGenerator());
            config.discCacheFileCount(200);
            // Connect timeout 10 * 1000 = 10000 ms and read timeout 15 * 1000 = 15000 ms for each
            // download.
            config.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 15 * 1000));
            ImageLoader.getInstance().init(config.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the negated absolute view id as the fail drawable. This is never above zero, so no
     * placeholder is set, also for a view without id, and each view id gets its own cached options.
     * Any exception, including one from a null url, is printed and dropped.
     */
    public static void bind(ImageView v, String url) {
        try {
            // For a view with id 7 this passes -7; a view without id reports View.NO_ID, -1, which
            // stays -1.
            bind(v, url, -Math.abs(v.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bind(final ImageView v, String url, int drawableOnFail) {
        // Any string starting with http, https included, goes through ImageLoader; everything else
        // is taken as a local file path. A null url throws NullPointerException here, which only
        // the two-argument overload catches.
        if (url.startsWith("http")) {


            // Covers callers that never called init themselves; the Context init needs is taken
            // from the view.
            if (!ImageLoader.getInstance().isInited()) {
                init(v.getContext());
            }
            // The tag is set only after a successful load, so a view already showing this URL is
            // not fetched again. It is cleared when another URL starts loading, so a view rebound
            // to its old URL before the other load ends loads the old one again.
            if (!url.equals(v.getTag())) {
                v.setTag(null);
                // Reuses options built earlier for the same drawableOnFail value, building and
                // storing them on first use.
                DisplayImageOptions displayImageOptions = options.get(drawableOnFail);
                if (displayImageOptions == null) {
                    DisplayImageOptions.Builder o = new DisplayImageOptions.Builder();
                    // Only positive values are used as a drawable resource; zero and the negated
                    // ids from the two-argument bind leave all three placeholders unset.
                    if (drawableOnFail > 0) {
                        o.showImageOnLoading(drawableOnFail); // 加载图片时的图片
                        o.showImageForEmptyUri(drawableOnFail); // 没有图片资源时的默认图片
                        o.showImageOnFail(drawableOnFail); // 加载失败时的图片
                    }
                    // Disk caching is what lets showImage find the file later; loading starts
                    // without delay and the image fades in over 120 ms.
                    o.cacheOnDisk(true);
                    o.delayBeforeLoading(0);
                    o.displayer(new FadeInBitmapDisplayer(120));
                    displayImageOptions = o.build();
                    options.put(drawableOnFail, displayImageOptions);
                }
                // The listener swaps in the loading animation when loading starts and puts the
                // view back once loading fails, completes or is cancelled.
                ImageLoader.getInstance().displayImage(url, v, displayImageOptions, new ImageLoadingListener() {
                    // Carries the view's original scale type from onLoadingStarted to
                    // stopAnimation.
                    private ImageView.ScaleType scaleType;

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        try {
                            AnimationDrawable frameAnim;
                            //修改加载图片所需的 动画
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                frameAnim = (AnimationDrawable) PTBoxApplication.getAppContext().getDrawable(R.drawable.login_wait_animation);
                            }else {
                                frameAnim = (AnimationDrawable) PTBoxApplication.getAppContext().getResources().getDrawable(R.drawable.login_wait_animation);
                            }

                            ImageView v = (ImageView) view;
                            // The original scale type is saved before switching to CENTER_INSIDE,
                            // so the animation is shown centred without being scaled up;
                            // stopAnimation restores it.
                            scaleType = v.getScaleType();
                            v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            v.setImageDrawable(frameAnim);
                            if (frameAnim != null) {
                                frameAnim.start();
                            }
                        } catch (Throwable ex) {
                            // A failure here, such as the drawable not being an AnimationDrawable,
                            // is only logged and the load itself goes on.
                            LogUtil.e("ImageLoader.onLoadingStarted", ex);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            stopAnimation(view);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            view.setTag(imageUri);
                            stopAnimation(view);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        stopAnimation(view);
                    }

                    // Clears the view only while it still shows an AnimationDrawable, so a
                    // drawable that is not an animation, such as the loaded image, stays in place;
                    // for any ImageView the saved scale type is restored in the finally block.
                    private void stopAnimation(View view) {
                        if (view != null && view instanceof ImageView) {
                            ImageView v = (ImageView) view;
                            try {
                                Drawable d = v.getDrawable();
                                if (d != null && d instanceof AnimationDrawable) {
                                    AnimationDrawable frameAnim = (AnimationDrawable) d;
                                    frameAnim.stop();
                                    v.setImageDrawable(null);
                                }
                            } catch (Throwable ex) {
                                LogUtil.e("ImageLoader.stopAnimation", ex);
                            } finally {
                                v.setScaleType(scaleType);
                            }
                        }
                    }
                });
            }
        } else {
            try {
                // Local path: decoded at half width and height (inSampleSize 2, so a 1000x800 file
                // gives 500x400) in RGB_565 at two bytes per pixel. drawableOnFail is not used
                // here, errors are ignored, and a missing file decodes to null, which clears the
                // view.
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inPreferredConfig = Bitmap.Config.RGB_565;
                op.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(url, op);
                v.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 业务：查看大图,跟上面的代码结合使用
     */
    public static void showImage(final Context context, String url) {
        // Works only for URLs already in ImageLoader's disk cache; an empty url, an uncached file
        // or an uninitialised loader leads to nothing being opened, as every exception is
        // swallowed.
        try {
            if (url != null && url.length() > 0) {
                File file = ImageLoader.getInstance().getDiskCache().get(url);
                if (file != null && file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    // ===========================================================
    // Private Methods 方法
    // ===========================================================

    /**
     * 创建带圆角矩形的Bitmap
     *
     * @param bitmap
     * @param pixels
     * @return Bitmap
     */
    private static Bitmap createCircleImage(Bitmap bitmap, int pixels) {
        // Draws an opaque rounded rectangle with corner radius pixels, then SRC_IN keeps the
        // source only where that shape was drawn, so the corners turn transparent; the output
        // keeps the source size in ARGB_8888 to hold alpha.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the colour's full alpha matters, since SRC_IN keeps the bitmap's own colours
        // wherever the mask is opaque.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 根据View的大小，生成一个圆形Bitmap
     * @param source
     *          原始图片
     * @param targetView
     *          目标View
     * @return Bitmap
     *          生成的圆形Bitmap
     */
    private static Bitmap createCircleImageWithTargetView(Bitmap source, View targetView) {


        // Uses the smaller side of the view, so a 200x120 view gives a 120x120 circle of radius
        // 60; the source is squeezed to that square without keeping its aspect ratio. Must run
        // after layout, since a zero width or height makes bitmap creation throw
        // IllegalArgumentException.
        int targetHeight = targetView.getHeight();
        int targetWidth = targetView.getWidth();

        //根据目标View，对源图片进行缩放
        int length = Math.min(targetHeight, targetWidth);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, length, length, true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //生成圆形Bitmap
        Bitmap target = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);

        // Integer halving: an odd length of 121 gives r = 60, so the last row and column fall
        // outside the circle.
        int r = length / 2;
        canvas.drawCircle(r, r, r, paint);

        // SRC_IN keeps the scaled image only inside the circle just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return target;
    }

    /**
     * Drawable转成Bitmap
     *
     * @param drawable
     * @return Bitmap
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's intrinsic size sets the bitmap size, and a drawable with no intrinsic
        // size reports -1, which createBitmap rejects. Non-opaque drawables get ARGB_8888 to keep
        // alpha, opaque ones the smaller RGB_565.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 从缓存中获取图片
     *
     * @param name
     *            缓存名称
     * @return Bitmap 图片
     */
    private static Bitmap getBitmapFromCache(String name) {
        // Reads name as a file under the app cache path; an empty name or a missing file gives
        // null.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Bitmap bitmap = null;

        String root = CommonUtil.getAppCachePath();
        String cache = root + "/" + name;

        bitmap = BitmapFactory.decodeFile(cache);
        return bitmap;
    }

    /**
     * 将图片缓存到本地
     *
     * @param bitmap
     *            图片
     * @return String 图片路径
     */
    private static String saveBitmap2Cache(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String cache = null;
        try {
            // The file name is the current time in milliseconds plus .png, so two saves in the
            // same millisecond write the same file.
            String name = System.currentTimeMillis() + ".png";
            String root = CommonUtil.getAppCachePath();
            cache = root + "/" + name;

            FileOutputStream out = new FileOutputStream(cache);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Throwable e) {
            // On any error, such as a missing cache directory, the method returns null rather than
            // a path.
            PTLog.e("saveBitmap2Cache error", e);
            cache = null;
        }
        return cache;
    }
}

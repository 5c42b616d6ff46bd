/*
 * Describes one image source, which is a resource id, a file path or a bitmap, plus an optional
 * fixed size, and decodes it into a bitmap on demand. Each setter clears the other two sources, so
 * at most one is active at a time. getImageBitmap checks them in the order bitmap, resource id,
 * path. The setters return this so calls can be chained.
 */
package com.qiniu.droid.rtc.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.qiniu.droid.rtc.helper.DeviceUtils;

/**
 * 图片类
 */
public class QNImage {

    private static final String TAG = "QNImage";

    protected Context mContext;

    /**
     * -1 means no resource id is set; setResourceId rejects negative ids, so a real id never
     * collides with -1.
     */
    protected int mResourceId = -1;
    protected String mResourcePath = null;
    protected Bitmap mResourceBitmap;
    protected int mImageWidth = 0;
    protected int mImageHeight = 0;

    /**
     * 构造函数
     */
    public QNImage(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Illegal context.");
        }
        // Only the application context is kept, and getImageBitmap later uses it to reach
        // resources.
        mContext = context.getApplicationContext();
    }

    /**
     * 设置图片
     *
     * @param path 资源文件路径
     * @return QNImage 返回图片类
     */
    public QNImage setResourcePath(String path) {
        if (path == null) {
            throw new IllegalArgumentException("Illegal resource path.");
        }
        mResourcePath = path;
        mResourceId = -1;
        mResourceBitmap = null;

        return this;
    }

    /**
     * 设置图片
     *
     * @param id 图片资源 id
     * @return QNImage 返回图片类
     */
    public QNImage setResourceId(int id) {
        if (id < 0) {
            throw new IllegalArgumentException("Illegal resource id.");
        }
        mResourceId = id;
        mResourcePath = null;
        mResourceBitmap = null;

        return this;
    }

    /**
     * 设置图片
     *
     * @param bitmap Bitmap 位图
     * @return QNImage 返回图片类
     */
    public QNImage setResourceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Illegal resource bitmap");
        }
        mResourceBitmap = bitmap;
        mResourceId = -1;
        mResourcePath = null;

        return this;
    }

    /**
     * A positive width or height from setImageSize overrides the matching argument, so the
     * caller's limits only apply to dimensions that are unset. For example, setImageSize(100, 0)
     * with arguments 640x480 decodes within 100x480. Returns null when no source is set.
     */
    public Bitmap getImageBitmap(int maxWidth, int maxHeight) {
        if (mImageWidth > 0) {
            maxWidth = mImageWidth;
        }
        if (mImageHeight > 0) {
            maxHeight = mImageHeight;
        }

        Bitmap imageBitmap = null;
        if (mResourceBitmap != null) {
            imageBitmap = DeviceUtils.scaleBitmap(mResourceBitmap, maxWidth, maxHeight);
        } else if (mResourceId != -1) {
            imageBitmap = DeviceUtils.decodeSampledResource(mContext.getResources(), mResourceId, maxWidth, maxHeight);
        } else if (mResourcePath != null) {
            imageBitmap = DeviceUtils.decodeSampledFile(mResourcePath, maxWidth, maxHeight);
        }

        return imageBitmap;
    }

    /**
     * True when any one source is set; it does not check that the path or id can actually be
     * decoded.
     */
    public boolean isValidate() {
        return (mResourceBitmap != null || mResourcePath != null || mResourceId != -1);
    }

    /**
     * 设置图片大小
     *
     * @param width  图片宽
     * @param height 图片高
     * @return QNImage 返回图片类
     */
    public QNImage setImageSize(int width, int height) {
        // No range check is done here; zero or negative values count as unset in getImageBitmap,
        // which then falls back to its arguments.
        mImageWidth = width;
        mImageHeight = height;

        return this;
    }

    /**
     * 获取图片宽
     *
     * @return int 图片宽
     */
    public int getImageWidth() {
        return mImageWidth;
    }

    /**
     * 获取图片高
     *
     * @return int 图片高
     */
    public int getImageHeight() {
        return mImageHeight;
    }
}

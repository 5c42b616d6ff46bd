/*
 * Extends the image source with watermark placement: a relative size, an x/y position in [0,1] and
 * an alpha in [0,255], each checked by its setter. getWatermarkBitmap first fixes a pixel size
 * that fits inside the given video size while keeping the aspect ratio. It then decodes the active
 * source at that size. The overridden resource setters repeat the base logic but return this type,
 * so watermark setters can keep chaining. toString reports position and alpha as JSON but leaves
 * out the relative size.
 */
package com.qiniu.droid.rtc.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.qiniu.droid.rtc.helper.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水印类
 */
public class QNVideoWaterMark extends QNImage {

    private static final String TAG = "QNVideoWaterMark";

    /**
     * 水印大小枚举
     */
    public enum SIZE {
        /**
         * 占比 0.4
         */
        LARGE(0.4f),
        /**
         * 占比 0.3
         */
        MEDIUM(0.3f),
        /**
         * 占比 0.2
         */
        SMALL(0.2f);

        private float mValue;

        SIZE(float value) {
            this.mValue = value;
        }

        /**
         * 获取水印大小枚举值
         *
         * @return float 枚举值
         */
        public float getValue() {
            return mValue;
        }
    }

    /**
     * 0 means no relative size has been set; the setter never stores 0 because it rejects values
     * at or below zero.
     */
    private float mRelativeSize = 0.0f;
    private float mWaterMarkX = 0.0f;
    private float mWaterMarkY = 0.0f;
    /**
     * The default of 255 is the top of the accepted alpha range.
     */
    private int mAlpha = 255;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public QNVideoWaterMark(Context context) {
        super(context);
    }

    /**
     * 设置水印大小
     *
     * @param size 水印相对视频窗口大小（比例）
     * @return QNVideoWaterMark 返回水印类
     */
    public QNVideoWaterMark setWaterMarkRelativeSize(SIZE size) {
        setWaterMarkRelativeSize(size.getValue());

        return this;
    }

    /**
     * 设置水印大小
     *
     * @param size 水印相对视频窗口大小（比例）
     * @return QNVideoWaterMark 返回水印类
     */
    public QNVideoWaterMark setWaterMarkRelativeSize(float size) {
        // Zero is rejected even though the message shows [0.0f-1.0f]; the accepted range is (0,
        // 1].
        if (size <= 0.f || size > 1.0f) {
            throw new IllegalArgumentException("size values MUST be [0.0f-1.0f]");
        }
        mRelativeSize = size;

        return this;
    }

    /**
     * 设置水印
     *
     * @param path 资源文件路径
     * @return QNVideoWaterMark 返回水印类
     */
    @Override
    public QNVideoWaterMark setResourcePath(String path) {
        if (path == null) {
            throw new IllegalArgumentException("Illegal resource path.");
        }
        mResourcePath = path;
        mResourceId = -1;
        mResourceBitmap = null;

        return this;
    }

    /**
     * 设置水印
     *
     * @param id 图片资源 id
     * @return QNVideoWaterMark 返回水印类
     */
    @Override
    public QNVideoWaterMark setResourceId(int id) {
        if (id < 0) {
            throw new IllegalArgumentException("Illegal resource id.");
        }
        mResourceId = id;
        mResourcePath = null;
        mResourceBitmap = null;

        return this;
    }

    /**
     * 设置水印
     *
     * @param bitmap Bitmap 位图
     * @return QNVideoWaterMark 返回水印类
     */
    @Override
    public QNVideoWaterMark setResourceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Illegal resource bitmap");
        }
        mResourceBitmap = bitmap;
        mResourceId = -1;
        mResourcePath = null;

        return this;
    }

    /**
     * 设置水印位置
     *
     * @param x 相对位置的 X 坐标
     * @param y 相对位置的 Y 坐标
     * @return QNVideoWaterMark 返回水印类
     */
    public QNVideoWaterMark setWaterMarkPosition(float x, float y) {
        // Both ends are accepted here, so 0.0 and 1.0 are valid positions, unlike the size check.
        if (x < 0.f || x > 1.0f || y < 0.f || y > 1.0f) {
            throw new IllegalArgumentException("position values MUST be [0.0f-1.0f]");
        }
        mWaterMarkX = x;
        mWaterMarkY = y;

        return this;
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度
     * @return QNVideoWaterMark 返回水印类
     */
    public QNVideoWaterMark setAlpha(int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha value should be [0...255]:" + alpha);
        }
        mAlpha = alpha;

        return this;
    }

    /**
     * 获取透明度
     *
     * @return int 透明度
     */
    public int getAlpha() {
        return mAlpha;
    }

    /**
     * 获取水印位置的 X 坐标
     *
     * @return float 水印位置的 X 坐标
     */
    public float getWaterMarkX() {
        return mWaterMarkX;
    }

    /**
     * 获取水印位置的 Y 坐标
     *
     * @return float 水印位置的 Y 坐标
     */
    public float getWaterMarkY() {
        return mWaterMarkY;
    }

    /**
     * 获取水印大小
     *
     * @return float 水印大小
     */
    public float getWaterMarkRelativeSize() {
        return mRelativeSize;
    }

    /**
     * The two arguments are used as the video width and height, as checkAndSetResolution names
     * them. The fitted size is written into mImageWidth and mImageHeight, so later calls and
     * getImageBitmap treat it as if setImageSize had set it. A later call with a smaller video can
     * shrink it further, but it never grows back.
     */
    public Bitmap getWatermarkBitmap(int videoStartX, int videoStartY) {
        checkAndSetResolution(videoStartX, videoStartY);

        Bitmap wmBitmap = null;
        if (mResourceBitmap != null) {
            wmBitmap = DeviceUtils.scaleBitmap(mResourceBitmap, mImageWidth, mImageHeight);
        } else if (mResourceId != -1) {
            wmBitmap = DeviceUtils.decodeSampledResource(mContext.getResources(), mResourceId, mImageWidth, mImageHeight);
        } else if (mResourcePath != null) {
            wmBitmap = DeviceUtils.decodeSampledFile(mResourcePath, mImageWidth, mImageHeight);
        }
        return wmBitmap;
    }

    /**
     * The starting size is the explicit size when both sides are positive; otherwise it is the
     * natural size of the active source, found in the order bitmap, resource id, path.
     */
    private void checkAndSetResolution(int videoWidth, int videoHeight) {
        int width = 0;
        int height = 0;
        if (mImageWidth > 0 && mImageHeight > 0) {
            width = mImageWidth;
            height = mImageHeight;
        } else if (mResourceBitmap != null) {
            width = mResourceBitmap.getWidth();
            height = mResourceBitmap.getHeight();
        } else if (mResourceId != -1) {
            android.graphics.Point size = DeviceUtils.getResourceSize(mContext.getResources(), mResourceId);
            width = size.x;
            height = size.y;
        } else if (mResourcePath != null) {
            android.graphics.Point size = DeviceUtils.getFileSize(mResourcePath);
            width = size.x;
            height = size.y;
        }

        // Scales down only when a side exceeds the video, and it scales along the side that
        // overflows most. For example, a 400x100 image in a 200x200 video gives 400/200=2 >
        // 100/200=0.5, so height becomes (200/400)*100=50 and width becomes 200. Images that
        // already fit keep their size.
        if ((width > videoWidth) || (height > videoHeight)) {
            if ((float) width / videoWidth > (float) height / videoHeight) {
                height = (int) (((float) videoWidth / width) * height);
                width = videoWidth;
            } else {
                width = (int) (((float) videoHeight / height) * width);
                height = videoHeight;
            }
        }
        // With no source and no full explicit size, both values stay 0 and overwrite any single
        // dimension set earlier.
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * 获取水印信息（json 格式）
     *
     * @return String 水印信息
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("PositionX", mWaterMarkX);
            json.put("PositionY", mWaterMarkY);
            json.put("Alpha", mAlpha);
            return json.toString();

        } catch (JSONException e) {
            // On JSONException the exception text is returned instead of JSON, so callers cannot
            // assume the result parses.
            e.printStackTrace();
            return e.toString();
        }
    }
}

/*
 * Keeps downloaded bitmaps in one process-wide LruCache, scaled to a size class chosen by an
 * integer type. Callers get the bitmap either by a blocking call or by having an ImageView filled
 * from a background thread. init must run first, because it creates the cache and sets the
 * dp-to-pixel factor that every size class is multiplied by. getImg, showImageByThread and Remove
 * all build the key as the caller's prefix plus the type, with 0 treated as 2, so they address the
 * same entries. On a miss, getImg blocks while a helper thread downloads, whereas
 * showImageByThread returns at once and delivers the result through a Handler.
 */
package com.raldelia.live.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.raldelia.live.Comm.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageCacheHelper {

    /**
     * Null until init runs; every method that reads or writes the cache relies on init having been
     * called first.
     */
    private static LruCache<String, Bitmap> mLruCache;

    public static Bitmap img;
    static boolean isFrist = true;

    /**
     * Multiplier from dp to pixels used by getPx. It stays 2 until init passes a value, and init
     * replaces it on every call, even after the cache exists.
     */
    static float DPpxSCale =2;
    public static void init(float DPpx) {
        DPpxSCale = DPpx;

        if (isFrist) {
            //获取应用程序最大可用内存
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            // The LruCache limit is in bytes, because sizeOf reports each bitmap's byte count; a
            // 256 MB heap limit gives a 64 MB cache.
            int cacheSize = maxMemory / 4;

            mLruCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {

                    //这个方法会在每次存入缓存的时候调用
                    return bitmap.getByteCount();
                }
            };

            // Later calls only refresh DPpxSCale and keep the existing cache with its entries.
            isFrist = false;
        }
    }

    /**
     * 获取图片
     *
     * @param key
     * @param ImgUrl
     * @return
     */
    public static Bitmap getImg(String key, String ImgUrl) {

        return getImg(key, ImgUrl, 0);
    }

    /**
     * 获取图片
     *
     * @param key
     * @param ImgUrl
     * @return
     */
    public static Bitmap getImg(String key, String ImgUrl, int Type) {

        if (Type == 0)
            Type = 2;

        // With key "12userface" and type 0, the entry is stored under "12userface2".
        key = key + Type;

        Bitmap bitmap = mLruCache.get(key);

        if (bitmap == null) {
            // On a miss this blocks the calling thread for as long as getBitmapUrl waits, which
            // can be about 60 seconds.
            return downAndScale(key, ImgUrl, Type);
        } else {
            return bitmap;
        }
    }

    private static Bitmap downAndScale(String key, String ImgUrl, int Type) {
        if (ImgUrl == null || ImgUrl.equals(""))
            return null;

        try {
            Bitmap bitmapUrl = getBitmapUrl(ImgUrl);

            if (bitmapUrl == null)
                return null;

            Bitmap bitmap = ScaledBitmap(bitmapUrl, Type);

            if (bitmap == null) {
                return null;
            }

            // Only a successfully scaled bitmap is cached; every failure path returns null without
            // adding an entry, so the next request for this key downloads again.
            mLruCache.put(key, bitmap);//添加到内存中

            return bitmap;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            return null;
        }
    }

    //图片缩放
    private static Bitmap ScaledBitmap(Bitmap bitmap, int Type) {

        // Type 9 keeps the decoded size.
        if (Type == 9) {
            return bitmap;
        }

        try {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int nEW = 60;// 压缩后图片的大小
            int nEH = 60;// 压缩后图片的大小

            // Images under 300 pixels on either side are returned at their decoded size.
            if (width < 300 || height < 300)// 太小不压缩
            {

            } else {

                int[] size = getSize(Type);
                nEW = size[0];
                nEH = size[1];

                //计算压缩比例
                float W = (float) width / (float) nEW;//宽度比例
                // The ratio comes from the width alone and is applied to both sides, which keeps
                // the aspect ratio. With factor 2 and type 2 the target is 120, so a 600x900 image
                // gives a ratio of 5 and becomes 120x180.
                width = (int) (width / W);
                height = (int) (height / W);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);//bitmap 按比例缩放
            }
            return bitmap;
        } catch (Exception ex) {
            // Any exception from scaling becomes null. A type outside 1 to 5 and 9 gets a target
            // of 0, which gives a large image a zero width, and createScaledBitmap then throws.
            return null;
        }

    }

    /**
     * Maps a type to a square target in pixels: types 1 to 5 give 30, 60, 100, 200 and 600 dp
     * times DPpxSCale, and any other value gives 0.
     */
    private static int[] getSize(int Type) {

        int[] size = new int[2];

        switch (Type) {
            case 1:
                size[0] = getPx(30);
                size[1] = getPx(30);
                break;
            case 2:
                size[0] = getPx(60);
                size[1] = getPx(60);
                break;
            case 3:
                size[0] = getPx(100);
                size[1] = getPx(100);
                break;
            case 4:
                size[0] = getPx(200);
                size[1] = getPx(200);
                break;
            case 5:
                size[0] = getPx(600);
                size[1] = getPx(600);
                break;
            default:
                size[0] = getPx(0);
                size[1] = getPx(0);
                break;
        }

        return size;
    }

    private static int getPx(int dp) {
        // The cast truncates toward zero, so 30 dp gives 45 at factor 1.5 and 82 at factor 2.75.
        return (int) (dp * DPpxSCale);
    }

    /**
     * Decodes the URL on a new thread and polls every 100 ms until a bitmap appears, the thread
     * ends or 600 polls pass. The caller gets whatever the holder contains at that moment, which
     * is null on failure or timeout.
     */
    private static Bitmap getBitmapUrl(final String urlString) throws IOException, InterruptedException {
        final Bitmap[] bitmaps = {null};
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // 创建一个URL对象
                    URL url = new URL(urlString);
                    // 创建一个Bitmap对像
                    try (InputStream is = url.openStream()) {//引用后自动关闭流
                        // 把流解析成Bitmap
                        bitmaps[0] = BitmapFactory.decodeStream(is);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();//启动线程
        int i = 0;

        // 最多等待约60秒
        while (bitmaps[0] == null && thread.isAlive()) {
            i++;
            Thread.sleep(100);
            // A download that finishes after this cut-off still runs to its end, but its bitmap is
            // neither returned nor cached.
            if (i > 600) break;
        }

        return bitmaps[0];
    }

    /**
     * These builders give key prefixes only; getImg, showImageByThread and Remove append the type
     * digit to them.
     */
    public static String getUserListKey(int userid) {
        return userid + "userlist";
    }

    public static String getUserFaceKey(int userid) {
        return userid + "userface";
    }

    public static String getliveKey(int userid) {
        return userid + "list";
    }

    public static String getGiftKey(int userid) {
        return userid + "gift";
    }

    /**
     * Shows the default bitmap at once, then the cached one if present. Otherwise it downloads,
     * scales and caches on a new thread and sets the image through the Handler. An empty URL
     * leaves only the default shown.
     */
    public static void showImageByThread(ImageView imageView, String keyPrefix, String ImgUrl, int Type, Bitmap defalut) {

        // Type 0 uses the suffix "2" here, the same key under which getImg stores the image.
        String key = keyPrefix + (Type == 0 ? 2 : Type);

        try {
            if (defalut != null)
                imageView.setImageBitmap(defalut);

            if (ImgUrl == null || ImgUrl.equals(""))
                return;

            if (Type == 0)
                Type = 2;

            Bitmap bitmap = mLruCache.get(key);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The no-argument Handler binds to the calling thread's Looper, so this method needs a
        // caller thread that has one, such as the main thread, and that thread is where the
        // ImageView is updated.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                imageView.setImageBitmap((Bitmap) msg.obj);
            }
        };
        // Type was normalised above, so finalType is never 0; the anonymous thread class needs an
        // effectively final copy.
        int finalType = Type;
        new Thread() {
            @Override
            public void run() {

                super.run();

                try {
                    Bitmap bitmap = getBitmapFromUrl2(ImgUrl);

                    if (bitmap != null) {
                        // On a null result nothing is cached and the view keeps the default image.
                        bitmap = ScaledBitmap(bitmap, finalType);//缩放

                        if (bitmap == null) {
                            return;
                        }

                        //添加到内存中
                        mLruCache.put(key, bitmap);

                        Message message = Message.obtain();
                        message.obj = bitmap;
                        mHandler.sendMessage(message);//回传
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * Uses a 5-second connect timeout and accepts only HTTP 200; any other status, a failed decode
     * or any exception gives null.
     */
    public static Bitmap getBitmapFromUrl2(String url) throws IOException {

        try {
            URL imageURL = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) imageURL.openConnection();
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");

            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                httpURLConnection.disconnect();
                return null;
            }

            try (InputStream inputStream = httpURLConnection.getInputStream()) {//服务器获取流，并且是请求下来(连接url)
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);//读取二进制

                return bitmap;
            } finally {
                // The connection is released after the stream closes, both on success and on an
                // exception.
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies the same 0-to-2 rule as getImg, so Remove(key, 0) drops the entry that getImg(key,
     * url) created.
     */
    public static void Remove(String key, int type) {

        if (type == 0)
            type = 2;
        key = key + type;

        Bitmap bitmap = mLruCache.get(key);

        if (bitmap != null) {
            mLruCache.remove(key);
        }
    }

    /**
     * Removes every type suffix this class uses, 1 to 5 and 9.
     */
    public static void Remove(String key) {

        // Exceptions here, such as from a cache that init never created, are logged rather than
        // thrown.
        try {
            mLruCache.remove(key + 1);
            mLruCache.remove(key + 2);
            mLruCache.remove(key + 3);
            mLruCache.remove(key + 4);
            mLruCache.remove(key + 5);
            mLruCache.remove(key + 9);
        } catch (Exception ex) {
            MyLog.e("ImageCacheHelper", "Remove:" + ex.getMessage());
        }
    }

}

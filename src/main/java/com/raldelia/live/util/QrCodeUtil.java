/*
 * Turns a string into a black-and-white QR code Bitmap of a given pixel size using ZXing,
 * returning null when the input is empty, the size is not positive or encoding fails.
 */
package com.raldelia.live.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码
 */
public class QrCodeUtil  {

    /**
     * Null has three causes: empty or null content, a width or height of 0 or less, and a
     * WriterException from the encoder, which is printed and swallowed.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            return null;
        }

        try {
            // Hints: UTF-8 so non-ASCII text encodes, error correction level Q, which recovers
            // about a quarter of damaged codewords, and a quiet zone of one module.
            Hashtable<EncodeHintType, String> qrParam = new Hashtable<EncodeHintType, String>();
            qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            qrParam.put(EncodeHintType.ERROR_CORRECTION, "Q");
            qrParam.put(EncodeHintType.MARGIN, "1");
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, qrParam);
            // Pixels are stored row by row, so (x, y) sits at y * width + x; at width 73 the pixel
            // (2, 1) is index 75.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) { //黑
                        pixels[y * width + x] = 0xff000000;
                    } else { //白
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            // ARGB_8888 matches the opaque 0xff-alpha colours written above, and setPixels copies
            // the whole array with width as the row stride.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


}

/*
 * Crops the picked image (extra "path") to a square: the user drags and pinches the picture under a
 * fixed frame. On confirm the square is saved as a 340x340 JPEG, uploaded to OSS as
 * "u_<uid>_<stype>_<n>.jpg" (stype "live" for covers) and the object name is left in
 * Constants.LIVE_RANDOM_NUM for the caller, which looks it up when request 1012 returns.
 */
package com.raldelia.live.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.OssUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Needs the "path" extra and reads "stype" when saving; on a decode or upload failure it finishes
 * without calling setResult, so the caller gets the default cancelled result.
 */
public class CropActivity extends FragmentActivity {
    /**
     * Side in pixels of the saved square: crop() scales whatever square it cuts to this size, so a
     * 1000-pixel cut and a 200-pixel cut both come out 340x340.
     */
    private static final int OUTPUT_SIZE = 340;
    /**
     * Set only after the picture decodes, and the confirm button is wired after it, so
     * cropAndUpload always finds it set.
     */
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        String path = getIntent().getStringExtra("path");
        Bitmap bitmap = path == null ? null : decode(path);
        // A missing extra and an unreadable file end the same way: a toast, then finish with no
        // result.
        if (bitmap == null) {
            DialogUtil.showToastTop(this, "图片读取失败");
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.fl_crop)).addView(cropView);
        findViewById(R.id.tv_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without setResult, which leaves the caller a cancelled result.
                finish();
            }
        });
        findViewById(R.id.tv_crop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndUpload();
            }
        });
    }

    /**
     * Decodes with a power-of-two sample size so the longer side stays within 2048 pixels.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size: with inJustDecodeBounds set, decodeFile fills outWidth
        // and outHeight and returns no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 5000x3000 image gives 5000 > 2048 at sample 1 and 2500 > 2048 at sample 2, so
        // the loop stops at 4 and decodes about 1250x750. If the bounds pass fails, the sizes are
        // -1, the loop does not run and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void cropAndUpload() {
        // crop() returns null before the view has a size or when the cut is empty; the click then
        // does nothing and the activity stays open.
        Bitmap cropped = cropView.crop();
        if (cropped == null) return;
        String stype = getIntent().getStringExtra("stype");
        if (stype == null) stype = "live";
        // nextInt(99) gives a suffix from 0 to 98, so two uploads by the same user of the same
        // stype can share an object name.
        String fileName = "u_" + UserInfo.uid + "_" + stype + "_" + new Random().nextInt(99) + ".jpg";
        try {
            File file = new File(getCacheDir(), fileName);
            FileOutputStream stream = new FileOutputStream(file);
            // The JPEG is written at quality 90 into the app cache directory under the object name
            // itself.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            // OSS is set up right before the upload, and the object name is stored only after
            // upload returns without throwing.
            new OssUtil(this);
            OssUtil.initOss(0);
            OssUtil.upload(fileName, file.getAbsolutePath());
            Constants.LIVE_RANDOM_NUM = fileName;
            // The caller reads Constants.LIVE_RANDOM_NUM only on RESULT_OK; after a failure it
            // keeps its previous value.
            setResult(RESULT_OK);
        } catch (Exception e) {
            DialogUtil.showToastTop(this, "图片上传失败");
        }
        // Runs after both success and failure, so confirm always closes the screen once a square
        // was cut.
        finish();
    }

    /**
     * Shows the bitmap under a centred square frame; the bitmap can be moved and zoomed but always
     * covers the frame.
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        /**
         * Maps bitmap pixels to view coordinates; every gesture post-multiplies it, and
         * keepCovered corrects it after each change.
         */
        private final Matrix matrix = new Matrix();
        /**
         * The square crop frame in view coordinates, empty until onSizeChanged sets it.
         */
        private final RectF frame = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        /**
         * Last pointer position, used to turn each MOVE into a drag offset.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales about the pinch focus; keepCovered may then scale up further or shift
                    // back so the frame stays filled.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    keepCovered();
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The frame is 90% of the shorter side, centred. Example: a 1080x1920 view gives a
            // 972-pixel frame from (54, 474) to (1026, 1446).
            float side = Math.min(w, h) * 0.9f;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            // Picks the larger ratio so the bitmap covers the frame in both directions. A 1250x750
            // bitmap against a 972 frame gives max(0.78, 1.296) = 1.296, so it shows as 1620x972,
            // exactly filling the frame's height.
            float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event first, so isInProgress is current when MOVE is checked
            // below.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drags only with one finger and no pinch; lastX and lastY are updated anyway
                    // so the next one-finger drag does not jump.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepCovered();
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a finger lifts, the remaining finger becomes the drag reference:
                    // pointer 1 if the lifting one is index 0, else pointer 0.
                    lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                    lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                    break;
                default:
                    break;
            }
            // Returns true for every event so the view keeps receiving the whole gesture.
            return true;
        }

        /**
         * Scales up and shifts back as needed so the picture never leaves part of the frame empty.
         */
        private void keepCovered() {
            RectF r = mapped();
            // Scales about the frame centre by the missing factor of the short side: a picture 800
            // wide against a 972 frame gets s = 1.215.
            if (r.width() < frame.width() || r.height() < frame.height()) {
                float s = Math.max(frame.width() / r.width(), frame.height() / r.height());
                matrix.postScale(s, s, frame.centerX(), frame.centerY());
                r = mapped();
            }
            // After the scale step the picture is at least as large as the frame, so at most one
            // side of each pair can be inside it and need a shift.
            float dx = 0, dy = 0;
            if (r.left > frame.left) dx = frame.left - r.left;
            if (r.right < frame.right) dx = frame.right - r.right;
            if (r.top > frame.top) dy = frame.top - r.top;
            if (r.bottom < frame.bottom) dy = frame.bottom - r.bottom;
            matrix.postTranslate(dx, dy);
        }

        private RectF mapped() {
            // A new rect each call: the bitmap's bounds mapped into view coordinates by the
            // current matrix.
            RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(r);
            return r;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, paint);
            Path shade = new Path();
            // EVEN_ODD turns the frame into a hole in the full-view rectangle, so only the area
            // outside the frame is darkened.
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            shade.addRect(frame, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawPath(shade, paint);
            // The same paint is restyled for the white frame outline; each draw sets style and
            // colour again before use.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }

        Bitmap crop() {
            if (frame.isEmpty()) return null;
            Matrix inverse = new Matrix();
            // The inverse matrix maps the frame back into bitmap pixels, giving the part of the
            // picture under it.
            matrix.invert(inverse);
            RectF src = new RectF(frame);
            inverse.mapRect(src);
            // Rounding can put the edges a pixel outside the bitmap, so left and top are clamped
            // to 0 and size to what fits from there.
            int left = Math.max(0, Math.round(src.left));
            int top = Math.max(0, Math.round(src.top));
            int size = Math.min(Math.round(src.width()), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
            if (size <= 0) return null;
            // Cuts the square in bitmap pixels, then scales it to OUTPUT_SIZE with filtering.
            Bitmap square = Bitmap.createBitmap(bitmap, left, top, size, size);
            return Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true);
        }
    }
}

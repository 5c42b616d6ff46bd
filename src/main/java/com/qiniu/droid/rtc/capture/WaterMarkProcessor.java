/*
 * Blends a watermark bitmap onto whatever framebuffer is bound, using OpenGL ES 2.0. drawWaterMark
 * builds a vertex matrix that shrinks and places a full-screen quad in clip space, and a texture
 * matrix that rotates and flips the sampled bitmap to match the frame. prepareDraw then loads both
 * into a shader compiled on first use, and uploadWaterMarkBitmap pushes the bitmap into a texture
 * only when its pixels change. Every call must run on the thread whose GL context owns the shader
 * and texture; release frees them, and the next draw recreates both.
 */
package com.qiniu.droid.rtc.capture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.webrtc.GlShader;
import org.webrtc.GlUtil;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;

public class WaterMarkProcessor {
    /**
     * Shader and texture are created together on the first prepareDraw and reset by release, which
     * is what lets a later draw rebuild them.
     */
    private GlShader shader;
    private int textureId;
    /**
     * Corners of the whole clip space in triangle-strip order; the vertex matrix shrinks and moves
     * this quad onto the watermark's region.
     */
    private FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(new float[]{
            -1, -1,
            +1, -1,
            -1, +1,
            +1, +1});

    /**
     * Texture coordinates paired corner by corner with vertexBuffer, so before the texture matrix
     * is applied the bitmap spans the quad exactly.
     */
    private FloatBuffer texCoordBuffer = GlUtil.createFloatBuffer(new float[]{
            0, 0,
            1, 0,
            0, 1,
            1, 1});

    /**
     * Uniform and attribute locations, looked up once when the shader is built.
     */
    private int textureLocation;
    private int opacityLocation;
    private int aPositionLocation;
    private int textureMatrixLocation;
    private int vertexMatrixLocation;
    private int aTexCoordLocation;
    /**
     * Null turns drawing off; drawWaterMark checks only for null, while hasWaterMark also requires
     * isValidate.
     */
    private QNVideoWaterMark waterMark;

    /**
     * Private copy of the last uploaded bitmap, compared by content to skip redundant uploads.
     */
    private Bitmap watermarkBitmap;

    public void setWaterMark(QNVideoWaterMark waterMark) {
        this.waterMark = waterMark;
    }

    public boolean hasWaterMark() {
        return waterMark != null && waterMark.isValidate();
    }

    public void drawWaterMark(int frameWidth, int frameHeight, int rotation, Matrix textureMatrix) {
        if (waterMark == null) {
            return;
        }
        // Flip state is read from the frame's own texture matrix and shapes both the placement
        // matrix and the sampling matrix.
        Matrix vexMatrix = computeWaterMarkMatrix(frameWidth, frameHeight, rotation, isFlippedY(textureMatrix), isFlippedX(textureMatrix));
        Matrix texMatrix = createTransformMatrix(rotation, isFlippedY(textureMatrix), isFlippedX(textureMatrix));

        // prepareDraw must come before the upload: on first use it generates textureId, which
        // upload2Gpu binds.
        prepareDraw(vexMatrix, texMatrix);

        // Sideways rotations swap the rotated size back to buffer axes, e.g. rotation 90 with a
        // 720x1280 rotated frame requests a 1280x720 bitmap; a false return skips the draw but
        // leaves the program and attributes already set up.
        if (!uploadWaterMarkBitmap(isSideways(rotation) ? frameHeight : frameWidth, isSideways(rotation) ? frameWidth : frameHeight)) {
            return;
        }
        GlUtil.checkNoGLES2Error("draw start");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GlUtil.checkNoGLES2Error("bind texture.");
        GLES20.glBlendEquationSeparate(GLES20.GL_FUNC_ADD, GLES20.GL_FUNC_ADD);

        // RGB is added over the destination scaled by one minus source alpha, matching the
        // shader's colour premultiplied by opacity, while the result's alpha comes from the source
        // alone.
        GLES20.glBlendFuncSeparate(
                GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, /* RGB */
                GLES20.GL_ONE, GLES20.GL_ZERO);               /* Alpha */

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkNoGLES2Error("Draw watermark");
        // Blending and the texture binding are undone so they do not carry into later drawing on
        // the same context.
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Placement works in clip space from -1 to 1: a scale s makes the quad cover fraction s of the
     * frame, and offsets added with preTranslate act before the scale, so each is divided by the
     * scale to come out in clip units.
     */
    private Matrix computeWaterMarkMatrix(int frameWidth, int frameHeight, int rotation, boolean flippedY, boolean flippedX) {
        float waterMarkPercentX = waterMark.getWaterMarkX();
        float waterMarkPercentY = waterMark.getWaterMarkY();

        int waterMarkTargetWidth = isSideways(rotation) ? waterMark.getImageHeight() : waterMark.getImageWidth();
        int waterMarkTargetHeight = isSideways(rotation) ? waterMark.getImageWidth() : waterMark.getImageHeight();

        float waterMarkScale = waterMark.getWaterMarkRelativeSize();

        Matrix watermarkMatrix = new Matrix();

        // Without a relative size the quad keeps the bitmap's pixel size, e.g. a 200x100 watermark
        // on a 1280x720 frame gives about 0.156 by 0.139.
        float scaleX = (waterMarkTargetWidth * 1f) / frameWidth;
        float scaleY = (waterMarkTargetHeight * 1f) / frameHeight;

        // With a relative size the watermark's longer side takes that fraction and the other side
        // follows its aspect ratio, e.g. 200x100 at 0.2 gives scaleX 0.2 and scaleY 0.1.
        if (waterMarkScale > 0) {
            if (waterMarkTargetWidth > waterMarkTargetHeight) {
                //横屏

                //按照像素比例缩放
                scaleX = waterMarkScale;
                scaleY = (waterMarkTargetHeight * 1f / waterMarkTargetWidth) * waterMarkScale;
            } else {
                //竖屏
                scaleX = (waterMarkTargetWidth * 1f / waterMarkTargetHeight) * waterMarkScale;
                scaleY = waterMarkScale;
            }
        }

        //default relative to the top-left of the frame
        watermarkMatrix.preTranslate(-(1 - scaleX), (1 - scaleY));

        // Together with the translation above, this puts the quad's top-left corner on the
        // frame's: with scaleX 0.2 and scaleY 0.1 it spans x from -1 to -0.6 and y from 0.8 to 1.
        watermarkMatrix.preScale(scaleX, scaleY);

        // For sideways frames the percentages swap axes, the X percentage moving along clip y and
        // the Y percentage along clip x, and the anchoring edges depend on the flip.
        if (rotation == 90) {
            if (flippedY) {
                watermarkMatrix.preTranslate(waterMarkPercentY * 2 * (1 / scaleX), -waterMarkPercentX * 2 * (1 / scaleY));
            } else {
                watermarkMatrix.preTranslate(0, -(1 - scaleY) * 2 * (1 / scaleY));
                watermarkMatrix.preTranslate(waterMarkPercentY * 2 * (1 / scaleX), waterMarkPercentX * 2 * (1 / scaleY));
            }

        } else if (rotation == 270) {
            if (flippedY) {
                watermarkMatrix.preTranslate((1 - scaleX) * 2 * (1 / scaleX), -(1 - scaleY) * 2 * (1 / scaleY));
                watermarkMatrix.preTranslate(-waterMarkPercentY * 2 * (1 / scaleX), waterMarkPercentX * 2 * (1 / scaleY));
            } else {
                watermarkMatrix.preTranslate((1 - scaleX) * 2 * (1 / scaleX), 0);
                watermarkMatrix.preTranslate(-waterMarkPercentY * 2 * (1 / scaleX), -waterMarkPercentX * 2 * (1 / scaleY));
            }

        } else {
            // Unflipped, offsets move right and down from the top-left, e.g. percent X 0.1 shifts
            // the quad 0.2 clip units, a tenth of the frame width.
            float y = -1;
            float x = 1;
            // A vertical flip first moves the quad to the bottom edge, and the Y offset then goes
            // upward.
            if (flippedY) {
                y = 1;

                //避免超出边界
                watermarkMatrix.preTranslate(0, -(1 - scaleY) * 2 * (1 / scaleY));
            }

            // A horizontal flip likewise anchors the quad at the right edge, and the X offset goes
            // leftward.
            if (flippedX) {
                x = -1;
                watermarkMatrix.preTranslate((1 - scaleX) * 2 * (1 / scaleX), 0);
            }
            watermarkMatrix.preTranslate(x * 2 * waterMarkPercentX * (1 / scaleX), y * 2 * waterMarkPercentY * (1 / scaleY));
        }

        return watermarkMatrix;
    }

    /**
     * Android Matrix pre-operations act on points in reverse order of the calls: coordinates are
     * centred on (0.5, 0.5), flipped, rotated, then moved back, so the bitmap turns about its
     * middle and stays within 0 to 1.
     */
    private Matrix createTransformMatrix(int rotation, boolean flippedY, boolean flippedX) {
        Matrix matrix = new Matrix();
        matrix.preTranslate(0.5f, 0.5f);
        matrix.preRotate(rotation % 360);
        // glTexImage2D stores the bitmap's first row at t = 0, which the quad maps to the bottom
        // edge, so Y is flipped unless the frame's matrix already flips Y.
        if (!flippedY) {
            matrix.preScale(1f, -1f);
        }
        if (flippedX) {
            matrix.preScale(-1f, 1f);
        }
        matrix.preTranslate(-0.5f, -0.5f);
        return matrix;
    }

    private void prepareDraw(Matrix vexMatrix, Matrix texMatrix) {
        // Built on first use and again after release; the texture is generated at the same time.
        if (shader == null) {
            shader = new GlShader(
                    "uniform mat4 tex_mat;\n" +
                            "uniform mat4 vex_mat;\n" +
                            "attribute vec4 aPosition;\n" +
                            "attribute vec4 aTextureCoord;\n" +
                            "varying vec2 vTextureCoord;\n" +
                            "\n" +
                            "void main() {\n" +
                            "    gl_Position = vex_mat *aPosition;\n" +
                            "    vTextureCoord = (tex_mat * aTextureCoord).xy;\n" +
                            "}\n",
                    "precision mediump float;\n" +
                            "varying vec2 vTextureCoord;\n" +
                            "uniform sampler2D uTexture;\n" +
                            "uniform float uOpacity;\n" +
                            "\n" +
                            "void main() {\n" +
                            "    gl_FragColor = texture2D(uTexture, vTextureCoord) * uOpacity;\n" +
                            "}\n");

            textureLocation = shader.getUniformLocation("uTexture");

            opacityLocation = shader.getUniformLocation("uOpacity");
            aPositionLocation = shader.getAttribLocation("aPosition");

            vertexMatrixLocation = shader.getUniformLocation("vex_mat");
            textureMatrixLocation = shader.getUniformLocation("tex_mat");

            aTexCoordLocation = shader.getAttribLocation("aTextureCoord");

            textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
        }

        // Bind the shader.
        shader.useProgram();

        // Alpha 0 to 255 becomes 0 to 1, e.g. 128 gives about 0.5, and the shader multiplies all
        // four channels by it.
        GLES20.glUniform1f(opacityLocation, waterMark.getAlpha() / 255f);

        GLES20.glUniformMatrix4fv(
                textureMatrixLocation, 1, false, RendererCommon.convertMatrixFromAndroidGraphicsMatrix(texMatrix), 0);

        // Enable vertex attribute.
        GLES20.glEnableVertexAttribArray(aPositionLocation);

        GLES20.glUniformMatrix4fv(
                vertexMatrixLocation, 1, false, RendererCommon.convertMatrixFromAndroidGraphicsMatrix(vexMatrix), 0);

        // Set vertex coordinates.
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(aTexCoordLocation);

        // Set texture coordinates.
        GLES20.glVertexAttribPointer(aTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
    }

    /**
     * Requests the bitmap at buffer-axis size and compares it by content with the cached copy;
     * only a new or changed bitmap is copied and uploaded.
     */
    private boolean uploadWaterMarkBitmap(int frameWidth, int frameHeight) {
        if (waterMark == null) {
            Logging.w("RTCWaterMarkProcessor", "no settings for watermarkTexture");
            return false;
        }
        Bitmap watermark = waterMark.getWatermarkBitmap(frameWidth, frameHeight);
        if (watermark == null) {
            Logging.w("RTCWaterMarkProcessor", "no resources for watermarkTexture");
            return false;
        }

        // Only upload again when the bitmap content changed
        if (watermarkBitmap == null || !watermark.sameAs(watermarkBitmap)) {
            watermarkBitmap = watermark.copy(watermark.getConfig(), false);
            upload2Gpu(watermark);
        }
        // The returned bitmap is recycled on every call, so getWatermarkBitmap must hand out a
        // bitmap this class may recycle.
        if (!watermark.isRecycled()) {
            watermark.recycle();
        }
        return true;
    }

    private void upload2Gpu(Bitmap bitmap) {
        // glTexImage2D reads this buffer as tightly packed RGBA bytes, so it must hold width x
        // height x 4 bytes; the texture stays bound afterwards.
        ByteBuffer imageBuffer = DeviceUtils.toBuffer(bitmap);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(),
                bitmap.getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, imageBuffer);

        GlUtil.checkNoGLES2Error("upload image");
        Logging.i("RTCWaterMarkProcessor", "upload " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private boolean isSideways(int rotation) {
        // 90 or 270
        rotation = rotation % 360;
        return rotation == 90 || rotation == 270;
    }

    private boolean isFlippedY(Matrix matrix) {
        float[] matrixCoef = new float[9];
        matrix.getValues(matrixCoef);

        // Index 4 is the Y scale, and only an exact -1 counts, so a scale of -0.5, or a 90-degree
        // rotation that puts 0 there, is not treated as flipped.
        return matrixCoef[4] == -1;
    }

    private boolean isFlippedX(Matrix matrix) {
        float[] matrixCoef = new float[9];
        matrix.getValues(matrixCoef);

        // Index 0 is the X scale, compared exactly with -1 in the same way.
        return matrixCoef[0] == -1;
    }

    /**
     * Must run with the owning GL context current; nulling the shader and zeroing textureId make
     * the next draw rebuild both, and dropping the cached bitmap forces a fresh upload.
     */
    public void release() {
        if (shader != null) {
            shader.release();
            shader = null;
        }

        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }

        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
            watermarkBitmap = null;
        }

        Logging.d("RTCWaterMarkProcessor", "release()");
    }
}

// Stand-in for org.webrtc.GlUtil of the RTC SDK's WebRTC build: hands out texture ids and builds
// float buffers; makes no GL calls, so there is never a GL error to report.
package org.webrtc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class GlUtil {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateTexture(int target) {
        return nextId.getAndIncrement();
    }

    static int nextObjectId() {
        return nextId.getAndIncrement();
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    public static void checkNoGLES2Error(String msg) {
    }
}

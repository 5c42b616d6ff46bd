// Stand-in for android-gif-drawable's GifDrawable (a native GIF decoder): decodes the first frame with
// Android's own BitmapFactory and shows it as a still image; reset() restarts, i.e. redraws that frame.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(byte[] bytes) throws IOException {
        super(null, decode(bytes));
    }

    private static Bitmap decode(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new NullPointerException("Source is null");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("Cannot decode image data (" + bytes.length + " bytes)");
        }
        return bitmap;
    }

    public void reset() {
        invalidateSelf();
    }
}

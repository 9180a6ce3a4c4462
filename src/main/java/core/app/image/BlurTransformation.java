/*
 * Blurs a Glide bitmap after scaling it to the requested size. It copies the pixels out, runs a
 * horizontal box blur into a second array and a vertical one back, then writes the result into a
 * bitmap from Glide's pool. The radius is part of the disk cache key, so blurs of different
 * strength are cached apart.
 */
package core.app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blurs a picture: each pixel becomes the mean of the square of side 2 x radius + 1 around it
 * (a box blur, run once across and once down).
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "core.app.image.BlurTransformation";

    private final int radius;

    public BlurTransformation(int radius) {
        // A radius of 0 or below becomes 1, the smallest blur, with 3-pixel windows.
        this.radius = Math.max(1, radius);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Scaling first means the blur works on the output size, not on the source size.
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true);
        int w = scaled.getWidth();
        int h = scaled.getHeight();
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        // The first call blurs each row (length w, step 1, rows w apart) into pass; the second
        // blurs each column of that (length h, step w, columns 1 apart) back into pixels.
        blur(pixels, pass, w, h, 1, w);
        blur(pass, pixels, h, w, w, 1);
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Box blur along one direction: lines of length len (step between pixels of a line), count
     * lines (lineStep between their starts).
     */
    private void blur(int[] in, int[] out, int len, int count, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near an edge the window is cut off and n shrinks: with radius 2, pixel 0
                // averages pixels 0 to 2 (n 3) while an interior pixel averages 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255; the other channels are masked
                    // after shifting.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                // Integer division rounds every channel's mean down.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}

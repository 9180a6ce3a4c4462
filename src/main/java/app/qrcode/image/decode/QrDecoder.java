/*
 * Reads QR text from a picture file: it scales large pictures down with a power-of-two sample
 * size, then runs ZXing's QRCodeReader on the pixels with TRY_HARDER and UTF-8.
 */
package app.qrcode.image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the QR code in a picture file (ZXing).
 */
public final class QrDecoder {

    private static final int MAX_SIDE = 1024;

    private QrDecoder() {
    }

    /** The text of the QR code in the picture at path, or null when none can be read. */
    public static String decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass reads only the size; for an unreadable file the size is -1, so no
        // downscaling happens and the second decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // For example, a 4000 x 3000 picture needs 4000 below 1024: 4000, then 2000, then 1000 at
        // sample 4, which decodes to about 1000 x 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The pixels are ARGB ints in row order, the form RGBLuminanceSource takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

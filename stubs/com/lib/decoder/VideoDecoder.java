// Stand-in for the device SDK (com.lib.decoder): the hardware-decoding video view. A plain
// SurfaceView sized to the picture it is told about; decoder errors go to its result listener.
package com.lib.decoder;

import android.content.Context;
import android.view.SurfaceView;

public class VideoDecoder extends SurfaceView {

    public interface OnHardDecorderResultListener {
        void onError(int ret);
    }

    public VideoDecoder(Context context) {
        super(context);
    }

    /** The decoded picture's size: the view's buffer takes it and lays out again. */
    public void change_RawPicture_Size(SurfaceView view, int width, int height) {
        if (width > 0 && height > 0) {
            getHolder().setFixedSize(width, height);
        }
        requestLayout();
    }
}

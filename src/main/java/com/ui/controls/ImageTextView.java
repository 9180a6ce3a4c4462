/*
 * Draws the image as usual, then centres the stored text over it. setText stores the text and
 * redraws, and a null text draws nothing extra.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A picture with a line of text written over its middle (a thumbnail with its time). */
public class ImageTextView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 sp through scaledDensity, so the text follows the user's font-size setting.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // A black shadow keeps the white text readable on light pictures.
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            // Moves the baseline by half of ascent plus descent so the glyphs sit centred. For
            // example, ascent -13 and descent 3 move it down 5 px.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}

/*
 * Draws an image inside text centred on the text's middle rather than on its baseline, and
 * reserves extra width after it for a gap given in dp.
 */
package common.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span drawn centred on the text line, with a gap (in dp) after the image.
 */
public class VerticalImageSpan extends ImageSpan {
    private final int marginRightPx;

    public VerticalImageSpan(Context context, int resourceId, int marginRightDp) {
        super(context, resourceId);
        // Rounded to the nearest pixel: 4 dp at density 2.625 gives 10.5 + 0.5, so 11 px.
        this.marginRightPx = (int) (marginRightDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        android.graphics.Rect rect = drawable.getBounds();
        // Only when layout asks for metrics: the line is sized to the drawable's height centred on
        // the text's middle; ascent -20, descent 5 and a 30 px drawable give centre -8, ascent -23
        // and descent 7.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = pfm.ascent + fontHeight / 2;
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The right edge of the bounds stands for the drawable's width, which holds when its
        // bounds start at 0; the gap is added after it.
        return rect.right + marginRightPx;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // save and restore keep the translation below from moving the text drawn after the span.
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the drawable on the text's middle, measured from baseline y: ascent -20, descent
        // 5, a 30 px drawable and y 100 put its top at 100 - 7 - 15 = 78.
        int transY = y + (fm.descent + fm.ascent) / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}

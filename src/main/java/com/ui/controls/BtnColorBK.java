/*
 * Builds a state-list background from up to three colours read from XML and fills in the missing
 * ones. Pressed defaults to the normal colour darkened, selected defaults to the pressed colour,
 * and disabled uses the normal colour at half alpha. Each state gets its own rounded
 * GradientDrawable with the same corner radius.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.lite.R;

/**
 * A text button drawn on a rounded colour background: one colour when idle, a darker one
 * while pressed, another when selected, and a paler one when disabled.
 */
public class BtnColorBK extends AppCompatButton {
    private static final int DEFAULT_NORMAL = 0xFF13B5B1;

    public BtnColorBK(Context context) {
        this(context, null);
    }

    public BtnColorBK(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public BtnColorBK(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int normal = DEFAULT_NORMAL;
        int pushed = 0;
        int selected = 0;
        // A 4 dp default corner radius, kept when the XML gives none.
        float radius = 4 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BtnColorBK);
            normal = a.getColor(R.styleable.BtnColorBK_NormalColor, DEFAULT_NORMAL);
            pushed = a.getColor(R.styleable.BtnColorBK_PushedColor, 0);
            selected = a.getColor(R.styleable.BtnColorBK_SelectedColor, 0);
            radius = a.getDimension(R.styleable.BtnColorBK_CornerRadius, radius);
            a.recycle();
        }
        // A colour of 0 counts as unset, so a fully transparent black given in XML also falls back
        // to the derived colour.
        if (pushed == 0) {
            pushed = darker(normal);
        }
        if (selected == 0) {
            selected = pushed;
        }
        // StateListDrawable uses the first entry whose states match. So disabled is checked before
        // pressed and selected, and the empty set, added last, catches every other state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(paler(normal), radius));
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pushed, radius));
        states.addState(new int[]{android.R.attr.state_selected}, shape(selected, radius));
        states.addState(new int[]{}, shape(normal, radius));
        setBackground(states);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    private static int darker(int color) {
        // Multiplies each colour channel by 0.8 and truncates, keeping alpha. For example, red 200
        // becomes 160.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8F),
                (int) (Color.green(color) * 0.8F), (int) (Color.blue(color) * 0.8F));
    }

    private static int paler(int color) {
        // Halves only the alpha, so 255 becomes 127 and the colours stay the same.
        return Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
    }
}

/*
 * Builds a vertical column holding a row of left text, image and right text, with a bottom text
 * beneath it. Each text stays GONE until it is given non-empty text. The stored value, always 0 or
 * 1, picks which image updateImage shows. Every setter that changes the value, the images or the
 * white tint calls updateImage.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.lite.R;

/**
 * A two-state image button: an image with an optional text on its left, right or below.
 * The value (0 or 1) selects the normal or the selected image. A click asks the
 * {@link OnButtonClickListener} with the value before the click; when the listener answers
 * true the value flips.
 */
public class ButtonCheck extends LinearLayout implements View.OnClickListener {

    /** Called on a click with the state before it; return true to let the value flip. */
    public interface OnButtonClickListener {
        boolean onButtonClick(ButtonCheck button, boolean isChecked);
    }

    /** The same listener under the name some screens implement. */
    public interface OnButtonClick extends OnButtonClickListener {
    }

    /** The same listener under the name some screens implement. */
    public interface OnButtonCheckListener extends OnButtonClickListener {
    }

    /**
     * The row of side texts and image. getLayout returns this row, not the whole column.
     */
    private final LinearLayout layout;
    private final ImageView imageView;
    private final TextView leftText;
    private final TextView rightText;
    private final TextView bottomText;

    /**
     * Drawable resource ids, where 0 means no image.
     */
    private int normalBg;
    private int selectedBg;
    private int btnValue;
    private boolean changeImgWhite;
    private OnButtonClickListener listener;

    public ButtonCheck(Context context) {
        this(context, null);
    }

    public ButtonCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        leftText = newText(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rightText = newText(context);
        layout.addView(leftText);
        layout.addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.addView(rightText);
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bottomText = newText(context);
        bottomText.setGravity(Gravity.CENTER);
        // Its own width: a match-parent child adds nothing to the width of a wrap-content column.
        addView(bottomText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonCheck);
            normalBg = a.getResourceId(R.styleable.ButtonCheck_NormalBkg, 0);
            selectedBg = a.getResourceId(R.styleable.ButtonCheck_SelectedBkg, 0);
            // Any non-zero XML value counts as 1.
            btnValue = a.getInt(R.styleable.ButtonCheck_ButtonValue, 0) != 0 ? 1 : 0;
            setText(leftText, a.getString(R.styleable.ButtonCheck_LeftText));
            setText(rightText, a.getString(R.styleable.ButtonCheck_RightText));
            setText(bottomText, a.getString(R.styleable.ButtonCheck_BottomText));
            a.recycle();
        }
        // Runs after the attributes are read, so the image matches the XML value. With no
        // attributes both ids are 0 and the image is cleared.
        updateImage();
        // The view is its own click listener. Replacing it with another setOnClickListener call
        // bypasses onClick and the flip.
        setOnClickListener(this);
    }

    private static TextView newText(Context context) {
        TextView tv = new TextView(context);
        tv.setVisibility(GONE);
        return tv;
    }

    private static void setText(TextView tv, CharSequence text) {
        tv.setText(text);
        // Null or empty text hides the view, so it takes no room in the row or column.
        tv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void updateImage() {
        // The selected image is used only when the value is 1 and one is set. For example, value 1
        // with no selected image shows the normal image.
        int res = btnValue == 1 && selectedBg != 0 ? selectedBg : normalBg;
        if (res != 0) {
            imageView.setImageResource(res);
        } else {
            imageView.setImageDrawable(null);
        }
        if (changeImgWhite) {
            // SRC_IN keeps the image's shape and paints it white. The else branch restores the
            // real colours.
            imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            imageView.clearColorFilter();
        }
    }

    @Override
    public void onClick(View v) {
        boolean old = isChecked();
        // The listener gets the value from before the click. If it returns false, the value stays
        // as it was, so the listener can refuse the change or handle it itself. With no listener,
        // every click flips the value.
        if (listener == null || listener.onButtonClick(this, old)) {
            setBtnValue(old ? 0 : 1);
        }
    }

    public void setOnButtonClick(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setBtnValue(int value) {
        // Any non-zero value is stored as 1, so getBtnValue only ever returns 0 or 1.
        btnValue = value != 0 ? 1 : 0;
        updateImage();
    }

    public int getBtnValue() {
        return btnValue;
    }

    public boolean isChecked() {
        return btnValue == 1;
    }

    public void setChecked(boolean checked) {
        setBtnValue(checked ? 1 : 0);
    }

    public void setNormalBg(int resId) {
        normalBg = resId;
        updateImage();
    }

    public void setSelectedBg(int resId) {
        selectedBg = resId;
        updateImage();
    }

    /** Draws the image in white (on dark panels). */
    public void setIsChangeImgWhite(boolean white) {
        changeImgWhite = white;
        updateImage();
    }

    public void setMaxHeight(int maxHeight) {
        // Caps the image height. Because adjustViewBounds was set in the constructor, the width
        // scales with it.
        imageView.setMaxHeight(maxHeight);
        requestLayout();
    }

    public void setLeftText(CharSequence text) {
        setText(leftText, text);
    }

    public void setRightText(CharSequence text) {
        setText(rightText, text);
    }

    public String getRightText() {
        // Returns the text even while it is hidden, and an empty string if it was never set.
        return rightText.getText().toString();
    }

    public void setBottomText(CharSequence text) {
        setText(bottomText, text);
    }

    /** The row of image and side texts: the area that takes the touches. */
    public View getLayout() {
        return layout;
    }
}

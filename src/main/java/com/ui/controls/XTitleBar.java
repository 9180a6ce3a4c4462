/*
 * Turns a set of styled XML attributes into a title bar with a centered title, left and right
 * image and text buttons, a second right image button, optional extra views, a tip label and a
 * bottom line. The constructor inflates the bar's layout and copies every attribute into public
 * fields, then onFinishInflate looks the child views up through initViews, applies those fields to
 * them and attaches click handlers. Each image button keeps a two-entry resource array and an
 * index of 0 or 1 that its click handler flips, so the button swaps between its two images on
 * every click. Setters that touch child views only work after onFinishInflate has run, because the
 * view fields are null until then. updateTitleMargins runs when the right-hand area becomes
 * visible or the window gains focus.
 */
package com.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.utils.WhiteListManager;
import app.base.util.CommonUtils;
import base.ui.res.ResIds;
import base.ui.res.ResLayouts;
import base.ui.res.ResStyleables;

/**
 * 标题栏公用控件
 *
 * 参数描述：
 * 见ResStyleables中XTitleBar_xxxx
 */
@SuppressWarnings("ALL")
public class XTitleBar<T> extends RelativeLayout {
    /**
     * Read once in the constructor from TitleArrowShow, defaulting to false; onFinishInflate turns
     * it into the arrow's visibility.
     */
    public final boolean titleArrowShow;

    /**
     * Writes the given value into both entries of the second right button's resource array, so
     * later toggles show the same image whichever index is current; the button itself is only
     * redrawn on its next click or setSecondRightValue call.
     */
    public void setSecondRightImageVisible(int srcVisible) {
        // 设置第二右边按钮显示图片
        this.secondRightBtnResIds[0] = srcVisible;
        this.secondRightBtnResIds[1] = srcVisible;
    }

    /**
     * Writes the id into both entries, so flipping rightBtnValue on a click no longer changes the
     * image, then applies it at once.
     */
    public void setRightBtnImage(int srcId) {
        // 设置右边按钮的图片
        this.rightBtnResIds[0] = srcId;
        this.rightBtnResIds[1] = srcId;
        rightBtn.setBackgroundResource(srcId);
    }

    /**
     * Keys for setViewVisibility; each constant picks one of the seven child views that method can
     * show or hide.
     */
    public enum ViewSlot { // 几个控件的名称
        mLeftIv,
        mLeftTv,
        mTitle,
        mRightIv,
        mRightTv,
        mTitleArrow,
        mTitleRightArrow
    }

    /** 通用组成部分 */
    public TextView titleTextView;

    /** 样式部分 */
    // title
    public int titleColor = 0;                 // 标题文字颜色
    public float titleTextSize = 0;            // 标题文字字号，单位px

    // leftBtn
    public ImageView leftBtn;                      // 左边按钮
    /**
     * Index 0 holds the LeftBtn_Nor image and index 1 the LeftBtn_Sel image; leftBtnValue chooses
     * which one is shown.
     */
    public int[] leftBtnResIds = new int[2];       // 左边按钮图片id
    /**
     * Current index into leftBtnResIds, only 0 or 1: the click handler flips it and
     * setLeftBtnValue sets it directly.
     */
    public int leftBtnValue = 0;                   // 左边按钮的value
    public FrameLayout leftExViewLayout;           // 左边额外的View的layout

    // leftTextView
    public TextView leftTextView;                  // 左边文字按钮
    public int leftTextColor = 0;              // 左边文字按钮字体颜色
    public float leftTextSize = 0;             // 左边文字按钮字号，单位px

    // rightBtn
    public ImageView rightBtn;                     // 右边按钮
    /**
     * Index 0 comes from RightBtn_Nor and index 1 from RightBtn_Sel; rightBtnValue selects the one
     * shown.
     */
    public int[] rightBtnResIds = new int[2];      // 右边按钮图片id
    public int[] secondRightBtnResIds = new int[2]; // 第二右边按钮图片id
    /**
     * Flipped between 0 and 1 on each accepted right button click; a value other than 0 or 1 would
     * index past the two-entry array.
     */
    public int rightBtnValue = 0;                  // 右边按钮的value

    /**
     * Starts from the same ImageValue attribute as leftBtnValue, so both buttons begin on the same
     * index.
     */
    public int secondRightValue = 0;               // 第二右边按钮的value
    public ImageView secondRightBtn;               // 第二右边按钮

    // rightTextView
    // 右边文字按钮
    public TextView rightTextView;
    // 右边文字按钮字体颜色
    public int rightTextColor = 0;
    // 右边文字按钮字号，单位px
    public float rightTextSize = 0;
    // 右边额外的View的layout
    public FrameLayout rightExViewLayout;

    // tipTextView
    // 标题右边提示文字
    public TextView tipTextView;

    // 控件事件监听
    public TitleTextClickListener titleTextClickListener;
    /**
     * Shared by the left image button and the left text button; setLeftClick and setLeftTvClick
     * both assign it, so the last call wins for both.
     */
    public LeftClickListener leftClickListener;// 左边的响应事件
    /**
     * Shared by the right image button and the right text button; setRightIvClick and
     * setRightTvClick both write this one field.
     */
    public RightClickListener rightClickListener;// 右边的响应事件
    public SecondRightClickListener secondRightClickListener; // 第二右边按钮的响应事件

    /** bottomLine */
    // 底线占一行
    public View bottomLine;

    /** 内容 */
    public String titleText;// 标题
    /**
     * Null when the LeftText attribute is absent, in which case onFinishInflate leaves the left
     * text view as the layout defines it.
     */
    public String leftText;// 左边文字按钮文字内容
    public String rightText;// 右边文字按钮文字内容
    /**
     * Layout resource id inflated into the right extra frame; 0 means no extra view is added.
     */
    public int titleRightExtraViewLayout;// 右侧额外的View的layout
    public int titleLeftExtraViewLayout;// 左侧额外的View的layout

    /**
     * Kept in step with the bottom line's visibility by onFinishInflate and setShowBottomLine.
     */
    public boolean showBottomLine;// 是否显示底线
    /**
     * Pixel value cast from a float dimension, so a fraction is dropped, for example 48.6 becomes
     * 48.
     */
    public int itemMinHeight = 0;// 控件的最小高度

    /*** 防止快速点击 重复事件 */
    public boolean singleClick; // 是否需要防止重复点击 true 防止重复点击 false 不需要防止重复点击

    /**
     * Looked up in initViews; receives itemMinHeight as its minimum height.
     */
    public RelativeLayout titleBarLayout;

    // 标题右边下拉按钮
    public ButtonCheck titleArrow;
    // 标题右边对号
    public ButtonCheck titleRightArrow;

    /**
     * Its visibility listener and onWindowFocusChanged both trigger updateTitleMargins while it is
     * visible.
     */
    public CanListenerLinearLayout rightLinearLayout;
    public RelativeLayout titleContainer;

    /**
     * Only reads attributes into fields here: although the layout is inflated and attached at
     * once, no child view is looked up until onFinishInflate, so the view fields stay null during
     * construction.
     */
    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ResLayouts.item_title_bar, this, true);
        // Attributes not set in XML fall back to the defaults passed below: 0 for colors, ids and
        // integers, false for flags.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResStyleables.XTitleBar);

        /******* 通用部分 *******/
        titleText = ta.getString(ResStyleables.XTitleBar_TitleText);

        // 标题
        titleColor = ta.getColor(ResStyleables.XTitleBar_TitleTextColor, 0);
        // getDimension returns pixels, so an XML size in sp or dp arrives already scaled; without
        // the attribute the CommonUtils.spToPx value for 17 is used.
        titleTextSize = ta.getDimension(ResStyleables.XTitleBar_TitleTextSize,
                CommonUtils.spToPx(getContext(), 17f));

        leftBtnValue = ta.getInteger(ResStyleables.XTitleBar_ImageValue, 0);
        // Reads the same ImageValue attribute as the line above, not a separate one.
        secondRightValue = ta.getInteger(ResStyleables.XTitleBar_ImageValue, 0);

        // 左边按钮
        leftBtnResIds[0] = ta.getResourceId(ResStyleables.XTitleBar_LeftBtn_Nor, 0);
        // An id of 0 at index 0 means no image, and onFinishInflate then leaves the left button's
        // background alone.
        leftBtnResIds[1] = ta.getResourceId(ResStyleables.XTitleBar_LeftBtn_Sel, 0);

        // 左边文字按钮
        leftText = ta.getString(ResStyleables.XTitleBar_LeftText);
        leftTextColor = ta.getColor(ResStyleables.XTitleBar_LeftTextColor, 0);
        // Default size comes from CommonUtils.spToPx with 14, the same default the right text
        // uses.
        leftTextSize = ta.getDimension(ResStyleables.XTitleBar_LeftTextSize,
                CommonUtils.spToPx(getContext(), 14f));

        // 右边按钮
        rightBtnResIds[0] = ta.getResourceId(ResStyleables.XTitleBar_RightBtn_Nor, 0);
        rightBtnResIds[1] = ta.getResourceId(ResStyleables.XTitleBar_RightBtn_Sel, 0);

        // 第二右边按钮
        secondRightBtnResIds[0] = ta.getResourceId(ResStyleables.XTitleBar_SecondRightBtn_Nor, 0);
        // Both second-button entries default to 0 when their attributes are missing.
        secondRightBtnResIds[1] = ta.getResourceId(ResStyleables.XTitleBar_SecondRightBtn_Sel, 0);

        // 右边文字按钮
        rightText = ta.getString(ResStyleables.XTitleBar_RightText);
        rightTextColor = ta.getColor(ResStyleables.XTitleBar_RightTextColor, 0);
        rightTextSize = ta.getDimension(ResStyleables.XTitleBar_RightTextSize,
                CommonUtils.spToPx(getContext(), 14f));

        // 额外的View的layout
        titleRightExtraViewLayout = ta.getResourceId(ResStyleables.XTitleBar_TitleRightExtraViewLayout,
                0);
        // Both extra-layout ids default to 0, which skips inflation in onFinishInflate.
        titleLeftExtraViewLayout = ta.getResourceId(ResStyleables.XTitleBar_TitleLeftExtraViewLayout,
                0);
        // 底线
        showBottomLine = ta.getBoolean(ResStyleables.XTitleBar_IsShowBottomLine, false);
        // 控件最小高度
        itemMinHeight = (int) ta.getDimension(ResStyleables.XTitleBar_ItemMinHeight, 0);

        // 防止快速点击 重复事件
        singleClick = ta.getBoolean(ResStyleables.XTitleBar_singleClick, false);
        //是否显示标题右侧下拉箭头
        titleArrowShow = ta.getBoolean(ResStyleables.XTitleBar_TitleArrowShow, false);
        // Returns the TypedArray for reuse; no attribute can be read from ta after this call.
        ta.recycle();
    }

    /**
     * 界面所有View初始化完毕
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onFinishInflate() {
        // Runs after the XML children exist, so findViewById in initViews can succeed from here
        // on.
        super.onFinishInflate();

        // Must come before the styling below, which reads the view fields it assigns.
        initViews();

        /*** 设置样式 ***/
        // 内容
        if (titleText != null && titleTextView != null) {
            titleTextView.setText(titleText);
            // With no TitleTextColor attribute the color is 0, and the layout's color is kept. The
            // title is only styled when TitleText is given.
            if (titleColor != 0) {
                titleTextView.setTextColor(titleColor);
            }
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        // The left text view is forced visible whenever LeftText was given, even if the layout
        // hides it.
        if (leftText != null) {
            if (leftTextView.getVisibility() != VISIBLE) {
                leftTextView.setVisibility(VISIBLE);
            }
            leftTextView.setText(leftText);
            // The color is applied even when it is 0, unlike the title, which keeps its layout
            // color on 0.
            leftTextView.setTextColor(leftTextColor);
            leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }
        // Uses the current index, so with ImageValue 1 the selected image shows first; a 0 at
        // index 0 leaves the layout's background untouched.
        if (leftBtnResIds[0] != 0 && leftBtn != null) {
            leftBtn.setBackgroundResource(leftBtnResIds[leftBtnValue]);
        }

        if (rightText != null) {
            rightTextView.setText(rightText);
            rightTextView.setTextColor(rightTextColor);
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            // setFlags replaces all paint flags with only the underline flag, which is why
            // anti-aliasing is switched back on in the next line.
            rightTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            rightTextView.getPaint().setAntiAlias(true); // 抗锯齿功能
        }
        // Same pattern as the left button, using rightBtnValue as the index.
        if (rightBtnResIds[0] != 0 && rightBtn != null) {
            rightBtn.setBackgroundResource(rightBtnResIds[rightBtnValue]);
        }
        // Uses secondRightValue, which was read from the ImageValue attribute.
        if (secondRightBtnResIds[0] != 0 && secondRightBtn != null) {
            secondRightBtn.setBackgroundResource(secondRightBtnResIds[secondRightValue]);
        }

        // 触摸效果
        if (leftBtn != null) {
            leftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips 0 to 1 and 1 to 0; with ids {A, B} and index 0, the first click shows
                    // B and the second click A again.
                    leftBtnValue = leftBtnValue == 0 ? 1 : 0;
                    // A missing image for the new index leaves the current background in place,
                    // but the index still flips and the listener still fires.
                    if (leftBtnResIds[leftBtnValue] != 0) {
                        leftBtn.setBackgroundResource(leftBtnResIds[leftBtnValue]);
                    }
                    if (leftClickListener != null) {
                        leftClickListener.onLeftClick();
                    }
                }
            });
        }
        // The left text view only reports the click; it does not touch leftBtnValue.
        if (leftTextView != null) {
            leftTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftClickListener != null) {
                        leftClickListener.onLeftClick();
                    }
                }
            });
        }
        if (rightBtn != null) {
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 需要防止重复点击时检查
                    if (singleClick) {
                        int checkId = v.hashCode();
                        // 在白名单中，则直接return 什么都不做
                        if (WhiteListManager.getInstance().isWhiteListed(checkId)) {
                            // A whitelisted click does nothing at all: no image toggle and no
                            // listener call.
                            return;
                        }
                    }

                    // Unlike the left button, the new index is applied even when its resource id
                    // is 0.
                    rightBtnValue = rightBtnValue == 0 ? 1 : 0;
                    rightBtn.setBackgroundResource(rightBtnResIds[rightBtnValue]);
                    if (rightClickListener != null) {
                        rightClickListener.onRightClick();
                    }
                }
            });
        }
        if (secondRightBtn != null) {
            // Same whitelist check and toggle as the right button, but with the second button's
            // own index, array and listener.
            secondRightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 需要防止重复点击时检查
                    if (singleClick) {
                        int checkId = v.hashCode();
                        // 在白名单中，则直接return 什么都不做
                        if (WhiteListManager.getInstance().isWhiteListed(checkId)) {
                            return;
                        }
                    }

                    secondRightValue = secondRightValue == 0 ? 1 : 0;
                    secondRightBtn.setBackgroundResource(
                            secondRightBtnResIds[secondRightValue]);
                    if (secondRightClickListener != null) {
                        secondRightClickListener.onSecondRightClick();
                    }
                }
            });
        }
        if (rightTextView != null) {
            // Shares rightClickListener with the right image button but never flips rightBtnValue.
            rightTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onRightClick();
                    }
                }
            });
        }

        /*********** 处理右边的额外View **********/
        rightExViewLayout = findViewById(ResIds.right_ex_view_layout);
        // The extra layout is attached into the frame, and the frame is made visible only when an
        // id was given; otherwise the frame keeps the visibility set in the layout.
        if (titleRightExtraViewLayout != 0) {
            LayoutInflater.from(getContext())
                    .inflate(titleRightExtraViewLayout, rightExViewLayout, true);
            View rightItemView = rightExViewLayout.getChildAt(0);
            rightExViewLayout.setVisibility(VISIBLE);
        }
        /*********** 处理左边的额外View **********/
        leftExViewLayout = findViewById(ResIds.left_ex_view_layout);
        // Same handling as the right side, using the left frame and titleLeftExtraViewLayout.
        if (titleLeftExtraViewLayout != 0) {
            LayoutInflater.from(getContext())
                    .inflate(titleLeftExtraViewLayout, leftExViewLayout, true);
            View leftItemView = leftExViewLayout.getChildAt(0);
            leftExViewLayout.setVisibility(VISIBLE);
        }

        /*********** 底线 **********/
        if (bottomLine != null) {
            // Applied on every inflate, so the layout's own bottom line visibility is overridden
            // by IsShowBottomLine, which defaults to false.
            bottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);
        }

        /*********** 最小高度 ********/
        if (titleBarLayout != null) {
            // With no ItemMinHeight attribute this sets a minimum of 0.
            titleBarLayout.setMinimumHeight(itemMinHeight);
        }

        /** 标题 */
        if (titleTextView != null) {
            titleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleTextClickListener != null) {
                        titleTextClickListener.onTitleTextClick();
                    }
                }
            });
        }

        // Clicks on the right-hand check mark go to the same title listener as clicks on the title
        // text.
        titleRightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleTextClickListener != null) {
                    titleTextClickListener.onTitleTextClick();
                }
            }
        });

        //组件处理，是否显示标题下拉箭头
        titleArrow.setVisibility(titleArrowShow ? VISIBLE : GONE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Adds nothing to the default drawing.
        super.onDraw(canvas);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    /**
     * Like the right text styling, setFlags leaves only the underline flag, so anti-aliasing is
     * set again after it.
     */
    public void underlineLeftText() {
        leftTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        leftTextView.getPaint().setAntiAlias(true); // 抗锯齿功能
    }

    /**
     * Writes the same field as setLeftClick, so it also changes what the left image button
     * reports.
     */
    public void setLeftTvClick(LeftClickListener clickListener) {
        leftClickListener = clickListener;
    }

    /**
     * 获得右边图标按钮
     */
    public ImageView getRightBtn() {
        return rightBtn;
    }

    public int getRightBtnValue() {
        return rightBtnValue;
    }

    /**
     * value indexes the two-entry array, so only 0 or 1 is valid; anything else throws when the
     * array is read.
     */
    public void setRightBtnValue(int value) {
        rightBtnValue = value;
        rightBtn.setBackgroundResource(rightBtnResIds[rightBtnValue]);
    }

    /**
     * 获得左边边图标按钮
     */
    public ImageView getLeftBtn() {
        return leftBtn;
    }

    /**
     * Replaces both images and redraws with the current index, so a button on index 1 switches
     * straight to the new selected image.
     */
    public void setLeftBtnResource(int norId, int selId) {
        leftBtnResIds[0] = norId;
        leftBtnResIds[1] = selId;
        if (leftBtn != null) {
            leftBtn.setBackgroundResource(leftBtnResIds[leftBtnValue]);
        }
    }

    /**
     * 设置左边按钮value值
     *
     * @param value 0: value值1  1: value值2
     */
    public void setLeftBtnValue(int value) {
        // Same 0 or 1 rule as setRightBtnValue; the image changes without calling the left
        // listener.
        this.leftBtnValue = value;
        leftBtn.setBackgroundResource(leftBtnResIds[leftBtnValue]);
    }

    /**
     * 设置右边文字内容
     */
    public void setRightTitleText(String text) {
        rightTextView.setText(text);
    }

    /**
     * 获取右边title text
     */
    public String getRightTitleText() {
        // Trims the text, so a right text of "  Save " is returned as "Save"; getTitleText does
        // not trim.
        return rightTextView.getText().toString().trim();
    }

    /**
     * 设置左边的文字内容
     */
    public void setLeftTitleText(String text) {
        leftTextView.setText(text);
    }

    public void setTitleText(String text) {
        // Keeps titleText in step so the field matches what is shown.
        titleText = text;
        titleTextView.setText(text);
        // The layout request is posted, so it runs on a later pass of the message loop rather than
        // inside this call.
        post(() -> titleTextView.requestLayout());
    }

    public String getTitleText() {
        return titleTextView.getText().toString();
    }

    public void setTip(String text) {
        // Only GONE is switched to VISIBLE; an INVISIBLE tip stays hidden while its text changes.
        if (tipTextView.getVisibility() == View.GONE) {
            tipTextView.setVisibility(View.VISIBLE);
        }
        tipTextView.setText(text);
    }

    public void setLeftClick(LeftClickListener clickListener) {
        leftClickListener = clickListener;
    }

    public void setRightIvClick(RightClickListener clickListener) {
        rightClickListener = clickListener;
    }

    /**
     * Writes the same field as setRightIvClick, so either setter changes the handler for both
     * right buttons.
     */
    public void setRightTvClick(RightClickListener clickListener) {
        rightClickListener = clickListener;
    }

    public void setOnTitleTextClick(TitleTextClickListener titleTextClickListener) {
        this.titleTextClickListener = titleTextClickListener;
    }

    public interface TitleTextClickListener {
        void onTitleTextClick();
    }

    /**
     * 右边按钮点击事件的接口
     */
    public interface RightClickListener {
        void onRightClick();
    }

    public interface SecondRightClickListener {
        void onSecondRightClick();
    }

    /**
     * Despite the name, this sets the handler for the second right image button.
     */
    public void setSecondRightTvClick(SecondRightClickListener clickListener) {
        secondRightClickListener = clickListener;
    }

    /**
     * Same 0 or 1 rule as the other value setters; no listener is called.
     */
    public void setSecondRightValue(int value) {
        secondRightValue = value;
        secondRightBtn.setBackgroundResource(secondRightBtnResIds[secondRightValue]);
    }

    public ImageView getSecondRightBtn() {
        return secondRightBtn;
    }

    public void setSecondRightIvVisible(int visibility) {
        secondRightBtn.setVisibility(visibility);
    }

    /**
     * 左边按钮点击事件的接口
     */
    public interface LeftClickListener {
        void onLeftClick();
    }

    public int getSecondRightValue() {
        return secondRightValue;
    }

    /**
     * 设置标题颜色
     */
    public void setTitleColor(int color) {
        // Stores the color too, though after inflation the field is not read again.
        this.titleColor = color;
        titleTextView.setTextColor(color);
    }

    /**
     * 设置底部线条是否显示
     */
    public void setShowBottomLine(boolean show) {
        // Safe to call before inflation: the flag is stored and the view updated only if it
        // exists.
        showBottomLine = show;
        if (bottomLine != null) {
            bottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);
        }
    }

    /**
     * 右边按钮是否显示
     */
    public void setRightVisible(int visible) {
        rightBtn.setVisibility(visible);
    }

    /**
     * 左边按钮是否显示
     */
    public void setLeftVisible(int visible) {
        leftBtn.setVisibility(visible);
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    /**
     * Assigns every child view field from the inflated layout and registers the right area's
     * visibility listener; onFinishInflate depends on all of these being set first.
     */
    public final void initViews() {
        titleBarLayout = findViewById(ResIds.item_title_bar);
        leftBtn = findViewById(ResIds.left_ib);
        leftTextView = findViewById(ResIds.left_tv);
        titleTextView = findViewById(ResIds.title);
        rightBtn = findViewById(ResIds.right_ib);
        rightTextView = findViewById(ResIds.right_tv);
        tipTextView = findViewById(ResIds.tv_tip);
        secondRightBtn = findViewById(ResIds.second_right_Iv);
        bottomLine = findViewById(ResIds.view_bottom_line);
        titleArrow = findViewById(ResIds.title_arrow);
        titleRightArrow = findViewById(ResIds.title_right_arrow);
        titleContainer = findViewById(ResIds.rl_title);
        rightLinearLayout = findViewById(ResIds.ll_right);
        rightLinearLayout.setVisibleListener(new CanListenerLinearLayout.OnVisibleListener() {
            @Override
            public void onVisibleChanged(int visibility) {
                // Checks the layout's current visibility instead of the value passed in, and
                // recomputes margins only while it is visible.
                if(rightLinearLayout.getVisibility() == VISIBLE){
                    updateTitleMargins();
                }
            }
        });
    }

    // 标题左右边距取右侧区域宽度与50dp中的较大值，使标题居中
    public final void updateTitleMargins(){
        // Both margins get the same value so the title stays centered. Example: right area
        // measured at 180px, 50dp at 150px, margins become 180px; if the right area measures 90px,
        // both become 150px; before measurement the width is 0 and 50dp wins.
        MarginLayoutParams layoutParams = (MarginLayoutParams)titleContainer.getLayoutParams();
        int rightMargin = Math.max(rightLinearLayout.getMeasuredWidth(), CommonUtils.dpToPx(getContext(), 50f));
        int leftMargin = Math.max(rightLinearLayout.getMeasuredWidth(), CommonUtils.dpToPx(getContext(), 50f));
        layoutParams.setMarginEnd(rightMargin);
        layoutParams.setMarginStart(leftMargin);
        // Margin changes take effect only after this layout request.
        titleContainer.requestLayout();
    }

    /**
     * 设置标题右边选中未选中状态
     */
    public void setmBCTitleArrowChecked(boolean checked) {
        // Passes 1 to the arrow for checked and 0 otherwise; the title-right check mark has its
        // own setter below.
        titleArrow.setBtnValue(checked ? 1 : 0);
    }

    /**
     * 获取标题右边选中未选中状态
     */
    public boolean isTitleRightArrowChecked() {
        return titleRightArrow.isChecked();
    }

    /**
     * 设置标题右边选中未选中状态
     */
    public void setBCTitleRightArrowChecked(boolean checked) {
        titleRightArrow.setBtnValue(checked ? 1 : 0);
    }

    /**
     * 设置所需控件的visibility
     *
     * @param viewSlot :  要设置的控件
     * @param visibility: 传入 View.GONE 即可隐藏指定View
     */
    public void setViewVisibility(ViewSlot viewSlot, int visibility) {
        // A null slot is ignored; every ViewSlot constant has a case below.
        if (viewSlot != null) {
            switch (viewSlot) {
                case mLeftIv:
                    leftBtn.setVisibility(visibility);
                    break;
                case mLeftTv:
                    leftTextView.setVisibility(visibility);
                    break;
                case mTitle:
                    titleTextView.setVisibility(visibility);
                    break;
                case mRightIv:
                    rightBtn.setVisibility(visibility);
                    break;
                case mRightTv:
                    rightTextView.setVisibility(visibility);
                    break;
                case mTitleArrow:
                    titleArrow.setVisibility(visibility);
                    break;
                case mTitleRightArrow:
                    titleRightArrow.setVisibility(visibility);
                    break;
            }
        }
    }

    public void setRightTextTypeface(Typeface typeface) {
        rightTextView.setTypeface(typeface);
    }

    /** Lays the bar out and draws it again after its texts or typefaces changed. */
    public void refreshStyle() {
        requestLayout();
        invalidate();
    }

    public void setRightTextNoUnderLine() {
        // Clears only the underline flag and leaves the paint's other flags, such as
        // anti-aliasing, as they are.
        rightTextView.getPaint().setUnderlineText(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus comes after layout, so the right area has a measured width that
        // updateTitleMargins can use; the null check covers calls before initViews has run.
        if(hasWindowFocus && rightLinearLayout != null
                && rightLinearLayout.getVisibility() == VISIBLE){
            updateTitleMargins();
        }
    }
}

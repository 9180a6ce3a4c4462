/*
 * Builds a list row with a left icon, a title, an optional tip line, right text, and either a
 * two-state right icon or a multi-state switch. It can also hold an expandable extra panel with a
 * seek bar, roller, spinner or free frame, all configured from ListSelectItem attributes. The
 * constructor inflates the row layout and copies attributes into public fields; onFinishInflate
 * then finds the child views and applies those fields, so later changes take effect only through
 * the setters. Tapping the right icon flips rightValue and calls refreshState, which shows or
 * hides the extra panel and, through toggleSiblings, hides or restores the other views on the path
 * up to the root, remembering what it hid. setCloudState reuses the same row to show one of
 * several cloud service states.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.ui.controls.MoreSelectSwitch;
import com.ui.controls.XCRoundRectImageView;
import com.ui.controls.XTitleBar;
import com.ui.controls.rollerradiogroup.RollerRadioGroup;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;

import app.res.attrs.StyleableRes;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;
import app.base.utils.WhiteListManager;

import java.util.HashMap;

/**
 * 通用列表Item控件
 * 左边: 图标、文字，可设置显示大小和文字大小。
 * 中间：底部次要文字和右侧按钮
 * 右边: 图标，可以设置是否支持点击，支持两状态:睁眼和闭眼或其他
 */
public class ListSelectItemForCloud<T extends View, M> extends LinearLayout implements View.OnClickListener {
    /**
     * Selects the extra panel: 0 inflates none, 1 shows the seek bar, 2 the roller, 3 the spinner
     * and 4 the frame layout; the extra view fields below stay null while it is 0.
     */
    public int extraMode = 0;
    public FrameLayout extraContent;
    public SeekBar extraSeekbar;
    public RollerRadioGroup extraRoller;
    public ExtraSpinner<M> extraSpinner;
    public ViewStub extraViewStub;
    public FrameLayout extraFrameLayout;

    public OnRightClickListener rightClickListener;
    public OnExtraSpinnerItemListener extraSpinnerListener;

    /**
     * Resource ids for the two states of each icon, indexed by leftValue and rightValue, so those
     * values must be 0 or 1 or the lookups throw ArrayIndexOutOfBoundsException.
     */
    public int[] leftImages = new int[2];// 两张图片，一个状态
    public int[] rightImages = new int[2];// 两张图片，一个状态
    public int leftValue; // 当前状态
    public int rightValue;

    public LinearLayout contentLayout;
    public LinearLayout leftContent;
    public XCRoundRectImageView iconLeft = null;
    public ImageView iconRight = null;
    public TextView tipView;
    public TextView rightTextView;
    /**
     * Set through setEnable; when false the right icon ignores taps, but the row click and the
     * enabled state of views are unaffected.
     */
    public boolean clickEnabled = true;
    public FrameLayout tipExViewLayout;
    public ViewGroup tipExView;
    public FrameLayout rightExViewLayout;
    public T rightExtraView;
    public MoreSelectSwitch switchView;

    public View topLine;
    public View bottomLine;

    public String title; // 标题
    public int titleColor;
    public float titleSize;
    public boolean singleLine;

    public String tip; // 底部次要标题
    public int tipColor;
    public float tipSize;// 底部次要标题字体大小
    public float tipPaddingTop;// 底部次要标题字体上边距

    public String rightText;
    public float rightTextSize;

    public int lineColor;
    public float lineMargin;

    public float leftMargin;

    public int tipExLayoutRes;
    public int rightExLayoutRes;

    /**
     * Receives row clicks forwarded by onClick; the view itself is registered as the real listener
     * so the click check can run first.
     */
    public OnClickListener clickListener;

    public boolean rightClickable;
    public boolean showTopLine;
    public boolean showBottomLine;

    public float paddingLeft;
    public float paddingRight;
    public float paddingTop;
    public float paddingBottom;
    public float leftWidth;
    public float leftHeight;

    public float leftImgRadius;

    public boolean clickCheckEnabled;
    public int titleStyle;// 标题字体样式

    public int switchCount;
    public int openColorId;
    public int closeColorId;
    public boolean switchEnabled;

    public ListSelectItemForCloud(Context context) {
        this(context, null);
    }

    public ListSelectItemForCloud(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSelectItemForCloud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated before attributes are read so the child views exist by
        // onFinishInflate; attributes are then read by position from the
        // StyleableRes.ListSelectItem array, so each index must match that array's order.
        inflate(context, R.layout.list_select_item_for_cloud, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.ListSelectItem);

        leftImages[0] = ta.getResourceId(9, 0);
        leftImages[1] = ta.getResourceId(10, 0);
        rightImages[0] = ta.getResourceId(13, 0);
        rightImages[1] = ta.getResourceId(14, 0);
        rightValue = ta.getInt(8, 0);
        title = ta.getString(35);
        titleColor = ta.getColor(19, 0);
        // Dimensions come back in pixels and later go to setTextSize with COMPLEX_UNIT_PX, so no
        // second scaling happens.
        titleSize = ta.getDimension(21, getResources().getDimension(R.dimen.item_text_size));
        singleLine = ta.getBoolean(20, false);
        tipColor = ta.getColor(17, getResources().getColor(R.color.hint_color));
        tip = ta.getString(32);
        tipPaddingTop = ta.getDimension(34, 0);
        tipSize = ta.getDimension(18, getResources().getDimension(R.dimen.bottom_tip_text_size));
        rightText = ta.getString(3);
        ta.getColor(4, 0);
        rightTextSize = ta.getDimension(5, getResources().getDimension(R.dimen.item_right_cap_size));
        lineColor = ta.getColor(22, 0);
        lineMargin = ta.getDimension(23, 0);
        extraMode = ta.getInt(7, 0);

        // Defaults are computed in pixels via dpToPx; on a 2.0 density screen the 8 dp left margin
        // becomes 16 px and the 15 dp side paddings become 30 px.
        leftMargin = ta.getDimension(38, dpToPx(8));

        rightExLayoutRes = ta.getResourceId(26, 0);
        tipExLayoutRes = ta.getResourceId(33, 0);

        // 默认可以点击
        rightClickable = ta.getBoolean(25, true);
        // 默认显示上分割线
        showTopLine = ta.getBoolean(30, true);
        showBottomLine = ta.getBoolean(27, false);

        paddingLeft = ta.getDimension(1, dpToPx(15));
        paddingRight = ta.getDimension(2, dpToPx(15));
        paddingTop = ta.getDimension(37, dpToPx(0));
        paddingBottom = ta.getDimension(36, dpToPx(0));

        leftWidth = ta.getDimension(12, 0);
        leftHeight = ta.getDimension(11, 0);

        // 默认不做点击检查
        clickCheckEnabled = ta.getBoolean(40, false);

        titleStyle = ta.getInt(0, 0);

        // The custom switch defaults to two states.
        switchCount = ta.getInt(31, 2);
        openColorId = ta.getColor(24, context.getResources().getColor(R.color.theme_color));
        closeColorId = ta.getResourceId(24, context.getResources().getColor(R.color.btn_unselected));
        switchEnabled = ta.getBoolean(29, false);

        // The TypedArray must be recycled after the last read; nothing can be read from ta after
        // this.
        ta.recycle();
    }

    /**
     * Scales dp by the display density and truncates toward zero, e.g. 15 dp at density 1.5 gives
     * 22.5 and returns 22.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Hooks the extra control for the current extraMode so its value is mirrored into the right
     * text view; it dereferences only that control, so it must run after the fields are found in
     * onFinishInflate.
     */
    public final void setupExtraListeners() {
        if (extraMode == 1) {
            extraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TextView tvParms = findViewById(R.id.tv_right);
                    if (tvParms != null) {
                        // Progress shows as plain decimal text, e.g. 37 becomes "37".
                        tvParms.setText(progress + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else if (extraMode == 2) {
            extraRoller.setOnRollerListener(new RollerRadioGroup.OnRollerListener() {
                @Override
                public void onRollerChanged(RollerRadioGroup rollerRadioGroup, int i, int s) {
                    // Reads the label for the checked index i from the roller's data list, which
                    // must hold strings for this cast to succeed.
                    String realText = (String) rollerRadioGroup.getData().get(i);
                    TextView tvParms = findViewById(R.id.tv_right);
                    if (tvParms != null) {
                        tvParms.setText(realText + "");
                    }
                }
            });
        } else if (extraMode == 3) {
            extraSpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener() {
                @Override
                public void onItemSelected(int position, String name, Object v) {
                    TextView tvParms = findViewById(R.id.tv_right);
                    if (tvParms != null) {
                        tvParms.setText(name);
                    }
                    // Passing true collapses the extra panel after a choice; only then is the
                    // outer listener told.
                    refreshState(true);
                    // 调接口
                    if (extraSpinnerListener != null) {
                        extraSpinnerListener.onItemSelected(position, name, v);
                    }
                }
            });
        }
    }

    /*
     * 根据设置显示或者隐藏Extra
     *
     * @param expand 显示扩展或者隐藏扩展
     */
    public void refreshState(boolean expand) {
        // Uses the window root view as the boundary, so toggleSiblings works on every ancestor
        // level below it.
        applyState(expand, getRootView());
    }

    /**
     * Does nothing when there is no extra panel. expand true hides the extra content, sets
     * rightValue to 0 and restores siblings; false shows the content, sets rightValue to 1, forces
     * the bottom line visible and hides siblings. Example: a right-icon tap turning rightValue
     * from 0 to 1 calls this with false, so the panel opens and the rest of the screen is hidden.
     */
    public void applyState(boolean expand, View parent) {
        if (extraMode != 0) {
            extraContent.setVisibility(expand ? View.GONE : View.VISIBLE);
            rightValue = expand ? 0 : 1;
            iconRight.setImageResource(rightImages[rightValue]);
            if (expand) {
                // Returns the bottom line to the visibility stored in showBottomLine, which the
                // open state overrode.
                setShowBottomLine(showBottomLine);
            } else {
                if (lineColor != 0 && bottomLine != null) {
                    bottomLine.setBackgroundColor(lineColor);
                }
                bottomLine.setVisibility(View.VISIBLE);
            }

            // Created lazily here because toggleSiblings writes into it without a null check.
            if (savedChildVisibility == null) {
                savedChildVisibility = new HashMap<Integer, Boolean>();
            }
            toggleSiblings(expand, parent, this);
        }
    }

    /**
     * Keys are sibling hashCode values; for ordinary views an entry means the view was visible
     * before hiding, and for an XTitleBar the value is its previous bottom-line flag.
     */
    public HashMap<Integer, Boolean> savedChildVisibility;

    /**
     * Walks upward from child: at each level it hides or restores the siblings of the current
     * view, then repeats with the parent, stopping once the next parent is the boundary, so the
     * boundary's direct children are left alone. Example: row R in list L in page P under the
     * root; the first pass changes L's other children, the second P's other children, and the pass
     * for P stops because P's parent is the root.
     */
    public final void toggleSiblings(boolean expand, View parent, ViewGroup child) {
        if (child == null || parent == null) {
            return;
        }

        ViewGroup pActualParent = ((ViewGroup) child.getParent());
        if (pActualParent != null) {
            if (pActualParent == parent) {
                return;
            }

            int childCount = pActualParent.getChildCount();
            for (int ii = 0; ii < childCount; ii++) {
                View sibling = pActualParent.getChildAt(ii);
                if (sibling != null && sibling != ListSelectItemForCloud.this && sibling != child) {
                    // Matched by simple class name rather than instanceof, so any view whose class
                    // is named XTitleBar is cast to it.
                    if (XTitleBar.class.getSimpleName().equals(sibling.getClass().getSimpleName())) {
                        if (showTopLine) {//有XTitleBar的分割线时，规避处理逻辑
                            // Title bars are not hidden; only their bottom line is saved and
                            // cleared, then restored from the saved value, which stays in the map
                            // afterwards.
                            if (expand) {
                                if (savedChildVisibility.containsKey(sibling.hashCode())) {
                                    Boolean item = savedChildVisibility.get(sibling.hashCode());
                                    if (item != null) {
                                        ((XTitleBar) sibling).setShowBottomLine(item);
                                    }
                                }
                            } else {
                                savedChildVisibility.put(sibling.hashCode(), ((XTitleBar) sibling).isShowBottomLine());
                                ((XTitleBar) sibling).setShowBottomLine(false);
                            }
                        }
                    } else {
                        // Only views recorded as visible come back, with the show animation, and
                        // their entry is dropped; a sibling already GONE before hiding stays GONE.
                        // Example: A visible and B gone when hiding gives {A: true}; restoring
                        // shows A only and empties the map.
                        if (expand) {
                            if (savedChildVisibility.containsKey(sibling.hashCode())) {
                                sibling.setVisibility(View.VISIBLE);
                                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.show);
                                sibling.startAnimation(fadeIn);
                                savedChildVisibility.remove(sibling.hashCode());
                            }
                        } else {
                            // Recording happens before hiding, so a repeated hide pass finds views
                            // already GONE and adds nothing, while earlier entries remain.
                            if (sibling.getVisibility() == View.VISIBLE) {
                                savedChildVisibility.put(sibling.hashCode(), true);
                            }

                            sibling.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Moves one level up, treating this level's parent as the new child.
            toggleSiblings(expand, parent, pActualParent);
        }
    }

    public ViewGroup getExtraFrameLayout() {
        return extraFrameLayout;
    }

    /**
     * Returns null when no spinner was found, as when extraMode is 0.
     */
    public M getExtraRightValue() {
        if (extraSpinner != null) {
            return extraSpinner.getSelectedValue();
        }
        return null;
    }

    /**
     * Throws whenever extraMode does not match this control, even if the view exists hidden in the
     * inflated panel; the other extra getters follow the same rule.
     */
    public RollerRadioGroup getExtraRoller() {
        if (extraMode != 2) {
            throw new RuntimeException("extraMode = " + extraMode + "，不应该获取ExtraRoller");
        }
        return extraRoller;
    }

    public SeekBar getExtraSeekbar() {
        if (extraMode != 1) {
            throw new RuntimeException("extraMode = " + extraMode + " ，不应该获取ExtraSeekbar");
        }
        return extraSeekbar;
    }

    public ExtraSpinner<M> getExtraSpinner() {
        if (extraMode != 3) {
            throw new RuntimeException("extraMode = " + extraMode + "，不应该获取ExtraSpinner");
        }
        return extraSpinner;
    }

    public ImageView getImageLeft() {
        return iconLeft;
    }

    public int getLeftValue() {
        return leftValue;
    }

    public T getRightExtraView() {
        return rightExtraView;
    }

    /**
     * Reads the live text of tv_right, which the extra controls overwrite, so it reflects the last
     * seek, roller or spinner value; null only when the view is absent.
     */
    public String getRightText() {
        TextView tvParms = findViewById(R.id.tv_right);
        if (tvParms != null) {
            return tvParms.getText().toString();
        }
        return null;
    }

    public int getRightValue() {
        return rightValue;
    }

    public View getRightView() {
        return (TextView) findViewById(R.id.tv_right);
    }

    /**
     * Returns 0 when the switch is disabled or absent, which callers cannot tell apart from a real
     * state 0.
     */
    public int getSwitchState() {
        if (switchEnabled && switchView != null) {
            return switchView.getSwitchState();
        }
        return 0;
    }

    /**
     * Throws NullPointerException if the layout has no tv_tip view.
     */
    public String getTip() {
        return ((TextView) findViewById(R.id.tv_tip)).getText().toString();
    }

    public ViewGroup getTipExView() {
        return tipExView;
    }

    public TextView getTitleView() {
        return (TextView) findViewById(R.id.tv);
    }

    @Override
    public void onClick(View v) {
        // With clickCheckEnabled on, a click is dropped when WhiteListManager reports the clicked
        // view's hash as blocked; otherwise it goes to the stored listener, if any.
        if (clickCheckEnabled
                && WhiteListManager.getInstance().isClickBlocked(v.hashCode())) {
            return;
        }
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The extra stub is inflated and its controls found only when extraMode is nonzero, and
        // only the control matching the mode is made visible.
        if (extraMode != 0) {
            extraViewStub = findViewById(R.id.extra_view_stub);
            // The panel gets the same side paddings as the content row so the two line up.
            extraViewStub.setPadding((int) (paddingLeft), 0, (int) (paddingRight), 0);
            extraViewStub.inflate();

            extraContent = findViewById(R.id.extra_content);
            extraSeekbar = findViewById(R.id.extra_seekbar);
            extraRoller = findViewById(R.id.extra_roller);
            extraSpinner = findViewById(R.id.extra_spinner);
            extraFrameLayout = findViewById(R.id.extra_frame_layout);

            extraSeekbar.setVisibility(extraMode == 1 ? View.VISIBLE : View.GONE);
            extraRoller.setVisibility(extraMode == 2 ? View.VISIBLE : View.GONE);
            extraSpinner.setVisibility(extraMode == 3 ? View.VISIBLE : View.GONE);
            extraFrameLayout.setVisibility(extraMode == 4 ? View.VISIBLE : View.GONE);

            setupExtraListeners();
        }

        contentLayout = findViewById(R.id.ll_content);
        contentLayout.setPadding((int) (paddingLeft), (int) (paddingTop), (int) (paddingRight), (int) (paddingBottom));
        leftContent = findViewById(R.id.left_content);
        ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) leftContent.getLayoutParams();
        // The margin is changed on the existing params object before the first layout pass, so no
        // setLayoutParams call is made.
        leftParams.leftMargin = (int) (leftMargin);

        // 左侧小图标
        iconLeft = findViewById(R.id.icon);
        if (iconLeft != null) {
            // leftValue is not read from attributes, so the first left image is shown here.
            iconLeft.setImageResource(leftImages[leftValue]);
        }

        // 右侧小图标
        iconRight = findViewById(R.id.icon2);
        if (iconRight != null) {
            // Both right ids at 0 means no right icon was configured, so it is hidden; otherwise
            // rightValue picks the image.
            if (rightImages[0] == 0 && rightImages[1] == 0) {
                iconRight.setVisibility(View.GONE);
            } else {
                iconRight.setVisibility(View.VISIBLE);
                iconRight.setImageResource(rightImages[rightValue]);
                iconRight.setClickable(rightClickable);
            }
        }

        switchView = findViewById(R.id.btn_switch);
        if (switchView != null) {
            switchView.setSwitchCount(switchCount);
            switchView.setOpenColorId(openColorId);
            switchView.setCloseColorId(closeColorId);
            switchView.setClickable(rightClickable);
        }

        //自定义开关按钮
        if (switchEnabled) {
            // The switch replaces the right icon; both views must be present in the layout for
            // this branch.
            iconRight.setVisibility(GONE);
            switchView.setVisibility(VISIBLE);
        } else {
            switchView.setVisibility(GONE);
        }

        // 右侧扩展视图
        rightExViewLayout = findViewById(R.id.right_ex_view_layout);
        // A custom right view replaces the right icon; its first inflated child is cast to T
        // unchecked, so a mismatched T fails only where the caller uses it.
        if (rightExLayoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(rightExLayoutRes, rightExViewLayout, true);
            rightExtraView = (T) rightExViewLayout.getChildAt(0);
            rightExViewLayout.setVisibility(View.VISIBLE);
            iconRight.setVisibility(View.GONE);
        }

        // 底部扩展提示视图
        tipExViewLayout = findViewById(R.id.tip_ex_view_layout);
        // The tip extension's first inflated child must be a ViewGroup for this cast to succeed.
        if (tipExLayoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(tipExLayoutRes, tipExViewLayout, true);
            tipExView = (ViewGroup) tipExViewLayout.getChildAt(0);
            tipExViewLayout.setVisibility(View.VISIBLE);
        }

        TextView textView = findViewById(R.id.tv);
        // Title styling is applied only when a title attribute was given; otherwise the layout's
        // own text appearance stays.
        if (title != null && textView != null) {
            textView.setText(title);
            textView.setTextColor(titleColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            textView.setSingleLine(singleLine);
            textView.setTypeface(Typeface.defaultFromStyle(titleStyle));
        }

        // 底部次要标题
        tipView = findViewById(R.id.tv_tip);
        if (tipView != null) {
            // The tip attribute is passed through FunSDK.TS, and the tip line is hidden when that
            // result is empty.
            String realTip = FunSDK.TS(tip);
            if (TextUtils.isEmpty(realTip)) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(realTip);
                tipView.setTextColor(tipColor);
                tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
                // A zero top padding leaves the layout's own tip padding unchanged.
                if (tipPaddingTop != 0) {
                    tipView.setPadding(0, (int) (tipPaddingTop), 0, 0);
                }
            }
        }

        // 右侧辅助标题
        rightTextView = findViewById(R.id.tv_right);
        // The right text view stays hidden unless a right text attribute was given; setRightText
        // and the extra controls later fill its text but never make it visible.
        if (rightText != null && rightTextView != null) {
            rightTextView.setText(rightText);
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        } else {
            rightTextView.setVisibility(GONE);
        }

        // 头/尾部分割线
        topLine = findViewById(R.id.line1);
        // A lineColor of 0 keeps the layout's color; only the color is set here, not the line's
        // visibility.
        if (showTopLine) {
            if (lineColor != 0 && topLine != null) {
                topLine.setBackgroundColor(lineColor);
            }
        }
        bottomLine = findViewById(R.id.line2);
        if (showBottomLine) {
            if (lineColor != 0 && bottomLine != null) {
                bottomLine.setBackgroundColor(lineColor);
            }
        }

        // The same margin is applied on both sides of both lines.
        if (lineMargin != 0) {
            if (topLine != null) {
                ViewGroup.MarginLayoutParams topLineParams = (ViewGroup.MarginLayoutParams) topLine.getLayoutParams();
                topLineParams.leftMargin = (int) (lineMargin);
                topLineParams.rightMargin = (int) (lineMargin);
            }

            if (bottomLine != null) {
                ViewGroup.MarginLayoutParams bottomLineParams = (ViewGroup.MarginLayoutParams) bottomLine.getLayoutParams();
                bottomLineParams.leftMargin = (int) (lineMargin);
                bottomLineParams.rightMargin = (int) (lineMargin);
            }
        }

        // 右侧小图标点击
        if (rightClickable) {
            // Each tap flips rightValue between 0 and 1, updates the icon, and calls refreshState
            // with true when the new value is 0, collapsing the panel, or false when it is 1,
            // opening it; the right-click listener hears after that.
            iconRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                        rightValue = rightValue == 0 ? 1 : 0;
                        iconRight.setImageResource(rightImages[rightValue]);

                        refreshState(rightValue == 0);

                        if (rightClickListener != null)
                            rightClickListener.onRightClick(ListSelectItemForCloud.this, v);
                    }
                }
            });
        }

        // 如果设置了左侧图标大小
        if (leftWidth != 0) {
            // Width and height are applied separately so either can be given alone; both are pixel
            // values.
            ViewGroup.LayoutParams params = iconLeft.getLayoutParams();
            if (params != null) {
                params.width = (int) (leftWidth);
            }
        }

        if (leftHeight != 0) {
            ViewGroup.LayoutParams params = iconLeft.getLayoutParams();
            if (params != null) {
                params.height = (int) (leftHeight);
            }
        }

        // leftImgRadius is not read from attributes, so a radius normally arrives later through
        // setLeftImgRadius.
        if (leftImgRadius > 0) {
            iconLeft.setImageRadius(leftImgRadius);
        }
    }

    /**
     * Shared views are reset to visible first so every case starts from the same base. Status 0
     * hides the whole row; 2 and 3 turn the right text into an action with its own background, tip
     * text and left image; any other value shows the normal tip with the right icon and no right
     * text.
     */
    public void setCloudState(int status) {
        iconRight.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        switch (status) {
            case 0://不显示
                setVisibility(View.GONE);
                break;
            case 2://过期状态
                rightTextView.setText(FunSDK.TS("TR_Renew_Now"));
                rightTextView.setBackground(getResources().getDrawable(R.drawable.list_cloud_overdue_shape));
                tipView.setText(FunSDK.TS("TR_Cloud_Expired"));
                tipView.setTextColor(getResources().getColor(R.color.red_52B3AF));
                iconLeft.setImageResource(R.drawable.monitor_cloud_playback_expire);
                break;
            case 3://未开通状态
                rightTextView.setText(FunSDK.TS("TR_Activate_Now"));
                rightTextView.setBackground(getResources().getDrawable(R.drawable.list_cloud_unopen_shape));
                tipView.setText(FunSDK.TS("TR_Cloud_UnOpen"));
                tipView.setTextColor(getResources().getColor(R.color.yellow_F5AB63));
                iconLeft.setImageResource(R.drawable.monitor_cloud_playback_not_opened);
                break;
            default://正常使用
                iconLeft.setImageResource(R.drawable.monitor_cloud_playback);
                rightTextView.setVisibility(View.GONE);
                tipView.setText(FunSDK.TS("TR_Cloud_Playback_Tip"));
                tipView.setTextColor(getResources().getColor(R.color.hint_color));
                iconRight.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 是否可以点击
     */
    public void setEnable(Boolean enable) {
        // Only gates the right icon's toggle; unlike setEnabled it changes no view's enabled
        // state.
        clickEnabled = enable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        iconRight = findViewById(R.id.icon2);
        iconRight.setEnabled(enabled);

        iconLeft = findViewById(R.id.icon);
        iconLeft.setEnabled(enabled);

        // Disabled title and tip text take the line color; enabling restores titleColor and
        // tipColor, so a color set through setTitleColor, which leaves titleColor unchanged, is
        // replaced here by the attribute color.
        TextView textView = findViewById(R.id.tv);
        textView.setEnabled(enabled);
        if (textView != null) {
            textView.setTextColor(enabled ? titleColor : getResources().getColor(R.color.line_color));
        }

        TextView tipTextView = findViewById(R.id.tv_tip);
        tipTextView.setEnabled(enabled);
        if (tipTextView != null) {
            tipTextView.setTextColor(enabled ? tipColor : getResources().getColor(R.color.line_color));
        }

        TextView rightTextView = findViewById(R.id.tv_right);
        rightTextView.setEnabled(enabled);

        if (rightExtraView != null) {
            rightExtraView.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * 设置左侧图标状态
     *
     * @param id 状态索引
     */
    public void setLeftImage(int id) {
        // id must be 0 or 1; it is stored so getLeftValue matches the shown image.
        leftValue = id;
        iconLeft.setImageResource(leftImages[id]);
    }

    /**
     * 设置左侧图标(显示无状态图标)
     *
     * @param resid 图标ID
     */
    public void setLeftImageResource(int resid) {
        // Stores the same resource in both slots so setLeftImage with either index keeps this
        // icon; 0 is ignored and the current image stays.
        if (resid != 0) {
            leftImages[0] = resid;
            leftImages[1] = resid;
            iconLeft.setImageResource(resid);
        }
    }

    /**
     * 设置左侧图标圆角大小
     *
     * @param leftImgRadius 圆角大小
     */
    public void setLeftImgRadius(float leftImgRadius) {
        // Stored as well as applied, so the value is kept even when the icon is not yet found.
        this.leftImgRadius = leftImgRadius;
        if (iconLeft != null) {
            iconLeft.setImageRadius(leftImgRadius);
        }
    }

    /**
     * 设置点击监听
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        try {
            // Adds the theme's selectableItemBackground as press feedback only when no background
            // exists, so an explicit background is kept; a failure while resolving it is printed
            // and the listener is still installed.
            if (getBackground() == null) {
                TypedValue typedValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                int[] attribute = new int[]{android.R.attr.selectableItemBackground};
                TypedArray array = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
                Drawable backDrawable = array.getDrawable(0);
                setBackground(backDrawable);
                array.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        clickListener = l;
        // The view registers itself so onClick can run the click check before calling l.
        super.setOnClickListener(this);
    }

    public void setOnExtraSpinnerItemListener(OnExtraSpinnerItemListener l) {
        // Called from the spinner handler in setupExtraListeners after the right text and panel
        // state are updated.
        extraSpinnerListener = l;
    }

    /**
     * 开关按钮点击事件
     */
    public void setOnMoreSelSwitchClickListener(MoreSelectSwitch.OnMoreSelSwitchClickListener l) {
        // Ignored when switchEnabled is false or the switch is absent, so the listener is only
        // attached to a row configured with the switch.
        if (switchEnabled && switchView != null) {
            switchView.setOnMoreSelSwitchClickListener(l);
        }
    }

    public void setOnRightClick(OnRightClickListener l) {
        rightClickListener = l;
    }

    /**
     * Changes only the icon's own enabled and clickable flags; the toggle listener from
     * onFinishInflate stays attached.
     */
    public void setRightClickEnable(boolean enable) {
        iconRight.setEnabled(enable);
        iconRight.setClickable(enable);
    }

    /**
     * 设置右侧图标(显示状态图标)
     *
     * @param rightValue 状态索引
     */
    public void setRightImage(int rightValue) {
        // Updates the icon only and leaves the extra panel as it is; rightValue must be 0 or 1.
        this.rightValue = rightValue;
        iconRight.setImageResource(rightImages[rightValue]);
    }

    public void setRightImageVisibility(int visibility) {
        iconRight.setVisibility(visibility);
    }

    /**
     * 设置右侧文字
     */
    public void setRightText(CharSequence text) {
        try {
            TextView tvParms = findViewById(R.id.tv_right);
            if (text != null && tvParms != null) {
                tvParms.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRightTextColor(int color) {
        TextView tvParms = findViewById(R.id.tv_right);
        tvParms.setTextColor(color);
    }

    public void setRightViewPaddings(int left, int top, int right, int bottom) {
        if (iconRight != null) {
            iconRight.setPadding(left, top, right, bottom);
        }
    }

    /**
     * 显示/隐藏 底部分割线
     *
     * @param show true or false
     */
    public void setShowBottomLine(boolean show) {
        // The flag is saved so applyState can restore the line after the extra panel closes.
        showBottomLine = show;
        if (lineColor != 0 && bottomLine != null) {
            bottomLine.setBackgroundColor(lineColor);
        }
        bottomLine.setVisibility(show ? View.VISIBLE : GONE);
    }

    public void setShowTopLine(boolean show) {
        showTopLine = show;
        if (lineColor != 0 && topLine != null) {
            topLine.setBackgroundColor(lineColor);
        }
        topLine.setVisibility(show ? View.VISIBLE : GONE);
    }

    // 设置开关按钮状态
    public void setSwitchState(int state) {
        if (switchEnabled && switchView != null) {
            switchView.setSwitchState(state);
        }
    }

    public void setTip(String alarmsg) {
        TextView tv = findViewById(R.id.tv_tip);
        // Both null and empty hide the tip line; a non-empty message also resets the tip color and
        // size to the stored values.
        if (alarmsg != null) {// 底部次要标题
            tv.setTextColor(tipColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
            tv.setText(alarmsg);
            if (!TextUtils.isEmpty(alarmsg)) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        } else {
            tv.setVisibility(View.GONE);

        }
    }

    public void setTipColor(int color) {
        // Stored so that setEnabled(true) restores this color.
        tipColor = color;
        TextView tvParams = findViewById(R.id.tv_tip);
        if (tvParams != null) {
            tvParams.setTextColor(color);
        }
    }

    /**
     * 设置文字
     *
     * @param title 设置的文字
     */
    public void setTitle(String title) {
        // A null title is ignored, and the styling applied in onFinishInflate is left untouched.
        if (title != null) {
            TextView tv = findViewById(R.id.tv);
            tv.setText(title);
        }
    }

    public void setTitleColor(int color) {
        TextView tvParams = findViewById(R.id.tv);
        tvParams.setTextColor(color);
    }

    public interface OnLeftClickListener {

    }

    /**
     * Called from the right icon's tap handler after the panel state has changed.
     */
    public interface OnRightClickListener {
        /**
         * 右侧图标点击事件
         */
        void onRightClick(ListSelectItemForCloud item, View v);
    }

    public void setRightImage(Bitmap bitmap) {
        // null clears the image; a recycled bitmap is skipped and the current image stays, since a
        // recycled bitmap cannot be drawn.
        if (bitmap == null) {
            iconRight.setImageBitmap(null);
        } else if (!bitmap.isRecycled()) {
            iconRight.setImageBitmap(bitmap);
        }
    }

    public void setOnLeftClick(OnLeftClickListener listener) {
    }
}

/*
 * A configurable settings-row widget: the constructor copies styled XML attributes into public
 * fields, and onFinishInflate later finds the child views of the inflated row layout and applies
 * those fields to them. When extraMode is nonzero, a ViewStub holding a seek bar, roller or
 * spinner is inflated, and picking a value there writes it into the right-hand caption. Tapping
 * the right icon flips imageIndex between two icon states and calls setExpanded. setExpanded shows
 * or hides the extra panel and hides or restores the views around this row up to the root,
 * recording what it hid in savedVisibilities. The view fields are null until onFinishInflate has
 * run, so most setters depend on it having run first.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.xm.FastClickHelper;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;
import com.xm.ui.R;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.ui.controls.rollerradiogroup.RollerRadioGroup;
import com.ui.controls.MoreSelectSwitch;
import com.ui.controls.XCRoundRectImageView;

import java.util.HashMap;

/**
 * T is the type of the first view inflated from RightExtraViewLayout, and M is the value type
 * reported by the extra spinner; row clicks pass through onClick before reaching clickListener.
 */
public class ListSelectItem<T extends View, M> extends LinearLayout implements View.OnClickListener {

    /**
     * Called by the right-icon click handler after it has flipped imageIndex and called
     * setExpanded.
     */
    public ListSelectItem.OnRightClickListener rightClickListener;
    public ImageView rightImage = null;
    public XCRoundRectImageView leftImage = null;
    public ViewGroup tipExView = null;
    public View bottomLine = null;
    public View topLine = null;
    public T rightExtraView = null;

    public FrameLayout extraContent;
    public SeekBar extraSeekbar;
    public RollerRadioGroup extraRoller;
    public ExtraSpinner<M> extraSpinner;
    /**
     * Keyed by child hashCode. For ordinary views, an entry means the view was VISIBLE before it
     * was hidden; for title bars, it holds their previous bottom-line flag. Created lazily in
     * updateExpandedState.
     */
    public HashMap<Integer, Boolean> savedVisibilities;
    /**
     * Separate from View.isEnabled(): only setEnable writes it, and only the right-icon click
     * handler reads it.
     */
    public boolean enabled = true;
    public ExtraSpinnerListeners.OnExtraSpinnerItemListener extraSpinnerItemListener;
    /**
     * The caller's listener; setOnClickListener registers this object as the real View listener so
     * onClick can filter fast repeat taps first.
     */
    public View.OnClickListener clickListener;
    public Boolean showClickRipple;
    public ViewStub extraViewStub;
    public String cap;
    public String tip;
    public String title;
    public float tipPaddingTop;
    public int capColor;
    public int tipColor;
    public int titleColor;
    public float tipSize;
    public float capSize;
    public float rightImageWidth;
    public float rightImageHeight;
    public float titleSize;
    public boolean titleSingleLine;
    public int lineColor;
    public int rightExtraViewLayoutRes;
    public int tipExtraViewLayoutRes;
    public boolean rightClickable;
    public boolean showTopLine;
    public boolean showBottomLine;
    /**
     * 0 means no extra panel, 1 a seek bar, 2 a roller and 3 a spinner, matching the visibility
     * choices in onFinishInflate.
     */
    public int extraMode = 0;
    /**
     * Two icon states indexed by imageIndex, so imageIndex must stay 0 or 1; a zero entry means no
     * resource was given.
     */
    public int[] leftImageResIds = new int[2];
    public int[] rightImageResIds = new int[2];
    /**
     * Shared by the left icon, the right icon and the expand state; updateExpandedState sets it to
     * 0 when expanded is true and to 1 when it is false.
     */
    public int imageIndex;
    public float paddingStart;
    public float paddingEnd;
    public float contentPaddingTop;
    public float contentPaddingBottom;
    public float rightTextRightPadding;
    public boolean singleClick;
    public float lineMargin;
    public float leftMargin;
    public LinearLayout contentLayout;
    public LinearLayout leftContent;
    public float leftImageWidth;
    public float leftImageHeight;
    public int titleTextStyle;
    public FrameLayout rightExViewLayout;
    public FrameLayout tipExViewLayout;
    public boolean showSwitch;
    public int openColorId;
    public int closeColorId;
    public int switchCount;
    public MoreSelectSwitch moreSelectSwitch;
    /**
     * Applied in onFinishInflate only when greater than 0; setLeftImgRadius also applies it at
     * once if the icon exists.
     */
    public float leftImgRadius;

    public ListSelectItem(final Context context) {
        this(context, null);
    }

    public ListSelectItem(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the row layout with attachToRoot true, so its children become children of this
     * LinearLayout, then reads the attributes. Child views are not looked up here; onFinishInflate
     * does that, and the framework calls it after inflating this view from XML.
     */
    public ListSelectItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.xm_ui_list_select_item, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListSelectItem);
        // Both left icon states default to 0 when the attributes are absent.
        leftImageResIds[0] = a.getResourceId(R.styleable.ListSelectItem_ImageLeft1, 0);
        leftImageResIds[1] = a.getResourceId(R.styleable.ListSelectItem_ImageLeft2, 0);

        rightImageResIds[0] = a.getResourceId(R.styleable.ListSelectItem_ImageRight1, 0);
        rightImageResIds[1] = a.getResourceId(R.styleable.ListSelectItem_ImageRight2, 0);

        // Picks which of the two icon states is shown first; a value other than 0 or 1 would index
        // past the two-element arrays in onFinishInflate.
        imageIndex = a.getInt(R.styleable.ListSelectItem_IconValue, 0);
        showClickRipple = a.getBoolean(R.styleable.ListSelectItem_ShowClickRipper, true);
        title = a.getString(R.styleable.ListSelectItem_Title);
        titleColor = a.getColor(R.styleable.ListSelectItem_ItemTitleColor, 0);
        titleSize = a.getDimension(R.styleable.ListSelectItem_ItemTitleSize, getResources().getDimension(R.dimen.normal_text_size));
        titleSingleLine = a.getBoolean(R.styleable.ListSelectItem_ItemTitleSingleLine, false);
        tipColor = a.getColor(R.styleable.ListSelectItem_ItemTipColor, getResources().getColor(R.color.hint_color));
        tip = a.getString(R.styleable.ListSelectItem_Tip);
        tipPaddingTop = a.getDimension(R.styleable.ListSelectItem_TipPaddingTop, 0);
        rightImageWidth = a.getDimension(R.styleable.ListSelectItem_ImageRightWidth, 0);
        rightImageHeight = a.getDimension(R.styleable.ListSelectItem_ImageRightHeight, 0);
        tipSize = a.getDimension(R.styleable.ListSelectItem_ItemTipSize, getResources().getDimension(R.dimen.bottom_tip_text_size));
        cap = a.getString(R.styleable.ListSelectItem_Cap);
        capColor = a.getColor(R.styleable.ListSelectItem_CapColor, 0);
        capSize = a.getDimension(R.styleable.ListSelectItem_CapSize, getResources().getDimension(R.dimen.item_right_cap_size));
        lineColor = a.getColor(R.styleable.ListSelectItem_LineColor, 0);
        lineMargin = a.getDimension(R.styleable.ListSelectItem_LineMargin, 0);

        extraMode = a.getInt(R.styleable.ListSelectItem_ExtraMode, 0);
        // Default converts 8dp to pixels; on a 2.0 density screen that is 16px, used as the left
        // margin of the left content block.
        leftMargin = a.getDimension(R.styleable.ListSelectItem_leftMargin, dpToPx(8));
        rightExtraViewLayoutRes = a.getResourceId(R.styleable.ListSelectItem_RightExtraViewLayout, 0);
        tipExtraViewLayoutRes = a.getResourceId(R.styleable.ListSelectItem_TipExtraViewLayout, 0);
        rightClickable = a.getBoolean(R.styleable.ListSelectItem_RightClickable, true);
        showTopLine = a.getBoolean(R.styleable.ListSelectItem_ShowTopLine, true);
        showBottomLine = a.getBoolean(R.styleable.ListSelectItem_ShowBottomLine, false);
        // Start and end padding default to 15dp and are applied both to the content row and to the
        // extra-view stub.
        paddingStart = a.getDimension(R.styleable.ListSelectItem_android_paddingStart, dpToPx(15));
        paddingEnd = a.getDimension(R.styleable.ListSelectItem_android_paddingEnd, dpToPx(15));
        contentPaddingTop = a.getDimension(R.styleable.ListSelectItem_contentPaddingTop, dpToPx(0));
        contentPaddingBottom = a.getDimension(R.styleable.ListSelectItem_contentPaddingBottom, dpToPx(0));
        rightTextRightPadding = a.getDimension(R.styleable.ListSelectItem_rightTextRightPadding, dpToPx(0));

        leftImageWidth = a.getDimension(R.styleable.ListSelectItem_ImageLeftWidth, 0);
        leftImageHeight = a.getDimension(R.styleable.ListSelectItem_ImageLeftHeight, 0);

        singleClick = a.getBoolean(R.styleable.ListSelectItem_singleClick, false);
        titleTextStyle = a.getInt(R.styleable.ListSelectItem_android_textStyle, Typeface.NORMAL);
        // Defaults to a two-state switch when the attribute is absent.
        switchCount = a.getInt(R.styleable.ListSelectItem_SwitchCount, 2);
        openColorId = a.getColor(R.styleable.ListSelectItem_OpenColor, context.getResources().getColor(R.color.theme_color));
        closeColorId = a.getResourceId(R.styleable.ListSelectItem_OpenColor, context.getResources().getColor(R.color.btn_unselected));
        showSwitch = a.getBoolean(R.styleable.ListSelectItem_ShowSwitch, false);

        // The values were copied into fields above, so the TypedArray can be released before any
        // view lookup.
        a.recycle();
    }

    /**
     * Static accessors used by the anonymous right-icon listener; setImageIndex returns the value
     * it just assigned.
     */
    public static int setImageIndex(ListSelectItem listSelectItem, int imageIndex) {
        return listSelectItem.imageIndex = imageIndex;
    }

    public static int getImageIndex(ListSelectItem listSelectItem) {
        return listSelectItem.imageIndex;
    }

    public static int[] getRightImageResIds(ListSelectItem listSelectItem) {
        return listSelectItem.rightImageResIds;
    }

    public static ImageView getRightImage(ListSelectItem listSelectItem) {
        return listSelectItem.rightImage;
    }

    public static ListSelectItem.OnRightClickListener getRightClickListener(ListSelectItem listSelectItem) {
        return listSelectItem.rightClickListener;
    }

    public static ExtraSpinnerListeners.OnExtraSpinnerItemListener getExtraSpinnerItemListener(ListSelectItem listSelectItem) {
        return listSelectItem.extraSpinnerItemListener;
    }

    /**
     * Reads the custom enabled flag set through setEnable, not the View's own enabled state.
     */
    public static boolean isEnable(ListSelectItem listSltItem) {
        return listSltItem.enabled;
    }

    public ViewGroup getExtraFrameLayout() {
        return extraContent;
    }

    /**
     * Returns null when no spinner was looked up, as with extraMode 0, where onFinishInflate never
     * inflates the stub.
     */
    public M getExtraRightValue() {
        return extraSpinner != null ? extraSpinner.getSelectedValue() : null;
    }

    /**
     * Each extra-control getter throws unless extraMode matches its control (2 for the roller
     * here), so a caller cannot get a control that is hidden or was never inflated.
     */
    public RollerRadioGroup getExtraRoller() {
        if (this.extraMode != 2) {
            throw new RuntimeException("extraMode = " + this.extraMode + "，不应该获取ExtraRoller");
        } else {
            return this.extraRoller;
        }
    }

    /**
     * Only valid in mode 1.
     */
    public SeekBar getExtraSeekbar() {
        if (this.extraMode != 1) {
            throw new RuntimeException("extraMode = " + this.extraMode + " ，不应该获取ExtraSeekbar");
        } else {
            return this.extraSeekbar;
        }
    }

    /**
     * Only valid in mode 3.
     */
    public ExtraSpinner<M> getExtraSpinner() {
        if (this.extraMode != 3) {
            throw new RuntimeException("extraMode = " + this.extraMode + "，不应该获取ExtraSpinner");
        } else {
            return this.extraSpinner;
        }
    }

    public ImageView getImageLeft() {
        return leftImage;
    }

    public T getRightExtraView() {
        return rightExtraView;
    }

    public ImageView getRightImageView() {
        return this.rightImage;
    }

    /**
     * Looks up tv_right on every call and returns null if the layout has no such view.
     */
    public String getRightText() {
        TextView capTextView = (TextView) this.findViewById(R.id.tv_right);
        return capTextView != null ? capTextView.getText().toString() : null;
    }

    /**
     * Returns the current icon state, 0 or 1, which also reflects the last expand or collapse.
     */
    public int getRightValue() {
        return imageIndex;
    }

    public View getRightView() {
        return (TextView) this.findViewById(R.id.tv_right);
    }

    /**
     * Reports 0 when the switch is not shown or was not found, so 0 is also returned for a row
     * without a switch.
     */
    public int getSwitchState() {
        if (showSwitch && null != moreSelectSwitch) {
            return moreSelectSwitch.getSwitchState();
        } else {
            return 0;
        }
    }

    public String getTip() {
        return ((TextView) this.findViewById(R.id.tv_tip)).getText().toString();
    }

    public ViewGroup getTipExView() {
        return tipExView;
    }

    public String getTitle() {
        return ((TextView) this.findViewById(R.id.tv)).getText().toString();
    }

    // Hides (or restores) every sibling of this item and of its ancestors up to rootView.
    public final void setSiblingsVisible(boolean expanded, View rootView, ViewGroup currentParent) {
        // Recursion stops when the parent of currentParent is rootView, so children of rootView
        // itself are never changed. Example: this row sits in L, inside S, inside root R. The
        // first pass changes L's other children, the second pass changes S's children other than
        // L, and the third call returns because S's parent is R.
        if (currentParent == null || currentParent.getParent() == null || currentParent.getParent() == rootView) {
            return;
        }

        ViewGroup newParent = (ViewGroup) currentParent.getParent();
        int childCount = newParent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = newParent.getChildAt(i);
            // Skips this row and the branch that leads to it, so the path from the root down to
            // the row stays visible.
            if (child != null && child != this && child != currentParent) {
                // Title bars are matched by simple class name and are never hidden; only their
                // bottom line is toggled, and only when this row shows its top line.
                if (XTitleBar.class.getSimpleName().equals(child.getClass().getSimpleName())) {
                    if (showTopLine) {
                        if (expanded) {
                            // A title bar's saved flag is read but left in the map, unlike
                            // ordinary views, whose entries are removed once restored.
                            if (savedVisibilities.containsKey(child.hashCode())) {
                                Boolean visibility = savedVisibilities.get(child.hashCode());
                                if (visibility != null) {
                                    ((XTitleBar) child).setShowBottomLine(visibility);
                                }
                            }
                        } else {
                            // Records the bar's current bottom-line flag before turning the line
                            // off, so a later restore puts back what was there.
                            savedVisibilities.put(child.hashCode(), ((XTitleBar) child).isShowBottomLine());
                            ((XTitleBar) child).setShowBottomLine(false);
                        }
                    }
                } else

                    if (expanded) {
                        // Only views recorded as visible at hide time are shown again; views that
                        // were already GONE or INVISIBLE stay hidden after a restore.
                        if (savedVisibilities.containsKey(child.hashCode())) {
                            child.setVisibility(View.VISIBLE);
                            Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show);
                            child.startAnimation(showAnim);
                            savedVisibilities.remove(child.hashCode());
                        }
                    } else {
                        // Every sibling is set to GONE, but only those that were VISIBLE are
                        // remembered.
                        if (child.getVisibility() == View.VISIBLE) {
                            savedVisibilities.put(child.hashCode(), true);
                        }
                        child.setVisibility(View.GONE);
                    }
            }
        }

        // Moves one level up, passing the parent just processed so that its branch is skipped on
        // the next level.
        setSiblingsVisible(expanded, rootView, newParent);
    }

    /**
     * The pixel value is truncated, not rounded: 15dp at density 2.75 gives 41.25, returned as 41.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Needs the extra controls that onFinishInflate looked up. Each mode mirrors its control's
     * current value into the right caption tv_right.
     */
    public final void setupExtraListeners() {
        if (this.extraMode == 1) {
            this.extraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TextView capTextView = (TextView) ListSelectItem.this.findViewById(R.id.tv_right);
                    if (capTextView != null) {
                        // Writes the progress as decimal text, so progress 42 shows as "42".
                        capTextView.setText("" + progress);
                    }

                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else if (this.extraMode == 2) {
            this.extraRoller.setOnRollerListener(new RollerRadioGroup.OnRollerListener() {
                public void onRollerChanged(RollerRadioGroup rollerRadioGroup, int position, int id) {
                    // Takes the roller's data entry at the chosen position and casts it to String,
                    // so the roller data must hold strings.
                    String str = (String) rollerRadioGroup.getData().get(position);
                    TextView capTextView = (TextView) ListSelectItem.this.findViewById(R.id.tv_right);
                    if (capTextView != null) {
                        capTextView.setText("" + str);
                    }

                }
            });
        } else if (this.extraMode == 3) {
            // After writing the picked name into the caption, it collapses the panel and restores
            // the hidden views, then forwards to the external listener. That listener is read at
            // selection time, so it may be set after inflation.
            this.extraSpinner.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener() {
                public void onItemSelected(int position, String name, Object severVal) {
                    TextView capTextView = (TextView) ListSelectItem.this.findViewById(R.id.tv_right);
                    if (capTextView != null) {
                        capTextView.setText(name);
                    }

                    ListSelectItem.this.setExpanded(true);
                    if (ListSelectItem.getExtraSpinnerItemListener(ListSelectItem.this) != null) {
                        ListSelectItem.getExtraSpinnerItemListener(ListSelectItem.this).onItemSelected(position, name, severVal);
                    }
                }
            });
        }

    }

    /**
     * getRootView returns the topmost view of this hierarchy, so the sibling walk can reach every
     * ancestor level below it.
     */
    public void setExpanded(boolean expanded) {
        this.updateExpandedState(expanded, this.getRootView());
    }

    /**
     * Does nothing for extraMode 0. Passing true hides the extra panel, selects icon state 0,
     * reapplies the configured bottom line and restores siblings; passing false shows the panel,
     * selects state 1, forces the bottom line visible and hides siblings.
     */
    public void updateExpandedState(boolean expanded, View rootView) {
        if (this.extraMode != 0) {
            this.extraContent.setVisibility(expanded ? View.GONE : View.VISIBLE);
            this.imageIndex = expanded ? 0 : 1;
            this.rightImage.setImageResource(this.rightImageResIds[this.imageIndex]);
            //上下分割线
            if (expanded) {
                // Re-applies the stored showBottomLine flag, undoing the forced-visible line set
                // while the panel was open.
                setShowBottomLine(showBottomLine);
            } else {
                if (lineColor != 0 && this.bottomLine != null) {
                    this.bottomLine.setBackgroundColor(lineColor);
                }
                this.bottomLine.setVisibility(VISIBLE);
            }
            // Created here before the first walk, because setSiblingsVisible reads and writes the
            // map without a null check.
            if (savedVisibilities == null) {
                savedVisibilities = new HashMap<>();
            }
            // The walk starts with this row as currentParent, so the row itself is always skipped.
            setSiblingsVisible(expanded, rootView, this);
        }
    }

    @Override
    public void onClick(View v) {
        // With singleClick false every click is forwarded. With it true, FastClickHelper is asked
        // about this view's hashCode and the click is dropped when isFastClick returns true.
        if (!singleClick || !FastClickHelper.getInstance().isFastClick(v.hashCode())) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        // Runs after the XML children exist, which is the first point where the findViewById
        // lookups below can succeed.
        super.onFinishInflate();

        // The stub is inflated only in modes 1 to 3, so the extra-view fields stay null in mode 0.
        if (extraMode != 0) {
            extraViewStub = (ViewStub) findViewById(R.id.extra_view_stub);
            extraViewStub.setPadding((int) paddingStart, 0, (int) paddingEnd, 0);
            extraViewStub.inflate();
            extraContent = (FrameLayout) findViewById(R.id.extra_content);
            extraSeekbar = (SeekBar) findViewById(R.id.extra_seekbar);
            extraRoller = (RollerRadioGroup) findViewById(R.id.extra_roller);
            extraSpinner = (ExtraSpinner<M>) findViewById(R.id.extra_spinner);
            // All three controls come from one stub layout; only the one matching extraMode is
            // left visible.
            extraSeekbar.setVisibility(extraMode == 1 ? View.VISIBLE : View.GONE);
            extraRoller.setVisibility(extraMode == 2 ? View.VISIBLE : View.GONE);
            extraSpinner.setVisibility(extraMode == 3 ? View.VISIBLE : View.GONE);

            // Listeners are wired only after the control fields are assigned.
            setupExtraListeners();
        }

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        // Applies the configured start and end padding plus the content padding to the main row.
        contentLayout.setPadding((int) paddingStart, (int) contentPaddingTop, (int) paddingEnd, (int) contentPaddingBottom);

        leftContent = (LinearLayout) findViewById(R.id.left_content);
        MarginLayoutParams marginLP = (MarginLayoutParams) leftContent.getLayoutParams();
        // Writes the margin into the existing layout params object rather than setting new params.
        marginLP.leftMargin = (int) leftMargin;


        leftImage = (XCRoundRectImageView) findViewById(R.id.icon);
        if (leftImage != null) {
            // Shows the initial left icon state chosen by imageIndex.
            leftImage.setImageResource(this.leftImageResIds[this.imageIndex]);
        }
        rightImage = (ImageView) findViewById(R.id.icon2);
        if (rightImage != null) {
            // The right icon is hidden when neither icon state has a resource.
            if (rightImageResIds[0] == 0 && rightImageResIds[1] == 0) {
                rightImage.setVisibility(View.GONE);
            } else {
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setImageResource(this.rightImageResIds[this.imageIndex]);
                rightImage.setClickable(rightClickable);
            }
        }
        moreSelectSwitch = (MoreSelectSwitch) findViewById(R.id.btn_switch);
        if (moreSelectSwitch != null) {
            moreSelectSwitch.setSwitchCount(switchCount);
            moreSelectSwitch.setOpenColorId(openColorId);
            moreSelectSwitch.setCloseColorId(closeColorId);
            moreSelectSwitch.setClickable(rightClickable);
        }

        // A shown switch takes the right icon's place.
        if (showSwitch) {
            rightImage.setVisibility(View.GONE);
            moreSelectSwitch.setVisibility(View.VISIBLE);
        } else {
            moreSelectSwitch.setVisibility(View.GONE);
        }

        rightExViewLayout = (FrameLayout) findViewById(R.id.right_ex_view_layout);
        // A custom right view is inflated into its frame, its first child is stored as T, and the
        // right icon is hidden.
        if (rightExtraViewLayoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(rightExtraViewLayoutRes, rightExViewLayout, true);
            rightExtraView = (T) rightExViewLayout.getChildAt(0);
            rightExViewLayout.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);
        }
        tipExViewLayout = (FrameLayout) findViewById(R.id.tip_ex_view_layout);
        // The tip extra view is inflated the same way, with its first child stored as a ViewGroup.
        if (tipExtraViewLayoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(tipExtraViewLayoutRes, tipExViewLayout, true);
            tipExView = (ViewGroup) tipExViewLayout.getChildAt(0);
            tipExViewLayout.setVisibility(View.VISIBLE);
        }

        TextView titleTextView = (TextView) this.findViewById(R.id.tv);
        if (titleTextView != null) {
            // Without a Title attribute, the text from the layout is kept.
            if (title != null) {
                titleTextView.setText(title);
            }
            titleTextView.setTextColor(titleColor);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleTextView.setSingleLine(titleSingleLine);
            titleTextView.setTypeface(Typeface.defaultFromStyle(titleTextStyle));
        }
        //处理底部tip
        TextView tipTextView = (TextView) this.findViewById(R.id.tv_tip);
        if (tipTextView != null) {
            String textTipStr = tip;
            // The tip is hidden when it is null or empty; color and size are still applied so a
            // later setTip need not reapply them.
            if (TextUtils.isEmpty(textTipStr)) {
                tipTextView.setVisibility(View.GONE);
            } else {
                tipTextView.setVisibility(VISIBLE);
                tipTextView.setText(textTipStr);
                // Tip padding is applied only when nonzero, and then sets every side except the
                // top to 0.
                if (tipPaddingTop != 0) {
                    tipTextView.setPadding(0, (int) tipPaddingTop, 0, 0);
                }
            }
            tipTextView.setTextColor(tipColor);
            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
        }

        TextView capTextView = (TextView) this.findViewById(R.id.tv_right);
        if (capTextView != null) {
            // Only a null caption hides the view; an empty caption still leaves it visible.
            if (cap == null) {
                capTextView.setVisibility(View.GONE);
            } else {
                capTextView.setVisibility(View.VISIBLE);
                capTextView.setText(cap);
            }

            capTextView.setTextColor(capColor);
            capTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, capSize);
            capTextView.setPadding(0, 0, (int) rightTextRightPadding, 0);
        }

        this.topLine = this.findViewById(R.id.line1);
        // A line color of 0 means the layout's own line color is kept.
        if (showTopLine && lineColor != 0 && this.topLine != null) {
            this.topLine.setBackgroundColor(lineColor);
        }


        this.bottomLine = this.findViewById(R.id.line2);
        if (showBottomLine && lineColor != 0 && this.bottomLine != null) {
            this.bottomLine.setBackgroundColor(lineColor);
        }

        // The same margin is used on both sides of both lines.
        if (lineMargin != 0) {
            if (this.topLine != null) {
                MarginLayoutParams topLinelayoutParams = (MarginLayoutParams) this.topLine.getLayoutParams();
                topLinelayoutParams.leftMargin = (int) lineMargin;
                topLinelayoutParams.rightMargin = (int) lineMargin;
            }

            if (this.bottomLine != null) {
                MarginLayoutParams bottomLinelayoutParams = (MarginLayoutParams) this.bottomLine.getLayoutParams();
                bottomLinelayoutParams.leftMargin = (int) lineMargin;
                bottomLinelayoutParams.rightMargin = (int) lineMargin;
            }
        }

        //右侧是否可以点击
        if (rightClickable) {

            // Does nothing while the custom enabled flag is false. Example: state 0, tap gives
            // state 1, shows icon 1 and calls setExpanded(false), which opens the panel and hides
            // siblings; a second tap returns to 0 and restores them. The right-click listener runs
            // last.
            rightImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (ListSelectItem.isEnable(ListSelectItem.this)) {
                        ListSelectItem.setImageIndex(ListSelectItem.this, ListSelectItem.getImageIndex(ListSelectItem.this) == 0 ? 1 : 0);
                        ListSelectItem.getRightImage(ListSelectItem.this).setImageResource(ListSelectItem.getRightImageResIds(ListSelectItem.this)[ListSelectItem.getImageIndex(ListSelectItem.this)]);
                        ListSelectItem.this.setExpanded(ListSelectItem.getImageIndex(ListSelectItem.this) == 0);
                        if (ListSelectItem.getRightClickListener(ListSelectItem.this) != null) {
                            ListSelectItem.getRightClickListener(ListSelectItem.this).onRightClick(ListSelectItem.this, v);
                        }


                    }
                }
            });
        }

        // Left icon sizes are overridden only when nonzero.
        if (leftImageWidth != 0 && leftImage.getLayoutParams() != null) {
            leftImage.getLayoutParams().width = (int) leftImageWidth;
        }
        if (leftImageHeight != 0 && leftImage.getLayoutParams() != null) {
            leftImage.getLayoutParams().height = (int) leftImageHeight;
        }

        // Right icon sizes are likewise set only when a nonzero value was given.
        if (rightImageWidth != 0) {
            leftImage.getLayoutParams();
            if (rightImage.getLayoutParams() != null) {
                rightImage.getLayoutParams().width = (int) rightImageWidth;
            }
        }

        if (rightImageHeight != 0) {
            leftImage.getLayoutParams();
            if (rightImage.getLayoutParams() != null) {
                rightImage.getLayoutParams().height = (int) rightImageHeight;
            }
        }

        // Leaves the image view's own corner radius when no positive radius was set.
        if (leftImgRadius > 0) {
            leftImage.setImageRadius(leftImgRadius);
        }
    }

    /**
     * Changes only the flag the right-icon handler checks; nothing is redrawn.
     */
    public void setEnable(Boolean bEnable) {
        this.enabled = bEnable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        //右侧图标
        rightImage = (ImageView) this.findViewById(R.id.icon2);
        rightImage.setEnabled(enabled);
        //左侧图标
        this.leftImage = (XCRoundRectImageView) this.findViewById(R.id.icon);
        this.leftImage.setEnabled(enabled);
        //title标题
        TextView titleTextView = (TextView) this.findViewById(R.id.tv);
        titleTextView.setEnabled(enabled);
        if (titleTextView != null) {
            titleTextView.setTextColor(enabled ? this.titleColor : this.getResources().getColor(R.color.line_color));
        }
        //tip标题说明
        TextView tipTextView = (TextView) this.findViewById(R.id.tv_tip);
        tipTextView.setEnabled(enabled);
        if (tipTextView != null) {
            tipTextView.setTextColor(enabled ? this.tipColor : this.getResources().getColor(R.color.line_color));
        }
        //右侧文本
        TextView rightTextView = (TextView) this.findViewById(R.id.tv_right);
        rightTextView.setEnabled(enabled);
        if (rightTextView != null) {
            rightTextView.setTextColor(enabled ? this.capColor : this.getResources().getColor(R.color.line_color));
        }

        if (rightExtraView != null) {
            rightExtraView.setEnabled(enabled);
        }
        // The View state is updated last, after the child views.
        super.setEnabled(enabled);
    }

    /**
     * Also changes the shared imageIndex; index must be 0 or 1.
     */
    public void setLeftImage(int index) {
        this.imageIndex = index;
        this.leftImage.setImageResource(this.leftImageResIds[index]);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setLeftImageBackgroundColor(String colorStr) {
        this.leftImage.setBackgroundColor(Color.parseColor(colorStr));
    }

    /**
     * Storing the id in both states keeps the icon the same when imageIndex later changes; a resId
     * of 0 is ignored.
     */
    public void setLeftImageResource(int resId) {
        if (resId != 0) {
            this.leftImageResIds[0] = resId;
            this.leftImageResIds[1] = resId;
            if (leftImage == null) {
                leftImage = (XCRoundRectImageView) this.findViewById(R.id.icon);
            }
            leftImage.setImageResource(resId);
        }
    }

    public void setLeftImgRadius(float leftImgRadius) {
        this.leftImgRadius = leftImgRadius;
        if (leftImage != null) {
            leftImage.setImageRadius(leftImgRadius);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (showClickRipple) {
            try {
                if (getBackground() == null) {
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

                    int[] attribute = new int[]{android.R.attr.selectableItemBackground};

                    TypedArray ta = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
                    setBackground(ta.getDrawable(0));
                    ta.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.clickListener = listener;
        super.setOnClickListener(this);
    }

    /**
     * Stored and called by the spinner handler after the caption update and the collapse.
     */
    public void setOnExtraSpinnerItemListener(ExtraSpinnerListeners.OnExtraSpinnerItemListener extraSpinnerItemListener) {
        this.extraSpinnerItemListener = extraSpinnerItemListener;
    }

    /**
     * When the switch is not shown, the listener is dropped, not stored for later.
     */
    public void setOnMoreSelSwitchClickListener(MoreSelectSwitch.OnMoreSelSwitchClickListener onMoreSelSwitchClickListener) {
        if (showSwitch && null != moreSelectSwitch) {
            moreSelectSwitch.setOnMoreSelSwitchClickListener(onMoreSelSwitchClickListener);
        }
    }

    public void setOnLeftClick(OnLeftClickListener listener) {

    }

    /**
     * Invoked after each permitted right-icon tap.
     */
    public void setOnRightClick(ListSelectItem.OnRightClickListener listener) {
        this.rightClickListener = listener;
    }

    /**
     * Turns off both the enabled state and the click handling of the right icon.
     */
    public void setRightClickEnable(boolean enable) {
        //右边图标
        rightImage.setEnabled(enable);
        rightImage.setClickable(enable);
    }

    /**
     * Also changes the shared imageIndex, which drives the left icon and the expand state too.
     */
    public void setRightImage(int index) {
        this.imageIndex = index;
        this.rightImage.setImageResource(this.rightImageResIds[index]);
    }

    public void setRightImage(Bitmap bitmap) {
        rightImage.setImageBitmap(bitmap);
    }

    /**
     * Same as the left version: both states get the id, and 0 is ignored.
     */
    public void setRightImageResource(int resId) {
        if (resId != 0) {
            this.rightImageResIds[0] = resId;
            this.rightImageResIds[1] = resId;
            if (rightImage == null) {
                rightImage = (ImageView) this.findViewById(R.id.icon2);
            }
            rightImage.setImageResource(resId);
        }
    }

    public void setRightImageVisibility(int visibility) {
        rightImage.setVisibility(visibility);
    }

    /**
     * A null caption leaves the current text unchanged, and exceptions are printed instead of
     * thrown.
     */
    public void setRightText(CharSequence caption) {
        try {
            TextView capTextView = (TextView) this.findViewById(R.id.tv_right);
            if (caption != null && capTextView != null) {
                capTextView.setText(caption);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setRightTextColor(int color) {
        ((TextView) this.findViewById(R.id.tv_right)).setTextColor(color);
    }

    public void setRightTextMaxLines(int maxLines) {
        ((TextView) this.findViewById(R.id.tv_right)).setMaxLines(maxLines);
    }

    public void setRightViewPaddings(int start, int top, int end, int bottom) {
        //右边图标
        if (rightImage != null) {
            rightImage.setPadding(start, top, end, bottom);
        }
    }

    /**
     * The flag is stored so that updateExpandedState(true) can reapply it after the panel closes.
     */
    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
        if (this.lineColor != 0 && this.bottomLine != null) {
            this.bottomLine.setBackgroundColor(lineColor);
        }
        this.bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }

    public void setShowTopLine(boolean showTopLine) {
        this.showTopLine = showTopLine;
        if (this.lineColor != 0 && this.topLine != null) {
            this.topLine.setBackgroundColor(lineColor);
        }
        this.topLine.setVisibility(showTopLine ? View.VISIBLE : View.GONE);
    }

    /**
     * Animates by default.
     */
    public void setSwitchState(int state) {
        setSwitchState(state, true);
    }

    public void setSwitchState(int state, boolean animation) {
        if (showSwitch && null != moreSelectSwitch) {
            moreSelectSwitch.setSwitchState(state, animation);
        }
    }

    /**
     * Re-applies the stored tip color and size each time; an empty or null tip hides the view.
     */
    public void setTip(String tipStr) {
        TextView tipTextView = (TextView) this.findViewById(R.id.tv_tip);
        if (tipStr != null) {
            tipTextView.setTextColor(this.tipColor);
            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tipSize);
            tipTextView.setText(tipStr);
            if (!TextUtils.isEmpty(tipStr)) {
                tipTextView.setVisibility(View.VISIBLE);
            } else {
                tipTextView.setVisibility(View.GONE);
            }
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the field too, so setEnabled(true) restores this color.
     */
    public void setTipColor(int color) {
        this.tipColor = color;
        TextView titleTextView = (TextView) this.findViewById(R.id.tv_tip);
        if (titleTextView != null) {
            titleTextView.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        if (title != null) {
            ((TextView) this.findViewById(R.id.tv)).setText(title);
        }
    }

    public void setTitleColor(int color) {
        ((TextView) this.findViewById(R.id.tv)).setTextColor(color);
    }

    public void setTitleMaxLines(int maxLines) {
        ((TextView) this.findViewById(R.id.tv)).setMaxLines(maxLines);
    }

    /**
     * Stored so the style can be read again; requestLayout lets the row remeasure for the new
     * typeface.
     */
    public void setTitleTextStyle(int titleTextStyle) {
        this.titleTextStyle = titleTextStyle;
        TextView titleTextView = (TextView) this.findViewById(R.id.tv);
        if (titleTextView != null) {
            titleTextView.setTypeface(Typeface.defaultFromStyle(titleTextStyle));
            titleTextView.requestLayout();
        }
    }

    public interface OnLeftClickListener {

    }

    /**
     * Receives the row and the clicked icon view once the icon has flipped and setExpanded has
     * run.
     */
    public interface OnRightClickListener {
        void onRightClick(ListSelectItem item, View view);
    }
}

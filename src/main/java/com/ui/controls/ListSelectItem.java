/*
 * A list row that shows an optional left icon, a title with a tip beneath it, right-hand text, a
 * two-state right icon or a multi-state switch, and divider lines. The constructor reads XML
 * attributes into fields, and onFinishInflate applies them to the inflated layout. When an extra
 * mode is set, a stub below the row is inflated to hold a seekbar, roller, spinner or free frame,
 * and tapping the right icon flips rightImageIndex to open or close that panel. Opening the panel
 * hides the siblings of the row and of each ancestor up to a stop view, recording them by hash
 * code in hiddenSiblingStates so that closing can bring them back. Changes in the seekbar, roller
 * or spinner are echoed into the right-hand text view.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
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
import com.ui.controls.rollerradiogroup.RollerRadioGroup;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;

import app.base.utils.WhiteListManager;
import base.ui.res.ResAnimations;
import base.ui.res.ResColors;
import base.ui.res.ResDimens;
import base.ui.res.ResIds;
import base.ui.res.ResLayouts;
import base.ui.res.ResStyleables;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;

import java.util.HashMap;

/**
 * T is the type of the view inflated from the right extra layout and M the value type of the extra
 * spinner; the caller chooses both and neither is checked.
 */
public class ListSelectItem<T extends View, M> extends LinearLayout implements View.OnClickListener {

    /**
     * Row body; onFinishInflate gives it paddingStart and paddingEnd horizontally and
     * contentPaddingTop and contentPaddingBottom vertically.
     */
    public LinearLayout contentLayout;
    
    // Left side
    public LinearLayout leftContent;
    /**
     * Shows leftImageIds[leftImageIndex]; setLeftImgRadius can round its corners.
     */
    public XCRoundRectImageView imageLeft = null;
    /**
     * First child of the layout inflated into tipExtraContainer, or null when no tip extra layout
     * is set.
     */
    public ViewGroup tipExtraView;
    
    /**
     * Divider views; they are recoloured with lineColor only when it is nonzero, and inset by
     * lineMargin.
     */
    public View topLine;
    public View bottomLine;
    
    // Right side
    public ImageView imageRight = null;
    /**
     * Holds the custom right view; once a layout is inflated into it, it is shown and the right
     * icon is hidden.
     */
    public FrameLayout rightExtraContainer;
    public T rightExtraView;
    /**
     * Zero means there is no custom right view.
     */
    public int rightExtraViewLayoutId;
    
    // Extra views
    public ViewStub extraViewStub;
    /**
     * Root of the inflated extra panel; its visibility is the open or closed state that
     * isExtraShown and the toggles read.
     */
    public FrameLayout extraContent;
    public SeekBar extraSeekbar;
    public RollerRadioGroup extraRoller;
    /**
     * Looked up only when extraMode is nonzero, so it stays null for a plain row.
     */
    public ExtraSpinner<M> extraSpinner;
    public FrameLayout extraFrameLayout;
    
    /**
     * Two icon resource slots per side; an index of 0 or 1 picks the one shown, and a zero id
     * means the slot is unset.
     */
    public int[] leftImageIds;
    public int[] rightImageIds;
    /**
     * Never read from XML, so the left icon starts at slot 0.
     */
    public int leftImageIndex;
    /**
     * Also encodes the extra panel: applyExtraShown keeps it at 0 while the panel is closed and at
     * 1 while it is open.
     */
    public int rightImageIndex;

    public String title;
    
    /**
     * Raw tip string; onFinishInflate passes it through FunSDK.TS before showing it.
     */
    public String tip;
    public FrameLayout tipExtraContainer;
    public int tipExtraViewLayoutId;
    
    /**
     * Initial right-hand text; later values arrive through setRightText or the extra listeners.
     */
    public String cap;
    public MoreSelectSwitch moreSelectSwitch;
    
    /**
     * Called after the right icon has already toggled its image and the panel.
     */
    public OnRightClickListener rightClickListener;
    
    /**
     * The caller's row click listener; the row itself is what the framework calls, so onClick can
     * drop repeated clicks first.
     */
    public View.OnClickListener clickListener;
    
    public ExtraSpinnerListeners.OnExtraSpinnerItemListener spinnerItemListener;  
    
    // 0 = none, 1 = seekbar, 2 = roller, 3 = spinner, 4 = frame layout
    public int extraMode = 0;
    
    /**
     * Sets whether the icon and switch are clickable, and also whether the toggle listener is
     * attached at all.
     */
    public boolean rightClickable;
    public boolean showTopLine;
    public boolean showBottomLine;
    /**
     * When true, onClick asks WhiteListManager to filter out repeated clicks.
     */
    public boolean singleClick;
    
    public float imageLeftWidth;
    public float imageLeftHeight;
    
    /**
     * When true, the multi-state switch replaces the right icon and the switch getters and setters
     * take effect; otherwise they do nothing or return 0.
     */
    public boolean showSwitch;
    public float leftMargin;
    
    /**
     * Pixel sizes read from XML; the horizontal pair pads both the row body and the extra stub, so
     * the panel lines up with the row.
     */
    public float paddingStart;
    public float paddingEnd;
    public float contentPaddingTop;
    public float contentPaddingBottom;
    
    // Sibling views hidden while the extra panel is open, keyed by hash code
    public HashMap<Integer, Boolean> hiddenSiblingStates;
    
    /**
     * Typeface style flags from android:textStyle; they are applied to the title only.
     */
    public int textStyle;
    
    // Multi-state switch
    public int switchCount;
    /**
     * Colours passed to MoreSelectSwitch; openColor defaults to the theme colour.
     */
    public int openColor;
    public int closeColor;
    
    /**
     * Zero leaves the dividers with the layout's own background.
     */
    public int lineColor;
    /**
     * When nonzero, used as both the left and the right margin of both dividers.
     */
    public float lineMargin;
  	public boolean titleSingleLine;
	/**
	 * Top padding for the tip in pixels; zero leaves the layout's padding untouched.
	 */
	public float tipPaddingTop;
	
	public int tipColor;
	public int titleColor;
	// Color of the right-hand text
	public int capColor;
	
	/**
	 * Text sizes in pixels, applied with COMPLEX_UNIT_PX so the XML dimension is not scaled a
	 * second time.
	 */
	public float titleSize;
	public float tipSize;
	public float capSize;
	/**
	 * Corner radius for the left icon; it is applied only when positive.
	 */
	public float imageLeftRadius;
	/**
	 * Set through setEnable; when false, the right icon ignores taps even though its listener
	 * stays attached.
	 */
	public boolean clickEnabled = true;
	
	
    /**
     * Delegates with no attributes, so every field takes its default value.
     */
    public ListSelectItem(Context context) {
        this(context, null);
    }

    public ListSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the row layout into this view, then copies every styled attribute into fields. No
     * child view is looked up here, so the view fields stay null until onFinishInflate runs.
     */
    public ListSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Two slots each, matching the two-state toggle of the icons.
        leftImageIds = new int[2];
        rightImageIds = new int[2];
        
        // attachToRoot true makes the layout's views children of this LinearLayout, which is the
        // tree that the later findViewById calls search.
        LayoutInflater.from(context).inflate(ResLayouts.list_select_item, this, true);
        
        TypedArray array = context.obtainStyledAttributes(attrs, ResStyleables.ListSelectItem);

        // Left icons
        leftImageIds[0] = array.getResourceId(ResStyleables.ListSelectItem_ImageLeft1, 0);
        leftImageIds[1] = array.getResourceId(ResStyleables.ListSelectItem_ImageLeft2, 0);

        // Right icons
        rightImageIds[0] = array.getResourceId(ResStyleables.ListSelectItem_ImageRight1, 0);
        rightImageIds[1] = array.getResourceId(ResStyleables.ListSelectItem_ImageRight2, 0);
        // IconValue picks the right icon's starting slot, and with it the initial open or closed
        // panel state.
        rightImageIndex = array.getInt(ResStyleables.ListSelectItem_IconValue, 0);

        // Texts
        title = array.getString(ResStyleables.ListSelectItem_Title);
        
        titleColor = array.getColor(ResStyleables.ListSelectItem_ItemTitleColor, 0);
        // Dimensions come back in pixels; the defaults use the shared item dimension resources.
        titleSize = array.getDimension(ResStyleables.ListSelectItem_ItemTitleSize, getResources().getDimension(ResDimens.item_text_size));
        titleSingleLine = array.getBoolean(ResStyleables.ListSelectItem_ItemTitleSingleLine, false);
      
        // The tip colour falls back to the hint_color resource.
        tipColor = array.getColor(ResStyleables.ListSelectItem_ItemTipColor,              getResources().getColor(ResColors.hint_color));
        tip = array.getString(ResStyleables.ListSelectItem_Tip);
        tipPaddingTop = array.getDimension(ResStyleables.ListSelectItem_TipPaddingTop, 0);
        tipSize = array.getDimension(ResStyleables.ListSelectItem_ItemTipSize, getResources().getDimension(ResDimens.bottom_tip_text_size));
        
        cap = array.getString(ResStyleables.ListSelectItem_Cap);
        capColor = array.getColor(ResStyleables.ListSelectItem_CapColor, 0);
        capSize = array.getDimension(ResStyleables.ListSelectItem_CapSize, getResources().getDimension(ResDimens.item_right_cap_size));
        
        lineColor = array.getColor(ResStyleables.ListSelectItem_LineColor, 0);
        lineMargin =  array.getDimension(ResStyleables.ListSelectItem_LineMargin, 0);
        
        extraMode = array.getInt(ResStyleables.ListSelectItem_ExtraMode, 0);
        // Defaults are an 8dp left margin for the left content, 15dp of horizontal padding and no
        // vertical content padding.
        leftMargin = array.getDimension(ResStyleables.ListSelectItem_leftMargin, dpToPx(8));
        
        // Custom layouts
        rightExtraViewLayoutId = array.getResourceId(ResStyleables.ListSelectItem_RightExtraViewLayout, 0);
        tipExtraViewLayoutId = array.getResourceId(ResStyleables.ListSelectItem_TipExtraViewLayout, 0);
        
        // rightClickable and showTopLine default to true, and showBottomLine to false.
        rightClickable = array.getBoolean(ResStyleables.ListSelectItem_RightClickable, true);
        showTopLine = array.getBoolean(ResStyleables.ListSelectItem_ShowTopLine, true);
        showBottomLine = array.getBoolean(ResStyleables.ListSelectItem_ShowBottomLine, false);
        paddingStart = array.getDimension(ResStyleables.ListSelectItem_android_paddingStart, dpToPx(15));
        paddingEnd = array.getDimension(ResStyleables.ListSelectItem_android_paddingEnd, dpToPx(15));
        contentPaddingTop = array.getDimension(ResStyleables.ListSelectItem_contentPaddingTop, dpToPx(0));
        contentPaddingBottom = array.getDimension(ResStyleables.ListSelectItem_contentPaddingBottom, dpToPx(0));
        
        // Left image size
        imageLeftWidth = array.getDimension(ResStyleables.ListSelectItem_ImageLeftWidth, 0);
        imageLeftHeight = array.getDimension(ResStyleables.ListSelectItem_ImageLeftHeight, 0);

        singleClick = array.getBoolean(ResStyleables.ListSelectItem_singleClick, false);
        
        textStyle = array.getInt(ResStyleables.ListSelectItem_android_textStyle, Typeface.NORMAL);
        
        // Multi-state switch
        switchCount = array.getInt(ResStyleables.ListSelectItem_SwitchCount, 2);
        // The open colour falls back to the theme colour resource.
        openColor = array.getColor(ResStyleables.ListSelectItem_OpenColor, context.getResources().getColor(ResColors.theme_color));
        closeColor = array.getResourceId(ResStyleables.ListSelectItem_OpenColor, context.getResources().getColor(ResColors.btn_unselected));
        showSwitch = array.getBoolean(ResStyleables.ListSelectItem_ShowSwitch, false);

        // The TypedArray is recycled here, after every value has been read, and is not read again.
        array.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        // Extra mode views
        if (extraMode != 0) {
            // Padding is set before inflate(); inflating removes the stub from the hierarchy and
            // puts the extra_content layout in its place.
            extraViewStub = findViewById(ResIds.extra_view_stub);
            extraViewStub.setPadding((int) paddingStart, 0, (int) paddingEnd, 0);
            extraViewStub.inflate();
            
            extraContent = findViewById(ResIds.extra_content);
            
            extraSeekbar = findViewById(ResIds.extra_seekbar);
            extraRoller = findViewById(ResIds.extra_roller);
            extraSpinner = findViewById(ResIds.extra_spinner);
            extraFrameLayout = findViewById(ResIds.extra_frame_layout);
           
            // For modes 1 to 4 exactly one of the four extra views is visible; any other nonzero
            // mode inflates the panel with all four gone.
            extraSeekbar.setVisibility(extraMode ==1 ? VISIBLE : GONE);
            extraRoller.setVisibility(extraMode ==2 ? VISIBLE : GONE);
            extraSpinner.setVisibility(extraMode ==3 ? VISIBLE : GONE);
            extraFrameLayout.setVisibility(extraMode ==4 ? VISIBLE : GONE);
            
            // The listeners need the views found above, so this call must stay after the lookups.
            setupExtraListeners();
        }
        
        contentLayout = findViewById(ResIds.ll_content);
        contentLayout.setPadding((int) paddingStart, (int) contentPaddingTop,
        		(int) paddingEnd, (int) contentPaddingBottom);
        
        // Left side
        leftContent = findViewById(ResIds.left_content);
        // The layout params are edited in place, and the new margin takes effect at the next
        // layout pass.
        MarginLayoutParams marginParam = (MarginLayoutParams) leftContent.getLayoutParams();
        marginParam.leftMargin = (int) leftMargin;
        imageLeft = findViewById(ResIds.icon);
        if (imageLeft != null) {
            // Uses slot leftImageIndex, which is still 0 at this point.
            imageLeft.setImageResource(leftImageIds[leftImageIndex]);
        }
        
        // Right side
        imageRight = findViewById(ResIds.icon2);
        if (imageRight != null) {
            // When neither slot has an id the icon is hidden; otherwise the slot chosen by
            // IconValue is shown.
            if (rightImageIds[0] == 0 && rightImageIds[1] == 0) {
                imageRight.setVisibility(GONE);
            } else {
                imageRight.setVisibility(VISIBLE);
                imageRight.setImageResource(rightImageIds[rightImageIndex]);
                imageRight.setClickable(rightClickable);
            }
        }
        moreSelectSwitch = findViewById(ResIds.btn_switch);
        if (moreSelectSwitch != null) {
        	moreSelectSwitch.setSwitchCount(switchCount);
        	moreSelectSwitch.setOpenColorId(openColor);
        	moreSelectSwitch.setCloseColorId(closeColor);
        	moreSelectSwitch.setClickable(rightClickable);
        }
        // A shown switch takes the icon's place.
        if(showSwitch) {
        	 imageRight.setVisibility(GONE);
        	 moreSelectSwitch.setVisibility(VISIBLE);
        } else {
        	 moreSelectSwitch.setVisibility(GONE);
        }
       
        // Right extra view
        rightExtraContainer = findViewById(ResIds.right_ex_view_layout);
        if (rightExtraViewLayoutId != 0) {
            LayoutInflater.from(getContext()).inflate(rightExtraViewLayoutId, rightExtraContainer, true);
            // The cast to T is unchecked, so a layout whose root is not a T fails only where the
            // caller uses rightExtraView.
            rightExtraView = (T) rightExtraContainer.getChildAt(0);
            rightExtraContainer.setVisibility(VISIBLE);
            imageRight.setVisibility(GONE);
        }
        
        // Tip extra view
        tipExtraContainer = findViewById(ResIds.tip_ex_view_layout);
        if (tipExtraViewLayoutId != 0) {
            LayoutInflater.from(getContext()).inflate(tipExtraViewLayoutId, tipExtraContainer, true);
            // The tip extra layout is inflated the same way; its root must be a ViewGroup for this
            // cast to succeed.
            tipExtraView = (ViewGroup) tipExtraContainer.getChildAt(0);
            tipExtraContainer.setVisibility(VISIBLE);
        }
        
        // Title
        TextView titleView = findViewById(ResIds.tv);
        // Title styling is applied only when an XML title exists; setTitle later changes only the
        // text.
        if (title != null && titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleView.setSingleLine(titleSingleLine); 
            titleView.setTypeface(Typeface.defaultFromStyle(textStyle));
        }
        
        // Tip below the title
        TextView tipView = findViewById(ResIds.tv_tip);
        if (tipView != null) {
        	// The view is hidden when the text from FunSDK.TS is empty. Padding is overridden only
        	// for a nonzero tipPaddingTop, and that call also sets the left, right and bottom
        	// padding to 0.
        	String tipInfo = FunSDK.TS(this.tip); 
        	if(TextUtils.isEmpty(tipInfo)) {
        		tipView.setVisibility(GONE);
        	} else {
        		tipView.setVisibility(VISIBLE);
        		tipView.setText(tipInfo);
        		tipView.setTextColor(tipColor);
        		tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
        		if (tipPaddingTop != 0) {
        			tipView.setPadding(0, (int) tipPaddingTop, 0, 0);
        		}
        	}
        }
        
        // Right text
        TextView capView = findViewById(ResIds.tv_right);
        // With no cap the right text view starts hidden; setRightText or an extra listener makes
        // it visible later.
        if (cap != null && capView != null) {
            capView.setText(cap);
            capView.setTextColor(capColor);
            capView.setTextSize(TypedValue.COMPLEX_UNIT_PX, capSize);
        } else {
        	capView.setVisibility(GONE);
        }
        
        // Divider lines
        topLine = findViewById(ResIds.line1);
        // Only the colour is set here; the visibility of each line stays as the layout has it
        // until setShowTopLine, setShowBottomLine or the panel toggle runs.
        if (showTopLine && lineColor != 0 && topLine != null) {
            topLine.setBackgroundColor(lineColor);
        }
        
        bottomLine = findViewById(ResIds.line2);
        if (showBottomLine && lineColor != 0 && bottomLine != null) {
            bottomLine.setBackgroundColor(lineColor);
        }
        
        if (lineMargin != 0) {
            if (topLine != null) {
                ((MarginLayoutParams) topLine.getLayoutParams()).leftMargin = (int) lineMargin;
                ((MarginLayoutParams) topLine.getLayoutParams()).rightMargin = (int) lineMargin;
            }
            if (bottomLine != null) {
                ((MarginLayoutParams) bottomLine.getLayoutParams()).leftMargin = (int) lineMargin;
                ((MarginLayoutParams) bottomLine.getLayoutParams()).rightMargin = (int) lineMargin;
            }
        }
        
        // Right image toggles between its two states and the extra panel
        if (rightClickable) {
            // Each tap flips the icon slot and passes the new slot to setExtraShown. Going from 0
            // to 1 passes false, which opens the panel, and going from 1 to 0 passes true, which
            // closes it. The caller's listener runs after the panel has changed.
            imageRight.setOnClickListener((view) -> {
            	// clickEnabled blocks the whole toggle, including the listener call.
            	if(clickEnabled) {
            		rightImageIndex = rightImageIndex == 0 ? 1 : 0;
                    imageRight.setImageResource(rightImageIds[rightImageIndex]);
                    setExtraShown(rightImageIndex == 0);
                    if (rightClickListener != null) {
                        rightClickListener.onRightClick(this, view);
                    }}
            });
        }
        
        // Left image size
        if (imageLeftWidth != 0) {
            // Width and height are each overridden only when the XML gave a nonzero size.
            ViewGroup.LayoutParams layoutParams = imageLeft.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (int) imageLeftWidth;
            }
        }
        
        if (imageLeftHeight != 0) {
            ViewGroup.LayoutParams layoutParams = imageLeft.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = (int) imageLeftHeight;
            }
        }
        
        // imageLeftRadius is nonzero here only if setLeftImgRadius ran before inflation finished;
        // later calls to it apply the radius themselves.
        if (imageLeftRadius > 0) {
            imageLeft.setImageRadius(imageLeftRadius);
        }
    }
    
    /**
     * Sets up the listeners of the extra view for the current extra mode.
     */
    public final void setupExtraListeners() {
        // Only the listener for the active mode is attached; mode 4 gets none, and its frame is
        // reached through getExtraFrameLayout.
        if (extraMode == 1){
        	extraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Echoes the value as plain text, so a progress of 42 shows 42, and reveals
                    // the right text even when no cap was set.
                    TextView tvValue = findViewById(ResIds.tv_right);
                    if (tvValue != null) {
                        tvValue.setText("" + progress);
                        tvValue.setVisibility(VISIBLE);
                    }
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        } else if(extraMode == 2){
        	extraRoller.setOnRollerListener(new RollerRadioGroup.OnRollerListener() {
                @Override
                public void onRollerChanged(RollerRadioGroup rg, int index, int count) {
                    // The roller's data item at the chosen index is cast to String, so the
                    // roller's data must hold strings.
                    String value = (String) rg.getData().get(index);
                    TextView tvValue = findViewById(ResIds.tv_right);
                    if (tvValue != null) {
                        tvValue.setText("" + value);
                        tvValue.setVisibility(VISIBLE);
                    }
                }
            });
        } else if(extraMode == 3){
        	// After the chosen item is written to the right text, passing true closes the panel
        	// before spinnerItemListener sees the selection.
        	extraSpinner.setOnExtraSpinnerItemListener((index, item, data) -> {
                TextView view = findViewById(ResIds.tv_right);
                if (view != null) {
                    view.setText(item);
                    view.setVisibility(VISIBLE);
                }
                // Collapse the extra panel after a selection
                setExtraShown(true);
                if(spinnerItemListener != null) {
                	spinnerItemListener.onItemSelected(index, item, data);
                }
            });
        }
    }
    
    /**
     * Returns the extra frame layout.
     */
	public ViewGroup getExtraFrameLayout() {
		// Null unless extraMode is nonzero, and visible only in mode 4.
		return extraFrameLayout;
	}
    
    /**
     * Returns the value selected in the extra spinner.
     */
    public M getExtraRightValue() {
        // Null when no spinner was looked up, which is always the case when extraMode is 0.
        if(extraSpinner != null) {return extraSpinner.getSelectedValue();}
        return null;
    }

    /**
     * Returns the extra roller.
     */
    public RollerRadioGroup getExtraRoller() {
        // These three getters throw a RuntimeException when the row is in another mode, so callers
        // must match the XML ExtraMode.
        if (extraMode != 2) {
            throw new RuntimeException("extraMode = " + extraMode + "\uff0c\u4e0d\u5e94\u8be5\u83b7\u53d6ExtraRoller");
        }
        return extraRoller;
    }
   
    /**
     * Returns the extra seekbar.
     */
    public SeekBar getExtraSeekbar() {
        // Valid only in mode 1.
        if (extraMode != 1) {
            throw new RuntimeException("extraMode = " + extraMode + " \uff0c\u4e0d\u5e94\u8be5\u83b7\u53d6ExtraSeekbar");
        }
        return extraSeekbar;
    }
    
    /**
     * Returns the extra spinner.
     */
    public ExtraSpinner<M> getExtraSpinner() {
        // Valid only in mode 3.
        if (extraMode != 3) {
            throw new RuntimeException("extraMode = " + extraMode + "\uff0c\u4e0d\u5e94\u8be5\u83b7\u53d6ExtraSpinner");
        }
        return extraSpinner;
    }
    
    /**
     * Returns the left image.
     */
    public ImageView getImageLeft() {
        return imageLeft;
    }
    
    /**
     * Returns the index of the left image.
     */
    public int getLeftValue() {
        // The left slot changes only through setLeftImage.
        return leftImageIndex;
    }
    
    /**
     * Returns the right extra view.
     */
    public T getRightExtraView() {
        return rightExtraView;
    }
    
    /**
     * Returns the right text.
     */
    public String getRightText() {
        // Reads the displayed text, which may have come from cap, setRightText or an extra
        // listener.
        TextView capView = findViewById(ResIds.tv_right);
        if (capView != null) {
            return capView.getText().toString();
        }
        return null;
    }
    
    /**
     * Returns the index of the right image.
     */
    public int getRightValue() {
        // Matches the panel state: 0 while the panel is closed and 1 while it is open.
        return rightImageIndex;
    }
    
    /**
     * Returns the right text view.
     */
    public View getRightView() {
        return findViewById(ResIds.tv_right);
    }
    
    /**
     * Returns the state of the switch.
     */
    public int getSwitchState() {
    	// Returns 0 whenever the switch is not shown.
    	if(showSwitch && moreSelectSwitch != null) {
    		return moreSelectSwitch.getSwitchState();
    	} 
    	return 0; 
    }
    
    /**
     * Returns the tip text.
     */
    public String getTip() {
        // Reads the text view, so it returns the translated or later-set text rather than the tip
        // field.
        TextView tvTip = findViewById(ResIds.tv_tip);
        return tvTip.getText().toString();
    }
    
    /**
     * Returns the custom tip view.
     */
    public ViewGroup getTipExView() {
		return tipExtraView;
	}
    
    /**
     * Returns the title view.
     */
    public TextView getTitleView() {
        return findViewById(ResIds.tv);
    }
    

    
    /**
     * Passes the panel's current visibility to setExtraShown. Because true closes the panel, an
     * open panel is closed and a closed one opened, so each call toggles it. Rows without an extra
     * mode are left alone.
     */
    public void refreshExtra() {
        if (extraMode != 0) {
            setExtraShown(extraContent.getVisibility() == VISIBLE);
        }
    }
    
    public void refreshExtraFor(View keepView) {
        if (extraMode != 0) {
            // The same toggle as refreshExtra, except that the sibling walk stops below keepView
            // instead of at the root view.
            applyExtraShown(extraContent.getVisibility() == VISIBLE, keepView);
        }
    }

    public void setExtraShown(boolean show) {
        // With the window's root view as the stop point, siblings are hidden or restored at every
        // level below the root, but the root's own children are left alone.
        View keep = getRootView();
        applyExtraShown(show, keep);
    }
    
    /**
     * Passing true collapses the extra panel and restores the hidden siblings;
     * false expands it and hides the siblings up to {@code keep}.
     */
    public void applyExtraShown(boolean show, View keep) {
        // Rows with no extra mode never inflated extraContent, so they skip the whole method.
        if (extraMode != 0) {
            // true hides the panel and sets the icon to slot 0; false shows the panel and sets
            // slot 1, keeping rightImageIndex in step with the panel.
            extraContent.setVisibility(show ? GONE : VISIBLE);
            rightImageIndex = show ? 0 : 1;
            imageRight.setImageResource(rightImageIds[rightImageIndex]);
            
            // While the panel is open the bottom line is forced visible whatever showBottomLine
            // says; closing the panel restores that preference.
            if(show) {
            	setShowBottomLine(showBottomLine);
            } else {
            	 if (lineColor != 0 && bottomLine != null) {
                     bottomLine.setBackgroundColor(lineColor);
                 }
            	bottomLine.setVisibility(View.VISIBLE);
            }
            // Created lazily on the first open or close, before the walk writes to it.
            if (hiddenSiblingStates == null) {
            	hiddenSiblingStates = new HashMap<>();
            }
            // The walk starts with this row as the current child.
            updateSiblingVisibility(show, keep, this);
        }
    }
    
    /**
     * Hides or restores the siblings of {@code currentChild} and of each of its
     * ancestors, walking up until the parent is {@code keep}.
     */
    public final void updateSiblingVisibility(boolean restore, View keep, ViewGroup currentChild) {
        // Recursion ends on a null argument, at a view with no parent, or when the parent is keep,
        // so keep's own children are never changed.
        if (currentChild == null || keep == null) {
            return;
        }
        
        ViewGroup parent = (ViewGroup) currentChild.getParent();
        if (parent == null || parent == keep) {
            return;
        }
        
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View sibling = parent.getChildAt(i);
            // Skips this row and the branch the walk came up from, so the path from the row up to
            // keep stays visible.
            if (sibling == null || sibling == this || sibling == currentChild) {
                continue;
            }
            // Title bars are matched by simple class name and then cast to XTitleBar; they are
            // handled only when showTopLine is set, and they never lose their own visibility.
            if(XTitleBar.class.getSimpleName().equals(sibling.getClass().getSimpleName())) {
            	if(showTopLine) {
            		// Title bars are kept; only their bottom line is hidden
                    if(restore) {
                    	// On restore the saved bottom-line flag is put back, and the entry stays
                    	// in the map until the next open overwrites it.
                    	if(hiddenSiblingStates.containsKey(sibling.hashCode())) {
                    		XTitleBar itemSibling = (XTitleBar) sibling;
                    		Boolean visible = hiddenSiblingStates.get(sibling.hashCode());
                    		if(visible != null) {
                    			itemSibling.setShowBottomLine(visible);
                    		}
                    	}
                    } else {
                    	// Saves the title bar's current bottom-line flag before turning the line
                    	// off.
                    	hiddenSiblingStates.put(sibling.hashCode(), ((XTitleBar)sibling).isShowBottomLine());
                    	((XTitleBar)sibling).setShowBottomLine(false);
                    }
            	}
            } else {
                if (!restore) {
                    // Only siblings that were visible are recorded, so one that was GONE or
                    // INVISIBLE before opening is left GONE after closing; with a visible header
                    // and a GONE footer, only the header comes back.
                    if (sibling.getVisibility() == VISIBLE) {
                    	hiddenSiblingStates.put(sibling.hashCode(), true);
                    }
                    sibling.setVisibility(GONE);
                } else {
                    // Restored siblings play the show animation and leave the map, so a second
                    // restore does nothing to them.
                    if (hiddenSiblingStates.containsKey(sibling.hashCode())) {
                    	sibling.setVisibility(VISIBLE);
                        Animation showAnimation = AnimationUtils.loadAnimation(getContext(), ResAnimations.show);
                        sibling.startAnimation(showAnimation);
                        hiddenSiblingStates.remove(sibling.hashCode());
                    }
                }
            }
        }
        // Moves one level up; the parent becomes the branch that the next level keeps.
        updateSiblingVisibility(restore, keep, parent);
    }

    /**
     * Returns whether the extra panel is visible.
     */
    public boolean isExtraShown() {
        // False for rows without an inflated panel.
        if (extraContent == null)
            return false;
        return extraContent.getVisibility() == VISIBLE;
    }

    /** Whether the row's choice list (extra mode 3) is open. */
    public boolean isExtraSpinnerShowing() {
        // Open means spinner mode with the panel visible.
        return extraMode == 3 && isExtraShown();
    }

    /** Closes the choice list (setExtraShown(true) collapses the panel; it closes at once, animate or not). */
    public void closeExtraSpinner(boolean animate) {
        // Affects only rows in spinner mode.
        if (extraMode == 3) {
            setExtraShown(true);
        }
    }

    /** Opens the choice list, or closes it when it is open. */
    public void toggleExtraSpinner() {
        if (extraMode == 3) {
            // isExtraShown is true when the panel is open, and passing true closes it, so this
            // flips the state.
            setExtraShown(isExtraShown());
        }
    }
    
    //***************** Click listeners *****************//

    /** Left click listener */
    public interface OnLeftClickListener {}
    
    /** Right image click listener */
    public interface OnRightClickListener {
        /**
         * Receives the row and the tapped icon after the image slot and panel have already
         * changed.
         */
        void onRightClick(ListSelectItem item, View view);
    }
    
    /**
     * The row registers itself in setOnClickListener, so every row tap passes through here; the
     * repeat check is keyed on the tapped view's hash code.
     */
    @Override
    public void onClick(View v) {
    	// Drop repeated clicks when single click mode is on
    	if(singleClick && WhiteListManager.getInstance().isRepeatClick(v.hashCode())) {
    		return;
    	}
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
   
    /** Enables or disables the right image toggle */
    public void setEnable(Boolean state) {
    	// Gates only the right icon toggle and leaves the row's enabled state as it is.
    	clickEnabled = state;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Looks the child views up again instead of using the fields. Each text is greyed with
        // line_color when disabled and given its stored colour (titleColor, tipColor or capColor)
        // when enabled, so a colour set later through setTitleColor or setRightTextColor is
        // replaced when the row is enabled again.
        imageRight = findViewById(ResIds.icon2);
        imageRight.setEnabled(enabled);
        
        imageLeft = findViewById(ResIds.icon);
        imageLeft.setEnabled(enabled);
        
        TextView textView = findViewById(ResIds.tv);
        textView.setEnabled(enabled);
        if (textView != null) {
            textView.setTextColor(enabled ? titleColor : getResources().getColor(ResColors.line_color));
        }
        
        TextView tvTip = findViewById(ResIds.tv_tip);
        tvTip.setEnabled(enabled);
        if (tvTip != null) {
            tvTip.setTextColor(enabled ? tipColor : getResources().getColor(ResColors.line_color));
        }
        
        TextView tvRight = findViewById(ResIds.tv_right);
        tvRight.setEnabled(enabled);
        if (tvRight != null) {
            tvRight.setTextColor(enabled ? capColor : getResources().getColor(ResColors.line_color));
        }
        
        // The custom right view follows the same enabled state.
        if (rightExtraView != null) {
            rightExtraView.setEnabled(enabled);
        }
        // The LinearLayout's own flag is set last.
        super.setEnabled(enabled);
    }
    
    public void setLeftImage(int index) {
        // index must be 0 or 1, the two slots of leftImageIds.
        leftImageIndex = index;
        imageLeft.setImageResource(leftImageIds[index]);
    }
    
    public void setLeftImageResource(int resid) {
        // Fills both slots with the same id so that a later index change keeps this image; an id
        // of 0 is ignored.
        if (resid != 0) {
            leftImageIds[0] = resid;
            leftImageIds[1] = resid;
            imageLeft.setImageResource(resid);
        }
    }
    
    /** Sets the corner radius of the left image */
    public void setLeftImgRadius(float imageRadius) {
        this.imageLeftRadius = imageRadius;
        // The radius is stored even when the image view is not bound yet, so onFinishInflate can
        // apply it.
        if(imageLeft != null) {
        	imageLeft.setImageRadius(imageLeftRadius);
        }
    }
    
	/** Sets the click listener and a default ripple background */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // When the row has no background, the theme's selectableItemBackground attribute is
        // resolved to a resource and its drawable is installed for touch feedback. Any exception
        // there is printed, and the listener is still stored.
        try {
            if (null == getBackground()) {
                TypedValue outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
                setBackground(typedArray.getDrawable(0));
                typedArray.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller's listener is stored while this row is what the framework calls, so onClick
        // can filter repeats first.
        this.clickListener = clickListener;
        super.setOnClickListener(this);
    }
    
    public void setOnExtraSpinnerItemListener(ExtraSpinnerListeners.OnExtraSpinnerItemListener listener) {
    	// Receives spinner selections after the row has updated its text and closed the panel.
    	spinnerItemListener = listener;
    }
    
    public void setOnLeftClick(OnLeftClickListener onLeftClickListener) {
    	
    }

    public void setOnMoreSelSwitchClickListener (MoreSelectSwitch.OnMoreSelSwitchListener onMoreSelSwitchListener) {
	    // Forwarded only when the switch is shown.
	    if(showSwitch && moreSelectSwitch != null) {
	    	moreSelectSwitch.setOnMoreSelSwitchClickListener(onMoreSelSwitchListener);
		}
	}
    
    public void setOnRightClick(OnRightClickListener onRightClickListener) {
        rightClickListener = onRightClickListener;
    }
    
    public void setRightClickEnable(boolean enable) {
        // Turning off both flags stops the icon's taps from reaching the toggle listener, which
        // stays attached.
        imageRight.setEnabled(enable);
        imageRight.setClickable(enable);
    }
    
    public void setRightImage(int index) {
        // An index of 2 or more is ignored; unlike a tap, this changes only the image and leaves
        // the panel as it is.
        if (index >= rightImageIds.length)
            return;
        rightImageIndex = index;
        imageRight.setImageResource(rightImageIds[rightImageIndex]);
    }

    public void setRightImageResource(int[] resid) {
        // Needs exactly two ids, and a 0 entry keeps the existing slot: {a, 0} replaces only slot
        // 0. The current slot is then redrawn.
        if (resid == null || resid.length != 2) {
        	return;
        } 
        	 
        if (resid[0] != 0) {
            rightImageIds[0] = resid[0];
        }
        if (resid[1] != 0) {
            rightImageIds[1] = resid[1];
        }
        imageRight.setImageResource(rightImageIds[rightImageIndex]);
        
    }

    public void setRightImageVisibility(int visibility) {
        imageRight.setVisibility(visibility);
    }
    
    public void setRightText(CharSequence content) {
        try {
            TextView capView = findViewById(ResIds.tv_right);
            // A null content leaves the text and visibility unchanged; any non-null text, even an
            // empty one, makes the view visible.
            if (content != null && capView != null) {
                capView.setText(content);
                capView.setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void setRightTextColor(int color) {
        TextView capView = findViewById(ResIds.tv_right);
        capView.setTextColor(color);
    }
    
    public void setRightViewPaddings(int left, int top, int right, int bottom) {
        if (imageRight != null) {
            imageRight.setPadding(left, top, right, bottom);
        }
    }
    
    public void setShowBottomLine(boolean b) {
        // Stores the preference that applyExtraShown restores when the panel closes, recolours the
        // line when lineColor is set, then shows or hides it.
        showBottomLine = b;
        if (lineColor != 0 && bottomLine != null) {
            bottomLine.setBackgroundColor(lineColor);
        }
        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }

    public void setShowTopLine(boolean b) {
        // The top-line counterpart, which also decides whether title bar siblings have their
        // bottom line toggled during the walk.
        showTopLine = b;
        if (lineColor != 0 && topLine != null) {
            topLine.setBackgroundColor(lineColor);
        }
        topLine.setVisibility(showTopLine ? View.VISIBLE : View.GONE);
    }
    
    public void setSwitchState(int state) { 
    	// Ignored unless the switch is shown.
    	if(showSwitch && moreSelectSwitch != null) {
    		moreSelectSwitch.setSwitchState(state);
    	} 
    }
    
    /** Sets the tip shown below the title */
    public void setTip(String tip) {
    	TextView tvTip = findViewById(ResIds.tv_tip);   
        // Reapplies tipColor and tipSize on each call, so a colour set through setTipColor
        // survives new text; null and empty text both hide the view.
        if (tip != null) {
        	tvTip.setTextColor(tipColor);
        	tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
        	tvTip.setText(tip);    
        	if(!TextUtils.isEmpty(tip)) {
        		tvTip.setVisibility(VISIBLE);
        	} else {
        		tvTip.setVisibility(GONE);
        	}
        } else {
        	tvTip.setVisibility(GONE);
        }
    }
    
    /** Sets the tip text color */
    public void setTipColor(int tipColor) {
    	this.tipColor = tipColor;
        TextView tvTip = findViewById(ResIds.tv_tip);
        if (tvTip != null) {
            tvTip.setTextColor(tipColor);
        }
    }
    
    /** Sets the tip as styled text */
    public void setTipSpannableString(SpannableString tip) {
    	// Changes only the text, so a tip view hidden at inflation or by setTip stays hidden.
    	if(tip != null) {
    		TextView tvTip = findViewById(ResIds.tv_tip);
    		tvTip.setText(tip);
    	}
    }
    
    /** Sets the title text */
    public void setTitle(String title) {
        // Changes only the text; colour, size and typeface stay as they are.
        if (title != null) {
            TextView textView = findViewById(ResIds.tv);
            textView.setText(title);
        }
    }
    
    /** Sets the title color */
    public void setTitleColor(int color) {
        TextView textView = findViewById(ResIds.tv);
        // Does not update titleColor, so setEnabled(true) later restores the XML colour.
        textView.setTextColor(color);
    }
    
    /** Sets the title as styled text */
    public void setTitle(SpannableString title) {
        if (title != null) {
            TextView textView = findViewById(ResIds.tv);
            textView.setText(title);
        }
    }
    
    public void setRightImage(Bitmap bitmap) {
    	// Null clears the icon; a recycled bitmap is skipped and the previous image stays.
    	if(bitmap == null) {
    		imageRight.setImageBitmap(null);
    	} else if(!bitmap.isRecycled()) {
    		imageRight.setImageBitmap(bitmap);
    	}
	}
    
    public final int dpToPx(int dp) {
        // Scales by display density and truncates, so 15dp at density 2.75 gives 41.25, returned
        // as 41.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
	
	/**
	 * Forgets the remembered hidden state of a sibling view.
	 * @param sibling the sibling view
	 */
	public void forgetChildState(View sibling) {
		// Dropping the entry means the next restore no longer shows that sibling or resets its
		// bottom line; a view with no entry is ignored.
		if(sibling != null && hiddenSiblingStates != null && hiddenSiblingStates.containsKey(sibling.hashCode()) ){
			hiddenSiblingStates.remove(sibling.hashCode());
        }
	}
	
}

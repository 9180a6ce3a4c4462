/*
 * Builds a title bar from an inflated layout with these parts: a left image and text, a centred
 * title, a right image and text, a second right image, an optional extra right layout, a bottom
 * line and a bottom tip. The constructor only copies XML attributes into fields. onFinishInflate
 * then looks up the child views, applies those fields and installs click handlers, so setters that
 * touch views work only after inflation has finished. Each image button keeps a 0/1 state that
 * picks its normal or selected resource. The left and right images share leftState, and the second
 * right image has its own state. onLayout pads the title area to keep it centred.
 */
package com.xm.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.DisplayUtil;
import sdk.ui.tabbar.res.ids;
import sdk.ui.tabbar.res.layouts;
import sdk.ui.tabbar.res.styleables;

public class XTitleBar<T> extends RelativeLayout {
	public RelativeLayout itemTitleBar;
	public RelativeLayout titleContentLayout; // 中间的内容view
	public FrameLayout rightExtraViewLayout; // 标题栏右边要显示的其他内容view
	public ImageView leftImageView;
	public TextView leftTextView;
	public TextView titleView; // 标题文字
	public TextView bottomTipView;
	public ImageView rightImageView;
	public TextView rightTextView;
	public ImageView secondRightImageView;
    public View bottomLineView;

	public String titleString; // 标题文字
	public int titleTextColor = 0;
	public float titleTextSize = 0;
	public float rightImageWidth;
	public float rightImageHeight;
	public LeftClickListener leftClickListener;
	public RightClickListener rightClickListener;
	public SecondRightClickListener secondRightClickListener;
    /**
     * Index 0 is the normal image and index 1 the selected one; the current state value chooses
     * which is shown.
     */
    public int[] leftResIds = new int[2]; // 左边图片正常/选中状态的资源id
    public String leftTextString;
	public int leftTextColor = 0;
	public float leftTextSize = 0;
    public int[] rightResIds = new int[2];
	public int secondRightResIds[] = new int[2];
	public String rightTextString;
	public int rightTextColor = 0;
	public float rightTextSize = 0;
    /**
     * Shared by the left and right images: clicks on either image flip it, and both value setters
     * overwrite it.
     */
    public int leftState = 0;
	public int secondRightState = 0;
    public int rightExtraViewLayoutRes;
	public boolean showBottomLine;
    public int itemMinHeight = 0;
	public boolean showBottomTip; //是否显示底部提示信息
	public String bottomTipText; //底部提示信息内容
	public float bottomTipTextSize; //底部提示信息大小
	public int bottomTipTextColor; //底部提示信息颜色
	public int leftImgPadding;
	public int rightImgPadding;
	public boolean showUnderline; // 右边文字加下划线
	/**
	 * Keys for setViewVisibility, one for each part it can show or hide.
	 */
	public enum TitleBarItem {
		mLeftIv, mLeftTv, mTitle, mRightIv, mRightTv, rightExtraViewLayout
	}

	public interface LeftClickListener {
		public void onLeftClick();
	}

	public interface RightClickListener {
		public void onRightClick();
	}

	public interface SecondRightClickListener {
		public void onSecondRightClick();
	}

	public XTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layouts.xm_ui_item_title_bar, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs,
                styleables.XTitleBar);
        titleString = a.getString(styleables.XTitleBar_TitleText);
		titleTextColor = a.getColor(styleables.XTitleBar_TitleTextColor, 0);
		// The default sizes pass through DisplayUtil.toPixels and are later applied with
		// COMPLEX_UNIT_PX, so every size field is held as a pixel value.
		titleTextSize = a.getDimension(styleables.XTitleBar_TitleTextSize, DisplayUtil.toPixels(getContext(), 17));
		rightImageWidth = a.getDimension(styleables.XTitleBar_XTitleImageRightWidth, 0);
		rightImageHeight = a.getDimension(styleables.XTitleBar_XTitleImageRightHeight, 0);
        leftState = a.getInteger(styleables.XTitleBar_ImageValue, 0);
		// Reads the same ImageValue attribute as leftState, so both states start from the same
		// value.
		secondRightState = a.getInteger(styleables.XTitleBar_ImageValue, 0);
        leftResIds[0] = a.getResourceId(styleables.XTitleBar_LeftBtn_Nor, 0);
        leftResIds[1] = a.getResourceId(styleables.XTitleBar_LeftBtn_Sel, 0);

		leftTextString = a.getString(styleables.XTitleBar_LeftText);
		leftTextColor = a.getColor(styleables.XTitleBar_LeftTextColor, 0);
		leftTextSize = a.getDimension(styleables.XTitleBar_LeftTextSize, DisplayUtil.toPixels(getContext(), 14));

        rightResIds[0] = a.getResourceId(styleables.XTitleBar_RightBtn_Nor, 0);
        rightResIds[1] = a.getResourceId(styleables.XTitleBar_RightBtn_Sel, 0);
		secondRightResIds[0] = a.getResourceId(styleables.XTitleBar_SecondRightBtn_Nor, 0);
		secondRightResIds[1] = a.getResourceId(styleables.XTitleBar_SecondRightBtn_Sel, 0);
		rightTextString = a.getString(styleables.XTitleBar_RightText);
		rightTextColor = a.getColor(styleables.XTitleBar_RightTextColor, 0);
		rightTextSize = a.getDimension(styleables.XTitleBar_RightTextSize, DisplayUtil.toPixels(getContext(), 14));
		rightExtraViewLayoutRes = a.getResourceId(styleables.XTitleBar_TitleRightExtraViewLayout, 0);
		showBottomLine = a.getBoolean(styleables.XTitleBar_IsShowBottomLine, false);
		itemMinHeight = (int) a.getDimension(styleables.XTitleBar_ItemMinHeight, 0);
		showBottomTip = a.getBoolean(styleables.XTitleBar_ShowBottomTip, false);
		bottomTipText = a.getString(styleables.XTitleBar_BottomTipText);
		bottomTipTextSize = a.getDimension(styleables.XTitleBar_BottomTipSize, DisplayUtil.toPixels(getContext(), 10));
		bottomTipTextColor = a.getColor(styleables.XTitleBar_BottomTipColor, 0);
		leftImgPadding = (int) a.getDimension(styleables.XTitleBar_LeftImgPadding, 0);
		rightImgPadding = (int) a.getDimension(styleables.XTitleBar_RightImgPadding, 0);
		// Defaults to true, unlike the other boolean attributes, so the right text is underlined
		// unless the XML turns it off.
		showUnderline = a.getBoolean(styleables.XTitleBar_IsShowUnderLineTextFlag,true);
        a.recycle();
	}
	
	public TextView getBottomTipTextView() {
		return bottomTipView;
	}

	public ImageView getLeftBtn() {
		return leftImageView;
	}

	public ImageView getRightBtn() {
		return rightImageView;
	}

	public FrameLayout getRightExtraViewLayout() {
		return rightExtraViewLayout;
	}

	public TextView getRightTextView() {
		return rightTextView;
	}

	/**
	 * Trimmed, unlike getTitleText.
	 */
	public String getRightTitleText() {
		return rightTextView.getText().toString().trim();
	}

	public ImageView getSecondRightBtn() {
		return secondRightImageView;
	}

	public int getSecondRightValue() {
		return secondRightState;
	}

	public String getTitleText() {
		return titleView.getText().toString();
	}

	/**
	 * Runs from onFinishInflate; before that, every view field is null and the getters return
	 * null.
	 */
	public final void findViews() {
		itemTitleBar = (RelativeLayout) findViewById(ids.item_title_bar);
		titleContentLayout = (RelativeLayout) findViewById(ids.rl_title_content);
		leftImageView = (ImageView) findViewById(ids.left_ib);
        leftTextView = (TextView) findViewById(ids.left_tv);
		titleView = (TextView) findViewById(ids.title);
		bottomTipView = (TextView) findViewById(ids.tv_tip);
		rightImageView = (ImageView) findViewById(ids.right_ib);
        rightTextView = (TextView) findViewById(ids.right_tv);
		secondRightImageView = (ImageView) findViewById(ids.second_right_Iv);
		bottomLineView = findViewById(ids.view_bottom_line);
	}

	public boolean isShowBottomLine() {
		return showBottomLine;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onFinishInflate() {
		super.onFinishInflate();
		findViews();
		// 将xml中设置的属性赋给各控件，未设置的文字默认为""
		if (titleView != null) {
			titleView.setText(titleString == null ? "" : titleString);
			titleView.setTextColor(titleTextColor);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		}
		if (leftTextView != null) {
			// The left text is shown only when the attribute was given; otherwise it keeps the
			// visibility from the layout.
			if (leftTextString != null) {
				if (leftTextView.getVisibility() != View.VISIBLE) {
					leftTextView.setVisibility(View.VISIBLE);
				}
				leftTextView.setText(leftTextString);
			}
			leftTextView.setTextColor(leftTextColor);
			leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
		}
        // leftState indexes a two-element array here, so ImageValue must be 0 or 1.
        if (leftResIds[0] != 0 && leftImageView != null) {
			leftImageView.setImageResource(leftResIds[leftState]);
        }
		if (rightTextView != null) {
			rightTextView.setText(rightTextString != null ? rightTextString : "");
			rightTextView.setTextColor(rightTextColor);
			rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
			if(showUnderline){
				// setFlags replaces every paint flag with the underline flag, which is why
				// anti-aliasing is switched back on right after.
				rightTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				rightTextView.getPaint().setAntiAlias(true);
			}
		}
        if (rightResIds[0] != 0 && rightImageView != null) {
            // The right image picks its resource with leftState, the same state the left image
            // uses.
            rightImageView.setImageResource(rightResIds[leftState]);
        }
		if (secondRightResIds[0] != 0 && secondRightImageView != null) {
            // The second right image is drawn as a background rather than an image source.
            secondRightImageView.setBackgroundResource(secondRightResIds[secondRightState]);
		}
		if (leftImageView != null) {
			leftImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Flips 0 to 1 or 1 to 0. If the new state has no resource (id 0), the current
                    // image stays, e.g. a bar with only a normal image keeps showing it.
                    leftState = leftState == 0 ? 1 : 0;
					if (leftResIds[leftState] != 0) {
						leftImageView.setImageResource(leftResIds[leftState]);
					}
					if (leftClickListener != null) {
						leftClickListener.onLeftClick();
					}
				}
			});
			// A zero padding leaves the layout's own padding in place.
			if (leftImgPadding != 0) {
				leftImageView.setPadding(leftImgPadding, leftImgPadding,
						leftImgPadding, leftImgPadding);
			}
		}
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
		if (rightImageView != null) {
			rightImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Flips the shared leftState, so the next left click also starts from the new
                    // value.
                    leftState = leftState == 0 ? 1 : 0;
                    rightImageView.setImageResource(rightResIds[leftState]);
					if (rightClickListener != null) {
						rightClickListener.onRightClick();
					}
				}
			});
			// The width and height overrides apply only when nonzero and edit the existing
			// LayoutParams in place, before the first layout pass.
			if (rightImageWidth != 0) {
				ViewGroup.LayoutParams params = rightImageView.getLayoutParams();
				if (params != null) {
					params.width = (int) rightImageWidth;
				}
			}
			if (rightImageHeight != 0) {
				ViewGroup.LayoutParams params = rightImageView.getLayoutParams();
				if (params != null) {
					params.height = (int) rightImageHeight;
				}
			}
			if (rightImgPadding != 0) {
				rightImageView.setPadding(rightImgPadding, rightImgPadding,
						rightImgPadding, rightImgPadding);
			}
		}
		if (secondRightImageView != null) {
			secondRightImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same 0/1 toggle as the left image, but on secondRightState and the
					// background.
					secondRightState = secondRightState == 0 ? 1 : 0;
					secondRightImageView.setBackgroundResource(secondRightResIds[secondRightState]);
					if (secondRightClickListener != null) {
						secondRightClickListener.onSecondRightClick();
					}
				}
			});
		}
		if (rightTextView != null) {
			// The right text and right image report through the same rightClickListener.
			rightTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rightClickListener != null) {
						rightClickListener.onRightClick();
					}
				}
			});
		}
		// Looked up here rather than in findViews, so getRightExtraViewLayout returns null until
		// inflation has finished.
		rightExtraViewLayout = (FrameLayout) findViewById(ids.right_ex_view_layout);
		// The extra layout is attached into the frame and the frame is made visible only when a
		// layout resource was given.
		if (rightExtraViewLayoutRes != 0) {
			LayoutInflater.from(getContext()).inflate(
					rightExtraViewLayoutRes, rightExtraViewLayout, true);
			rightExtraViewLayout.getChildAt(0);
			rightExtraViewLayout.setVisibility(View.VISIBLE);
		}
		if (bottomLineView != null) {
			bottomLineView.setVisibility(showBottomLine ? VISIBLE : GONE);
		}

		if (itemTitleBar != null) {
			itemTitleBar.setMinimumHeight(itemMinHeight);
		}

		if (bottomTipView != null) {
			// Colour applies only if nonzero and size only if positive; otherwise the layout's
			// values remain.
			if (bottomTipTextColor != 0) {
				bottomTipView.setTextColor(bottomTipTextColor);
			}
			if (bottomTipTextSize > 0) {
				bottomTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTipTextSize);
			}
			bottomTipView.setVisibility(showBottomTip ? VISIBLE : GONE);
			bottomTipView.setText(bottomTipText);
		}

	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Pads the title area on both sides by the second right image's width (48 px gives 48 left
		// and 48 right), keeping its content centred between the side buttons.
		super.onLayout(changed, left, top, right, bottom);
		if (secondRightImageView != null) {
			titleContentLayout.setPadding(secondRightImageView.getWidth(), 0,
					secondRightImageView.getWidth(), 0);
		}
	}

	public void setBottomTip(String tip) {
		bottomTipText = tip;
		// Null or empty text hides the tip; other text shows it.
		if (TextUtils.isEmpty(tip)) {
			bottomTipView.setVisibility(GONE);
		} else {
			bottomTipView.setVisibility(VISIBLE);
			if (bottomTipView != null) {
				bottomTipView.setText(bottomTipText);
			}
		}
	}

	// 如果需要定制不同的左右图片显示，则需要调用此方法进行赋值，否则无论点击与否都只显示同一张图片
	public void setLeftBtnResource(int leftNormal, int leftSelector) { // 赋id值
        // Replaces both resources and redraws the left image for the current state.
        leftResIds[0] = leftNormal;
        leftResIds[1] = leftSelector;
		if (leftImageView != null) {
            leftImageView.setImageResource(leftResIds[leftState]);
		}
	}
	
	//0 1
	public void setLeftBtnValue(int value) {
		// value must be 0 or 1 because it indexes leftResIds; it also changes the state the right
		// image uses.
		this.leftState = value;
        leftImageView.setImageResource(leftResIds[value]);
    }

	public void setLeftClick(LeftClickListener click) {
		this.leftClickListener = click;
	}

	// 设置左边图片的间距
	public void setLeftImgPadding(int padding) {
		// Zero is recorded but leaves the current padding unchanged.
		this.leftImgPadding = padding;
		if (padding != 0) {
            leftImageView.setPadding(padding, padding, padding, padding);
		}
	}

	// 设置左边文字内容
	public void setLeftTitleText(String left) {
        leftTextView.setText(left);
	}
	
	/**
	 * Sets the same field as setLeftClick, so the listener set last serves both the left image and
	 * the left text.
	 */
	public void setLeftTvClick(LeftClickListener click) {
		this.leftClickListener = click;
	}
	
	public void setLeftVisible(int visible) {
        leftImageView.setVisibility(visible);
    }

	/**
	 * Replaces the right image pair and shows the entry selected by leftState.
	 */
	public void setRightBtnResource(int leftNormal, int leftSelector) { // 赋id值
        rightResIds[0] = leftNormal;
        rightResIds[1] = leftSelector;
		if (rightImageView != null) {
            rightImageView.setImageResource(rightResIds[leftState]);
		}
	}
	
	//0 1
	public void setRightBtnValue(int value) {
        // Writes leftState, so it also decides which left image the next left toggle or setter
        // picks.
        this.leftState = value;
        rightImageView.setImageResource(rightResIds[value]);
    }

	/**
	 * Pads the second right image: -1 pads every side, 1 left, 2 right, 3 top, 4 bottom. Other
	 * positions or zero padding change nothing, though the value is still stored in
	 * rightImgPadding.
	 */
	public void setRightImg2Padding(int padding, int position) {
		this.rightImgPadding = padding;
		if (padding != 0) {
			switch (position) {
				case -1:
					secondRightImageView.setPadding(padding, padding, padding, padding);
					break;
				case 1:
					secondRightImageView.setPadding(padding, 0, 0, 0);
					break;
				case 2:
					secondRightImageView.setPadding(0, 0, padding, 0);
					break;
				case 3:
					secondRightImageView.setPadding(0, padding, 0, 0);
					break;
				case 4:
					secondRightImageView.setPadding(0, 0, 0, padding);
					break;
			}
		}
	}

	// 设置右边图片的间距
	public void setRightImgPadding(int padding) {
		this.rightImgPadding = padding;
		if (padding != 0) {
            rightImageView.setPadding(padding, padding, padding, padding);
        }
	}

	public void setRightIvClick(RightClickListener click) {
		this.rightClickListener = click;
	}

	// 设置右边文字内容
	public void setRightTitleText(String text) {
        rightTextView.setText(text);
	}

	/**
	 * Same field as setRightIvClick; the last call wins for both the right text and the right
	 * image.
	 */
	public void setRightTvClick(RightClickListener click) {
		this.rightClickListener = click;
	}

	public void setSecondRightIvVisible(int visible) {
		secondRightImageView.setVisibility(visible);
	}

	public void setSecondRightTvClick(SecondRightClickListener click) {
		this.secondRightClickListener = click;
	}

	public void setSecondRightValue(int value) {
		this.secondRightState = value;
		// value must be 0 or 1; it picks the background from secondRightResIds.
		secondRightImageView.setBackgroundResource(secondRightResIds[value]);
	}

	public void setShowBottomLine(boolean isShowBottomLine) {
		showBottomLine = isShowBottomLine;
		if (bottomLineView != null) {
			bottomLineView.setVisibility(isShowBottomLine ? View.VISIBLE : View.GONE);
		}
	}

	// 设置标题内容
	public void setTitleText(String name) {
		titleView.setText(name);
        // Queues one more layout request for the title on the view's message queue, so it runs
        // after the current work.
        post(() -> titleView.requestLayout());
	}

	public void setViewVisibility(TitleBarItem item, int visiblity) {
		// A null item is ignored; each enum constant maps to exactly one child view.
		if (item != null) {
			switch (item) {
				case mLeftIv:
					leftImageView.setVisibility(visiblity);
					break;
				case mLeftTv:
					leftTextView.setVisibility(visiblity);
					break;
				case mTitle:
					titleView.setVisibility(visiblity);
					break;
				case mRightIv:
					rightImageView.setVisibility(visiblity);
					break;
				case mRightTv:
					rightTextView.setVisibility(visiblity);
					break;
				case rightExtraViewLayout:
					rightExtraViewLayout.setVisibility(visiblity);
					break;
			}
		}
	}
	
}

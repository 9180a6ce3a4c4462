/*
 * A touch button that inflates an icon, a label and two badge images into itself and swaps between
 * a normal and a pressed look. The constructor only reads XML attributes into two-slot arrays
 * indexed by value. onFinishInflate then finds the child views, applies the current slot and
 * installs the touch listener, so setters that reach views need it to have run. A short press
 * reports the view and its position to the registered PositionClickListener.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.util.ScreenUtils;
import ui.kit.res.R;

/**
 * 自定义按钮，处理触摸时的状态切换
 */
public class ButtonTouch extends LinearLayout {

	// 点击事件
	public interface PositionClickListener {
		/**
		 * Receives the touched view and the number last given to setPosition.
		 */
		public void onItemClick(View view, int position);
	}

	// 按下时的时间，抬起时超过1秒则不触发点击
	public long lastTouchTime;

	// 按钮根布局
	public ViewGroup buttonRoot;

	// 文字和ICON根布局
	public LinearLayout layout;

	// 按钮ICON对象
	public ImageView iconView = null;
	// 按钮文字对象
	public TextView textView = null;

	/**
	 * These stay null if the layout lacks their ids, which is why the badge setters check them.
	 */
	public ImageView topRedTip = null;
	public ImageView secondRedTip = null;
	// 按钮图片资源ID, 0 正常状态， 1 聚焦状态
	public int[] imageResIds = new int[2];

	// 按钮文字颜色， 0 正常状态， 1 聚焦状态
	public int[] textColors = new int[2];

	// 按钮背景图片资源ID, 0 正常状态， 1 聚焦状态
	public int[] backgroundResIds = new int[2];

	// 按钮的内边距， 在xml上使用， 0 start，1 end，2 top，3 bottom
	public int[] paddings = new int[2 * 2];

	// 按钮值, 0 正常状态， 1 聚焦状态
	public int value = 0;

	/**
	 * In pixels and applied with COMPLEX_UNIT_PX; the default is ScreenUtils.toPx of 12.
	 */
	public float textSize;

	/**
	 * Applied to the inner layout, not to this view; the attribute default 0 is
	 * LinearLayout.HORIZONTAL.
	 */
	public int orientation;

	public String text;

	/**
	 * Integer.MAX_VALUE by default, so the label has no line limit unless one is set.
	 */
	public int maxLines;

	public PositionClickListener clickListener;

	public int position;

	public float bottomTextTopPadding;

	public ButtonTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.xm_ui_bottom_touch_btn, this);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ButtonTouch);
		// Must be 0 or 1, since it indexes the two-slot arrays; other values throw
		// ArrayIndexOutOfBoundsException in onFinishInflate.
		value = ta.getInteger(R.styleable.ButtonTouch_BtValue, 0);
		imageResIds[0] = ta.getResourceId(R.styleable.ButtonTouch_BtImageNormalBg, 0);
		imageResIds[1] = ta.getResourceId(R.styleable.ButtonTouch_BtImageSelectedBg, 0);
		textColors[0] = ta.getColor(R.styleable.ButtonTouch_BtTextNormalColor, 0);
		textColors[1] = ta.getColor(R.styleable.ButtonTouch_BtTextSelectedColor, 0);
		backgroundResIds[0] = ta.getResourceId(R.styleable.ButtonTouch_BtBackgroundNor, 0);
		backgroundResIds[1] = ta.getResourceId(R.styleable.ButtonTouch_BtBackgroundSel, 0);
		paddings[0] = (int) ta.getDimension(R.styleable.ButtonTouch_BtPaddingStart, 0);
		paddings[1] = (int) ta.getDimension(R.styleable.ButtonTouch_BtPaddingEnd, 0);
		paddings[2] = (int) ta.getDimension(R.styleable.ButtonTouch_BtPaddingTop, 0);
		paddings[3] = (int) ta.getDimension(R.styleable.ButtonTouch_BtPaddingBottom, 0);
		textSize = ta.getDimension(R.styleable.ButtonTouch_BtTextSize, ScreenUtils.toPx(context, 12.0F));
		text = ta.getString(R.styleable.ButtonTouch_BtText);
		maxLines = ta.getInt(R.styleable.ButtonTouch_BtMaxLines, Integer.MAX_VALUE);
		orientation = ta.getInt(R.styleable.ButtonTouch_android_orientation, 0);
		bottomTextTopPadding = ta.getDimension(R.styleable.ButtonTouch_BtBottomTextTopPadding,0);
		// Every attribute must be read before the array is recycled.
		ta.recycle();
	}
	
	public int getValue() {
		return value;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		buttonRoot = findViewById(R.id.rl_button_touch);
		
		layout = findViewById(R.id.ll_layout);
		iconView = findViewById(R.id.btn_iv);
		textView = findViewById(R.id.btn_tv);
		topRedTip = findViewById(R.id.red_tip);
		secondRedTip = findViewById(R.id.red_second_tip);

		// Zero means no background attribute was given, so the layout's own background stays.
		if (backgroundResIds[value] != 0) {
			buttonRoot.setBackgroundResource(backgroundResIds[value]);
		}

		// Without a text attribute, the label's size, color, line limit and padding are left as
		// the layout sets them.
		if (text != null) {
			textView.setText(text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setTextColor(textColors[value]);
			textView.setMaxLines(maxLines);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			if (bottomTextTopPadding != 0) {
				textView.setPadding(0, (int) bottomTextTopPadding, 0, 0);
			}
		}

		iconView.setImageResource(imageResIds[value]);
		
		// Returning true consumes every event, so onTouchEvent never runs and a plain
		// OnClickListener on this view is never called.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("event.getAction()--"+event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					lastTouchTime = System.currentTimeMillis();
					iconView.setImageResource(imageResIds[1]);
					textView.setTextColor(textColors[1]);
					if (backgroundResIds[1] != 0) {
						buttonRoot.setBackgroundResource(backgroundResIds[1]);
					}
					break;
				case MotionEvent.ACTION_UP:
					
					iconView.setImageResource(imageResIds[value]);
					textView.setTextColor(textColors[value]);
					if (backgroundResIds[0] != 0) {
						buttonRoot.setBackgroundResource(backgroundResIds[0]);
					}
					// Press length in ms: a down at 5000 and an up at 5800 give 800, which fires
					// the click, while a 1200 ms hold does not.
					long diff = System.currentTimeMillis() - lastTouchTime;
					System.out.println("event.getAction()--"+diff);
					if(clickListener != null) {
						if(diff <= 1000) {
							clickListener.onItemClick(v, position);
						}
					}
					break;
				// Restores the look but never fires the click.
				case MotionEvent.ACTION_CANCEL:
					iconView.setImageResource(imageResIds[value]);
					textView.setTextColor(textColors[value]);
					if (backgroundResIds[0] != 0) {
						buttonRoot.setBackgroundResource(backgroundResIds[0]);
					}
					break;
				}
				return true;
			}
		});
		layout.setOrientation(orientation);
		// setPadding takes left, top, right, bottom, so start goes to left and end goes to right.
		buttonRoot.setPadding(paddings[0], paddings[2], paddings[1], paddings[3]);

	}

	/**
	 * Only updates the array; the icon changes on the next touch or setValue call.
	 */
	public void setNormalResource(int resourceId) {
		imageResIds[0] = resourceId;
	}

	public void setSelectResource(int resourceId) {
		imageResIds[1] = resourceId;
	}

	public void setNormalTextColor(int color) {
		textColors[0] = color;
	}

	public void setSelectTextColor(int color) {
		textColors[1] = color;
	}

	public void setNormalBackground(int id) {
		backgroundResIds[0] = id;
		// buttonRoot is null until onFinishInflate runs.
		buttonRoot.setBackgroundResource(backgroundResIds[value]);
	}

	public void setSelectBackground(int id) {
		backgroundResIds[1] = id;
		buttonRoot.setBackgroundResource(backgroundResIds[value]);
	}

	public void setShowRightTopRedTip(boolean isShow) {
		if (topRedTip != null) {
			topRedTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setShowRightRecondRedTip(boolean isShow) {
		if (secondRedTip != null) {
			secondRedTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Only the text color and icon follow the new slot; the background is not refreshed.
	 */
	public void setValue(int id) {
		value = id;
		textView.setTextColor(textColors[value]);
		iconView.setImageResource(imageResIds[value]);
	}

	public void setText(CharSequence charSequence) {
		textView.setText(charSequence);
	}
	
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}
	
	public void setOnClick(PositionClickListener clickListener){
		this.clickListener = clickListener;
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	/**
	 * Both slots get the same image, so touching no longer changes the icon.
	 */
	public void setImageResource(int resid){
		imageResIds[0] = resid;
		imageResIds[1] = resid;
		iconView.setImageResource(resid);
	}


}

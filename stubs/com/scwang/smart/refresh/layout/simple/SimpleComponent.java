// Stand-in for SmartRefreshLayout's SimpleComponent: a plain RelativeLayout base for headers.
package com.scwang.smart.refresh.layout.simple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Unlike the library's abstract SimpleComponent, this one implements no refresh callbacks, and
 * getView always returns the view itself.
 */
public class SimpleComponent extends RelativeLayout {
    public SimpleComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getView() {
        return this;
    }
}

// Stand-in for the device SDK (com.lib.sdk.entity): the title bar a web page asks for (read with
// fastjson from the page's JSON).
package com.lib.sdk.entity;

import com.sydevia.data.PopItem;

import java.util.ArrayList;
import java.util.List;

public class H5TitleBean {
    public String title;
    public boolean backShow;
    public boolean isCloseShow;
    public boolean bottomBarShow;
    public boolean cloudExpired;
    public List<RightFunBtn> rightFunBtn = new ArrayList<>();
    public List<RightFunBtn> rightMoreFun = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public boolean isBackShow() {
        return backShow;
    }

    public boolean isBottomBarShow() {
        return bottomBarShow;
    }

    public List<RightFunBtn> getRightFunBtn() {
        return rightFunBtn;
    }

    /** A button of the title bar's right side or its "more" menu. */
    public static class RightFunBtn implements PopItem {
        public String funKey;
        public String funName;

        public String getFunName() {
            return funName;
        }

        @Override
        public String getPopItemStr() {
            return funName;
        }
    }
}

package com.sydevia.data;

public interface PopItem {
    //在PopWindow中展示，
    // 原字符串需要展示  ：以冒号分隔
    String getPopItemStr();
}

// Stand-in for the device SDK's data class SearchAlarmInfo (an alarm search request).
package com.lib.sdk.bean.alarm;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.Calendar;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class SearchAlarmInfo {
    private Calendar searchCalendar;
    private int flag;

    public Calendar getSearchCalendar() {
        return searchCalendar;
    }

    public void setSearchCalendar(Calendar searchCalendar) {
        this.searchCalendar = searchCalendar;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}

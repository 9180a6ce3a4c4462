// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class H264_DVR_TIME implements Serializable {
    public int st_0_dwYear;
    public int st_1_dwMonth;
    public int st_2_dwDay;
    public int st_3_dwHour;
    public int st_4_dwMinute;
    public int st_5_dwSecond;

    public Date getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(st_0_dwYear, st_1_dwMonth - 1, st_2_dwDay, st_3_dwHour, st_4_dwMinute, st_5_dwSecond);
        return c.getTime();
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        st_0_dwYear = c.get(Calendar.YEAR);
        st_1_dwMonth = c.get(Calendar.MONTH) + 1;
        st_2_dwDay = c.get(Calendar.DAY_OF_MONTH);
        st_3_dwHour = c.get(Calendar.HOUR_OF_DAY);
        st_4_dwMinute = c.get(Calendar.MINUTE);
        st_5_dwSecond = c.get(Calendar.SECOND);
    }
}

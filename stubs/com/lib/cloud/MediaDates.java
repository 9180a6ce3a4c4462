// Stand-in for the device SDK (com.lib.cloud): the days of a month that hold cloud recordings, a
// fixed-layout struct that app.codec.ByteCodec unpacks by reflection.
package com.lib.cloud;

public class MediaDates {
    public int st_0_channel;
    public int st_1_year;
    public int st_2_month;
    public int st_3_nItemCount;
    public MediaDate[] st_4_date = new MediaDate[31];

    public MediaDates() {
        for (int i = 0; i < st_4_date.length; i++) {
            st_4_date[i] = new MediaDate();
        }
    }
}

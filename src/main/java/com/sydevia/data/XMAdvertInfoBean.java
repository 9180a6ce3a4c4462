/*
 * Holds one advertisement record: a target URL, version identifiers, a show flag, timing values,
 * resource dimensions and a list of AdvertResourcePosBean entries, each with an image URL and its
 * size. The field names match the JSON keys in the sample, so a name-based binder fills them
 * without annotations. The getters and setters pass the public fields through unchanged, including
 * the nested list.
 */
package com.sydevia.data;

import java.util.List;

public class XMAdvertInfoBean {

    /**
     * adTargetUrl : http://www.baidu.com/
     * adUse : wsq
     * adVersionCode : 201808011
     * adVersionName : v3.4.2
     * advertDesc :
     * advertResourceHeight : 574
     * advertResourcePos : [{"id":1376,"imgHeight":574,"imgWidth":1080,"resourceUrl":"http://pic.pc6.com/up/2010-10/2010102215234929119.jpg","toPerformAnActionAgreement":1}]
     * advertResourceWidth : 1080
     * advertShow : false
     * advertType : 3
     * appkey : wsq
     * id : 12434
     * modifyTime : 1533115117754
     * timeInterval : 0
     * timeLong : 3
     * uuid : 39818776e1424ba2bacbe59007282a7a
     */

    public String adTargetUrl;
    public String adUse;
    /**
     * This is a string although the sample 201808011 is numeric, and comparing versions as text
     * orders them by character, so "9" sorts after "10".
     */
    public String adVersionCode;
    public String adVersionName;
    public String advertDesc;
    /**
     * This is a float although the sample holds whole numbers; with width 1080 and height 574 the
     * aspect ratio is 1080 / 574 ≈ 1.88.
     */
    public float advertResourceHeight;
    public float advertResourceWidth;
    /**
     * As a primitive boolean this reads false when the key is missing, the same as the sample
     * value.
     */
    public boolean advertShow;
    /**
     * Stored as text even though the sample gives 3, so type checks compare strings.
     */
    public String advertType;
    public String appkey;
    public int id;
    /**
     * Stored as a long because the sample 1533115117754 has 13 digits and exceeds the int maximum
     * 2147483647.
     */
    public long modifyTime;
    public int timeInterval;
    /**
     * The sample has timeLong 3 and timeInterval 0; both are primitive ints, so a missing key
     * reads as 0.
     */
    public int timeLong;
    public String uuid;
    /**
     * This list is null when the key is absent and may be empty otherwise; the sample list holds
     * one entry.
     */
    public List<AdvertResourcePosBean> advertResourcePos;

    public String getAdTargetUrl() {
        return adTargetUrl;
    }

    public String getAdUse() {
        return adUse;
    }

    public String getAdVersionCode() {
        return adVersionCode;
    }

    public String getAdVersionName() {
        return adVersionName;
    }

    public String getAdvertDesc() {
        return advertDesc;
    }

    public float getAdvertResourceHeight() {
        return advertResourceHeight;
    }

    public float getAdvertResourceWidth() {
        return advertResourceWidth;
    }

    public String getAdvertType() {
        return advertType;
    }

    public String getAppkey() {
        return appkey;
    }

    public int getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public int getTimeLong() {
        return timeLong;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAdvertShow() {
        return advertShow;
    }

    public void setAdTargetUrl(String adTargetUrl) {
        this.adTargetUrl = adTargetUrl;
    }

    public void setAdUse(String adUse) {
        this.adUse = adUse;
    }

    public void setAdVersionCode(String adVersionCode) {
        this.adVersionCode = adVersionCode;
    }

    public void setAdVersionName(String adVersionName) {
        this.adVersionName = adVersionName;
    }

    public void setAdvertDesc(String advertDesc) {
        this.advertDesc = advertDesc;
    }

    public void setAdvertResourceHeight(float advertResourceHeight) {
        this.advertResourceHeight = advertResourceHeight;
    }

    public void setAdvertResourceWidth(float advertResourceWidth) {
        this.advertResourceWidth = advertResourceWidth;
    }

    public void setAdvertShow(boolean advertShow) {
        this.advertShow = advertShow;
    }

    public void setAdvertType(String advertType) {
        this.advertType = advertType;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<AdvertResourcePosBean> getAdvertResourcePos() {
        return advertResourcePos;
    }

    public void setAdvertResourcePos(List<AdvertResourcePosBean> advertResourcePos) {
        this.advertResourcePos = advertResourcePos;
    }

    /**
     * Describes one resource image entry. Here imgWidth and imgHeight are strings, while the outer
     * advertResourceWidth and advertResourceHeight are floats, so sizes from the two levels must
     * be parsed before they can be compared.
     */
    public static class AdvertResourcePosBean {
        /**
         * id : 1376
         * imgHeight : 574
         * imgWidth : 1080
         * resourceUrl : http://pic.pc6.com/up/2010-10/2010102215234929119.jpg
         * toPerformAnActionAgreement : 1
         */

        public String imgWidth;
        public String resourceUrl;
        /**
         * Kept as text although the sample value is 1; nothing here interprets it.
         */
        public String toPerformAnActionAgreement;
        public String imgHeight ;
        /**
         * The sample 1376 fits in an int, and a missing key reads as 0.
         */
        public int id;

        public int getId() {
            return id;
        }

        /**
         * Returns the raw string; Integer.parseInt("574") gives 574, and a null or non-numeric
         * value makes it throw.
         */
        public String getImgHeight() {
            return imgHeight;
        }

        public String getImgWidth() {
            return imgWidth;
        }

        public String getResourceUrl() {
            return resourceUrl;
        }

        public String getToPerformAnActionAgreement() {
            return toPerformAnActionAgreement;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImgHeight(String imgHeight) {
            this.imgHeight = imgHeight;
        }

        public void setImgWidth(String imgWidth) {
            this.imgWidth = imgWidth;
        }

        public void setResourceUrl(String resourceUrl) {
            this.resourceUrl = resourceUrl;
        }

        public void setToPerformAnActionAgreement(String toPerformAnActionAgreement) {
            this.toPerformAnActionAgreement = toPerformAnActionAgreement;
        }
    }
}

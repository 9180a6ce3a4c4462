/*
 * Describes one video segment from a clip list: start and end as formatted time strings, a byte
 * size, an indx string, a picfg value and a bucket name, bound by field name.
 */
package com.sydevia.data;

public class VidBean {

    /**
     * st : 2020-01-08 10:31:53
     * et : 2020-01-08 10:33:44
     * vidsz : 78877534
     * indx : 122748@gu37zpJ
     * picfg : 393296
     * bucket : iotvideo-test
     */

    public String st;
    /**
     * st and et stay plain strings, so ordering or measuring segments needs parsing; nothing here
     * converts them.
     */
    public String et;
    /**
     * As a long, sizes past 2147483647 still fit; the sample 78877534 would also fit in an int.
     */
    public long vidsz;
    public String indx;
    public int picfg;
    public String bucket;

    public String getBucket() {
        return bucket;
    }

    public String getEt() {
        return et;
    }

    public String getIndx() {
        return indx;
    }

    public int getPicfg() {
        return picfg;
    }

    public String getSt() {
        return st;
    }

    public long getVidsz() {
        return vidsz;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setIndx(String indx) {
        this.indx = indx;
    }

    public void setPicfg(int picfg) {
        this.picfg = picfg;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setVidsz(long vidsz) {
        this.vidsz = vidsz;
    }

}

/*
 * Each constant maps to a fixed int code from 0 to 3, readable through the type field or the
 * type() method.
 */
package com.sydevia.data.h5;

//H5任务枚举
public enum TaskEnum {
    viewRewardedAd(0), //看广告

    shareCloudVideo(1), //分享云视频

    playBackCloudVideo(2), //回放云视频

    buyCloudService(3); //购买云服务

    public final int type;

    TaskEnum(int type) {

        this.type = type;

    }

    public int type() {
        return type;
    }

}

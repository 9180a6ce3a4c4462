/*
 * Generic, so each caller picks the type the JSON parser fills into stat.
 */
package com.sydevia.data;

/**
 * Reply of the capability server: ret (200 is success) and the capabilities asked for.
 */
public class BaseCapsBean<T> {
    public int ret;
    public T stat;

    public int getRet() {
        return ret;
    }

    public T getStat() {
        return stat;
    }
}

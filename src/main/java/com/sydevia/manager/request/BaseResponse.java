/*
 * Plain holder with public fields and matching getters and setters, generic in the data type so
 * one class serves replies whose payloads differ.
 */
package com.sydevia.manager.request;

/**
 * Reply of the vendor's REST servers: a result code (200 or 2000 is success, see
 * RequestCallBack), a message and the data.
 */
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

/*
 * Describes one configurable control, keyed by a tag, a class path and a field name. It forwards
 * enable, visibility and value changes for an Activity view id to its own ViewConfigManager. The
 * constructors build the key. Callers can then attach reflected getter and setter methods plus the
 * object they act on. isEnable returns the locally stored flag, while isVisible and getValue ask
 * the manager each time.
 */
package com.sydevia.data;

import android.app.Activity;

import app.main.config.ViewConfigManager;

import java.lang.reflect.Method;

/**
 * 控件配置属性存储实体
 */
public class ConfigView implements Cloneable {
    /**
     * Path build example: tag "T", fieldName "f", exFieldNames (Foo.class, 2). Foo.class appends
     * "Foo" with no "$", since the path is empty and Foo.class is not an Integer. 2 appends "$2",
     * giving mClassName "T:Foo$2" and mKey "T:Foo$2$f". With no extras the result is "T:" and
     * "T:$f".
     */
    public ConfigView(Activity act, int id, boolean isAbility, String fieldName, String tag, Object... exFieldNames) {
        mAct = act;
        mFieldName = fieldName;
        mId = id;
        mIsAbility = isAbility;
        for (Object exFieldName : exFieldNames) {
            // An Integer always gets a "$" before it, even as the first element, so (3) gives "$3"
            // rather than "3".
            if (mClassName.length() > 0 || (exFieldName instanceof Integer)) {
                mClassName += "$";
            }
            if (exFieldName instanceof Class) {
                mClassName += ((Class) exFieldName).getSimpleName();
            } else {
                mClassName += exFieldName;
            }
        }
        mClassName = tag + ":" + mClassName;
        mKey = mClassName + "$" + mFieldName;
    }

    /**
     * Same key building as the constructor above, but mIsAbility keeps its default of false.
     */
    public ConfigView(Activity act, int id, String fieldName, String tag, Object... exFieldNames) {
        mAct = act;
        mFieldName = fieldName;
        mId = id;
        for (Object exFieldName : exFieldNames) {
            if (mClassName.length() > 0 || (exFieldName instanceof Integer)) {
                mClassName += "$";
            }
            if (exFieldName instanceof Class) {
                mClassName += ((Class) exFieldName).getSimpleName();
            } else {
                mClassName += exFieldName;
            }
        }
        mClassName = tag + ":" + mClassName;
        mKey = mClassName + "$" + mFieldName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares mAct, mManager and the reflected
        // methods with the original.
        return super.clone();
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String mClassName) {
        this.mClassName = mClassName;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String mFieldName) {
        this.mFieldName = mFieldName;
    }

    public Activity mAct;
    /**
     * Starts empty; the constructors append to it, relying on field initialisers running before
     * the constructor body.
     */
    public String mClassName = "";
    public String mFieldName;
    public int mId;
    public String mKey;
    public boolean mIsEnable = false;
    public boolean mIsAbility = false;
    public Method mGetMethod;
    public Method mSetMethod;
    public Object mInstanceObj;
    public Object[] mExFieldNames;
    /**
     * Each instance gets its own manager unless it was cloned.
     */
    public ViewConfigManager mManager = new ViewConfigManager();

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }


    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public String getKey() {
        return mKey;
    }

    public void setEnable(boolean isEnable) {
        this.mIsEnable = isEnable;
        // Stores the flag locally and also pushes it to the view through the manager, so isEnable
        // reflects only the last call made here.
        mManager.setEnable(mAct, mId, isEnable);
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setVisible(boolean isVisible) {
        mManager.setVisible(mAct, mId, isVisible);
    }

    public boolean isVisible() {
        return mManager.isVisible(mAct, mId);
    }

    /**
     * Only Boolean, Integer and String values are forwarded; null or any other type returns false
     * without touching the view.
     */
    public boolean setValue(Object value) {
        if (value instanceof Boolean) {
            return mManager.setValue(mAct, mId, (Boolean) value);
        } else if (value instanceof Integer) {
            return mManager.setValue(mAct, mId, (Integer) value);
        } else if (value instanceof String) {
            return mManager.setValue(mAct, mId, (String) value);
        }
        return false;
    }

    public Object getValue() {
        return mManager.getValue(mAct, mId);
    }

    public boolean isAbility() {
        return mIsAbility;
    }

    /**
     * 设置方法
     */
    public void setSetMethod(Object obj, Method method) {
        // Shares mInstanceObj with setGetMethod, so whichever of the two is called last decides
        // the target object.
        mInstanceObj = obj;
        mSetMethod = method;
    }

    public Method getSetMethod() {
        return mSetMethod;
    }

    public void setGetMethod(Object obj, Method method) {
        mInstanceObj = obj;
        mGetMethod = method;
    }

    public Method getGetMethod() {
        return mGetMethod;
    }


    public Activity getActivity() {
        return mAct;
    }

    public Object getInstanceObj() {
        return mInstanceObj;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}

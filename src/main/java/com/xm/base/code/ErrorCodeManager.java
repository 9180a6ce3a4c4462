/*
 * Maps numeric result codes through reflection. isSuccessCode scans the constants of an enum whose
 * values are SuccessCode. parseErrorCode scans the public fields of a class holding BusinessCode
 * values and returns the message of the first one whose code matches.
 */
package com.xm.base.code;

import java.lang.reflect.Field;

public class ErrorCodeManager {
    public static boolean isSuccessCode(int errorCode, Class<?> successClass) {
        try {
            Class objClass = Class.forName(successClass.getName());
            Enum[] enumConstants = (Enum[]) objClass.getEnumConstants();
            for (Enum e : enumConstants) {
                // Every constant is cast to SuccessCode, so the class passed in must be an enum of
                // that type; the first matching code returns true.
                SuccessCode codeE = (SuccessCode) e;
                if (codeE.getCode() == errorCode) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String parseErrorCode(int errorCode, String errorMessage, Class<?> instanceClass) {
        for (Field field : instanceClass.getFields()) {
            try {
                // For a static field the argument to get is ignored. Each public field is expected
                // to hold a BusinessCode, since the cast is not guarded.
                BusinessCode businessCode = (BusinessCode) field.get(instanceClass);
                int code = businessCode.getCode();
                if (errorCode == businessCode.getCode()) {
                    return businessCode.getMessage();
                }
                        String message = businessCode.getMessage();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // When no field matches, the caller's message is returned unchanged.
        return errorMessage;
    }
}

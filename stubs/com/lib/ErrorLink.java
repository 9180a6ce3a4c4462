// Stand-in for the device SDK (com.lib): links an EFUN_ERROR code to the text key that explains it.
package com.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ErrorLink {
    String resId();
}

/*
 * Stand-in for RxPermissions' result (com.tbruyelle.rxpermissions2.Permission), which Maven
 * Central does not serve: one permission, whether it is granted, and whether Android asks to show
 * a rationale before requesting it again.
 */
package com.tbruyelle.rxpermissions2;

/**
 * Unlike the library's class, there is no equals or hashCode here, so two equal answers compare as
 * different objects.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}

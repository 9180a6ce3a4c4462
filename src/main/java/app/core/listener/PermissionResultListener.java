/*
 * Single callback receiving one RxPermissions Permission outcome.
 */
package app.core.listener;

import com.tbruyelle.rxpermissions2.Permission;

/**
 * Told the outcome of each permission of a request.
 */
public interface PermissionResultListener {
    void onResult(Permission permission);
}

/*
 * Bundles a list of device entries with an encryption type string that starts empty.
 */
package com.sydevia.data;

import java.util.List;

public class H5getDevListWrapper {

    public String encryptType = "";

    public List<LinkThirdPlaIotDevInfo> devInfo;

}

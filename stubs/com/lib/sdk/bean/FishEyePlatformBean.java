// Stand-in for the device SDK's data class FishEyePlatformBean (the fish-eye platform document).
package com.lib.sdk.bean;

import java.util.ArrayList;

public class FishEyePlatformBean {

    public int LedAbility;
    /** The mounting modes the device offers, one bit per mode, as a hex or decimal text. */
    public String Mask;

    /** The numbers of the modes whose bit is set in Mask, lowest first. */
    public ArrayList<Integer> getParseMask() {
        ArrayList<Integer> modes = new ArrayList<>();
        long mask = 0;
        if (Mask != null && !Mask.trim().isEmpty()) {
            String s = Mask.trim();
            try {
                mask = s.startsWith("0x") || s.startsWith("0X")
                        ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
            } catch (NumberFormatException e) {
                mask = 0;
            }
        }
        for (int bit = 0; bit < 64; bit++) {
            if ((mask & (1L << bit)) != 0) {
                modes.add(bit);
            }
        }
        return modes;
    }
}

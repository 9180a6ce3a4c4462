/*
 * Holds no fields or methods of its own; it only groups the MediaType and PlacementType enums.
 */
package app.alarm.push.ad;

/**
 * Kinds of splash advertisement: how the picture is drawn and where the ad is placed.
 */
public class AdData {

    public enum MediaType {
        PIC,
        PIC_GIF
    }

    public enum PlacementType {
        SPLASH,
        INTERSTITAL
    }
}

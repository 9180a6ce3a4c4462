// Stand-in for the device SDK's data class SquareVideo (a short video of the video square).
package com.lib.sdk.bean;

public class SquareVideo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

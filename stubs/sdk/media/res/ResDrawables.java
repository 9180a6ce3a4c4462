// Stand-in for the media SDK's drawable table: the images its video windows show, as app resources.
package sdk.media.res;

import com.mobile.lite.R;

public class ResDrawables {
    public static final int animation_flash_red_point = R.drawable.animation_flash_red_point;
}

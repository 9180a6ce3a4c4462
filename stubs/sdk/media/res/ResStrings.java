// Stand-in for the media SDK's string table: the texts its video windows show, as app resources.
package sdk.media.res;

import com.mobile.lite.R;

public class ResStrings {
    public static final int Play_Failed_Reconnet = R.string.Play_Failed_Reconnet;
    public static final int State_Cannot_Play = R.string.State_Cannot_Play;
    public static final int Play_Opening = R.string.Play_Opening;
    public static final int Wake_Up_DoorBell = R.string.Wake_Up_DoorBell;
}

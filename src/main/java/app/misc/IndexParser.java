/*
 * Reads a numeric index out of a device id string from a bracketed or parenthesized part. It
 * returns 0 when the id is empty, the brackets are missing or the text between them is not
 * numeric, so a real index of 0 cannot be told apart from none.
 */
package app.misc;

import app.base.util.CommonUtils;

import com.lib.sdk.bean.StringUtils;

public class IndexParser {
    public static int parseBracketIndex(String devId, int type){
        if (StringUtils.isStringNULL(devId))
            return 0;
        int left = 0;
        int right = 0;
        String idx = "";
        switch (type) {
            case 0:
                left = devId.indexOf(91, devId.indexOf(91) + 1);
                right = devId.indexOf("]", left);
                if (left == right)
                    return 0;
                idx = devId.substring(left + 1, right);
                break;
            case 1:
                // Type 1 reads the last "[...]" group, e.g. "cam[2][15]" gives 15. With no
                // brackets, both positions are -1 and the method returns 0.
                right = devId.lastIndexOf("]");
                left = devId.lastIndexOf("[");
                if (right == left)
                    return 0;
                idx = devId.substring(left + 1, right);
                break;
        }

        if (CommonUtils.isNumeric(idx))
            return Integer.parseInt(idx);
        else
            return 0;
    }

    public static int parseParenIndex(String devId) {
        if (StringUtils.isStringNULL(devId))
            return 0;

        // Reads the first "(...)" group, e.g. "dev(3)" gives 3. With neither parenthesis present,
        // both positions are -1 and it returns 0.
        int left = devId.indexOf("(", 0);
        int right = devId.indexOf(")", left);

        if (left == right)
            return 0;

        String idx = devId.substring(left + 1, right);

        if (CommonUtils.isNumeric(idx))
            return Integer.parseInt(idx);
        else
            return 0;
    }
}

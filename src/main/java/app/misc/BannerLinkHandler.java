package app.misc;

import android.content.Intent;
import android.text.TextUtils;

import app.base.util.CommonUtils;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.cloud_store.fragment.H5CloudStoreFragment;
import com.sydevia.activity.coin.CoinWebFragment;
import com.sydevia.base.BaseH5Activity;
import com.sydevia.data.XMBannerInfoBean;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

public class BannerLinkHandler {
    private static String parseBannerUrl(String templateUrl) {
        if (TextUtils.isEmpty(templateUrl)) return "";
        if (!templateUrl.startsWith("jftech:http://")) return "";

        templateUrl = templateUrl.replace("jftech:http://", "");
        ActionLog.log("tag1", "replace = " + templateUrl);
        String accessToken = DataCenter.getInstance().getAccessToken();
        // 解析参数和值
        HashMap<String, String> urlParams = new HashMap<>();
        parseParams(accessToken, urlParams);
        // The stored access token is read as "key=value&&key=value" pairs, and only the
        // "accessToken" value is used. If that key is absent, the placeholder is filled with "".
        accessToken = urlParams.get("accessToken");
        if (accessToken == null) accessToken = "";
        String appKey = FeatureFlags.getValue(MyApplication.getContext(), "APP_KEY");

        // String.replace swaps every occurrence, so a placeholder that appears twice is filled in
        // both places.
        templateUrl = templateUrl.replace("{{token}}", accessToken);
        templateUrl = templateUrl.replace("{{appKey}}",
                appKey);
        templateUrl = templateUrl.replace("{{lang}}", CommonUtils.getLanguage());
        templateUrl = templateUrl.replace("{{appScheme}}",
                "scheme.app.example");
        templateUrl = templateUrl.replace("{{appVer}}",
                CommonUtils.getVersionName(MyApplication.getContext()));
        ActionLog.log("tag1", "replace end");
        return templateUrl;
    }

    /**
     * Returns what follows the route prefix, or "" when the prefix is missing or the input is
     * empty.
     */
    private static String parseMainedpageUrl(String templateUrl) {
        if (TextUtils.isEmpty(templateUrl)) return "";
        if (!templateUrl.startsWith("jftech:route://")) return "";
        return templateUrl.replace("jftech:route://", "");
    }


    /**
     * 广告位类型 1云存储，2云电话，3云盘，4福利中心，5其他地址
     */
    public enum BannerBusinessType {
        CLOUD_STATE(1, "云存储"),
        CLOUD_CALL(2, "云电话"),
        CLOUD_DISK(3, "云盘"),
        CLOUD_WELFARE_CENTER(4, "福利中心"),
        OTHER(5, "其他");

        /**
         * The value compared with XMBannerInfoBean.getBusinessType() in handleBanner.
         */
        public int code;

        BannerBusinessType(int code, String msg) {
            this.code = code;
        }

        public static int getCode(BannerBusinessType type) {
            return type.code;
        }
    }

    /**
     * 点击banner后的操作
     */
    public static void handleBanner(FragmentActivity activity, XMBannerInfoBean data) {
        // Null data, a missing or destroyed activity, or an empty target URL all end the call
        // without navigating. The URL check applies even to types 3 and 4, which never use the
        // URL.
        if (data == null) return;
        String url = data.getTargetUrl();
        if (activity == null || activity.isDestroyed()) return;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Types 1 and 2 pass the target URL to BaseH5Activity unchanged. Types 3 and 4 open fixed
        // pages. Any other type falls through to the prefix checks, and a URL with neither prefix
        // does nothing.
        int businessType = data.getBusinessType();
        if (BannerBusinessType.getCode(BannerBusinessType.CLOUD_STATE) == businessType) {
            // 云存储
            BaseH5Activity.start(activity, url, "", null);
        } else if (BannerBusinessType.getCode(BannerBusinessType.CLOUD_CALL) == businessType) {
            // 云电话
            BaseH5Activity.start(activity, url, "", null);
        } else if (BannerBusinessType.getCode(BannerBusinessType.CLOUD_DISK) == businessType) {
            // 云盘
            BaseH5Activity.startWithFragment(activity, "https://storage.example/index", "", "cloudStorage", H5CloudStoreFragment.class);

        } else if (BannerBusinessType.getCode(BannerBusinessType.CLOUD_WELFARE_CENTER) == businessType) {
            // 福利中心
            BaseH5Activity.startWithFragment(activity, "https://welfare.example/#/", FunSDK.TS("TR_Cloud_Welfare"), "index", CoinWebFragment.class);
        } else if (isHttpLink(url)) {
            // Because isHttpLink passed, resolveJftechUrl takes the parseBannerUrl branch here.
            BaseH5Activity.start(activity, resolveJftechUrl(url), "", null);
        } else if (isRouteLink(url)) {
            openRouteActivity(activity, url);
        }
    }


    /**
     * parseBannerUrl and parseMainedpageUrl repeat these same literals, so a change to a prefix
     * must be made in all three places.
     */
    private static final String TAG_HTTP_LINK = "jftech:http://";
    private static final String TAG_ROUTE_LINK = "jftech:route://";

    /**
     * 判断是否是Http地址的链接
     */
    public static boolean isHttpLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            return link.startsWith(TAG_HTTP_LINK);
        }
        return false;
    }

    /**
     * 判断是否是Route的链接
     */
    public static boolean isRouteLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            return link.startsWith(TAG_ROUTE_LINK);
        }
        return false;
    }

    /**
     * 转换route链接成可以直接使用的url
     */
    public static String resolveJftechUrl(String link) {

        if (TextUtils.isEmpty(link)) {
            return "";
        }
        if (link.startsWith(TAG_HTTP_LINK)) {
            return parseBannerUrl(link);
        }
        if (link.startsWith(TAG_ROUTE_LINK)) {
            return parseMainedpageUrl(link);
        }

        return "";
    }


    /**
     * 解析参数和值
     */
    public static void parseParams(String accessToken, HashMap<String, String> params) {
        // Fills params from "&&"-separated "key=value" pairs, e.g. "accessToken=abc&&uid=7" gives
        // {accessToken=abc, uid=7}. Null arguments are ignored, and any exception is printed and
        // swallowed.
        if (accessToken == null || params == null) return;
        try {
            String[] strs = accessToken.split("&&");
            for (int i = 0; i < strs.length; i++) {
                if (!StringUtils.isStringNULL(strs[i])) {
                    String[] s = strs[i].split("=");
                    // A pair with no "=" or with extra "=", such as "k=a=b", splits into a count
                    // other than two and is skipped. A repeated key keeps its last value.
                    if (s.length == 2) {
                        params.put(s[0], s[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void openRouteActivity(FragmentActivity activity, String link) {
        try {
            link = link.replace(TAG_ROUTE_LINK, "");
            String[] strings = link.split(";");
            String target = "";
            for (int i = 0; i < strings.length; i++) {
                // Only the first matching segment is used. When there is none, target stays "" and
                // nothing starts.
                if (strings[i].startsWith("android")) {
                    target = strings[i];
                    break;
                }
            }

            if (!TextUtils.isEmpty(target)) {
                target = target.replace("android{component=", "");
                target = target.replace("}", "");
                // An unknown class name, or a null link, throws inside the try and is only
                // printed.
                Class<?> aClass = Class.forName(target);
                Intent intent = new Intent(activity, aClass);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

/*
 * Loads the list of country phone codes once and keeps it, together with the entry flagged as
 * default, in one process-wide instance. Callers ask through getCountryList or its alias methods.
 * When the global-phone feature flag is off, or the list is already held, the callback is answered
 * at once. Otherwise the list is fetched from a web service, and the callback is kept until
 * parseCountryList answers it. Native SDK results for message 5081 are parsed the same way, and
 * failures answer the stored callback with two nulls.
 */
package com.sydevia.manager.countrycode.presenter;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.account.CountryFlagBean;
import com.mobile.main.MyApplication;
import com.sydevia.data.PhoneLocalResp;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import app.base.util.CommonUtils;
import app.misc.ActionLog;
import app.misc.FeatureFlags;
import app.misc.LanguageUtils;
import app.core.net.api.ApiFactory;
import app.core.module.api.CountryCodeService;
import app.core.module.api.RequestHelper;
import app.core.module.countrycode.callback.CountryCodeCallback;

import java.util.List;

import retrofit2.Response;

public class CountryCodeManager implements IFunSDKResult {

    public static String TAG = "CountryCodeManager";
    public List<CountryFlagBean> countryList;
    public CountryFlagBean defaultCountry;

    public int sdkId;
    /**
     * The single pending listener. A second request made before the first fetch completes replaces
     * it, so only the latest caller is answered.
     */
    public CountryCodeCallback callback;

    public static CountryCodeManager instance;

    /**
     * Builds the instance on first call from the application context; the context argument is not
     * used.
     */
    public static CountryCodeManager getInstance(Context context) {
        if (instance == null) {
            instance = new CountryCodeManager(MyApplication.getContext());
        }
        return instance;
    }

    public CountryCodeManager(Context context) {
        // Registers with FunSDK at construction so that OnFunSDKResult receives results for this
        // object.
        registerSdkId();
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 5081) {
            // A negative arg1 counts as failure: the callback gets nulls and the payload is not
            // parsed.
            if (msg.arg1 < 0) {
                if (callback != null) {
                    callback.onResult(null, null);
                }
                return 0;
            }
            parseCountryList(msgContent.str);
        }
        return 0;
    }


    public void getCountryList(CountryCodeCallback callback) {
        try {
            // If the flag check throws, control falls through and answers with whatever is held,
            // which may be nulls.
            if (FeatureFlags.isEnabled(MyApplication.getContext(), "SUPPORT_GLOBAL_TEL")) { //是否支持国外
                if (countryList == null) {
                    this.callback = callback;
                    fetchCountryList();
                    return;
                }
                // A list already loaded is returned without fetching again; nothing in this class
                // clears it.
                if (callback != null)
                    callback.onResult(countryList, defaultCountry);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null)
            callback.onResult(countryList, defaultCountry);

    }

    public final void registerSdkId() {
        // The current sdkId, which is 0 on first use, is passed in, and the id returned is stored.
        sdkId = FunSDK.GetId(sdkId, this);
    }


    public final void parseCountryList(String json) {
        countryList = JSON.parseArray(json, CountryFlagBean.class);
        // A null parse result answers with nulls. Otherwise defaultCountry is reset and then set
        // to the first entry whose isDefalutCountry is true, staying null if no entry is flagged.
        if (countryList == null) {
            if (callback != null) {
                callback.onResult(null, null);
            }
            return;
        }

        defaultCountry = null;
        for (CountryFlagBean countryFlagBean : countryList) {
            if (countryFlagBean.isDefalutCountry()) {
                defaultCountry = countryFlagBean;
                break;
            }
        }

        if (callback != null)
            callback.onResult(countryList, defaultCountry);
    }

    public boolean hasCountryList() {
        // True only when the feature flag is on and a list has been loaded.
        return FeatureFlags.isEnabled(MyApplication.getContext(), "SUPPORT_GLOBAL_TEL") && countryList != null;
    }

    // The names under which the login, bind-phone and push screens ask for the list.

    public boolean isReady() {
        return hasCountryList();
    }

    public boolean isCountryCodeEnabled() {
        return hasCountryList();
    }

    public void loadCountries(CountryCodeCallback callback) {
        getCountryList(callback);
    }

    public void loadCountryFlags(CountryCodeCallback callback) {
        getCountryList(callback);
    }

    public void setOnCountriesLoaded(CountryCodeCallback callback) {
        getCountryList(callback);
    }


    public void fetchCountryList() {

        final CountryCodeService iCountryCodeService = ApiFactory.create(CountryCodeService.class);

        final String language = LanguageUtils.getLanguage();

        // The language goes into the request parameters and is also passed as its own argument,
        // alongside the common parameters.
        iCountryCodeService.getPhoneLocal(RequestHelper.createParam(language), language, CommonUtils.getCommonParam()).enqueue(new RequestCallBack<BaseResponse<List<PhoneLocalResp>>>() {
            @Override
            public void onSuccess(Response<BaseResponse<List<PhoneLocalResp>>> response) {
                try {
                    // The response data is serialised with Gson and parsed back through
                    // parseCountryList, so both fetch paths share one parser. Any exception while
                    // reading or converting answers with nulls.
                    List<PhoneLocalResp> phoneLocal = response.body().getData();
                    String json = new Gson().toJson(phoneLocal);
                    parseCountryList(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(null, null);
                    }
                }

            }

            @Override
            public void onError(String msg) {
                // Logs the message, then answers the pending callback with nulls.
                ActionLog.log(TAG, "t = " + msg);
                if (callback != null) {
                    callback.onResult(null, null);
                }
            }
        });

    }

    public void release() {
        // Drops the callback and the static instance. The next getInstance builds a new manager
        // with a fresh SDK id, and the loaded list is not carried over.
        callback = null;
        instance = null;

    }
}

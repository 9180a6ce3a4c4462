/*
 * Retrofit interface for the country list. The path is passed with every call through @Url, and a
 * relative path resolves against the base address used by ApiFactory.
 */
package app.core.net.api;

import com.sydevia.data.PhoneLocalResp;
import com.sydevia.manager.request.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The countries with their phone-number rules (UrlBuilder gives the address for a language).
 */
public interface CountryApi {
    /**
     * lang and appLang are appended as query parameters; Retrofit leaves out a parameter whose
     * value is null.
     */
    @GET
    Call<BaseResponse<List<PhoneLocalResp>>> getCountryList(@Url String url,
                                                            @Query("lang") String language,
                                                            @Query("appLang") String appLanguage);
}

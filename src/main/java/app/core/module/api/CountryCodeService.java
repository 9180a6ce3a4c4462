/*
 * Retrofit interface for the phone-number rule list. getPhoneLocal sends a GET to the full address
 * passed in, with "lang" and the common parameters added as query parameters.
 */
package app.core.module.api;

import com.sydevia.data.PhoneLocalResp;
import com.sydevia.manager.request.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The countries with their phone-number rules, for the country-code picker (RequestHelper gives
 * the address for a language).
 */
public interface CountryCodeService {
    @GET
    Call<BaseResponse<List<PhoneLocalResp>>> getPhoneLocal(@Url String url,
                                                           @Query("lang") String language,
                                                           @QueryMap Map<String, String> commonParam);
}

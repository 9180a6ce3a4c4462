/*
 * A Retrofit service interface. Each method returns a Call that sends nothing until the caller
 * executes or enqueues it. The annotations decide whether arguments go into the query string
 * (@Query, @QueryMap), the serialized body (@Body) or the headers (@HeaderMap). Several pairs of
 * methods hit the same path and differ only in name or in how the reply is typed.
 */
package app.alarm.push.request;

import com.sydevia.data.BaseCapsBean;
import com.sydevia.data.CloudInfo;
import com.sydevia.data.CoinTaskFinishBean;
import com.sydevia.data.DiskConfigBean;
import com.sydevia.data.GroupDeviceListResp;
import com.sydevia.data.ListData;
import com.sydevia.data.RequestBodyCaps;
import com.sydevia.data.ResponseCaps;
import com.sydevia.data.ResponseLoginCaps;
import com.sydevia.data.UploadedCloudRecord;
import com.sydevia.data.XMAdvertInfoBean;
import com.sydevia.data.XMBannerInfoBean;
import com.sydevia.manager.request.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The vendor's REST servers (app.core.net.api.ApiFactory makes it on the configured address):
 * banners, the splash advertisement, capabilities, the cloud disk, coin tasks and group devices.
 */
public interface CloudApi {

    /** Banners of a campaign type (1: home banner, 2: home pop-up) for the app key. */
    @GET("api/campaign/list")
    Call<BaseResponse<List<XMBannerInfoBean>>> queryBanner(@QueryMap Map<String, Object> params);

    /**
     * Same path, parameters and reply type as queryBanner.
     */
    @GET("api/campaign/list")
    Call<BaseResponse<List<XMBannerInfoBean>>> getBannerList(@QueryMap Map<String, Object> params);

    /** The splash advertisement of the app key (shown when advertShow is true). */
    @GET("api/advert/info")
    Call<BaseResponse<XMAdvertInfoBean>> getAdvertInfo(@Query("appKey") String appKey);

    /** The third-party sign-in providers offered on the login page. */
    @GET("api/caps/login")
    Call<BaseCapsBean<ResponseLoginCaps>> getLoginCaps(@Query("uuid") String uuid);

    /**
     * The RequestBodyCaps object is serialized by the configured converter and sent as the POST
     * body; the reply is a plain ResponseCaps, not wrapped in BaseResponse.
     */
    @POST("api/caps")
    Call<ResponseCaps> getCaps(@Body RequestBodyCaps body);

    /** The user's cloud-disk plan, space and sync switch ({"uid"}). */
    @POST("api/disk/info")
    Call<BaseResponse<CloudInfo>> getCloudInfo(@Body Map<String, String> body);

    /** Whether the user's cloud disk is on and the voice assistants offered ({"uid"}). */
    @POST("api/disk/config")
    Call<BaseResponse<DiskConfigBean>> getDiskConfig(@Body Map<String, String> body);

    /**
     * Changes the cloud-disk sync switch; the reply's data is left untyped as Object.
     */
    @POST("api/disk/sync")
    Call<BaseResponse<Object>> modifySyncSwitch(@Body Map<String, Object> body);

    /** Copies cloud-storage events to the cloud disk ({"uid", "storagetojdrive": [...]}). */
    @POST("api/disk/save")
    Call<BaseResponse> saveToCloudDisk(@Body Map<String, Object> body);

    /**
     * Records already on the cloud disk, with the reply data wrapped in ListData.
     */
    @POST("api/disk/records")
    Call<BaseResponse<ListData<UploadedCloudRecord>>> getUploadedRecords(@Body Map<String, Object> body);

    /**
     * Deletes uploaded files and types the reply data as Object.
     */
    @POST("api/disk/delete")
    Call<BaseResponse<Object>> deleteUploadedFiles(@Body Map<String, Object> body);

    /**
     * Same path as deleteUploadedFiles, but with a raw BaseResponse, so the reply data has no
     * generic type.
     */
    @POST("api/disk/delete")
    Call<BaseResponse> deleteFiles(@Body Map<String, Object> body);

    /** Which of the given local file uuids are already on the cloud disk. */
    @POST("api/disk/uploaded")
    Call<BaseResponse<List<String>>> checkUploadedFiles(@Body Map<String, Object> body);

    /** The user's coin count. */
    @GET("api/coin/points")
    Call<BaseResponse> createCall();

    /** Reports a finished coin task ({"taskCode", "tz"}); the data is the award, if any. */
    @POST("api/coin/task")
    Call<BaseResponse<CoinTaskFinishBean>> reportTask(@QueryMap Map<String, String> params);

    @POST("api/coin/task")
    Call<BaseResponse<CoinTaskFinishBean>> postCoinTask(@QueryMap Map<String, String> params);

    /** The devices of a product group (headers "pid", "styleKey"). */
    @GET("api/group/devices")
    Call<BaseResponse<GroupDeviceListResp>> getGroupDevices(@Query("lang") String language,
                                                            @HeaderMap Map<String, Object> headers);
}

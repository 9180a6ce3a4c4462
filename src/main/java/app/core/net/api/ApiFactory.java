/*
 * Builds and caches Retrofit services for the address ServerConfig returns at the moment of each
 * create call. Every Retrofit shares one OkHttp client. There is one Retrofit per base address and
 * one service per address and interface, so changing the address yields new instances while
 * services obtained earlier keep their old address. Callbacks of asynchronous calls are posted to
 * the main looper.
 */
package app.core.net.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services of the vendor's REST servers (JSON through Gson) on the address
 * that ServerConfig holds. Services are kept per address and interface, so a changed setting
 * takes effect with the next create call. Callbacks run on the main looper, as on a device.
 */
public final class ApiFactory {
    public static final int TIME_OUT = 30;

    /**
     * Shared by every Retrofit built here; TIME_OUT is in seconds for connect, read and write
     * alike.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    private static final ConcurrentHashMap<String, Retrofit> RETROFITS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Object> SERVICES = new ConcurrentHashMap<>();

    private ApiFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service) {
        String baseUrl = ServerConfig.getBaseUrl();
        return (T) SERVICES.computeIfAbsent(baseUrl + "#" + service.getName(),
                key -> retrofit(baseUrl).create(service));
    }

    private static Retrofit retrofit(String baseUrl) {
        // Built once per address. Each callback gets its own Handler on the main looper.
        return RETROFITS.computeIfAbsent(baseUrl, url -> new Retrofit.Builder()
                .baseUrl(url)
                .client(CLIENT)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build());
    }
}

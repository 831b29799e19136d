/*
 * Builds one Retrofit client on first use and hands out its ApiService. The scalars converter
 * delivers bodies as raw Strings, which callers decrypt themselves.
 */
package com.beltatia.cloudproxy.net.request;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one Retrofit client of the app. The API server's address is the system property
 * "cloudproxy.api.url" (default http://127.0.0.1:8080/).
 */
public class HttpRequest {
    private static HttpRequest instance;

    private final ApiService apiService;

    private HttpRequest() {
        // Retrofit rejects a base URL whose path does not end in a slash, so the property value
        // must end with /.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("cloudproxy.api.url", "http://127.0.0.1:8080/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * synchronized so two threads asking at once cannot build two clients; the first call fixes
     * the base URL, so changing the property later has no effect.
     */
    public static synchronized HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}

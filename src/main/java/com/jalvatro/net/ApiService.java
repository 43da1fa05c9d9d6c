/*
 * Retrofit interface describing the server calls; each method returns a Call that does nothing
 * until the caller executes or enqueues it. Paths begin with a slash, so Retrofit resolves them
 * against the host root rather than any path in the base URL.
 */
package com.jalvatro.net;

import com.jalvatro.net.models.realitycheck.RealityCheckResponse;
import com.jalvatro.net.models.realitycheck.SessionRequestData;
import com.jalvatro.net.models.tax.TaxEventCheckResponse;
import com.jalvatro.net.models.tax.TaxEventSendRequestData;
import com.jalvatro.net.models.tax.TaxEventSendResponse;
import com.jalvatro.net.models.tax.TaxRequestData;
import com.jalvatro.net.models.tax.TaxResponse;
import com.squareup.okhttp.OkHttpClient;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Interface fields are implicitly static final; this holds the simple class name of
     * OkHttpClient.
     */
    String LOG = OkHttpClient.class.getSimpleName();


    @Headers({"Cache-Control: no-cache", "Cache-Control: no-store"})
    @POST("/common/endpoint/")
    Call<TaxResponse> getTaxStatus(@Body TaxRequestData body);


    /**
     * Same path as getTaxStatus, told apart by its body type and the per-call cookie, CSRF token
     * and Referer headers.
     */
    @Headers({"Cache-Control: no-cache", "Cache-Control: no-store"})
    @POST("/common/endpoint/")
    Call<TaxResponse> getRealityCheckStatus(@Header("Cookie") String cookie,
                                            @Header("X-CSRFToken") String csrftoken,
                                            @Header("Referer") String data,
                                            @Body SessionRequestData body);


    @POST("/api/v2/account/reality-check/ack/")
    Call<RealityCheckResponse> getRealityCheckResponse(@Header("Cookie") String cookie,
                                                       @Header("X-CSRFToken") String csrftoken,
                                                       @Header("Referer") String data);


    /**
     * With encoded = true the session key is inserted exactly as given, so the caller must
     * percent-encode it first.
     */
    @GET("/api/tax-events/mobile/lock-win")
    Call<TaxEventCheckResponse> getTaxEventCheck(@Query(value = "session", encoded = true) String sessionKey);

    /**
     * Same path as the GET above, distinguished only by the HTTP method.
     */
    @POST("/api/tax-events/mobile/lock-win")
    Call<TaxEventSendResponse> setTaxEventResponse(@Body TaxEventSendRequestData event);
}

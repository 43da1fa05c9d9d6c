/*
 * Builds OkHttp requests for GET, POST as JSON or as a form, PUT and DELETE, and enqueues them all
 * through send. Its callback reads the whole body as a string and makes exactly one handler call:
 * onResponse for 2xx, onError for other codes, and onFailure when there is no answer or the body
 * could not be read. Callbacks run on OkHttp's background thread. loadBitMap is the one blocking
 * call and reports problems by throwing.
 */
package com.pribelix.android.sdk.internal.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pribelix.android.sdk.internal.log.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Sends the SDK's requests asynchronously on OkHttp; a null handler means nobody listens to the
 * answer.
 */
@Singleton
public class HttpClient {

    /**
     * Content type of the POST and PUT bodies, which are the payload's JSON text.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient okHttpClient;

    @Inject
    public HttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public void httpGet(String url, HttpResponseHandler handler) {
        send(new Request.Builder().url(url).get().build(), handler);
    }

    /**
     * GET with the parameters as query string.
     */
    public void httpGet(String url, Map<Object, Object> params, HttpResponseHandler handler) {
        // HttpUrl.get throws IllegalArgumentException for a URL that does not parse. Keys and
        // values become text through String.valueOf and are percent-encoded by the builder, so a
        // null value is sent as the word null, and the parameter order follows the map's iteration
        // order.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<Object, Object> param : params.entrySet()) {
            builder.addQueryParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(builder.build()).get().build(), handler);
    }

    public void httpPost(String url, JSONObject payload, HttpResponseHandler handler) {
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, payload.toString())).build(), handler);
    }

    /**
     * POST of the payload's top-level fields as a form.
     */
    public void httpPostFormSubmit(String url, JSONObject payload, HttpResponseHandler handler) {
        // Only top-level keys become fields; a nested object or array is sent as its JSON text.
        FormBody.Builder form = new FormBody.Builder();
        Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            form.add(key, String.valueOf(payload.opt(key)));
        }
        send(new Request.Builder().url(url).post(form.build()).build(), handler);
    }

    public void httpPut(String url, JSONObject payload, HttpResponseHandler handler) {
        send(new Request.Builder().url(url).put(RequestBody.create(JSON, payload.toString())).build(), handler);
    }

    public void httpDelete(String url, HttpResponseHandler handler) {
        send(new Request.Builder().url(url).delete().build(), handler);
    }

    /**
     * Loads an image synchronously, on the caller's thread.
     */
    public Bitmap loadBitMap(String url) throws IOException {
        // execute blocks the caller, so this must not be called on Android's main thread;
        // try-with-resources closes the response on every path.
        try (Response response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Image request failed with code " + response.code() + ": " + url);
            }
            // decodeStream returns null for data it cannot decode, and that case is turned into an
            // IOException.
            Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            return bitmap;
        }
    }

    private void send(final Request request, final HttpResponseHandler handler) {
        Logger.v("HTTP " + request.method() + " " + request.url());
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.w("HTTP " + request.method() + " " + request.url() + " failed: " + e);
                if (handler != null) {
                    handler.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                // The body is read and closed before the handler check, which also releases the
                // connection when nobody listens. A read error goes to this callback's onFailure,
                // so the handler gets onFailure instead of a response.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (handler == null) {
                    return;
                }
                // isSuccessful means codes 200 to 299.
                if (response.isSuccessful()) {
                    handler.onResponse(body, response.code());
                } else {
                    handler.onError(body, response.code());
                }
            }
        });
    }
}

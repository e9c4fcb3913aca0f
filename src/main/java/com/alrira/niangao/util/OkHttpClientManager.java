/*
 * Sends GET or form POST requests on one shared OkHttp client and returns each result to a
 * StringCallback. Both request methods build a Request and pass it to deliver, which enqueues it.
 * OkHttp runs the call on its own threads. deliver then posts either the body text or the failure
 * to the main looper, so callbacks may touch views.
 */
package com.alrira.niangao.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：一个共用的OkHttp客户端，回调都在主线程执行。
 */
public class OkHttpClientManager {
    /**
     * 同包的UpdateManager也用它下载
     */
    static final OkHttpClient client = new OkHttpClient();

    /**
     * 异步GET
     */
    public static void getAsyn(String url, StringCallback callback) {
        Request request = new Request.Builder().url(url).build();
        deliver(request, callback);
    }

    /**
     * 异步POST，params作为表单提交
     */
    public static void postAsyn(String url, StringCallback callback, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one form field, in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        deliver(request, callback);
    }

    /**
     * 非2xx的回复和读取出错都算失败
     */
    private static void deliver(final Request request, final StringCallback callback) {
        // A Handler on the main looper is made per request; every outcome is posted through it,
        // off OkHttp's worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callback.onFailure(request, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the error-status
                // path, so the connection is released.
                try (ResponseBody body = response.body()) {
                    // The status code becomes the exception message, for example "HTTP 404", and
                    // goes to onFailure together with the request.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The whole body is read on the worker thread before posting, because reading
                    // blocks and the body is closed when this block ends.
                    final String string = body.string();
                    handler.post(() -> callback.onResponse(string));
                } catch (IOException e) {
                    // A read error partway through goes to the same onFailure as a network
                    // failure.
                    handler.post(() -> callback.onFailure(request, e));
                }
            }
        });
    }

    /**
     * Callers subclass this; both methods are invoked on the main thread.
     */
    public abstract static class StringCallback {
        public abstract void onFailure(Request request, IOException e);

        public abstract void onResponse(String response);
    }
}

package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Stand-in for OkGo's base Request: a URL and a tag, run asynchronously on OkGo's client.
 *
 * @param <T> the body type the callback converts to
 * @param <R> the concrete request, returned by the builder methods
 */
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    /**
     * Marks the call, so that OkGo.cancelTag can cancel it.
     */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * Enqueues the call. On the main thread the callback gets onStart, then onSuccess (a 2xx
     * response) or onError (a failure after the retries, a non-2xx code or an unreadable body),
     * then onFinish. A cancelled call reports nothing more.
     */
    public void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Handler main = new Handler(Looper.getMainLooper());
        final okhttp3.Request request = new okhttp3.Request.Builder().url(url).tag(tag).build();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {

            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (retries < okGo.getRetryCount()) {
                    retries++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(new Response<T>(null, e, call, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try (okhttp3.Response raw = response) {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    }
                    result = new Response<>(callback.convertResponse(raw), null, call, raw);
                } catch (IOException e) {
                    result = new Response<>(null, e, call, response);
                }
                deliver(result);
            }

            private void deliver(final Response<T> result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getException() == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}

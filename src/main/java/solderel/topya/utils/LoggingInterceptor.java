/*
 * Rewrites each outgoing request with a Bearer Authorization header when the token holds an access
 * token, and an Accept-Language header from the locale. It then logs the method and URL before the
 * call and the status code after it.
 */
package solderel.topya.utils;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import solderel.topya.Model.Token;

/**
 * Adds the stored token (when there is one) and the locale to every request, and logs each
 * request with its response code.
 */
public class LoggingInterceptor implements Interceptor {
    private final Activity activity;
    private final Token token;
    private final String locale;

    public LoggingInterceptor(Activity activity, Token token, String locale) {
        this.activity = activity;
        this.token = token;
        this.locale = locale;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (token != null && token.access_token != null) {
            // header() replaces any Authorization already on the request rather than adding a
            // second one.
            builder.header("Authorization", "Bearer " + token.access_token);
        }
        if (locale != null && !locale.isEmpty()) {
            // A locale such as en_US becomes the tag en-US.
            builder.header("Accept-Language", locale.replace('_', '-'));
        }
        Request request = builder.build();
        Log.d("TopYaApi", request.method() + " " + request.url());
        // The call proceeds with the rewritten request, so later interceptors and the server see
        // the added headers.
        Response response = chain.proceed(request);
        Log.d("TopYaApi", response.code() + " " + request.url());
        return response;
    }
}

package io.zentenia.app.manager;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls. Each returns the body of any HTTP reply, whatever its status, and null when
 * no reply came.
 */
public class HttpManager {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static final OkHttpClient client = new OkHttpClient();

    public static String get(String url) {
        return call(new Request.Builder().url(url).build());
    }

    /**
     * Posts the params as a form.
     */
    public static String postAsString(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return call(new Request.Builder().url(url).post(form.build()).build());
    }

    /**
     * Posts the body as it is, as an encoded form.
     */
    public static String postAsString(String url, String body) {
        return call(new Request.Builder().url(url).post(RequestBody.create(FORM, body)).build());
    }

    private static String call(Request request) {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Sends blocking HTTP POSTs through one shared OkHttp client and parses each response body as a
 * JSON object. post sends the name/value pairs as a URL-encoded form. post2 sends them as
 * multipart form data, reading pairs named img or profile_pic from disk as files. Both end in
 * execute, which builds the request, waits for the answer and closes the response.
 */
package com.daldelin.www.finacri.Tools;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous POSTs for the AsyncTasks; the answer body is parsed as a JSON object.
 */
public class RestJsonClient {
    /**
     * Every call shares this one client, so connections and threads are pooled across requests
     * instead of being set up for each post.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static JSONObject post(String url, List<NameValuePair> params) throws IOException, JSONException {
        FormBody.Builder form = new FormBody.Builder();
        for (NameValuePair p : params) {
            form.add(p.getName(), p.getValue());
        }
        return execute(url, form.build());
    }

    /**
     * Multipart POST: the values of "img" and "profile_pic" are local file paths, sent as files.
     */
    public static JSONObject post2(String url, List<NameValuePair> params) throws IOException, JSONException {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (NameValuePair p : params) {
            // Names are compared exactly and case-sensitively. Any other pair goes as a plain text
            // part, even if its value looks like a path.
            if (p.getName().equals("img") || p.getName().equals("profile_pic")) {
                File file = new File(p.getValue());
                // The part carries the file's own name: a path ending in me.png is sent with
                // filename me.png. A missing file makes the call throw an IOException when the
                // body is written.
                multipart.addFormDataPart(p.getName(), file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file));
            } else {
                multipart.addFormDataPart(p.getName(), p.getValue());
            }
        }
        return execute(url, multipart.build());
    }

    private static JSONObject execute(String url, RequestBody body) throws IOException, JSONException {
        Request request = new Request.Builder().url(url).post(body).build();
        // try-with-resources closes the response even when parsing fails. The status code is not
        // consulted, so a body that is not a JSON object raises JSONException.
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}

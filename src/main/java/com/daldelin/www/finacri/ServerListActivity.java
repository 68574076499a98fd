package com.daldelin.www.finacri;

import android.support.v7.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen listing what one GET of the server answers: load asks the endpoint, show fills the
 * screen from the answer on the UI thread. Nothing is shown when the call fails.
 */
public abstract class ServerListActivity extends AppCompatActivity {

    void load(String endpoint, String params) {
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + endpoint + "?secret_key=" + getString(R.string.SecretKey) + params)
                .get()
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on OkHttp's thread, because the body can be read only once.
                final String myResponse = response.body().string();
                // show runs on the UI thread so it may touch views. A JSON error is only logged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            show(new JSONObject(myResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * A JSONException drops the answer, and the screen keeps whatever show had set before the
     * throw.
     */
    abstract void show(JSONObject json) throws JSONException;
}

package com.daldelin.www.finacri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank names from cc_pl_bank_list.php (every bank while cc_pl is empty); a tap returns the name as "bank_title".
 */
public class AllBankListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    protected String cc_pl = "";
    protected ArrayList<String> banks = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<>(this, R.layout.credit_card_apply_listitems, R.id.text, banks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "cc_pl_bank_list.php?secret_key=" + getString(R.string.SecretKey) + "&cc_pl=" + cc_pl)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONObject(myResponse).getJSONArray("bank_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                banks.add(jsonArray.getJSONObject(i).getString("bank_name"));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("bank_title", banks.get(position)));
        finish();
    }
}

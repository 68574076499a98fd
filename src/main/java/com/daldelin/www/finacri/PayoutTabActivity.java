package com.daldelin.www.finacri;

import android.content.Context;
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

public class PayoutTabActivity extends AppCompatActivity {

    ListView payoutList;
    String Adv_ID;
    JSONArray payouts = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_tab);
        Adv_ID = getSharedPreferences("CashCow", Context.MODE_PRIVATE).getString("adv_id", "");
        payoutList = findViewById(R.id.payoutList);
        payoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject payout = payouts.optJSONObject(position);
                Bundle args = new Bundle();
                for (String key : new String[]{"disamount", "name", "date", "amount", "lead_id", "scratch"}) {
                    args.putString(key, payout.optString(key));
                }
                args.putString("advID", Adv_ID);
                MyPayoutDialogFragment dialog = new MyPayoutDialogFragment();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "payout");
            }
        });
        onUpdate();
    }

    public void onUpdate() {
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "payout_list.php?secret_key=" + getString(R.string.SecretKey) + "&advisor_id=" + Adv_ID)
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
                            payouts = new JSONObject(myResponse).getJSONArray("payout_list");
                            ArrayList<String> rows = new ArrayList<>();
                            for (int i = 0; i < payouts.length(); i++) {
                                JSONObject payout = payouts.getJSONObject(i);
                                rows.add(payout.getString("name") + "\n" + (payout.getString("scratch").equals("0")
                                        ? "Scratch your card to see the payout"
                                        : "₹ " + payout.getString("amount") + " paid on " + payout.getString("date")));
                            }
                            payoutList.setAdapter(new ArrayAdapter<>(PayoutTabActivity.this, android.R.layout.simple_list_item_1, rows));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}

/*
 * Lists the advisor's payouts from payout_list.php and opens a MyPayoutDialogFragment for a tapped
 * row. show keeps the raw payout_list array in payouts so the click listener can map a row
 * position back to its JSON object.
 */
package com.daldelin.www.finacri;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayoutTabActivity extends ServerListActivity {

    ListView payoutList;
    String Adv_ID;
    /**
     * Each reply replaces this array, and row positions index into it, so it has to stay in step
     * with the adapter's rows.
     */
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
                // Row positions equal array indexes, because show adds exactly one row per
                // element, in order.
                JSONObject payout = payouts.optJSONObject(position);
                Bundle args = new Bundle();
                // These six fields are copied as strings; optString gives an empty string for a
                // missing key.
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

    /**
     * Each call re-requests the list, and show then replaces payouts and the rows together.
     */
    public void onUpdate() {
        load("payout_list.php", "&advisor_id=" + Adv_ID);
    }

    @Override
    void show(JSONObject json) throws JSONException {
        payouts = json.getJSONArray("payout_list");
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < payouts.length(); i++) {
            JSONObject payout = payouts.getJSONObject(i);
            // A scratch value of "0" hides the amount behind a prompt. Any other value shows the
            // amount and date, e.g. amount 500 and date D give "₹ 500 paid on D".
            rows.add(payout.getString("name") + "\n" + (payout.getString("scratch").equals("0")
                    ? "Scratch your card to see the payout"
                    : "₹ " + payout.getString("amount") + " paid on " + payout.getString("date")));
        }
        // A new adapter is set on each reply, which replaces the old rows.
        payoutList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}

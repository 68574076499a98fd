/*
 * Builds a plain ListView in code and asks the server for bank names through the inherited load.
 * Each returned name is appended to a list that the adapter reads from. A tap finishes the screen
 * with RESULT_OK and the tapped name.
 */
package com.daldelin.www.finacri;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank names from cc_pl_bank_list.php (every bank while cc_pl is empty); a tap returns the name as "bank_title".
 */
public class AllBankListActivity extends ServerListActivity implements AdapterView.OnItemClickListener {

    /**
     * Sent as the cc_pl parameter. Subclasses set it in an instance initializer, which runs before
     * onCreate reads it.
     */
    protected String cc_pl = "";
    protected ArrayList<String> banks = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        // The adapter wraps banks itself, so adding to banks and calling notifyDataSetChanged is
        // enough to show new rows.
        adapter = new ArrayAdapter<>(this, R.layout.credit_card_apply_listitems, R.id.text, banks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        load("cc_pl_bank_list.php", "&cc_pl=" + cc_pl);
    }

    @Override
    void show(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("bank_list");
        for (int i = 0; i < jsonArray.length(); i++) {
            banks.add(jsonArray.getJSONObject(i).getString("bank_name"));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes banks directly because the adapter is built on that same list.
        setResult(RESULT_OK, new Intent().putExtra("bank_title", banks.get(position)));
        finish();
    }
}

/*
 * Requests non_sourcing_area.php with cc_pl and lists each returned area_list entry as two lines
 * of a plain ArrayAdapter row.
 */
package com.daldelin.www.finacri;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PL_NonSourcingArea extends ServerListActivity {

    String cc_pl = "2"; // "2" personal loan, "1" credit card

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        load("non_sourcing_area.php", "&cc_pl=" + cc_pl);
    }

    @Override
    void show(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("area_list");
        ArrayList<String> areas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // The bank_name and area are joined with a newline, so each single string renders on
            // two lines.
            areas.add(jsonArray.getJSONObject(i).getString("bank_name") + "\n" + jsonArray.getJSONObject(i).getString("area"));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, R.layout.spinner_drop_down_view, areas));
    }
}

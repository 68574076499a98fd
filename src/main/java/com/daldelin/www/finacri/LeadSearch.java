/*
 * Search passes lead_search.php with the advisor_id and keyword query to ServerListActivity.load,
 * which calls show back on the UI thread with the parsed reply. show refills searchList in place,
 * toggles the no-data label and notifies SearchListAdapter, which was built over that same list.
 */
package com.daldelin.www.finacri;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldelin.www.finacri.Adapter.SearchListAdapter;
import com.daldelin.www.finacri.GetSet.SearchData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the advisor's leads by name, contact or lead id; a hit opens its stage screen.
 */
public class LeadSearch extends ServerListActivity {

    EditText search_text;
    TextView nodatafound;
    String Adv_ID;
    ArrayList<SearchData> searchList = new ArrayList<>();
    SearchListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_search);
        // This is empty when no adv_id is stored; the search then sends advisor_id with no value.
        Adv_ID = getSharedPreferences("CashCow", MODE_PRIVATE).getString("adv_id", "");
        search_text = findViewById(R.id.search_text);
        nodatafound = findViewById(R.id.nodatafound);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchListAdapter(this, searchList, this);
        recyclerView.setAdapter(adapter);
        Button search = findViewById(R.id.search_button);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search();
            }
        });
    }

    public void Search() {
        // The keyword is trimmed and percent-encoded so that spaces or & in it cannot split the
        // query, e.g. " ram kumar " becomes ram%20kumar.
        load("lead_search.php", "&advisor_id=" + Adv_ID + "&keyword=" + Uri.encode(search_text.getText().toString().trim()));
    }

    @Override
    void show(JSONObject json) throws JSONException {
        JSONArray jsonarray = json.getJSONArray("lead_list");
        // Clearing first makes each search replace the earlier hits. A reply without lead_list
        // throws before this point and keeps the old hits.
        searchList.clear();
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject jsonobject = jsonarray.getJSONObject(i);
            SearchData data = new SearchData();
            data.setLead_id(jsonobject.getString("lead_id"));
            data.setLead_name(jsonobject.getString("lead_name"));
            data.setLead_contact(jsonobject.getString("lead_contact"));
            data.setProduct_name(jsonobject.getString("product_name"));
            data.setProduct_type(jsonobject.getString("product_type"));
            searchList.add(data);
        }
        // The label shows when lead_list is empty, e.g. when the keyword matches nothing, and
        // hides otherwise.
        nodatafound.setVisibility(searchList.isEmpty() ? View.VISIBLE : View.GONE);
        // This is needed after the in-place refill so the RecyclerView redraws.
        adapter.notifyDataSetChanged();
    }
}

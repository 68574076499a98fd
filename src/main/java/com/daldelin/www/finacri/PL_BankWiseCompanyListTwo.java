/*
 * Lists the companies for one bank. The launching intent supplies BankName for the toolbar title
 * and BankCode as bank_id, and ServerListActivity.load requests company_list.php with it. show
 * builds a fresh AllCompanyModel list from company_list and attaches a new AllCompanyListAdapter
 * to the RecyclerView on each reply.
 */
package com.daldelin.www.finacri;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.daldelin.www.finacri.Adapter.AllCompanyListAdapter;
import com.daldelin.www.finacri.GetSet.AllCompanyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PL_BankWiseCompanyListTwo extends ServerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl__bank_wise_company_name);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only closes this screen.
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("BankName"));
        ((RecyclerView) findViewById(R.id.recycler_view)).setLayoutManager(new LinearLayoutManager(this));
        // The layout manager is set before the request, so the adapter attached in show can lay
        // out its rows at once.
        load("company_list.php", "&bank_id=" + getIntent().getStringExtra("BankCode"));
    }

    @Override
    void show(JSONObject json) throws JSONException {
        // A reply without company_list throws JSONException, which load catches, so the screen
        // stays empty.
        JSONArray jsonArray = json.getJSONArray("company_list");
        // A new list is made on each call, and no state is kept between replies.
        ArrayList<AllCompanyModel> companies = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            AllCompanyModel company = new AllCompanyModel();
            company.setComp_name(o.getString("comp_name"));
            company.setComp_id(o.getString("comp_id"));
            company.setComp_category(o.getString("comp_category"));
            companies.add(company);
        }
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(new AllCompanyListAdapter(this, companies));
    }
}

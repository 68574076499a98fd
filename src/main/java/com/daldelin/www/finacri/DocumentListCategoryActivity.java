/*
 * Loads loan_documents.php and lists one block of text per product, with its documents as bullet
 * lines.
 */
package com.daldelin.www.finacri;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListCategoryActivity extends ServerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        load("loan_documents.php", "");
    }

    @Override
    void show(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("documents");
        ArrayList<String> documents = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            // Every newline in documents starts a new bullet: product "Home Loan" with
            // "PAN\nSalary slip" becomes "Home Loan\n• PAN\n• Salary slip".
            documents.add(o.getString("product") + "\n• " + o.getString("documents").replace("\n", "\n• "));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, R.layout.spinner_drop_down_view, documents));
    }
}

/*
 * Loads bank_codes.php through the inherited load with no extra query. Each returned entry is
 * listed through BankCodesAdapter.
 */
package com.daldelin.www.finacri;

import android.os.Bundle;
import android.widget.ListView;

import com.daldelin.www.finacri.Adapter.BankCodesAdapter;
import com.daldelin.www.finacri.GetSet.BankCodesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaldelinBankCodes extends ServerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        // The empty string means this request adds no parameters of its own.
        load("bank_codes.php", "");
    }

    @Override
    void show(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("bank_codes");
        ArrayList<BankCodesModel> codes = new ArrayList<>();
        // Each element of bank_codes needs all four keys; getString throws on a missing one, and
        // then no list is set.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            BankCodesModel code = new BankCodesModel();
            code.setBank_Name(o.getString("bank_name"));
            code.setBank_url(o.getString("bank_url"));
            code.setCode_type(o.getString("code_type"));
            code.setCode(o.getString("code"));
            codes.add(code);
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new BankCodesAdapter(this, codes));
    }
}

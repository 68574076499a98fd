/*
 * Lets the user pick a loan type from a spinner and loads that type's bank rates through the
 * inherited load. show turns the reply's bank_list into BankInterestModel rows. The chosen type is
 * kept in loanType, so the adapter built in show gets the same type that was requested.
 */
package com.daldelin.www.finacri;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldelin.www.finacri.Adapter.BankInterestAdapter;
import com.daldelin.www.finacri.GetSet.BankInterestModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankInterestRatesActivity extends ServerListActivity {

    /**
     * Set on each spinner selection, before load is called, and read later in show.
     */
    String loanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_interest_rates);
        Spinner pick = findViewById(R.id.loan_type);
        pick.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_drop_down_view,
                new String[]{"Home Loan", "Loan Against Property", "Personal Loan", "Business Loan"}));
        // A spinner reports its first item as selected once laid out, so the list loads for "Home
        // Loan" without a tap; each later choice loads again.
        pick.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loanType = parent.getItemAtPosition(position).toString();
                // The label text itself goes into the query, e.g. "&loan_type=Personal Loan".
                load("bank_interest.php", "&loan_type=" + loanType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    void show(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("bank_list");
        // Built fresh each time and given to a new adapter, so a new reply replaces the previous
        // list rather than adding to it.
        ArrayList<BankInterestModel> rates = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            BankInterestModel bi = new BankInterestModel();
            // getString throws JSONException when a key is missing, so one incomplete entry stops
            // the whole list from being shown.
            bi.setBank_name(o.getString("bank_name"));
            bi.setBank_url(o.getString("bank_url"));
            bi.setProcessing_fee(o.getString("processing_fee"));
            bi.setBank_mclr(o.getString("bank_mclr"));
            bi.setLoan_tenure(o.getString("loan_tenure"));
            bi.setInterest_rate_sal(o.getString("interest_rate_sal"));
            bi.setInterest_rate_self(o.getString("interest_rate_self"));
            rates.add(bi);
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new BankInterestAdapter(this, rates, loanType));
    }
}

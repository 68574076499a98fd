/*
 * Shows the advisor's referral code and referred advisors from referral_list.php, and lets the
 * code be shared as plain text through the system chooser. show sets the code first, then builds
 * ReferedModel rows for ReferedListAdapter.
 */
package com.daldelin.www.finacri;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelin.www.finacri.Adapter.ReferedListAdapter;
import com.daldelin.www.finacri.GetSet.ReferedModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferFriendWithCodeActivity extends ServerListActivity {

    TextView referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friend_with_code);
        referralCode = findViewById(R.id.referral_code);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The code is read from the label at tap time, so a share before the reply arrives
                // carries the layout's initial text.
                share.putExtra(Intent.EXTRA_TEXT, "Join me as a loan advisor on Finacri with my referral code " + referralCode.getText());
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
        // adv_id is read directly from the CashCow preferences and is empty if none is stored.
        load("referral_list.php", "&advisor_id=" + getSharedPreferences("CashCow", MODE_PRIVATE).getString("adv_id", ""));
    }

    @Override
    void show(JSONObject json) throws JSONException {
        // A missing referral_code throws here, so neither the code nor the list updates.
        referralCode.setText(json.getString("referral_code"));
        // If referral_list is missing, the code is already shown but the list stays as it was.
        JSONArray jsonArray = json.getJSONArray("referral_list");
        ArrayList<ReferedModel> referred = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            ReferedModel model = new ReferedModel();
            model.setAdvisor_name(o.getString("advisor_name"));
            model.setAdvisor_joining_date(o.getString("advisor_joining_date"));
            model.setEarning(o.getString("earning"));
            referred.add(model);
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ReferedListAdapter(this, referred));
    }
}

package com.daldelin.www.finacri;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * A KYC document screen: the subclass's detail form (sent to kyc_update.php by its task) above the document
 * images of AllKycFragment.
 */
public abstract class KycFormActivity extends AppCompatActivity {
    String Adv_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_form);
        // The subclass's form goes into the kyc_form container. formLayout is called during
        // onCreate, so it must not depend on state set later.
        getLayoutInflater().inflate(formLayout(), (ViewGroup) findViewById(R.id.kyc_form));
        Adv_Id = getSharedPreferences("CashCow", Context.MODE_PRIVATE).getString("adv_id", "");
        findViewById(R.id.kyc_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    abstract int formLayout();

    /** Checks the form, marking the first wrong field; when every check passes, sends it. */
    abstract void submit();

    /**
     * json is null when the task returned nothing. Only success == 1 counts, and optInt gives 0
     * for a missing key.
     */
    void sent(JSONObject json) {
        String text = json != null && json.optInt("success") == 1 ? "Details Submitted Successfully" : "Error please try again";
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}

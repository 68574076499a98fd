/*
 * Collects a customer name, mobile number, product and amount, checks them field by field, and
 * posts them as a form to add_lead.php with OkHttp. The advisor id is read from the "CashCow"
 * preferences at creation. The submit button runs CheckValidations, which calls SendData only when
 * every field passes. The reply arrives on an OkHttp worker thread, so its body is read there and
 * the screen work is handed to the main thread.
 */
package com.daldelin.www.finacri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.daldelin.www.finacri.Tools.ValidationRegEx;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a lead for the advisor, then opens the Leads tab, where it shows.
 */
public class AddNewLead extends AppCompatActivity {

    /**
     * The selected label itself is sent as product_name, so renaming an entry changes what the
     * server receives.
     */
    static final String[] PRODUCTS = {"Home Loan", "Loan Against Property", "Personal Loan", "Business Loan", "Credit Card"};
    EditText lead_name, lead_contact, lead_product_value;
    Spinner product;
    ProgressBar leadprogress;
    String Adv_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_lead);
        // Falls back to an empty string when no advisor id is stored, and the request still goes
        // out with it.
        Adv_ID = getSharedPreferences("CashCow", MODE_PRIVATE).getString("adv_id", "");
        lead_name = findViewById(R.id.lead_name);
        lead_contact = findViewById(R.id.lead_contact);
        lead_product_value = findViewById(R.id.lead_product_value);
        product = findViewById(R.id.product);
        leadprogress = findViewById(R.id.leadprogress);
        product.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_drop_down_view, PRODUCTS));
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckValidations();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time.
     */
    public void CheckValidations() {
        if (lead_name.getText().toString().trim().isEmpty()) {
            lead_name.setError("Please enter customer name");
        } else if (!lead_contact.getText().toString().trim().matches(ValidationRegEx.MOBILE_REGEX)) {
            lead_contact.setError("Please enter a valid mobile number");
        } else if (lead_product_value.getText().toString().trim().isEmpty()) {
            lead_product_value.setError("Please enter product amount");
        } else {
            SendData();
        }
    }

    public void SendData() {
        // Shown here and hidden only inside the response handler, on the main thread.
        leadprogress.setVisibility(View.VISIBLE);
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_ID)
                .add("lead_name", lead_name.getText().toString().trim())
                .add("lead_contact", lead_contact.getText().toString().trim())
                .add("product_name", product.getSelectedItem().toString())
                .add("lead_product_value", lead_product_value.getText().toString().trim())
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "add_lead.php")
                .post(formBody)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the call is cancelled and nothing else changes on screen.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() does blocking I/O and can be consumed only once, so the body is read
                // here before switching to the main thread.
                final String myResponse = response.body().string();
                AddNewLead.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Hidden before parsing, so the bar is gone even when the reply is not
                            // valid JSON.
                            leadprogress.setVisibility(View.GONE);
                            // optInt gives 0 for a missing key, so a reply such as {"success":0}
                            // or {} shows the retry toast.
                            if (new JSONObject(myResponse).optInt("success") == 1) {
                                // CLEAR_TOP drops any activities above an existing MainActivity
                                // and passes it "noti" = "2"; finish then removes this form from
                                // the back stack.
                                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("noti", "2")
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            } else {
                                Toast.makeText(AddNewLead.this, "Please Try Again!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}

/*
 * Reuses its parent's bank list screen for credit cards. A tap files a credit-card lead for the
 * chosen bank under the stored user id. The form is posted asynchronously and the answer is parsed
 * on the main thread. A success of 1 opens the thank-you screen labelled Credit Card; any other
 * value shows an error toast.
 */
package com.daldelin.www.finacri.UserApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.daldelin.www.finacri.AllBankListActivity;
import com.daldelin.www.finacri.R;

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
 * The credit-card banks; a tap applies for that bank's card (cust_add_lead.php).
 */
public class ApplyCreditCardActivity extends AllBankListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the parent's
        // onCreate runs.
        cc_pl = "1";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If no adv_id was stored, advisor_id goes out empty and the lead is still sent. The
        // tapped position indexes banks directly, so rows must appear in the same order as banks.
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", getSharedPreferences("CashCow", MODE_PRIVATE).getString("adv_id", ""))
                .add("product_type", "Credit Card")
                .add("sub_product_type", banks.get(position))
                .add("product_value", "0")
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "cust_add_lead.php")
                .post(formBody)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is dropped silently: no toast and no retry, and the screen
                // stays as it was.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread. Only the finished string is
                // handed to the UI thread, which is where startActivity and Toast run.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getInt throws if success is missing or not a number. The catch only
                            // logs it, so the user sees nothing in that case.
                            if (new JSONObject(myResponse).getInt("success") == 1) {
                                startActivity(new Intent(getApplicationContext(), ThankYouActivity.class).putExtra("product", "Credit Card"));
                            } else {
                                Toast.makeText(ApplyCreditCardActivity.this, "Error while applying for credit card", Toast.LENGTH_SHORT).show();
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

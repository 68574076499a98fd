/*
 * Collects an amount and a sub-type (New or Balance Transfer) for the loan product named in the
 * "product" intent extra, and submits them as a lead. onCreate shows that product's amount limits
 * and icon, wires a watcher that spells the typed amount in words, and fills the sub-type
 * dropdown. The Apply button runs CheckValidations, which checks the per-product bounds before
 * calling SendData. SendData posts the advisor id, product, sub-type and amount text. A success
 * response opens ThankYouActivity; any other outcome shows an error toast.
 */
package com.daldelin.www.finacri.UserApp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.www.finacri.R;
import com.daldelin.www.finacri.Tools.NumberToWords;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApplyForLoanActivity extends AppCompatActivity {

    ImageView loan_icon;
    EditText lead_product_value;
    TextView loan_typeText, numbertotext, loan_type_text_tow,loanAmountlimit;
    ArrayAdapter<String> sub_type;
    AutoCompleteTextView lead_sub_product;
    /**
     * Always holds exactly the two choices filled in during onCreate; the selected entry's text is
     * sent verbatim as sub_product_type.
     */
    String[] subvalue = new String[2];
    Button Apply;
    SharedPreferences sharedpreferences;
    ProgressBar leadprogress;
    String Adv_ID;
    String ProductType;
    /**
     * Keeps the last successfully parsed amount between clicks. CheckValidations only overwrites
     * it when the field is non-empty and parses.
     */
    long amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_loan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView back = (ImageView) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("Apply For Loan");
        sharedpreferences = getApplicationContext().getSharedPreferences("CashCow", MODE_PRIVATE);
        Adv_ID = sharedpreferences.getString("adv_id", "");
        // This name drives the limit text, the icon, the bounds in CheckValidations and the
        // product_type sent to the server. Every comparison on it ignores case.
        ProductType = getIntent().getStringExtra("product");
        loan_icon = (ImageView) findViewById(R.id.loan_icon);
        leadprogress = (ProgressBar) findViewById(R.id.leadprogress);
        loanAmountlimit=(TextView)findViewById(R.id.loanAmountlimit);
        // When none of the four names matches, no branch runs, so the limit text and icon stay as
        // the layout defines them.
        if(ProductType.equalsIgnoreCase("Home Loan")){
            loanAmountlimit.setText("Minimum Loan Amount is 10,00,000 INR");
            loanAmountlimit.setVisibility(View.VISIBLE);
            loan_icon.setImageDrawable(getResources().getDrawable(R.drawable.homeloan));
        }
        else if(ProductType.equalsIgnoreCase("Personal Loan")){
            loanAmountlimit.setText("Minimum Loan Amount is 50,000 INR and Maximum Loan amount is 15 Lakhs");
            loanAmountlimit.setVisibility(View.VISIBLE);
            loan_icon.setImageDrawable(getResources().getDrawable(R.drawable.personaloan));
        }
        else if(ProductType.equalsIgnoreCase("Loan Against Property")){
            loanAmountlimit.setVisibility(View.VISIBLE);
            loanAmountlimit.setText("Minimum Loan Amount is 10,00,000 INR");
            loan_icon.setImageDrawable(getResources().getDrawable(R.drawable.propertyloan));
        }
        else if(ProductType.equalsIgnoreCase("Business Loan")){
            loanAmountlimit.setText("Minimum Loan Amount is 1,00,000 INR and Maximum Loan amount is 50 Lakhs ");
            loanAmountlimit.setVisibility(View.VISIBLE);
            loan_icon.setImageDrawable(getResources().getDrawable(R.drawable.businessloan));
        }

        numbertotext = (TextView) findViewById(R.id.numbertotext);
        lead_product_value = (EditText) findViewById(R.id.lead_product_value);
        lead_sub_product = (AutoCompleteTextView) findViewById(R.id.lead_sub_product);
        // Not focusable, so the keyboard never opens here and the value can only come from the
        // dropdown opened in the click listener below.
        lead_sub_product.setFocusable(false);
        loan_typeText = (TextView) findViewById(R.id.loan_typeText);
        loan_typeText.setText("I need a");
        loan_type_text_tow = (TextView) findViewById(R.id.loan_type_text_tow);
        loan_type_text_tow.setText("" + ProductType + " of ");

        Apply = (Button) findViewById(R.id.Apply);
        Apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckValidations();
            }
        });

        lead_product_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-renders the words. For "150000", NumberToWords.convert receives
                // 150000L, while text that does not parse as a long clears the label instead of
                // showing stale words.
                if (s.length() > 0) {
                    try {
                        numbertotext.setText(NumberToWords.convert(Long.parseLong(s.toString())));
                    } catch (NumberFormatException e) {
                        numbertotext.setText("");
                    }
                } else {
                    numbertotext.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        subvalue[0] = "New ";
        subvalue[1] = "Balance Transfer";
        sub_type = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_drop_down_view, subvalue);
        lead_sub_product.setAdapter(sub_type);
        // Needed because the field cannot take focus; without it a tap would never show the two
        // choices.
        lead_sub_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lead_sub_product.showDropDown();
            }
        });

    }


    /**
     * The order of checks matters: a non-numeric amount returns early, then a missing sub-type,
     * then an empty amount, then bounds. For example, Personal Loan with 40000 fails the 50000
     * minimum, and 2000000 fails the 1500000 maximum. Business Loan with 6000000 passes its
     * minimum and then fails the 5000000 maximum. A product outside the four names skips all
     * bounds and goes straight to SendData.
     */
    public void CheckValidations() {
        if (!lead_product_value.getText().toString().trim().equals("")) {
            try {
                amount = Long.parseLong(lead_product_value.getText().toString().trim());
            } catch (NumberFormatException e) {
                lead_product_value.setError("Please enter product amount");
                return;
            }
        }
        if (lead_sub_product.getText().toString().trim().equals("")) {
            lead_sub_product.setError("Please select product type");
        } else if (lead_product_value.getText().toString().trim().equals("")) {
            lead_product_value.setError("Please enter product amount");
        }
        else if(ProductType.equalsIgnoreCase("Personal Loan")&&50000>amount) {
            lead_product_value.setError("Minimum Loan Amount is 50,000 INR ");
        }
        else if(ProductType.equalsIgnoreCase("Personal Loan")&&1500000<amount) {
            lead_product_value.setError(" Maximum Loan amount is 15 Lakhs");
        }
        else if(ProductType.equalsIgnoreCase("Business Loan")&&100000>amount) {
            lead_product_value.setError("Minimum Loan Amount is 1,00,000 INR ");
        }
        else if(ProductType.equalsIgnoreCase("Loan Against Property")&&1000000>amount) {
            lead_product_value.setError("Minimum Loan amount is 10 Lakhs ");
        }
        else if(ProductType.equalsIgnoreCase("Home Loan")&&1000000>amount) {
            lead_product_value.setError("Minimum Loan amount is 10 Lakhs ");
        }
        else if(ProductType.equalsIgnoreCase("Business Loan")&&5000000<amount) {
            lead_product_value.setError("Maximum Loan amount is 50 Lakhs ");
        }
        else {
            SendData();
        }
    }

    /**
     * SendData sends the raw trimmed-free text of the amount field, not the parsed amount value.
     * While the request runs, the window ignores touches and the progress bar is shown.
     */
    public void SendData() {
        leadprogress.setVisibility(View.VISIBLE);
        // Block touches while the request is running
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_ID)
                .add("product_type", ProductType)
                .add("sub_product_type", lead_sub_product.getText().toString())
                .add("product_value", lead_product_value.getText().toString())
                .build();

        // Logs the submitted values at error level under the "Values" tag.
        Log.e("Values", Adv_ID + "\n" + ProductType + "\n" + lead_sub_product.getText().toString() + "\n" + lead_product_value.getText().toString());
        // The endpoint is the base URL from the string resources with the script name appended.
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "cust_add_lead.php ")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                ApplyForLoanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leadprogress.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(ApplyForLoanActivity.this, "Error while applying for loan", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread before switching to the UI thread.
                final String myResponse = response.body().string();

                ApplyForLoanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json_object = new JSONObject(myResponse);
                            Log.e("LeadCreated", myResponse);
                            // Only a success value that reads as integer 1 counts as created; any
                            // other number takes the error toast branch.
                            if (json_object.getInt("success") == 1) {
                                if (leadprogress.getVisibility() == View.VISIBLE) {
                                    leadprogress.setVisibility(View.GONE);
                                }
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // ThankYouActivity receives the product name and the trimmed
                                // amount text. This activity is not finished, so Back from there
                                // returns to the filled-in form.
                                startActivity(new Intent(getApplicationContext(), ThankYouActivity.class).putExtra("product", ProductType).putExtra("amount", lead_product_value.getText().toString().trim()));
                            } else {
                                if (leadprogress.getVisibility() == View.VISIBLE) {
                                    leadprogress.setVisibility(View.GONE);
                                }
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Toast.makeText(ApplyForLoanActivity.this, "Error while applying for loan", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            leadprogress.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(ApplyForLoanActivity.this, "Error while applying for loan", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The superclass call already closes the activity, so the finish call that follows has no
     * further effect on the result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns true without inflating any items, so the toolbar shows no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar's home button closes this screen the same way the custom back image
            // does.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

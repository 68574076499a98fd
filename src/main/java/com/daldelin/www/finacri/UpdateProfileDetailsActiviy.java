/*
 * Lets an advisor see and edit their profile. On creation it reads the advisor id from preferences
 * and requests the stored profile. A readable reply fills the form and then starts a request for
 * the profession list, which becomes the suggestion dropdown. The submit button checks the fields
 * in turn and posts the form only when all of them pass. All three requests run on OkHttp threads
 * and apply their replies through runOnUiThread.
 */
package com.daldelin.www.finacri;

import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.www.finacri.Tools.ValidationRegEx;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileDetailsActiviy extends AppCompatActivity {
    EditText advisor_name,advisor_mobile_no,advisor_email,company_name,advisor_pincode,current_profession_other;
    AutoCompleteTextView current_profession;
    ProgressBar progress;
    Button Submit_detailsl;
    SharedPreferences sharedpreferences;
    /**
     * Read once in onCreate and sent with both profile requests; it is empty when no id is saved.
     */
    String Adv_ID;
    ArrayAdapter<String> professionAdapter;
    /**
     * Holds the profession from the last profile reply; it is set on the UI thread before the
     * profession list is requested.
     */
    String cprofession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile_details_activiy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Update Details");

        sharedpreferences=getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        // A missing key yields "", so the requests go out with an empty advisor id rather than
        // failing.
        Adv_ID = sharedpreferences.getString("adv_id","");
        advisor_name = findViewById(R.id.advisor_name);
        advisor_mobile_no = findViewById(R.id.advisor_mobile_no);
        advisor_email = findViewById(R.id.advisor_email);
        current_profession = findViewById(R.id.current_profession);
        company_name = findViewById(R.id.company_name);
        advisor_pincode = findViewById(R.id.advisor_pincode);
        Submit_detailsl = findViewById(R.id.Submit_details);
        current_profession_other = findViewById(R.id.current_profession_other);

        // The second field is shown only when the text is exactly "Other", case-sensitive, whereas
        // SubmitProfileDetails tests it ignoring case and trimmed, so "other" is merged into the
        // payload while the field stays hidden.
        current_profession.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This runs on every change, including the setText calls in MyProfileDetails.
                // Setting "Builder" there hides the second field, and setting "Other" shows it.
                if (current_profession.getText().toString().equals("Other")){
                    current_profession_other.setVisibility(View.VISIBLE);
                }else {
                    current_profession_other.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The fetch is asynchronous, so the form can be edited, and even submitted, before the
        // saved values arrive and overwrite it.
        MyProfileDetails();

        Submit_detailsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first failing check sets an error, so one field at a time is flagged.
                // Trimmed names shorter than 3 characters are rejected.
                if (advisor_name.getText().toString().trim().equals("")) {
                    advisor_name.setError("Please Enter Name");
                } else if (advisor_name.getText().toString().trim().length() < 3) {
                    advisor_name.setError("Minimum length allowed is 2");
                } else if (advisor_mobile_no.length() < 10 || !advisor_mobile_no.getText().toString().trim().matches(ValidationRegEx.MOBILE_REGEX)) {
                    advisor_mobile_no.setError("Invalid Mobile Address");
                } else if (!advisor_email.getText().toString().trim().matches(ValidationRegEx.EMAIL_REGEX)) {
                    advisor_email.setError("Invalid Email Address");
                }else if (current_profession.getText().toString().trim().equals("")) {
                    current_profession.setError("Please Enter Profession");
                }else if (company_name.getText().toString().trim().equals("")) {
                    company_name.setError("Please Enter Company Name");
                }else if (advisor_pincode.getText().toString().trim().equals("")) {
                    advisor_pincode.setError("Please Enter Pincode");
                }else if (advisor_pincode.getText().toString().trim().length() < 6) {
                    advisor_pincode.setError("Minimum Length Should be 6");
                }else {
                    SubmitProfileDetails();
                }
            }
        });
    }

    /**
     * Posts the edited profile and closes the screen only when the reply
     * has "success" equal to 1; any other reply, a parse error or a network failure leaves the
     * screen open with no message.
     */
    public void SubmitProfileDetails(){
        String profession;
        // With "Other" in the box and "Tutor" in the second field, the value sent is "Other,
        // Tutor". Any other text is sent untrimmed, as typed.
        if (current_profession.getText().toString().trim().equalsIgnoreCase("Other")) {
            profession = current_profession.getText().toString()+", "+current_profession_other.getText().toString();
        } else {
            profession = current_profession.getText().toString();
        }
        // A new client is built for each call, so no connection pool is shared between the three
        // requests.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("secret_key",getString(R.string.SecretKey))
                .add("advisor_id",Adv_ID)
                .add("advisor_name",advisor_name.getText().toString())
                .add("advisor_mobile",advisor_mobile_no.getText().toString())
                .add("advisor_email",advisor_email.getText().toString())
                .add("current_profession",profession)
                .add("company_name",company_name.getText().toString())
                .add("advisor_pincode",advisor_pincode.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl)+"adv_profile_update.php")
                .post(body)
                .build();

        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread before the UI work is posted. A reply with
                // an error status also arrives here, and its body goes to the parser.
                final String myResponse = response.body().string();
                UpdateProfileDetailsActiviy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject profdetails = new JSONObject(myResponse);
                            Log.e("myResponse1111",myResponse);
                            // getInt throws when "success" is absent or not numeric, and the catch
                            // below takes that case.
                            if(profdetails.getInt("success")==1){
                                finish();
                            }
                        }catch (Exception e){}
                    }
                });
            }
        });
    }

    /**
     * Fetches the saved profile and fills the form; absent keys become empty strings through
     * optString. A failed call or an unreadable answer is reported.
     */
    public void MyProfileDetails(){
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("secret_key",getString(R.string.SecretKey))
                .add("advisor_id",Adv_ID)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl)+"adv_profile.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                UpdateProfileDetailsActiviy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network Error..", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failure to read the body throws out of onResponse, and then no toast is shown.
                final String myResponse = response.body().string();
                UpdateProfileDetailsActiviy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject profdetails = new JSONObject(myResponse);
                            Log.e("myResponse",myResponse);

                            // optString gives "" for an absent key, so the checks below never see
                            // null.
                            String advisor_name1= profdetails.optString("advisor_name");
                            String advisor_email1  = profdetails.optString("advisor_email");
                            cprofession = profdetails.optString("current_profession");
                            String advisor_pincode1= profdetails.optString("advisor_pincode");
                            String advisor_mobile1= profdetails.optString("advisor_mobile");
                            String company_name1= profdetails.optString("company_name");

                            advisor_name.setText(advisor_name1);
                            // A stored value outside these six names is treated as a custom entry:
                            // the box shows "Other" and the value, less a saved "Other, " prefix,
                            // goes into the second field, so a later submit sends "Other, <value>".
                            if (cprofession.equalsIgnoreCase("Builder") || cprofession.equalsIgnoreCase("Real Estate Agent") || cprofession.equalsIgnoreCase("Chartered Accountant") ||
                                    cprofession.equalsIgnoreCase("Consultant") || cprofession.equalsIgnoreCase("Individual Financial Advisor") || cprofession.equalsIgnoreCase("Team Financial Advisor")) {
                                current_profession.setText(cprofession);
                                current_profession_other.setVisibility(View.GONE);
                            }else {
                                current_profession_other.setVisibility(View.VISIBLE);
                                current_profession.setText("Other");
                                // regionMatches ignores case and returns false for strings shorter
                                // than 7 characters. A stored "Other, Tutor" gives "Tutor", while
                                // a stored "Tutor" stays "Tutor".
                                current_profession_other.setText(cprofession.regionMatches(true, 0, "Other, ", 0, 7) ? cprofession.substring(7) : cprofession);
                            }
                            // The list is requested only after a reply has been parsed, so a
                            // failed profile fetch leaves the box without suggestions.
                            currentProfession(cprofession);
                            advisor_email.setText(advisor_email1);
                            advisor_pincode.setText(advisor_pincode1);
                            company_name.setText(company_name1);
                            advisor_mobile_no.setText(advisor_mobile1);
                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Network Error..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the toolbar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button closes the screen, just as the toolbar's own back image does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Downloads the profession names and attaches them as the box's suggestion list. The parameter
     * is not read, and the request carries only the secret key.
     */
    public void currentProfession(String profession){
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("secret_key",String.valueOf(getString(R.string.SecretKey)))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "adv_profession.php")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                UpdateProfileDetailsActiviy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject professionobj = new JSONObject(myResponse);
                            JSONArray professionArray = professionobj.getJSONArray("profession");
                            // The array is sized to the JSON array, so each slot is filled in
                            // order; a "profession" key that is missing or is not an array goes to
                            // the catch.
                            final String[] list = new String[professionArray.length()];
                            for (int i = 0; i < professionArray.length(); i++) {
                                String professiond = professionArray.getJSONObject(i).getString("profession_name");
                                list[i] = professiond;
                            }
                            // Each call builds a new adapter and replaces any earlier one.
                            professionAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_drop_down_view,list);
                            current_profession.setAdapter(professionAdapter);
                            // A tap opens the full list without the user typing first.
                            current_profession.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                current_profession.showDropDown();
                                }
                            });

                        } catch (JSONException e) {
                            // A bad reply is only printed, and the box keeps whatever adapter it
                            // had before.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}

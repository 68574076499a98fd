/*
 * Collects a personal loan application on one form, checks it on the device and posts it to a
 * server as form fields. onCreate wires the widgets: pick-only dropdowns for loan purpose and
 * residence type, and a date picker for birth date. It also starts a bank picker activity whose
 * answer returns through onActivityResult, and adds watchers that flag salary and experience
 * values or spell out the amount as it is typed. The submit button runs applyLoan, which checks
 * the fields in a fixed order and stops at the first problem. When every check passes, it blocks
 * touches, shows progress and sends the request with OkHttp. The answer's success flag then
 * decides between opening ThankYouActivity and showing an error toast.
 */
package com.daldelin.www.finacri.UserApp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.www.finacri.AllBankListActivity;
import com.daldelin.www.finacri.R;
import com.daldelin.www.finacri.Tools.NumberToWords;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPersonalLoanUserActivity extends AppCompatActivity {
    /**
     * Text inputs that applyLoan reads; each check works on trimmed text, but the raw text is what
     * gets posted.
     */
    EditText amount, dob, res_pincode, company_Name, netSalary, current_exp, total_exp, salaryAcc, monthly_emi;
    /**
     * Dropdown fields made pick-only in onCreate, so their text is always the list entry the user
     * chose or empty.
     */
    AutoCompleteTextView LoanType, ResType;
    ArrayList<String> PurposeofLoan = new ArrayList<>();
    ArrayList<String> ResidenceList = new ArrayList<>();
    ArrayAdapter<String> LoanAdapter;
    ArrayAdapter<String> ResidenceAdapter;
    /**
     * Starts at the current date and keeps the last date picked, so reopening the picker lands on
     * that date; updateLabel copies it into dob.
     */
    Calendar myCalendar;
    TextView numbertotext;
    ProgressBar progressBar;
    /**
     * Product name from the launching intent's "product" extra; it appears in the title, is posted
     * as product_type and is passed on to ThankYouActivity.
     */
    String ProductType;
    RadioGroup GenderRadioButtonGrp;
    RadioGroup existing_loan;
    /**
     * Dialog that onBackPressed checks; back closes it first when it is showing.
     */
    Dialog alertDialog;
    TextView setTitle;
    Button Submit_details;
    /**
     * Amount parsed by the current applyLoan call; the empty check runs before it is compared, so
     * a value left from an earlier call is never what decides the one-lakh test.
     */
    long LoanAmount;
    SharedPreferences sharedpreferences;
    /**
     * Advisor id read once at creation from the "CashCow" preferences, empty when none was saved;
     * posted as advisor_id.
     */
    String Adv_ID;
    /**
     * Tags the AllBankListActivity request so onActivityResult can recognise its answer.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_personal_loan_user);
        sharedpreferences = getApplicationContext().getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        Adv_ID = sharedpreferences.getString("adv_id", "");

        ProductType = getIntent().getStringExtra("product");

        alertDialog = new Dialog(this);
        setTitle = findViewById(R.id.setTitle);
        setTitle.setText("Apply For "+ProductType);

        LoanType = findViewById(R.id.loan_type);
        ResType = findViewById(R.id.res_type);
        dob = findViewById(R.id.dob);
        progressBar = findViewById(R.id.progressBar);
        Submit_details = findViewById(R.id.Submit_details);

        res_pincode = findViewById(R.id.res_pincode);
        company_Name = findViewById(R.id.company_Name);
        netSalary = findViewById(R.id.netSalary);
        current_exp = findViewById(R.id.current_exp);
        total_exp = findViewById(R.id.total_exp);
        monthly_emi = findViewById(R.id.monthly_emi);
        amount = findViewById(R.id.amount);
        salaryAcc = findViewById(R.id.salaryAcc);
        numbertotext = findViewById(R.id.numbertotext);
        GenderRadioButtonGrp = findViewById(R.id.genderGroup);
        existing_loan = findViewById(R.id.existing_loan);

        // List order here is the order shown in the dropdown, and the chosen wording itself is
        // posted as purpose_of_loan, so rewording an entry changes what the server receives.
        PurposeofLoan.add("Education Purpose");
        PurposeofLoan.add("Family Vacation");
        PurposeofLoan.add("Medical Emergency");
        PurposeofLoan.add("Marriage Purpose");
        PurposeofLoan.add("Card Dues");
        PurposeofLoan.add("Home Purchase/Renovation");
        PurposeofLoan.add("Other Purpose");

        ResidenceList.add("Owned");
        ResidenceList.add("Rented");
        ResidenceList.add("Parental Owned");
        ResidenceList.add("Company Provided");

        ResidenceAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_drop_down_view, ResidenceList);
        ResType.setAdapter(ResidenceAdapter);
        ResidenceAdapter.notifyDataSetChanged();
        // Not focusable, so no keyboard opens and nothing can be typed; a tap shows the list
        // instead.
        ResType.setFocusable(false);
        ResType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResType.showDropDown();
            }
        });
        // All three callbacks are empty, so a change of choice has no effect beyond the text
        // itself.
        ResType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        LoanAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_drop_down_view, PurposeofLoan);
        LoanType.setAdapter(LoanAdapter);
        LoanAdapter.notifyDataSetChanged();
        // Same pick-only setup as the residence dropdown above.
        LoanType.setFocusable(false);
        LoanType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoanType.showDropDown();
            }
        });
        LoanType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Flags a low salary while it is typed but never blocks input; applyLoan repeats the same
        // two-step test before sending.
        netSalary.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(!netSalary.getText().toString().trim().isEmpty()){
                    // Fewer than five characters is flagged without parsing, e.g. "9999"; five or
                    // more is parsed, so "15000" is flagged and "25000" is not.
                    if(netSalary.getText().toString().trim().length() < 5){
                        netSalary.setError("Minimum salary should be 20,000");
                    }
                    else{
                        double netsal = Double.parseDouble(netSalary.getText().toString().trim());
                        if(netsal < 20000){
                            netSalary.setError("Minimum salary should be 20,000");
                        }
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // Cross-checks the two experience fields whenever total changes and marks total when it is
        // below current, e.g. total "3" with current "5". Nothing happens while either field is
        // empty.
        total_exp.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String total = total_exp.getText().toString().trim();
                String Current = current_exp.getText().toString().trim();
                if(!total.isEmpty() && !Current.isEmpty()){
                    if(Double.parseDouble(total) < Double.parseDouble(Current)){
                        total_exp.setError("Total Experience should not be less than Current Experience!");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Same comparison as the watcher above, but it marks the current field, so the field
        // edited last carries the error.
        current_exp.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String total = total_exp.getText().toString().trim();
                String Current = current_exp.getText().toString().trim();
                if(!total.isEmpty() && !Current.isEmpty()){
                    if (Double.parseDouble(total) < Double.parseDouble(Current)) {
                        current_exp.setError("Current Experience should be less than Total Experience!");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The account comes from the bank list rather than typing; the chosen title returns
        // through onActivityResult.
        salaryAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getApplicationContext(), AllBankListActivity.class);
                startActivityForResult(myIntent, SECOND_ACTIVITY_REQUEST_CODE);
            }
        });
        amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Spells out the amount under the field on each change, e.g. typing "150000" shows
                // NumberToWords' text for 150000. Text that Long.parseLong rejects, such as more
                // than 19 digits, leaves the label visible but blank; clearing the field hides it.
                if (s.length() > 0) {
                    numbertotext.setVisibility(View.VISIBLE);
                    try {
                        numbertotext.setText(NumberToWords.convert(Long.parseLong(s.toString())));
                    } catch (NumberFormatException e) {
                        numbertotext.setText("");
                    }
                } else {
                    numbertotext.setVisibility(View.GONE);
                    numbertotext.setText("");
                }
            }
        });

        myCalendar = Calendar.getInstance();

        // Writes the chosen day into the shared myCalendar, then updateLabel copies it into dob.
        // monthOfYear is 0-based like Calendar.MONTH, so no conversion is needed.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(dob);
            }

        };
        dob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on myCalendar's date: today at first, and the last picked date afterwards.
                // A new dialog is built on each tap.
                DatePickerDialog d = new DatePickerDialog(ApplyPersonalLoanUserActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // earliest selectable birth date is 1 January 1950
                Calendar minDate = Calendar.getInstance();
                minDate.set(1950, Calendar.JANUARY, 1);
                d.getDatePicker().setMinDate(minDate.getTimeInMillis());
                d.show();
            }
        });

        Submit_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                applyLoan();

            }
        });


    }


    /**
     * Fills the salary account field from the bank picker's "bank_title" extra. Only the presence
     * of an intent and the request code are tested, not resultCode; a null intent leaves the field
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null) {
            if(requestCode==SECOND_ACTIVITY_REQUEST_CODE)
            {
                String message=data.getStringExtra("bank_title");
                salaryAcc.setText(message);
            }
        }

    }

    /**
     * Formats myCalendar as dd/MM/yyyy, and the US locale keeps digits and separators the same
     * whatever the device language. Picking 5 March 1990 (month 2) gives "05/03/1990".
     */
    private void updateLabel(EditText date) {
        String myFormat = "dd/MM/yyyy";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        date.setText(sdf.format(myCalendar.getTime()));
    }



    /**
     * Checks the form top to bottom and stops at the first failure. That field gets focus and an
     * error, or a toast appears for a radio group. Only when all checks pass does it post the
     * form.
     */
    public void applyLoan(){
        // Looked up before validation; Gender and ExistingLoans are used only after the -1 checks
        // below confirm that a button is checked.
        int gender = GenderRadioButtonGrp.getCheckedRadioButtonId();
        RadioButton Gender = findViewById(gender);

        int ExistLoans = existing_loan.getCheckedRadioButtonId();
        RadioButton ExistingLoans = findViewById(ExistLoans);

        // Parsing happens before the checks so the one-lakh comparison below can use the number.
        // An empty field skips parsing and is caught by the first check; a number too long to parse
        // is refused here.
        if(!amount.getText().toString().trim().equals("")){
            try {
                LoanAmount = Long.parseLong(amount.getText().toString().trim());
            } catch (NumberFormatException e) {
                amount.setError("Please Enter Loan Amount!");
                amount.requestFocus();
                return;
            }
        }

        if (amount.getText().toString().trim().equalsIgnoreCase("")) {
            amount.setError("Please Enter Loan Amount!");
            amount.requestFocus();

        } else if (LoanAmount < 100000) {
            amount.requestFocus();
            amount.setError("Loan Amount Should be more than One Lakh!");
        }
        else if(GenderRadioButtonGrp.getCheckedRadioButtonId() == -1)
        {
            Toast.makeText(ApplyPersonalLoanUserActivity.this, "Please Select Gender!", Toast.LENGTH_SHORT).show();
        }
        else if(dob.getText().toString().trim().equalsIgnoreCase("")){
            dob.requestFocus();
            dob.setError("Please Select Date Of Birth!");
        }
        else if (ResType.getText().toString().trim().equalsIgnoreCase("")) {
            ResType.requestFocus();
            ResType.setError("Please Mention Residence Type!");
        }
        else if(res_pincode.getText().toString().trim().equalsIgnoreCase("")){
            res_pincode.requestFocus();
            res_pincode.setError("Please Enter Residence Pincode!");
        }
        else if(company_Name.getText().toString().trim().equalsIgnoreCase("")){
            company_Name.requestFocus();
            company_Name.setError("Please Enter Company Name!");
        }
        else if(netSalary.getText().toString().trim().equalsIgnoreCase("")){
            netSalary.requestFocus();
            netSalary.setError("Please Enter Net Salary!");
        }
        else if(current_exp.getText().toString().trim().equalsIgnoreCase("")){
            current_exp.requestFocus();
            current_exp.setError("Please Enter Current Experience!");
        }
        else if(netSalary.getText().toString().trim().length() < 5){
            netSalary.requestFocus();
            netSalary.setError("Minimum salary should be 20,000");
        }
        else{
            double netsal = Double.parseDouble(netSalary.getText().toString().trim());
            if(netsal< 20000){
                netSalary.requestFocus();
                netSalary.setError("Minimum salary should be 20,000");
            }
            else {
                // Reached only when salary is at least 20000. Current experience is already known
                // to be non-empty, so the comparison below can parse both fields.
                if (total_exp.getText().toString().trim().equalsIgnoreCase("")) {
                    total_exp.requestFocus();
                    total_exp.setError("Please Enter Total Experience!");
                } else if (Double.parseDouble(total_exp.getText().toString().trim()) < Double.parseDouble(current_exp.getText().toString().trim())) {
                    total_exp.requestFocus();
                    total_exp.setError("Total Experience should not be less than Current Experience!");
                } else if (salaryAcc.getText().toString().trim().equalsIgnoreCase("")) {

                    salaryAcc.requestFocus();
                    salaryAcc.setError("Please Select Salary Account!");
                } else if (existing_loan.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(ApplyPersonalLoanUserActivity.this, "Please check if you have loans already!", Toast.LENGTH_SHORT).show();
                } else if (ExistingLoans.getText().toString().equalsIgnoreCase("YES") && (monthly_emi.getText().toString().trim().equalsIgnoreCase("") || Double.parseDouble(monthly_emi.getText().toString().trim()) == 0)) {
                    monthly_emi.requestFocus();
                    monthly_emi.setError("Please Enter Monthly EMI you pay!");
                } else if (LoanType.getText().toString().trim().equalsIgnoreCase("")) {
                    LoanType.requestFocus();
                    LoanType.setError("Please Select Loan Purpose!");
                } else {
                    // The progress bar stays visible, and touches blocked, until the request is
                    // answered or fails.
                    progressBar.setVisibility(View.VISIBLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                    // A new client is built for each submission. The secret key comes from a
                    // string resource and the advisor id from preferences; the other values are
                    // the widgets' current text.
                    OkHttpClient client = new OkHttpClient();
                    RequestBody formBody = new FormBody.Builder()
                            .add("secret_key", getString(R.string.SecretKey))
                            .add("advisor_id", Adv_ID)
                            .add("product_type", ProductType)
                            .add("gender", Gender.getText().toString())
                            .add("date_of_birth", dob.getText().toString())
                            .add("residence_type", ResType.getText().toString())
                            .add("residence_pincode", res_pincode.getText().toString())
                            .add("company_name", company_Name.getText().toString())
                            .add("net_salary", netSalary.getText().toString())
                            .add("current_work_exp", current_exp.getText().toString())
                            .add("total_work_exp", total_exp.getText().toString())
                            .add("salary_acc", salaryAcc.getText().toString())
                            .add("existing_loans", ExistingLoans.getText().toString())
                            .add("monthly_emi", monthly_emi.getText().toString())
                            .add("purpose_of_loan", LoanType.getText().toString())
                            .add("product_value", amount.getText().toString())
                            .build();
                    // The form is posted to loan_form.php under the base URL held in the
                    // FinacriParentUrl string resource.
                    Request request = new Request.Builder()
                            .url(getString(R.string.FinacriParentUrl) + "loan_form.php ")
                            .post(formBody)
                            .build();

                    // enqueue returns at once and runs the callbacks on an OkHttp background
                    // thread, so each UI change inside goes through runOnUiThread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            call.cancel();
                            ApplyPersonalLoanUserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Restores touches and hides progress so the user can submit
                                    // again.
                                    ApplyPersonalLoanUserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(ApplyPersonalLoanUserActivity.this, "Something Went Wrong Please try again!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read here on the background thread, before switching to
                            // the UI thread. The HTTP status code is not consulted; only the
                            // parsed body decides the outcome.
                            final String myResponse = response.body().string();

                            ApplyPersonalLoanUserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(myResponse);
                                        // A missing "success" key or a non-JSON body throws
                                        // JSONException, handled like a failed answer below.
                                        int success = jsonObject.getInt("success");
                                        // Only a success value of exactly 1 counts; any other
                                        // number takes the error branch.
                                        if (success == 1) {

                                            ApplyPersonalLoanUserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            if (progressBar.getVisibility() == View.VISIBLE) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            // ThankYouActivity receives the product and the
                                            // trimmed amount. This activity is not finished here,
                                            // so it remains beneath the new screen.
                                            startActivity(new Intent(getApplicationContext(), ThankYouActivity.class).putExtra("product", ProductType).putExtra("amount", amount.getText().toString().trim()));
                                        } else {

                                            ApplyPersonalLoanUserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            if (progressBar.getVisibility() == View.VISIBLE) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            Toast.makeText(ApplyPersonalLoanUserActivity.this, "Something Went Wrong Please try again!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ApplyPersonalLoanUserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(ApplyPersonalLoanUserActivity.this, "Something Went Wrong Please try again!", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    });
                }
            }
        }

    }



    /**
     * Back closes alertDialog first if it is showing; otherwise it finishes this activity without
     * setting a result.
     */
    @Override
    public void onBackPressed() {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            finish();
        }

    }
}

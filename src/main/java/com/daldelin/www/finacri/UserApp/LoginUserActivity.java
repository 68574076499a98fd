/*
 * Signs a user in with a phone number and password. A tap on the login button checks connectivity,
 * validates both fields, then posts them as a form to the server with OkHttp on a background
 * thread. The JSON reply is handled back on the UI thread: on success the profile is saved in the
 * "CashCow" SharedPreferences and the dashboard opens, otherwise field errors or a toast are
 * shown. The protected accountType and dashboard fields let a subclass reuse the whole flow for
 * another kind of account. Leaving the screen with Back takes two presses in quick succession.
 */
package com.daldelin.www.finacri.UserApp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginUserActivity extends AppCompatActivity {

    TextView login_go_signup,forgot_password;
    EditText login_phone,login_password;
    Button complete_login;
    RelativeLayout Layoutlogin_relative;
    /**
     * Read once in onCreate from the "userselection" preference, which defaults to an empty
     * string, and sent unchanged as is_advisor_customer in the login form.
     */
    String User_Selection;
    ProgressBar loginprogressBar;
    // The account type this screen signs in and the screen it then opens; LoginActivity sets the advisor's.
    protected String accountType = "1";
    /**
     * Activity class started by the success branch once the account type matches.
     */
    protected Class<?> dashboard = UserDashboardActivity.class;


    /**
     * Time in milliseconds of the last Back press that showed the exit toast; it starts at 0, so
     * the first press never exits.
     */
    private long back_pressed;

    SharedPreferences sharedpreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().hide();

        // The same "CashCow" file is written again in the success branch, so values stored there
        // persist across launches.
        sharedpreferences = getSharedPreferences("CashCow", MODE_PRIVATE);

        // With no saved selection the request still goes out, carrying an empty
        // is_advisor_customer value.
        User_Selection = sharedpreferences.getString("userselection","");

        Layoutlogin_relative   =   (RelativeLayout) findViewById(R.id.login_relative);
        loginprogressBar   =   (ProgressBar) findViewById(R.id.loginprogressBar);

        login_go_signup   =   (TextView) findViewById(R.id.login_go_signup);
        // ORs the underline flag into the existing paint flags so the others are kept.
        login_go_signup.setPaintFlags(login_go_signup.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        complete_login   =   (Button) findViewById(R.id.complete_login);
        forgot_password   =   (TextView) findViewById(R.id.forgot_password);

        login_phone   =   (EditText) findViewById(R.id.login_phone);
        login_password   =   (EditText) findViewById(R.id.login_password);

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgotpasswordintent=new Intent(getApplicationContext(),UserForgotPasswordActivity.class);
                startActivity(forgotpasswordintent);
            }
        });

        login_go_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent GoSignUpactivity=new Intent(getApplicationContext(),SignUpUserActivity.class);
                startActivity(GoSignUpactivity);
            }
        });

        complete_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on every tap, not only at startup, so a lost connection
                // shows the snackbar instead of sending a request.
                boolean connection= isConnected();

                if(connection==true)
                {
                    validationCheck();
                }
                else
                {
                    Snackbar.make(Layoutlogin_relative,getString(R.string.NoInternet),Snackbar.LENGTH_LONG).show();
                }
            }
        });

        login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Focus moves on only when the text is exactly 10 characters; pasting 11
                // characters at once jumps straight past 10 and leaves focus in the phone field.
                if(charSequence.length()==10){

                    login_password.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // This startup check only warns with a snackbar; it does not disable the button.
        checkconnection();
    }

    public void checkconnection()
    {
        boolean connection= isConnected();

        if(connection==true)
        {
            Log.d("user", "advisor");
        }
        else
        {
            Snackbar.make(Layoutlogin_relative,getString(R.string.NoInternet),Snackbar.LENGTH_LONG).show();

        }
    }

    /**
     * Validates the fields and calls LoginDetails only when the phone has at least 10 characters
     * and the password at least 4. The first if stands alone, so an empty phone also fails the
     * length test and gets the same error twice. The else-if chain then stops at the first
     * failure: with phone "98765", only the phone error is set and the password is never checked.
     */
    private void validationCheck() {

        if(login_phone.getText().toString().equals("")){

            login_phone.setError("Enter valid mobile number");
        }

        if(login_phone.getText().toString().length()<10){

            login_phone.setError("Enter valid mobile number");
        }
        else if(login_password.getText().toString().equals("")){

            login_password.setError("Enter password");
        }
        else if(login_password.getText().toString().length()<4){

            login_password.setError("Minimum Length should be 5");
        }
        else{

            LoginDetails();
        }

    }

    /**
     * Shows the progress bar, locks touch, and sends the login form asynchronously. Every reply is
     * parsed on the UI thread, and each branch hides the progress bar and clears the touch lock.
     */
    private void LoginDetails() {

        loginprogressBar.setVisibility(View.VISIBLE);
        // Blocks all touches on the window while the request is in flight so the login button
        // cannot fire a second request; every outcome below, answered or failed, clears this flag
        // again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // A new client is built for each attempt; nothing holds it between calls.
        OkHttpClient client = new OkHttpClient();

        // Phone and password go as typed, without trimming; the secret key is read from string
        // resources.
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key",getString(R.string.SecretKey))
                .add("adv_phone",login_phone.getText().toString())
                .add("adv_pass",login_password.getText().toString())
                .add("is_advisor_customer",User_Selection)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "adv_login.php")
                .post(formBody)
                .build();

        // enqueue returns at once; OkHttp invokes onFailure or onResponse later on one of its own
        // threads, not the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {

                // Only the progress bar and touch lock are restored on failure; no message is
                // shown.
                call.cancel();

                // Restore the screen so the user can try again
                LoginUserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginprogressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body here on the background thread, because views may only be
                // touched from the UI thread that the Runnable below runs on.
                final String myResponse = response.body().string();

                // Logs the full response body at error level.
                Log.e("myResponse",myResponse);

                LoginUserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            JSONObject registerobject = new JSONObject(myResponse);
                            // optInt yields 0 when "success" is missing, so such a reply falls
                            // through to the generic error toast.
                            int result1=registerobject.optInt("success");

                            if(result1==1){

                                if (loginprogressBar.getVisibility()==View.VISIBLE){
                                    loginprogressBar.setVisibility(View.GONE);
                                }

                                // getString throws JSONException if any of these keys is missing,
                                // which skips the rest of the success handling for the catch below.
                                String adv_id = registerobject.getString("adv_id");
                                String adv_name = registerobject.getString("adv_name");
                                String adv_email = registerobject.getString("adv_email");

                                String is_advisor_customer = registerobject.getString("is_advisor_customer");

                                // Touch is restored before the type check, so the screen is usable
                                // again in both the matching and the mismatching branch.
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                // Only accounts the server marks with accountType are stored and sent to
                                // the dashboard; any other value keeps the user on this screen
                                // with a message.
                                if(is_advisor_customer.equalsIgnoreCase(accountType))
                                {

                                    // Returns the same preferences file opened in onCreate.
                                    sharedpreferences = LoginUserActivity.this.getSharedPreferences("CashCow", MODE_PRIVATE);

                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    // Stores the account type, the phone as typed, and the
                                    // server's name, email and id.
                                    editor.putString("userstypesaved",is_advisor_customer);
                                    editor.putString("","advisor");
                                    editor.putString("Mobileno",login_phone.getText().toString());
                                    editor.putString("email",adv_email);
                                    editor.putString("Name",adv_name);
                                    editor.putString("adv_id",adv_id);

                                    // apply updates the in-memory preferences at once and writes
                                    // to disk in the background, so the dashboard can read the
                                    // values right away.
                                    editor.apply();



                                    finish();

                                    // Opens whichever class the dashboard field holds, user or
                                    // subclass-specific.
                                    Intent loginintent = new Intent(getApplicationContext(), dashboard);
                                    startActivity(loginintent);
                                    finish();
                                }
                                else
                                {
                                    Toast.makeText(LoginUserActivity.this,"Please Login in as an Advisor",Toast.LENGTH_SHORT).show();
                                }

                            }

                            else if (result1==2){

                                // A success code of 2 is shown as a credential mismatch.
                                if (loginprogressBar.getVisibility()==View.VISIBLE){

                                    loginprogressBar.setVisibility(View.GONE);
                                }

                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                // The same error is set on both fields, since the code only knows
                                // the pair failed.
                                login_phone.setError("Mobile Number or Password Mismatch");
                                login_password.setError("Mobile Number or Password Mismatch");
                            }

                            else{

                                if (loginprogressBar.getVisibility()==View.VISIBLE){

                                    loginprogressBar.setVisibility(View.GONE);
                                }

                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                // Any other code, including 0 from a missing key, ends up here.
                                Toast.makeText(getApplicationContext(),"Oops... Something went wrong",Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException error) {

                            // Catches malformed JSON and missing profile keys in the success
                            // branch; it hides the progress bar and restores touch, just as the
                            // other branches do.
                            error.printStackTrace();
                            loginprogressBar.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(getApplicationContext(),"Oops... Something went wrong",Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        });


    }

    public  boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean connected = false;
        if (networkInfo != null && networkInfo.isConnected())
        {
            connected = true;
        }else{
            connected = false;
        }
        return connected;
    }


    @Override
    public void onBackPressed() {
        // Exits only if this press comes within 2000 ms of the previous one. Example: a press at
        // 10000 ms stores 10000; a press at 11500 ms sees 12000 > 11500 and exits, while one at
        // 12500 ms shows the toast again.
        if (back_pressed + 2000 > System.currentTimeMillis()){
            super.onBackPressed();
            // After finishing, a HOME intent is started so the launcher comes to the front instead
            // of the previous screen.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else {
            Toast.makeText(getBaseContext(), "Press once again to exit",
                    Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }





}

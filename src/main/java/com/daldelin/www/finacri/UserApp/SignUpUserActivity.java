/*
 * Validates a customer sign-up form and posts it. The click handler checks fields in a fixed order
 * and stops at the first failure, so only one error shows at a time. send is the shared posting
 * routine and is also used by the forgot-password screen. It adds the secret key, posts
 * asynchronously and reads the numeric success code on the main thread. A code of 1 toasts and
 * finishes the calling screen, 2 marks the given field, and anything else shows a generic toast.
 */
package com.daldelin.www.finacri.UserApp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldelin.www.finacri.R;
import com.daldelin.www.finacri.Tools.ValidationRegEx;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Registers a customer (adv_register.php), then returns to the login. */
public class SignUpUserActivity extends AppCompatActivity {

    /**
     * Bound in onCreate. SignUp reads them only after every check has passed.
     */
    EditText signup_name, signup_phone, signup_email, signup_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_user);

        signup_name = findViewById(R.id.signup_name);
        signup_phone = findViewById(R.id.signup_phone);
        signup_email = findViewById(R.id.signup_email);
        signup_password = findViewById(R.id.signup_password);

        Button signup_submit = findViewById(R.id.signup_submit);
        signup_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signup_name.getText().toString().trim().equals("")) {
                    // Because of trim, a name of only spaces counts as empty. The trimmed name is
                    // also what SignUp sends.
                    signup_name.setError("Enter your name");
                } else if (!signup_phone.getText().toString().matches(ValidationRegEx.MOBILE_REGEX)) {
                    // matches needs the whole text to fit, so a number with a space or a country
                    // prefix fails. Only a bare ten-digit number starting 6 to 9 passes.
                    signup_phone.setError("Enter valid mobile number");
                } else if (!signup_email.getText().toString().matches(ValidationRegEx.EMAIL_REGEX)) {
                    signup_email.setError("Enter valid email");
                } else if (signup_password.getText().toString().length() < 4) {
                    // The length is counted without trimming, so four spaces pass.
                    signup_password.setError("Minimum Length should be 4");
                } else {
                    SignUp();
                }
            }
        });
    }

    private void SignUp() {
        // The phone field is the one marked when adv_register.php answers 2.
        send(this, "adv_register.php", new FormBody.Builder()
                .add("adv_name", signup_name.getText().toString().trim())
                .add("adv_phone", signup_phone.getText().toString())
                .add("adv_email", signup_email.getText().toString())
                .add("adv_pass", signup_password.getText().toString())
                .add("is_advisor_customer", "1"), "Registered, please login", signup_phone, "Mobile number already registered");
    }

    /**
     * Posts the form with the secret key to the endpoint. On success 1 it shows `done` and closes
     * the screen (back to the login); on 2 it marks `field` with `refused`.
     */
    static void send(final AppCompatActivity activity, String endpoint, FormBody.Builder form, final String done, final EditText field, final String refused) {
        // A new client is made for every call; it does not share RestJsonClient's pooled client.
        OkHttpClient client = new OkHttpClient();

        // The key is appended to the caller's builder. Passing the same builder to a second send
        // would therefore carry the key twice.
        Request request = new Request.Builder()
                .url(activity.getString(R.string.FinacriParentUrl) + endpoint)
                .post(form.add("secret_key", activity.getString(R.string.SecretKey)).build())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are silent: no toast is shown, and the form stays filled for another
                // try.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // optInt gives 0 when success is missing or not a number, which ends
                            // in the generic toast. Only a body that is not a JSON object reaches
                            // the catch.
                            int success = new JSONObject(myResponse).optInt("success");
                            if (success == 1) {
                                Toast.makeText(activity.getApplicationContext(), done, Toast.LENGTH_SHORT).show();
                                // Whichever activity was passed in is the one finished, so the
                                // caller's screen closes on success.
                                activity.finish();
                            } else if (success == 2) {
                                field.setError(refused);
                            } else {
                                Toast.makeText(activity.getApplicationContext(), "Oops... Something went wrong", Toast.LENGTH_SHORT).show();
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

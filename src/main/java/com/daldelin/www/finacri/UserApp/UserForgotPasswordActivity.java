/*
 * Checks a phone number and a new password, then hands them to SignUpUserActivity.send. send adds
 * the secret key, posts the form and reacts to the answer. Checking stops at the first failing
 * field and uses the same mobile pattern and four-character minimum as sign-up.
 */
package com.daldelin.www.finacri.UserApp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldelin.www.finacri.R;
import com.daldelin.www.finacri.Tools.ValidationRegEx;

import okhttp3.FormBody;

/** Sets a new password for a registered mobile number (forgot_password.php), then returns to the login. */
public class UserForgotPasswordActivity extends AppCompatActivity {

    EditText forgot_phone, forgot_new_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forgot_password);

        forgot_phone = findViewById(R.id.forgot_phone);
        forgot_new_password = findViewById(R.id.forgot_new_password);

        Button forgot_submit = findViewById(R.id.forgot_submit);
        forgot_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!forgot_phone.getText().toString().matches(ValidationRegEx.MOBILE_REGEX)) {
                    // The phone text is not trimmed, so a trailing space makes it fail the
                    // pattern.
                    forgot_phone.setError("Enter valid mobile number");
                } else if (forgot_new_password.getText().toString().length() < 4) {
                    // Length counts raw characters, spaces included.
                    forgot_new_password.setError("Minimum Length should be 4");
                } else {
                    ChangePassword();
                }
            }
        });
    }

    private void ChangePassword() {
        // forgot_phone is the field marked when the server answers 2. An answer of 1 shows the
        // success toast and closes this screen.
        SignUpUserActivity.send(this, "forgot_password.php", new FormBody.Builder()
                .add("adv_phone", forgot_phone.getText().toString())
                .add("adv_pass", forgot_new_password.getText().toString()), "Password changed, please login", forgot_phone, "Mobile number not registered");
    }
}

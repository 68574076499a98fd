/*
 * Fills KycFormActivity's form with the Aadhaar layout and checks the number on submit. If it
 * passes, the number goes out through KycAadharAsynkTask, and the reply is handed to the inherited
 * sent handler.
 */
package com.daldelin.www.finacri;

import android.widget.EditText;

import com.daldelin.www.finacri.AsynckTasks.KycAadharAsynkTask;

import org.json.JSONObject;

public class AadharActivity extends KycFormActivity {

    @Override
    int formLayout() {
        return R.layout.kyc_aadhar_form;
    }

    @Override
    void submit() {
        EditText aadhar_number = findViewById(R.id.aadhar_number);
        String aadhar = aadhar_number.getText().toString().trim();
        // matches needs the whole trimmed text to be exactly twelve digits, so "1234 5678 9012"
        // fails because of its inner spaces.
        if (!aadhar.matches("[0-9]{12}")) {
            aadhar_number.setError("Enter the 12 digit Aadhaar Number");
        } else {
            // The execute arguments go in this order: key, advisor id, "1", number.
            new KycAadharAsynkTask() {
                @Override
                protected void onPostExecute(JSONObject json) {
                    sent(json);
                }
            }.execute(getString(R.string.SecretKey), Adv_Id, "1", aadhar);
        }
    }
}

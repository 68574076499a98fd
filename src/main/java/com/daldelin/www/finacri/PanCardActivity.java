/*
 * Gives KycFormActivity the PAN form. On submit it checks the number's shape before sending it
 * with KycPanAsynkTask, and sent turns the reply into a toast.
 */
package com.daldelin.www.finacri;

import android.widget.EditText;

import com.daldelin.www.finacri.AsynckTasks.KycPanAsynkTask;

import org.json.JSONObject;

public class PanCardActivity extends KycFormActivity {

    @Override
    int formLayout() {
        return R.layout.kyc_pan_form;
    }

    @Override
    void submit() {
        EditText pan_number = findViewById(R.id.pan_number);
        String pan = pan_number.getText().toString().trim();
        // The pattern requires five capitals, four digits and one capital, e.g. ABCDE1234F.
        // Lowercase input fails, because nothing uppercases it.
        if (!pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
            pan_number.setError("Invalid PAN Number");
        } else {
            new KycPanAsynkTask() {
                @Override
                protected void onPostExecute(JSONObject json) {
                    sent(json);
                }
            }.execute(getString(R.string.SecretKey), Adv_Id, "2", pan);
        }
    }
}

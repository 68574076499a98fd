/*
 * Checks the cheque form fields in order and, once all pass, sends them with KycChequeAsynkTask.
 * The reply is handed to the inherited sent.
 */
package com.daldelin.www.finacri;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daldelin.www.finacri.AsynckTasks.KycChequeAsynkTask;

import org.json.JSONObject;

public class ChequeActivity extends KycFormActivity {

    @Override
    int formLayout() {
        return R.layout.kyc_cheque_form;
    }

    @Override
    void submit() {
        EditText bank_name = findViewById(R.id.bank_name);
        EditText holder_name = findViewById(R.id.holder_name);
        EditText account_number = findViewById(R.id.account_number);
        EditText ifsc_code = findViewById(R.id.ifsc_code);
        RadioGroup account_type = findViewById(R.id.account_type);
        String bank = bank_name.getText().toString().trim();
        String holder = holder_name.getText().toString().trim();
        String account = account_number.getText().toString().trim();
        String ifsc = ifsc_code.getText().toString().trim();
        // Only the first failing field gets an error, and later fields are not checked until it is
        // fixed.
        if (bank.equals("")) {
            bank_name.setError("Please Enter Bank Name");
        } else if (holder.equals("")) {
            holder_name.setError("Please Enter Account Holder Name");
        } else if (!account.matches("[0-9]{9,18}")) {
            account_number.setError("Invalid Account Number");
        } else if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            ifsc_code.setError("Invalid IFSC Code");
        } else {
            // The account type sent is the label text of whichever radio button is checked.
            RadioButton type = findViewById(account_type.getCheckedRadioButtonId());
            // The execute arguments go in this order: key, advisor id, "3", bank, account type,
            // holder, account, IFSC.
            new KycChequeAsynkTask() {
                @Override
                protected void onPostExecute(JSONObject json) {
                    sent(json);
                }
            }.execute(getString(R.string.SecretKey), Adv_Id, "3", bank, type.getText().toString(), holder, account, ifsc);
        }
    }
}

/*
 * Lets the person choose between the customer and advisor flows. Both buttons share one click
 * handler, which tells them apart by view id. It stores the choice before leaving and finishes
 * itself, so back does not return here.
 */
package com.daldelin.www.finacri.UserApp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.daldelin.www.finacri.LoginActivity;
import com.daldelin.www.finacri.R;

/** Customer or advisor: stores the choice as "userselection" ("1" / "2") and opens that login. */
public class UserAdvisorSelection extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_advisor_selection);

        Button select_customer = findViewById(R.id.select_customer);
        Button select_advisor = findViewById(R.id.select_advisor);
        select_customer.setOnClickListener(this);
        select_advisor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the customer button counts as the advisor choice.
        boolean customer = v.getId() == R.id.select_customer;
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next screen already sees the choice.
        getSharedPreferences("CashCow", MODE_PRIVATE).edit().putString("userselection", customer ? "1" : "2").apply();
        startActivity(new Intent(getApplicationContext(), customer ? LoginUserActivity.class : LoginActivity.class));
        finish();
    }
}

/*
 * Shows the personal-loan menu screen under a custom toolbar, with the same structure as the
 * credit-card menu. onCreate installs the toolbar, makes the back icon close the screen, and
 * connects two cards to the personal-loan non-sourcing area screen and the bank-wise company list
 * screen.
 */
package com.daldelin.www.finacri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AllPersonalLoansActivity extends AppCompatActivity {

    CardView card_nonsource, card_companies;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_personal_loans);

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

        // The title is written into the custom toolbar_title view, not into the action bar title.
        title.setText("Personal Loan");

        card_nonsource = findViewById(R.id.card_nonsource);
        card_nonsource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new Intent from the application context, so repeated taps open
                // new screens on top of this one.
                startActivity(new Intent(getApplicationContext(),PL_NonSourcingArea.class));
            }
        });

        card_companies = findViewById(R.id.card_companies);
        card_companies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),PL_BankWiseCompanyListOne.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

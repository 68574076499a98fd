/*
 * Shows the credit-card menu screen under a custom toolbar and opens a different activity for each
 * card the user taps. All wiring happens once, in onCreate: the toolbar is installed, the back
 * icon closes the screen, and each card gets its own click listener. Nothing is kept between taps,
 * so every tap builds a new Intent for its target screen.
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

import com.daldelin.www.finacri.UserApp.ApplyCreditCardActivity;

public class AllCreditCardActivity extends AppCompatActivity {

    /**
     * Each of these cards is looked up from the layout and given its click listener in onCreate;
     * they are not touched anywhere else.
     */
    CardView card_applyCC, card_eligibiltiy, card_nonsource, card_companies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_credit_card);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout's Toolbar becomes the action bar. The title is then written into the separate
        // toolbar_title TextView rather than into the action bar itself.
        setSupportActionBar(toolbar);

        ImageView back = (ImageView) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns the user to whichever screen launched it.
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.toolbar_title);

        title.setText("Credit Cards");

        card_applyCC = findViewById(R.id.card_applyCC);
        card_applyCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is built from the application context and only names a target class,
                // so the new screen opens on top of this one in the same task.
                startActivity(new Intent(getApplicationContext(),ApplyCreditCardActivity.class));
            }
        });

        card_eligibiltiy = findViewById(R.id.card_eligibiltiy);
        card_eligibiltiy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        card_nonsource = findViewById(R.id.card_nonsource);
        card_nonsource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for credit-card non-sourcing areas.
                startActivity(new Intent(getApplicationContext(),CC_NonSourcingArea.class));
            }
        });

        card_companies = findViewById(R.id.card_companies);
        card_companies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the first screen of the bank-wise company list for credit cards.
                startActivity(new Intent(getApplicationContext(),CC_BankwiseCompanyListOne.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Shows the product and amount passed in the starting intent and leads back to a fresh dashboard.
 * A missing amount extra leaves that text empty, as happens when the credit-card screen starts it
 * with only a product.
 */
package com.daldelin.www.finacri.UserApp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldelin.www.finacri.R;

public class ThankYouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        TextView product = findViewById(R.id.product);
        product.setText(getIntent().getStringExtra("product"));
        TextView amount = findViewById(R.id.amount);
        amount.setText(getIntent().getStringExtra("amount"));
        Button dashboard = findViewById(R.id.dashboard);
        dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As UserLeadListActivity's back: the dashboard alone in a fresh task.
                Intent i = new Intent(getApplicationContext(), UserDashboardActivity.class);
                // finishAffinity runs before startActivity, so every screen of this task closes,
                // including the form that led here.
                finishAffinity();
                startActivity(i);
            }
        });
    }
}

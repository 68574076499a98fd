/*
 * Computes a loan's equated monthly instalment from three seek bars (amount, tenure in years,
 * annual interest rate) and shows it as the bars move. onCreate sets each bar's range, starting
 * position and label, then attaches one listener per bar. Each listener lifts its bar to a floor,
 * stores the value in a shared field, and recomputes EMI = r·P·(1+r)^n / ((1+r)^n − 1) from the
 * current lAmount, tenure and roi. Because every listener reads the other two fields, the shown
 * result follows the latest position of all three bars. The toolbar's back image and the home
 * action both close the activity.
 */
package com.daldelin.www.finacri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class OfflineEmiCalculator extends AppCompatActivity {

    /**
     * tenure is in months and roi is the annual percentage; both start at the bars' defaults (12
     * months, 8 %), so moving any one bar first already gives a complete result. pamount holds the
     * last computed instalment.
     */
    double pamount, tenure = 12, roi = 8;
    SeekBar seekBarAmount, seekbarTenure, seekbarInterest;
    TextView seekbarvalueAmount, seekbarvalueTenure, seekbarvalueInterest, returnDate, loanAmount;
    /**
     * lAmount is the principal in rupees and TenureInyears the tenure in years; tenure must stay
     * equal to TenureInyears * 12.
     */
    int lAmount = 50000, TenureInyears = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_emi_calculator);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView backButton = (ImageView) findViewById(R.id.back_button);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            TextView toolBartitle = (TextView) findViewById(R.id.toolbar_title);
            toolBartitle.setText("Emi Calculator");

            loanAmount = (TextView) findViewById(R.id.loanAmount);
            returnDate = (TextView) findViewById(R.id.returnDate);
            // Starting text matches the formula for the default bars: r = 8/12/100 ≈ 0.006667,
            // (1+r)^12 ≈ 1.0830, so 0.006667 × 50000 × 1.0830 / 0.0830 ≈ 4349.
            loanAmount.setText("₹ 4,349");
            returnDate.setText("For 1 Year with interest rate of 8%");

            seekBarAmount = (SeekBar) findViewById(R.id.seekBarAmount);
            // Amount bar runs 0 to 10,000,000; arrow keys move it in 50,000 steps, the same step
            // the listener snaps to.
            seekBarAmount.setMax(10000000);
            seekBarAmount.setProgress(50000);
            seekBarAmount.setKeyProgressIncrement(50000);
            seekbarvalueAmount = (TextView) findViewById(R.id.seekbarvalueAmount);
            seekbarvalueAmount.setText("₹ 50000");

            seekbarTenure = (SeekBar) findViewById(R.id.seekbarTenure);
            // Tenure bar runs 0 to 30 years; its listener lifts 0 to 1.
            seekbarTenure.setMax(30);
            seekbarTenure.setProgress(1);
            seekbarTenure.setKeyProgressIncrement(1);
            seekbarvalueTenure = (TextView) findViewById(R.id.seekbarvalueTenure);
            seekbarvalueTenure.setText("1 Year");

            seekbarInterest = (SeekBar) findViewById(R.id.seekbarInterest);
            // Interest bar runs 0 to 40 %, but its listener lifts anything under 8 to 8, so the
            // usable range is 8 to 40.
            seekbarInterest.setMax(40);
            seekbarInterest.setProgress(8);
            seekbarInterest.setKeyProgressIncrement(1);
            seekbarvalueInterest = (TextView) findViewById(R.id.seekbarvalueInterest);
            seekbarvalueInterest.setText("8%");

            seekBarAmount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    int progressint = progress;
                    // Integer division snaps the position down to a multiple of 50,000: progress
                    // 123456 gives 2, then 100000; progress 30000 gives 0, which falls into the
                    // floor branch below.
                    int progressxt = progressint / 50000;
                    int progressfinal = progressxt * 50000;

                    // Anything that snaps below 50,000 moves the bar back to the minimum and uses
                    // 50,000 as the principal.
                    if (progressfinal < 50000) {
                        seekBarAmount.setProgress(50000);
                        seekbarvalueAmount.setText("₹ 50000");
                        progressint = 50000;
                    } else {
                        seekbarvalueAmount.setText("₹ " + String.valueOf(progressfinal));
                        progressint = progressfinal;
                    }
                    lAmount = progressint;
                    // Annual percent becomes a monthly fraction: 8 gives 0.08 / 12 ≈ 0.006667.
                    // Since roi is held at 8 or more, monthlyRate is positive, powerToWhat exceeds
                    // 1 and the divisor two lines below is never zero.
                    double monthlyRate = (roi / 12) / 100;
                    double powerToWhat = Math.pow((1 + monthlyRate), tenure);
                    // Amortised instalment for lAmount over tenure months; Math.round on the next
                    // line shows it to the nearest whole rupee.
                    pamount = (monthlyRate * (lAmount * powerToWhat) / (powerToWhat - 1));
                    loanAmount.setText("EMI : ₹ " + Math.round(pamount));
                    returnDate.setText("For " + TenureInyears + " Years with interest rate of " + roi);


                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            seekbarTenure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (progress < 1) {
                        seekbarTenure.setProgress(1);
                        seekbarvalueTenure.setText("1 Year");
                        progress = 1;
                    } else {
                        seekbarvalueTenure.setText(String.valueOf(progress) + " Years");
                    }
                    // The year count goes to the label and the month count to the formula: 5 years
                    // sets tenure to 60.
                    TenureInyears = progress;
                    tenure = TenureInyears * 12;

                    // Same formula as in the amount listener; a change to it must be made in all
                    // three listeners.
                    double monthlyRate = (roi / 12) / 100;
                    double powerToWhat = Math.pow((1 + monthlyRate), tenure);
                    pamount = (monthlyRate * (lAmount * powerToWhat) / (powerToWhat - 1));
                    loanAmount.setText("EMI : ₹ " + Math.round(pamount));
                    returnDate.setText("For " + TenureInyears + " Years with interest rate of " + roi);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            seekbarInterest.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (progress < 8) {
                        seekbarInterest.setProgress(8);
                        seekbarvalueInterest.setText("8 %");
                        progress = 8;
                    } else {
                        seekbarvalueInterest.setText(String.valueOf(progress) + " %");
                    }
                    // The int position is widened to double, so the returnDate text shows it with
                    // a decimal part, such as 8.0.
                    roi = progress;

                    double monthlyRate = (roi / 12) / 100;
                    double powerToWhat = Math.pow((1 + monthlyRate), tenure);
                    pamount = (monthlyRate * (lAmount * powerToWhat) / (powerToWhat - 1));
                    loanAmount.setText("EMI : ₹ " + Math.round(pamount));
                    returnDate.setText("For " + TenureInyears + " Years with interest rate of " + roi);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
     /**
      * Returns true without inflating any menu resource, so the options menu has no items.
      */
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
        return true;
     }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The home (up) action closes the activity just as the back image does; every other item goes
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return  super.onOptionsItemSelected(item);
    }
    }

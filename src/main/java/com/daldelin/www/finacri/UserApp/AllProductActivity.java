/*
 * Shows the five product cards and first asks the server which loan products this advisor has
 * already applied for. onCreate reads the stored advisor id, wires each card, and then calls
 * LoadList. LoadList posts that id and, on a success response, sets the hl, bl, pl and lap flags
 * from the "HL", "BL", "PL" and "LAP-TL" fields. The four loan card listeners read those flags
 * when clicked. A flag of 1 opens a dialog that can lead to UserLeadListActivity; any other value
 * opens ApplyPersonalLoanUserActivity with a product name and an image key as extras.
 */
package com.daldelin.www.finacri.UserApp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daldelin.www.finacri.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AllProductActivity extends AppCompatActivity {
    /**
     * Cards are looked up once in onCreate, and the listeners hold them for the life of the
     * activity.
     */
    CardView card_hl, card_pl, card_cc, card_bl, card_lap;
    SharedPreferences sharedpreferences;
    /**
     * Comes from the app's private preferences; it is the empty string when no "adv_id" was ever
     * stored, and it is sent to the server unchanged.
     */
    String Adv_ID;
    ProgressBar progressbar;
    /**
     * Each flag is 1 when the server reports an existing application for that product, otherwise
     * 0. As int fields they start at 0, so a product missing from the response goes straight to
     * the apply screen.
     */
    int hl, pl, cc, bl, lap;
    ImageView back_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_product);
        back_button = (ImageView) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
        // The same preferences file and "adv_id" key are read by ApplyForLoanActivity, so both
        // screens send the same advisor id.
        sharedpreferences = getApplicationContext().getSharedPreferences("CashCow", MODE_PRIVATE);
        Adv_ID = sharedpreferences.getString("adv_id", "");
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        card_hl = (CardView) findViewById(R.id.card_hl);
        card_pl = (CardView) findViewById(R.id.card_pl);
        card_lap = (CardView) findViewById(R.id.card_lap);
        card_bl = (CardView) findViewById(R.id.card_bl);
        card_cc = (CardView) findViewById(R.id.card_cc);
        // Every loan card listener has the same shape and differs only in its flag and its two
        // extras. A change to one usually has to be made in all four.
        card_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, not when the listener is created, so the
                // listener sees whatever LoadList last stored.
                if(pl==1)
                {
                    new AlertDialog.Builder(AllProductActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Already Applied!!")
                            .setMessage("Want to check status of your Application?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // A "Yes" only opens the lead list. This screen stays in the
                                    // back stack beneath it, and "No" just dismisses the dialog.
                                    Intent intent = new Intent(getApplicationContext(), UserLeadListActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("No", null).show();
                }
                else
                {
                    // "product" is the display name the apply screen receives and "image" is a key
                    // string. For example, an untouched Personal Loan card (pl still 0) sends
                    // "Personal Loan" and "personaloan".
                    startActivity(new Intent(getApplicationContext(), ApplyPersonalLoanUserActivity.class).putExtra("product","Personal Loan").putExtra("image","personaloan"));
                }

            }
        });
        card_hl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hl==1)
                {
                    new AlertDialog.Builder(AllProductActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Already Applied!!")
                            .setMessage("Want to check status of your Application?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(getApplicationContext(), UserLeadListActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("No", null).show();
                }
                else
                {
                    // Reached when hl is 0. This happens either because the server said so or
                    // because no "HL" field has arrived yet.
                    startActivity(new Intent(getApplicationContext(), ApplyPersonalLoanUserActivity.class).putExtra("product","Home Loan").putExtra("image","homeloan"));
                }

            }
        });
        card_lap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lap==1)
                {
                    new AlertDialog.Builder(AllProductActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Already Applied!!")
                            .setMessage("Want to check status of your Application?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(getApplicationContext(), UserLeadListActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("No", null).show();
                }
                else
                {
                    // The lap flag comes from the server's "LAP-TL" field, not from a field named
                    // "LAP".
                    startActivity(new Intent(getApplicationContext(), ApplyPersonalLoanUserActivity.class).putExtra("product","Loan Against Property").putExtra("image","propertyloan"));
                }

            }
        });
        card_bl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bl==1)
                {
                    new AlertDialog.Builder(AllProductActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Already Applied!!")
                            .setMessage("Want to check status of your Application?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(getApplicationContext(), UserLeadListActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("No", null).show();
                }
                else
                {
                    // The bl flag is set from the "BL" field in LoadList.
                    startActivity(new Intent(getApplicationContext(), ApplyPersonalLoanUserActivity.class).putExtra("product","Business Loan").putExtra("image","businessloan"));
                }

            }
        });
        // The credit card card has no flag and no dialog, so every click opens
        // ApplyCreditCardActivity directly.
        card_cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ApplyCreditCardActivity.class));

            }
        });
        // Listeners are attached before the request starts, but LoadList makes the window
        // untouchable, so the cards cannot be tapped until a response or failure clears that flag.
        LoadList();
    }


    /**
     * LoadList sends one POST with the app secret and advisor id, then handles the reply on the UI
     * thread. Every outcome (failure, non-success, bad JSON, success) hides the progress bar and
     * restores touch; if any path skipped that, the screen would stay frozen.
     */
    public void LoadList() {
        progressbar.setVisibility(View.VISIBLE);
        // Block touches while the request is running
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A new client is built on each call, and nothing else in the class keeps a reference to
        // it.
        final OkHttpClient client = new OkHttpClient();

        String send_data = "https://www.loanportal.example/app/existing_customer_lead.php";
        RequestBody requestBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_ID)
                .build();

        Request request = new Request.Builder().url(send_data).post(requestBody).build();

        // OkHttp calls these callbacks on a background thread, so every view change below is
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                AllProductActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(AllProductActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, here on the background thread, and only the resulting
                // string is passed into the UI runnable.
                final String myResponse = response.body().string();
                AllProductActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json_object = new JSONObject(myResponse);

                            // "success" is compared as text, ignoring case. For example
                            // {"success":"1","HL":"1","PL":"0"} sets hl=1 and pl=0 and leaves bl
                            // and lap unchanged.
                            if (json_object.getString("success").equalsIgnoreCase("1")) {

                                progressbar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // Each product key is optional. When a key is absent, that flag
                                // keeps its previous value instead of being reset to 0.
                                if(json_object.has("HL")){
                                    if(json_object.getString("HL").equalsIgnoreCase("1"))
                                    {
                                        hl=1;
                                    }
                                    else
                                    {
                                        hl=0;
                                    }
                                }
                                if(json_object.has("BL")){
                                    if(json_object.getString("BL").equalsIgnoreCase("1"))
                                    {
                                        bl=1;
                                    }
                                    else
                                    {
                                        bl=0;
                                    }
                                }
                                if(json_object.has("PL")){
                                    if(json_object.getString("PL").equalsIgnoreCase("1"))
                                    {
                                        pl=1;
                                    }
                                    else
                                    {
                                        pl=0;
                                    }
                                }
                                if(json_object.has("LAP-TL")){
                                    if(json_object.getString("LAP-TL").equalsIgnoreCase("1"))
                                    {
                                        lap=1;
                                    }
                                    else
                                    {
                                        lap=0;
                                    }
                                }

                            } else {
                                progressbar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Toast.makeText(AllProductActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressbar.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(AllProductActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });
    }

}

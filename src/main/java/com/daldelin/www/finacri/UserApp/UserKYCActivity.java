/*
 * Shows the advisor's verification state for three documents and opens an upload screen for each
 * one. On creation it reads the saved advisor id, asks for storage read and write permissions if
 * they are missing, and posts a status request. The answer is parsed on the UI thread and sets a
 * checked, rejected or pending icon for each document. A verified document's row is also disabled
 * so it can no longer be tapped. Click listeners are attached right after the request is queued,
 * so a row can still be opened in the moment before its status arrives.
 */
package com.daldelin.www.finacri.UserApp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldelin.www.finacri.AadharActivity;
import com.daldelin.www.finacri.ChequeActivity;
import com.daldelin.www.finacri.PanCardActivity;
import com.daldelin.www.finacri.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserKYCActivity extends AppCompatActivity {

    SharedPreferences sharedpreferences;
    String Adv_Id;
    Context context;
    JSONObject json;
    LinearLayout Aadharcard,Pancard,cheque;
    ImageView tickaadhar,tickchq,tickpan;
    FloatingActionButton fab;
    int value=0;
    String Aadharimageurl=null,Panimageurl=null,Chqimageurl=null;


    /**
     * Filled from the status answer. Each verify value is compared as an exact string: "1" means
     * checked, "2" means rejected, and anything else means pending.
     */
    String advisor_aadhar_url,advisor_aadhar_verify,advisor_bank_url,advisor_bank_verify,advisor_pan_url,advisor_pan_verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_kyc);

        // If no advisor id was ever saved, the default empty string is what gets posted as
        // advisor_id.
        sharedpreferences = getSharedPreferences("CashCow", MODE_PRIVATE);

        Adv_Id = sharedpreferences.getString("adv_id","");
        Aadharcard = findViewById(R.id.Aadharcard);
        Pancard = findViewById(R.id.Pancard);
        cheque = findViewById(R.id.cheque);

        tickaadhar = findViewById(R.id.tickaadhar);
        tickchq = findViewById(R.id.tickchq);
        tickpan = findViewById(R.id.tickpan);


        // The && short-circuits. When read access is missing, the write check is not run in this
        // call, so only the read request (code 3) is made. The result only controls the log line,
        // and the status load below runs either way without waiting for the user's answer.
        if(isReadStoragePermissionGranted() && isWriteStoragePermissionGranted()){
            Log.e("Permission","Permission Granted");
        }

        // The request is asynchronous, so this returns at once and the icons change later from the
        // callback.
        KycStatus();

        Aadharcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(UserKYCActivity.this, AadharActivity.class);
                startActivity(in);
            }
        });


        Pancard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in2 = new Intent(UserKYCActivity.this,PanCardActivity.class);
                startActivity(in2);
            }
        });


        cheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in3 = new Intent(UserKYCActivity.this,ChequeActivity.class);
                startActivity(in3);
            }
        });
    }



    /**
     * Returns true when the permission is already held, or on API levels below 23. Otherwise it
     * starts a system request with code 3 and returns false straight away. The user's choice
     * arrives later through the activity's permission result callback, not through this return
     * value.
     */
    public  boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("","Permission is granted1");
                return true;
            } else {

                Log.v("","Permission is revoked1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("","Permission is granted1");
            return true;
        }
    }

    /**
     * Works the same way as the read check, but for write access and with request code 2.
     */
    public  boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("","Permission is granted2");
                return true;
            } else {

                Log.v("","Permission is revoked2");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("","Permission is granted2");
            return true;
        }
    }



    /**
     * Posts secret_key (from a string resource) and advisor_id as form fields to kyc_status.php
     * under the base URL resource. The OkHttp callbacks run on a worker thread, not the main
     * thread.
     */
    public void KycStatus() {
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("secret_key",getString(R.string.SecretKey))
                .add("advisor_id", Adv_Id)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl)+"kyc_status.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // On a network failure nothing on screen changes: the icons keep whatever the
                // layout set and no message is shown.
                call.cancel();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                // The body is read here on the worker thread because string() blocks on I/O. Views
                // are touched only inside the runnable posted to the UI thread.
                final String myResponse = response.body().string();
                UserKYCActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            // getString throws JSONException for a missing key. Because the three
                            // blocks run in order, one missing key stops the rest. For example,
                            // with no advisor_pan_url the Aadhar icon is already updated, while
                            // the PAN and bank icons stay as they were. The exception is only
                            // printed.
                            json = new JSONObject(myResponse);
                            Log.e("myResponse", myResponse);
                            {
                                advisor_aadhar_url = json.getString("advisor_aadhar_url");
                                advisor_aadhar_verify = json.getString("advisor_aadhar_verify");
                                // Example: "1" shows the checked icon and disables the row. "2"
                                // shows the rejected icon and leaves the row enabled, so the
                                // document screen can be opened again. "0", " 1" or any other text
                                // shows pending.
                                switch (advisor_aadhar_verify) {
                                    case "1":
                                        tickaadhar.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
                                        Aadharcard.setEnabled(false);
                                        break;
                                    case "2":
                                        tickaadhar.setImageDrawable(getResources().getDrawable(R.drawable.ic_rejected));
                                        break;
                                    default:
                                        tickaadhar.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
                                        break;
                                }
                                advisor_pan_url = json.getString("advisor_pan_url");
                                advisor_pan_verify = json.getString("advisor_pan_verify");
                                // Same mapping as for Aadhar: only "1" disables the PAN row.
                                switch (advisor_pan_verify) {
                                    case "1":
                                        tickpan.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
                                        Pancard.setEnabled(false);
                                        break;
                                    case "2":
                                        tickpan.setImageDrawable(getResources().getDrawable(R.drawable.ic_rejected));
                                        break;
                                    default:
                                        tickpan.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
                                        break;
                                }
                                advisor_bank_url = json.getString("advisor_bank_url");
                                advisor_bank_verify = json.getString("advisor_bank_verify");
                                // Same mapping again for the bank document, whose row is the
                                // cheque layout.
                                switch (advisor_bank_verify) {
                                    case "1":
                                        tickchq.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
                                        cheque.setEnabled(false);
                                        break;
                                    case "2":
                                        tickchq.setImageDrawable(getResources().getDrawable(R.drawable.ic_rejected));
                                        break;
                                    default:
                                        tickchq.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
                                        break;
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }



}

/*
 * Shows the stages of one lead, identified by the lead_id extra, after a single POST to the
 * lead_stage_data.php endpoint. onCreate binds the views, prepares a pdf folder on external
 * storage and calls fetchLeadStages. That method blocks touches and shows a spinner, then on the
 * main thread fills the file login, sanction and disbursement sections and the customer summary
 * from the JSON answer. lead_status decides which of the three section headers turn green and
 * become clickable, and current_status 2 adds the rejection card and hides every section body.
 * Taps on the sanction letter or disbursement proof download a PDF through Downloader and open it
 * with showPdf, and a tap on the manager's contact asks for CALL_PHONE before
 * onRequestPermissionsResult places the call.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.www.finacri.Tools.Downloader;

import java.io.File;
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

public class CC_LeadStageActivity extends AppCompatActivity {

    /**
     * All views used below are bound in onCreate before fetchLeadStages is called, so the response
     * handler can set their text and listeners without further lookups.
     */
    TextView Receiving_type, Receiving_date, Pendency_date, Pendency_report, File_login_amount, File_login_date,
            Rm_name, Rm_contact, Pi_or_pni, Sanction_amount,
            Sanction_date, Disbursement_amount, Disbursement_date,
            Technical_date, Legal_date, Pay_out_date, Pay_out_file_url, Sanction_letter, Disbursement_proof,
            Physical_pd_date, Telle_pd_date, fileloginheader, sanctionheader, disburseheader, Lead_name, Lead_product_value,
            Lead_contact, Lead_product_type,rejectedReason,rejectedDate;

    /**
     * lead_id comes from the launching intent and also names the downloaded PDFs; for lead 57 the
     * files are 57sanction.pdf and 57disburse.pdf inside folder.
     */
    String Adv_ID,lead_id,extStorageDirectory;

    /**
     * Assigned by the manager-contact click just before CALL_PHONE is requested, and read by
     * onRequestPermissionsResult, which starts it when request code 2 is granted.
     */
    Intent callIntent;

    /**
     * The three section bodies are toggled so that after a header tap exactly one of them is
     * visible; leadstagemainview stays hidden until a response has been handled successfully.
     */
    LinearLayout filelogindata, sanctiondata, disbursedata, leadstagemainview;

    /**
     * Its visibility also acts as the loading marker that the end of the response handler checks
     * before revealing the main view.
     */
    ProgressBar leadstageprogress;

    /**
     * Points at a pdf directory under external storage; both download handlers write here, and
     * showPdf rebuilds the same path from the file name alone.
     */
    File folder;

    SharedPreferences sharedpreferences;

    /**
     * Card for a rejected lead; it is made visible only when current_status is 2.
     */
    CardView rejectedLeadReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.cc_lead_stage_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView back_button = (ImageView) findViewById(R.id.back_button);

        // The on-screen back arrow closes the screen the same way as the home action in
        // onOptionsItemSelected.
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView toolbar_title = (TextView)findViewById(R.id.toolbar_title);

        toolbar_title.setText("Lead Stages");

        // Relaxing the thread policy lets the sanction and disbursement click handlers create
        // their files on the main thread; the downloads themselves run on a worker thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        extStorageDirectory = Environment.getExternalStorageDirectory().toString();

        folder = new File(extStorageDirectory, "pdf");

        // mkdir creates only the last directory level and its result is not checked; when the
        // folder already exists it returns false and nothing else happens.
        folder.mkdir();

        sharedpreferences = getSharedPreferences("CashCow", Context.MODE_PRIVATE);

        // Falls back to an empty string when no adv_id has been stored in the private CashCow
        // preferences.
        Adv_ID = sharedpreferences.getString("adv_id", "");
        // getStringExtra returns null when the caller passed no lead_id extra.
        lead_id = getIntent().getStringExtra("lead_id");

        leadstagemainview = (LinearLayout) findViewById(R.id.leadstagemainview);

        leadstageprogress = (ProgressBar) findViewById(R.id.leadstageprogress);
        Receiving_type = (TextView) findViewById(R.id.receiving_type);
        Receiving_date = (TextView) findViewById(R.id.receiving_date);
        Pendency_date = (TextView) findViewById(R.id.pendency_date);

        File_login_amount = (TextView) findViewById(R.id.file_login_amount);
        File_login_date = (TextView) findViewById(R.id.file_login_date);

        Rm_name = (TextView) findViewById(R.id.rm_name);
        Rm_contact = (TextView) findViewById(R.id.rm_contact);

        Pi_or_pni = (TextView) findViewById(R.id.pi_or_pni);

        Sanction_amount = (TextView) findViewById(R.id.sanction_amount);
        Sanction_date = (TextView) findViewById(R.id.sanction_date);


        Disbursement_amount = (TextView) findViewById(R.id.disbursement_amount);
        Disbursement_date = (TextView) findViewById(R.id.disbursement_date);

        Sanction_letter = (TextView) findViewById(R.id.sanction_letter);
        Disbursement_proof = (TextView) findViewById(R.id.disbursement_proof);

        fileloginheader = (TextView) findViewById(R.id.fileloginheader);
        sanctionheader = (TextView) findViewById(R.id.sanctionheader);
        disburseheader = (TextView) findViewById(R.id.disburseheader);

        filelogindata = (LinearLayout) findViewById(R.id.filelogindata);
        sanctiondata = (LinearLayout) findViewById(R.id.sanctiondata);
        disbursedata = (LinearLayout) findViewById(R.id.disbursedata);

        Lead_name = (TextView) findViewById(R.id.lead_name);
        Lead_product_value = (TextView) findViewById(R.id.lead_product_value);
        Lead_contact = (TextView) findViewById(R.id.lead_contact);
        Lead_product_type = (TextView) findViewById(R.id.lead_product_type);

        rejectedReason = (TextView)findViewById(R.id.rejectedReason);
        rejectedDate = (TextView)findViewById(R.id.rejectedDate);
        rejectedLeadReason = (CardView)findViewById(R.id.rejectedLeadReason);

        // Setting a listener makes each header clickable; fetchLeadStages later switches
        // clickability off and back on by lead_status, so these listeners fire only for stages the
        // lead has reached.
        fileloginheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filelogindata.setVisibility(View.VISIBLE);
                sanctiondata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
            }
        });

        sanctionheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.VISIBLE);
                disbursedata.setVisibility(View.GONE);
            }
        });

        disburseheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.VISIBLE);
            }
        });

        // The fetch runs once per onCreate, so a recreated activity, for example after rotation,
        // sends the request again.
        fetchLeadStages();

    }

    /**
     * On API 23 and later this returns true only when both storage permissions are held. Otherwise
     * it starts a request with code 1 and returns false at once, so the first tap shows the
     * "Please Give Storage Permission" toast and the user has to tap again after granting.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            } else {

                Log.v("", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");
            return true;
        }
    }

    /**
     * Expects reportName to be a file already written into the pdf folder, for example
     * 57sanction.pdf.
     */
    public void showPdf(String reportName){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File newFile = new File(Environment.getExternalStorageDirectory() + "/pdf/"+reportName);
            // getUriForFile throws IllegalArgumentException when no provider with this authority,
            // or none of its configured paths, covers the file.
            Uri contentUri = FileProvider.getUriForFile(CC_LeadStageActivity.this, getPackageName() + ".fileprovider", newFile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(contentUri);
            // The grant flag lets the receiving viewer read the content URI, which it could not
            // open otherwise.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Before API 24, a file: URI is passed, and the MIME type is set explicitly,
            // because the viewer cannot query a type from a file URI.
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/pdf/"+ reportName)), "application/pdf");
            // The chooser lets the user pick among installed viewers; FLAG_ACTIVITY_NEW_TASK is
            // added to the chooser intent, not to the inner view intent.
            Intent pdfOpenintent = Intent.createChooser(intent, "Open File");

            pdfOpenintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(pdfOpenintent);

        }
    }

    /**
     * Sends lead_id and the key from string resources as a form POST and handles the answer
     * asynchronously. onFailure hides the spinner, lifts the touch block and shows a toast. The
     * success path fills every view on the UI thread, because OkHttp calls back on a background
     * thread.
     */
    public void fetchLeadStages() {

        leadstageprogress.setVisibility(View.VISIBLE);

        // Touches are blocked until the answer is handled. onFailure and a JSONException clear
        // this flag and hide the spinner again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // A new client is built on each call; this method runs once per onCreate.
        OkHttpClient client = new OkHttpClient();


        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("lead_id", lead_id)
                .build();

        // The endpoint is the base URL string resource followed by lead_stage_data.php.
        Request request = new Request.Builder().url(getString(R.string.FinacriParentUrl) + "lead_stage_data.php").post(formBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The views are touched only inside runOnUiThread, never from this OkHttp thread.
                call.cancel();
                CC_LeadStageActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        leadstageprogress.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(CC_LeadStageActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the OkHttp thread, and string() consumes it, so only
                // the resulting text reaches the UI thread. A body that is not JSON ends in the
                // JSONException branch with the same "Network Error.." toast as a real failure.
                final String myResponse = response.body().string();
                CC_LeadStageActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            // getInt and getString throw JSONException when a key is missing. That
                            // skips every later step, including making the main view visible; the
                            // catch below then hides the spinner and clears the touch block.
                            int lead_status = jsonObject.getInt("lead_status");
                            int current_status = jsonObject.getInt("current_status");

                            // current_status 2 marks a rejected lead
                            if (current_status == 2){
                                String reason = jsonObject.getString("status_query");
                                String rejecteddate = jsonObject.getString("rejected_date");
                                rejectedDate.setText("Rejected Date : "+rejecteddate);
                                rejectedReason.setText(reason);
                                rejectedLeadReason.setVisibility(View.VISIBLE);
                            }

                            // Every key read below with getString is required; a single missing
                            // key stops filling at that point and leaves the main view hidden.
                            String file_login_amount = jsonObject.getString("file_login_amount");
                            String file_login_date = jsonObject.getString("file_login_date");
                            String rm_name = jsonObject.getString("rm_name");
                            final String rm_contact = jsonObject.getString("rm_contact");
                            final String pi_or_pni = jsonObject.getString("pi_or_pni");
                            File_login_amount.setText("Amount : " + file_login_amount);
                            File_login_date.setText("File Login Date : " + file_login_date);
                            Rm_name.setText("Relationship Manager Name : " + rm_name);
                            Rm_contact.setText("Relationship Manager : " + rm_contact);
                            // The number dialled is the rm_contact shown. The intent is stored in
                            // callIntent and started only from onRequestPermissionsResult once
                            // CALL_PHONE is granted.
                            Rm_contact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = "tel:" + rm_contact;
                                    callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse(url));
                                    // Request code 2 keeps the call apart from the storage
                                    // request's code 1.
                                    ActivityCompat.requestPermissions(CC_LeadStageActivity.this,
                                            new String[]{Manifest.permission.CALL_PHONE}, 2);
                                }
                            });

                            // Only the codes "1" and "2" set a label; any other value leaves the
                            // view's text as it was in the layout.
                            if (pi_or_pni.equals("1")) {
                                Pi_or_pni.setText("Property Identified");
                            } else if (pi_or_pni.equals("2")) {
                                Pi_or_pni.setText("Property Not Identified");
                            }

                            String sanction_amount = jsonObject.getString("sanction_amount");
                            String sanction_date = jsonObject.getString("sanction_date");
                            final String sanction_letter = jsonObject.getString("sanction_letter");

                            Sanction_amount.setText("Amount : " + sanction_amount);
                            // The sanction date is shown under the label "Dip Ok Date".
                            Sanction_date.setText("Dip Ok Date : " + sanction_date);

                            Sanction_letter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (isStoragePermissionGranted()) {
                                        // createNewFile returns false without error when the file
                                        // already exists, so a repeat tap goes on with the same
                                        // file; only an IOException ends the tap early.
                                        final File pdfFile = new File(folder, lead_id+"sanction" + ".pdf");
                                        try {
                                            pdfFile.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        // The download runs on a worker thread, and showPdf
                                        // opens the file on the main thread once it has finished.
                                        Downloader.DownloadFile(sanction_letter, pdfFile, CC_LeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id+"sanction"+".pdf");
                                            }
                                        });
                                    }else {
                                        Toast.makeText(CC_LeadStageActivity.this,"Please Give Storage Permission",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            // Same download flow as the sanction letter, but with the
                            // disbursement_proof URL and a file named with "disburse".
                            String disbursement_amount = jsonObject.getString("disbursement_amount");
                            String disbursement_date = jsonObject.getString("disbursement_date");
                            final String disbursement_proof = jsonObject.getString("disbursement_proof");

                            Disbursement_proof.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isStoragePermissionGranted()) {
                                        final File pdfFile = new File(folder, lead_id+"disburse"+ ".pdf");
                                        try {
                                            pdfFile.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        Downloader.DownloadFile(disbursement_proof, pdfFile, CC_LeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id+"disburse"+".pdf");
                                            }
                                        });
                                    }else {
                                        Toast.makeText(CC_LeadStageActivity.this,"Please Give Storage Permission",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            Disbursement_amount.setText("Amount : " + disbursement_amount);
                            // The disbursement date is labelled "Card Setup Date".
                            Disbursement_date.setText("Card Setup Date : " + disbursement_date);


                            String lead_product_type = jsonObject.getString("lead_product_type");
                            // The next two reads keep no value. They only require the keys to be present.
                            jsonObject.getString("lead_product_value");
                            String lead_name = jsonObject.getString("lead_name");
                            jsonObject.getString("lead_contact");
                            String bank = jsonObject.getString("bank");

                            // These views show different data than their names suggest:
                            // Lead_contact shows the bank, and Lead_product_value shows the card
                            // name set a few lines below.
                            Lead_contact.setText("Bank\n" + bank);
                            Lead_name.setText("Customer Name \n" + lead_name);
                            Lead_product_type.setText("Lead Type\n" + lead_product_type);
                            String card_name = jsonObject.getString("card_name");
                            Lead_product_value.setText("Card Name\n"+card_name);


                            // All headers start unclickable, so a lead_status other than 4, 8 or 9
                            // leaves every section closed to taps.
                            fileloginheader.setClickable(false);
                            sanctionheader.setClickable(false);
                            disburseheader.setClickable(false);

                            // lead_status 4 reaches file login, 8 reaches sanction and 9 reaches
                            // disbursement. For example, 8 turns the first two headers green and
                            // clickable and gives the disbursement header the primary colour,
                            // while it stays unclickable.
                            if (lead_status == 4){
                                fileloginheader.setBackgroundResource(R.color.green);
                                fileloginheader.setClickable(true);
                            }else if(lead_status == 8){
                                fileloginheader.setBackgroundResource(R.color.green);
                                sanctionheader.setBackgroundResource(R.color.green);
                                fileloginheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setBackgroundResource(R.color.colorPrimary);
                            }else if (lead_status == 9){
                                fileloginheader.setBackgroundResource(R.color.green);
                                sanctionheader.setBackgroundResource(R.color.green);
                                disburseheader.setBackgroundResource(R.color.green);
                                fileloginheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                            }

                            // A rejected lead hides all three bodies but keeps the reached headers
                            // clickable, so the user can still open them one at a time. For
                            // example, lead_status 8 with current_status 2 also paints the
                            // disbursement header red, and only file login and sanction respond to
                            // taps.
                            if (lead_status == 4 && current_status ==2){
                                setdataInvisible();
                                fileloginheader.setClickable(true);
                            }else if (lead_status == 8 && current_status == 2){
                                setdataInvisible();
                                disburseheader.setBackgroundResource(R.color.red);
                                fileloginheader.setClickable(true);
                                sanctionheader.setClickable(true);
                            }else if (lead_status == 9 && current_status == 2){
                                setdataInvisible();
                                fileloginheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                            }

                            // This check makes the reveal happen once. On success the progress
                            // bar is hidden here.
                            if (leadstageprogress.getVisibility() == View.VISIBLE){
                                leadstagemainview.setVisibility(View.VISIBLE);
                                leadstageprogress.setVisibility(View.GONE);
                            }

                            // Lifting the touch block last means no tap reaches a header before
                            // its clickability and colour have been set.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            leadstageprogress.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(CC_LeadStageActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so returning true shows an empty options menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Behaves like the default, finishing this screen.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the id the support action bar gives its up or home button.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Both request codes share one branch; which follow-up happens is decided inside by
        // requestCode.
        switch (requestCode) {
            case 1:
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // only the call request (code 2) has a step to take on a grant
                    if (requestCode == 2) {
                        // callIntent was set by the manager-contact click that made this request,
                        // so it holds that contact's tel: URI.
                        startActivity(callIntent);
                    }

                } else if (requestCode == 1) {
                    // This message appears only for a denied storage request (code 1).
                    Toast.makeText(this,"Permission denied to read your External storage" , Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Hides every section body; the headers stay as they are, so a tap on a clickable header can
     * show its body again.
     */
    public void setdataInvisible() {
        filelogindata.setVisibility(View.GONE);
        sanctiondata.setVisibility(View.GONE);
        disbursedata.setVisibility(View.GONE);
    }


}

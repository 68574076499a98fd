/*
 * Shows one lead's progress through nine ordered stages fetched from a server, and lets the user
 * open stage documents, call the relationship manager and upload a disbursement proof image.
 * onCreate binds the views and wires the section headers as an accordion that shows one section
 * body at a time. onResume then calls fetchLeadStages, whose OkHttp callback fills the fields,
 * colours and enables the headers up to the current stage, and wires the document links. Document
 * taps save a PDF under an external pdf folder and open it through showPdf. The upload path runs
 * through ShowDialouge, selectImage, onActivityResult and a DisbursementAsynkTask; when it
 * succeeds, a timed overlay appears and the stages are fetched again.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.www.finacri.AsynckTasks.DisbursementAsynkTask;
import com.daldelin.www.finacri.Tools.Downloader;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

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

/**
 * Activity state lives in fields: view references bound once in onCreate, the lead id from the
 * launching Intent, and values handed between callbacks. ImageURL goes from the crop result to the
 * upload button, and callIntent goes from the contact tap to the permission result.
 */
public class LeadStageActivity extends AppCompatActivity {
    /**
     * Value fields of each stage section. Pendency_report, Sanction_letter, Disbursement_proof and
     * Pay_out_file_url get no text here; each gets a click listener that downloads and opens the
     * matching PDF.
     */
    TextView Receiving_type, Receiving_date, Pendency_date, File_login_amount, File_login_date, Rm_name, Rm_contact,
            Pi_or_pni, Sanction_amount, Sanction_date, Legal_date, Technical_date, Disbursement_amount, Disbursement_date,
            Telle_pd_date, Physical_pd_date, Pay_out_date, Pendency_report, pendency_reason, Sanction_letter, Disbursement_proof,
            Pay_out_file_url;
    /**
     * The nine section headers are tap targets whose background colour shows progress; the four
     * Lead_ fields form the summary card.
     */
    TextView fileRecivingheader, personalheader, pendencyheader, fileloginheader, sanctionheader, legalheader,
            technicalheader, disburseheader, payoutheader, Lead_name, Lead_product_value, Lead_contact, Lead_product_type;
    /**
     * upload_dis_confmtn opens the proof upload dialog and my_payout opens PayoutTabActivity; at
     * stage 9 fetchLeadStages decides which of the two is visible.
     */
    Button upload_dis_confmtn, my_payout;
    /**
     * One collapsible body per header: each header listener leaves exactly one of the nine
     * visible, and setdataInvisible hides all nine. leadstagemainview is revealed when a fetch
     * succeeds.
     */
    LinearLayout filehandoverdata, personaldata, pendencydata, filelogindata, sanctiondata, legaldata, technicaldata
            , disbursedata, payoutdata, leadstagemainview;


    /**
     * Opened in onCreate; only the adv_id entry is read from it.
     */
    SharedPreferences sharedpreferences;
    /**
     * lead_id comes from the launching Intent and keys both the server request and the saved PDF
     * names. ImageURL is null until a cropped image reaches onActivityResult, and the upload
     * button refuses to send while it is null.
     */
    String lead_id, Adv_ID, ImageURL;
    /**
     * The pdf directory at the root of external storage; every downloaded document is written
     * here, and showPdf rebuilds the same path to open it.
     */
    File folder;

    /**
     * This card carries two kinds of message: the rejection reason when current_status is 2, and
     * the disbursement-proof status texts at stage 9.
     */
    CardView rejectedLeadReason;

    TextView rejectedReason;
    TextView rejectedDate;
    /**
     * Visible while a stage fetch is in flight; during that time the window also ignores touches.
     */
    ProgressBar leadstageprogress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_stage);

        // Created up front so Overlay can reuse this same Dialog each time an upload succeeds.
        alertDialog = new Dialog(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The custom toolbar becomes the action bar, so the home item case in
        // onOptionsItemSelected applies to it.
        setSupportActionBar(toolbar);

        ImageView backbutton = findViewById(R.id.back_button);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Lead Stages");

        // permitAll lifts the StrictMode thread policy on the main thread, so disk and network
        // work done there is neither reported nor penalised by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The folder path is built from the primary external storage root; showPdf builds its path
        // separately from the same root, so the two must stay in step.
        extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        folder = new File(extStorageDirectory, "pdf");
        // mkdir creates only this one level and does nothing when the folder already exists, so
        // later launches reuse it.
        folder.mkdir();

        // Preferences opened from the application context in private mode under a fixed file name.
        sharedpreferences = getApplicationContext().getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        // Empty string when no adv_id is stored; the value is only written to a log line during
        // upload.
        Adv_ID = sharedpreferences.getString("adv_id", "");

        // Precondition: the caller must put lead_id in the Intent, since it goes straight into the
        // form body of every fetch and into every saved file name.
        lead_id = getIntent().getStringExtra("lead_id");

        leadstagemainview = findViewById(R.id.leadstagemainview);
        leadstageprogress = findViewById(R.id.leadstageprogress);

        Receiving_type = findViewById(R.id.receiving_type);
        Receiving_date = findViewById(R.id.receiving_date);

        Pendency_date = findViewById(R.id.pendency_date);

        File_login_amount = findViewById(R.id.file_login_amount);
        File_login_date = findViewById(R.id.file_login_date);
        Rm_name = findViewById(R.id.rm_name);
        Rm_contact = findViewById(R.id.rm_contact);
        Pi_or_pni = findViewById(R.id.pi_or_pni);

        Sanction_amount = findViewById(R.id.sanction_amount);
        Sanction_date = findViewById(R.id.sanction_date);

        Legal_date = findViewById(R.id.legal_date);
        Technical_date = findViewById(R.id.technical_date);

        Disbursement_amount = findViewById(R.id.disbursement_amount);
        Disbursement_date = findViewById(R.id.disbursement_date);

        Telle_pd_date = findViewById(R.id.telle_pd_date);
        Physical_pd_date = findViewById(R.id.physical_pd_date);

        Pay_out_date = findViewById(R.id.pay_out_date);
        upload_dis_confmtn = findViewById(R.id.upload_dis_confmtn);

        my_payout = findViewById(R.id.my_payout);

        Pendency_report = findViewById(R.id.pendency_report);
        pendency_reason = findViewById(R.id.pendency_reason);


        Sanction_letter = findViewById(R.id.sanction_letter);
        Disbursement_proof = findViewById(R.id.disbursement_proof);
        Pay_out_file_url = findViewById(R.id.pay_out_file_url);


        //Section headers
        fileRecivingheader = findViewById(R.id.filehandoverheader);
        personalheader = findViewById(R.id.personalheader);
        pendencyheader = findViewById(R.id.pendencyheader);
        fileloginheader = findViewById(R.id.fileloginheader);
        sanctionheader = findViewById(R.id.sanctionheader);
        legalheader = findViewById(R.id.legalheader);
        technicalheader = findViewById(R.id.technicalheader);
        disburseheader = findViewById(R.id.disburseheader);
        payoutheader = findViewById(R.id.payoutheader);

        //Section data layouts
        filehandoverdata = findViewById(R.id.filehandoverdata);
        personaldata = findViewById(R.id.personaldata);
        pendencydata = findViewById(R.id.pendencydata);
        filelogindata = findViewById(R.id.filelogindata);
        sanctiondata = findViewById(R.id.sanctiondata);
        legaldata = findViewById(R.id.legaldata);
        technicaldata = findViewById(R.id.technicaldata);
        disbursedata = findViewById(R.id.disbursedata);
        payoutdata = findViewById(R.id.payoutdata);

        //Summary DAta
        Lead_name = findViewById(R.id.lead_name);
        Lead_product_value = findViewById(R.id.lead_product_value);
        Lead_contact = findViewById(R.id.lead_contact);
        Lead_product_type = findViewById(R.id.lead_product_type);

        //Rejected Lead
        rejectedReason=findViewById(R.id.rejectedReason);
        rejectedDate=findViewById(R.id.rejectedDate);
        rejectedLeadReason=findViewById(R.id.rejectedLeadReason);



        // Each tap builds a fresh dialog in ShowDialouge, which rebinds dis_proof to that dialog's
        // image view.
        upload_dis_confmtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialouge();
            }
        });
        // Opens the payout screen without passing the lead id; both the My Payout and Claim Payout
        // labels lead here.
        my_payout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), PayoutTabActivity.class);
                startActivity(i);
            }
        });


        // Each header listener shows its own section and hides the other eight. setOnClickListener
        // also marks the header clickable, so all nine respond until fetchLeadStages disables
        // those past the current stage.
        fileRecivingheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filehandoverdata.setVisibility(View.VISIBLE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                legaldata.setVisibility(View.GONE);
                technicaldata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);


            }
        });

        // Same pattern as the other headers, where only the VISIBLE call differs, so a new section
        // must be added to every one of the nine listeners.
        personalheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                personaldata.setVisibility(View.VISIBLE);
                filehandoverdata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                legaldata.setVisibility(View.GONE);
                technicaldata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);


            }
        });

        pendencyheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.VISIBLE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                legaldata.setVisibility(View.GONE);
                technicaldata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);


            }
        });

        fileloginheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.VISIBLE);
                sanctiondata.setVisibility(View.GONE);
                legaldata.setVisibility(View.GONE);
                technicaldata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);


            }
        });

        sanctionheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.VISIBLE);
                legaldata.setVisibility(View.GONE);
                technicaldata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);

            }
        });

        // In the stage colouring below, legal is stage 5 and comes after personal at stage 4, even
        // though the headers are wired here in a different order.
        legalheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                legaldata.setVisibility(View.VISIBLE);
                technicaldata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);


            }
        });

        technicalheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                legaldata.setVisibility(View.GONE);
                technicaldata.setVisibility(View.VISIBLE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);


            }
        });

        disburseheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                legaldata.setVisibility(View.GONE);
                technicaldata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.VISIBLE);
                payoutdata.setVisibility(View.GONE);

            }
        });

        // Payout is the last stage; its header becomes clickable only when lead_stage is 9.
        payoutheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                legaldata.setVisibility(View.GONE);
                technicaldata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.VISIBLE);

            }
        });


    }

    @Override
    protected void onResume() {
        // Runs on first display and again on every return to this screen, including after the crop
        // activity, a phone call or PayoutTabActivity, so the stage data is fetched afresh each
        // time.
        super.onResume();
        fetchLeadStages();
    }


    //SELECT AND CROP AN IMAGE USING THIS METHOD

    public void selectImage() {
        // Launches the cropper library's activity with guidelines on. Its result comes back to
        // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    // Runtime storage permission check for Marshmallow and above
    public boolean isStoragePermissionGranted() {
        // Both write and read storage must be granted for true; if either is missing, both are
        // requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            } else {
                Log.v("", "Permission is revoked");
                // Request code 1 marks a storage request in onRequestPermissionsResult. This
                // method still returns false at once, so the tap that triggered it does nothing
                // more and the user must tap again after granting.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");
            return true;
        }
    }


    public void showPdf(String pdf) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + pdf);
            // The authority is the package name plus .fileprovider. It must match a provider
            // declared in the manifest whose paths cover the external pdf folder, or getUriForFile
            // throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This branch sets only the data and starts the viewer directly; the older branch
            // below adds the application/pdf type and a chooser titled Open File.
            intent.setData(photoURI);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Worked path: with pdf equal to 57sanction.pdf the file is <external
            // root>/pdf/57sanction.pdf, the same file the download listener created in folder.
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/pdf/" + pdf)), "application/pdf");
            Intent chooserIntent = Intent.createChooser(intent, "Open File");
            // NEW_TASK is added to the chooser intent, not to the inner view intent.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooserIntent);
        }


    }

    public void fetchLeadStages() {

        // Both the spinner and the touch block (FLAG_NOT_TOUCHABLE on the whole window, which
        // stops taps on half-filled data) are undone on network failure, on a JSON parse failure
        // and on full success.
        leadstageprogress.setVisibility(View.VISIBLE);

        //FOR BLOCK THE USER INTERACTION WHEN PROGRESSBAR IS ON SCREEN
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // A new client is made per call. The request posts a form carrying the secret key resource
        // and lead_id to lead_stage_data.php under the base URL resource.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("lead_id", lead_id)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl)+"lead_stage_data.php")
                .post(requestBody)
                .build();
        // enqueue runs the call on OkHttp worker threads, so both callbacks hop back through
        // runOnUiThread before touching any view.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure callback does not run on the main thread, so the spinner and window
                // flags are reset inside runOnUiThread.
                call.cancel();
                LeadStageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leadstageprogress.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Values from an earlier successful fetch stay on screen; another attempt
                        // happens on the next onResume.
                        Toast.makeText(getApplicationContext(), "Error please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread. OkHttp also calls onResponse for non-2xx
                // statuses, so whatever the server sent is handed to the JSON parser, which
                // decides the outcome.
                final String myResponse = response.body().string();

                LeadStageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            // Every getInt and getString here throws JSONException when its key is
                            // missing, which jumps to the catch; views after the failing key keep
                            // their previous content.
                            JSONObject jsonObject = new JSONObject(myResponse);
                            // lead_status is the stage number, handled as 1 to 9 in the branches
                            // below; current_status 2 switches on the rejection display.
                            int lead_stage = jsonObject.getInt("lead_status");
                            int current_status = jsonObject.getInt("current_status");


                            // Shows the rejection card with the server's reason and date. The
                            // stage-9 disbursement branches further down can overwrite this reason
                            // text.
                            if(current_status==2)
                            {
                                // These two keys are read only in this branch, so a rejected lead
                                // that lacks them lands in the catch.
                                String reason=jsonObject.getString("status_query");
                                String rejectd_date=jsonObject.getString("rejected_date");

                                rejectedDate.setText("Rejected Date : "+rejectd_date);
                                rejectedReason.setText(reason);
                                rejectedLeadReason.setVisibility(View.VISIBLE);
                            }

                            String receiving_type = jsonObject.getString("receiving_type");
                            String receiving_date = jsonObject.getString("receiving_date");
                            Receiving_type.setText(receiving_type);
                            // Each value gets a fixed label prefix, and the raw server string is
                            // shown as is; an empty value leaves just the label.
                            Receiving_date.setText("Handover Date : " + receiving_date);

                            final String pendency_report = jsonObject.getString("pendency_report");
                            String pendency_date = jsonObject.getString("pendency_date");

                            Pendency_date.setText("Pendency Date : " + pendency_date);
                            // The same pendency_report string is rendered as HTML here and passed
                            // below as the download source for the pendency PDF.
                            pendency_reason.setText(Html.fromHtml(pendency_report));

                            // Listeners are reassigned on every fetch and capture that fetch's
                            // values through final locals.
                            Pendency_report.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When permission is missing, isStoragePermissionGranted has
                                    // already sent the request, and this toast appears at the same
                                    // time.
                                    if (isStoragePermissionGranted()) {
                                        final String filename = "pendency.pdf";
                                        // Worked name: lead_id 57 gives 57pendency.pdf inside
                                        // folder, so each lead and document type has its own file
                                        // and repeated taps reuse it.
                                        final File file = new File(folder, lead_id + filename);

                                        try {
                                            // createNewFile returns false when the file already
                                            // exists, which is fine here; only an IOException,
                                            // such as a missing folder or a refused write, stops
                                            // the download.
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        // Downloader receives the source string, the target file,
                                        // this activity and a Runnable that opens the same file
                                        // name through showPdf.
                                        Downloader.DownloadFile(pendency_report, file, LeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id + filename);
                                            }
                                        });


                                    } else {
                                        Toast.makeText(LeadStageActivity.this, "Please Give Storage Permission", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            //File Login Detail

                            String file_login_amount = jsonObject.getString("file_login_amount");
                            String file_login_date = jsonObject.getString("file_login_date");
                            String rm_name = jsonObject.getString("rm_name");
                            final String rm_contact = jsonObject.getString("rm_contact");
                            String pi_or_pni = jsonObject.getString("pi_or_pni");

                            File_login_amount.setText("Amount : " + file_login_amount);
                            File_login_date.setText("File Login Date : " + file_login_date);
                            Rm_name.setText("Relationship Manager Name : " + rm_name);
                            Rm_contact.setText("Relationship Manager : " + rm_contact);
                            // A tap stores callIntent for the number shown and asks for CALL_PHONE
                            // under request code 2 instead of dialing at once.
                            Rm_contact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:"+rm_contact));
                                    //the call is started from the permission result
                                    ActivityCompat.requestPermissions(LeadStageActivity.this,
                                            new String[]{Manifest.permission.CALL_PHONE}, 2);

                                }
                            });
                            // Only 1 and 2 are mapped; any other value leaves Pi_or_pni with its
                            // previous text.
                            if (pi_or_pni.equals("1")) {
                                Pi_or_pni.setText("Property Identified");
                            } else if (pi_or_pni.equals("2")) {
                                Pi_or_pni.setText("Property Not Identified");
                            }

                            //Sanction Detail
                            String sanction_amount = jsonObject.getString("sanction_amount");
                            String sanction_date = jsonObject.getString("sanction_date");
                            final String sanction_letter = jsonObject.getString("sanction_letter");

                            Sanction_amount.setText("Amount : " + sanction_amount);
                            Sanction_date.setText("Sanction Date : " + sanction_date);

                            // Same download pattern as the pendency report, saved as lead_id plus
                            // sanction.pdf.
                            Sanction_letter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (isStoragePermissionGranted()) {
                                        final String filename = "sanction.pdf";
                                        final File file = new File(folder, lead_id + filename);

                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Downloader.DownloadFile(sanction_letter, file, LeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id + filename);
                                            }
                                        });


                                    } else {
                                        Toast.makeText(LeadStageActivity.this, "Please Give Storage Permission", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                            String legal_date = jsonObject.getString("legal_date");

                            Legal_date.setText("Legal Date : " + legal_date);

                            String technical_date = jsonObject.getString("technical_date");

                            Technical_date.setText("Technical Date : " + technical_date);


                            //Disbursement DEtail
                            String disbursement_amount = jsonObject.getString("disbursement_amount");
                            String disbursement_date = jsonObject.getString("disbursement_date");
                            final String disbursement_proof = jsonObject.getString("disbursement_proof");

                            // Same download pattern, saved as lead_id plus disburse.pdf.
                            Disbursement_proof.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (isStoragePermissionGranted()) {
                                        final String filename = "disburse.pdf";
                                        final File file = new File(folder, lead_id + filename);

                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Downloader.DownloadFile(disbursement_proof, file, LeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id + filename);
                                            }
                                        });


                                    } else {
                                        Toast.makeText(LeadStageActivity.this, "Please Give Storage Permission", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // disb_confirm and scratch change the screen only when lead_stage is
                            // 9, in the branches below.
                            final int disb_confirm = jsonObject.getInt("disb_confirm");
                            final int scratch = jsonObject.getInt("scratch");
                            Disbursement_amount.setText("Amount : " + disbursement_amount);
                            Disbursement_date.setText("Disburse Date : " + disbursement_date);


                            // At stage 9 with disb_confirm 3 the card becomes a green notice with
                            // the date hidden; the next block also keeps the upload button visible
                            // for this value.
                            if (lead_stage == 9 && disb_confirm == 3) {
                                rejectedDate.setVisibility(View.GONE);
                                rejectedReason.setText("Disbursement proof uploaded successfully, Our team will check and revert back immediately.");
                                rejectedLeadReason.setVisibility(View.VISIBLE);
                                rejectedReason.setTextColor(getResources().getColor(R.color.green));
                            }


                            // Worked cases at stage 9: disb_confirm 0 or 3 shows the upload
                            // button; 1 with scratch 1 shows My Payout; 1 with scratch 0 shows
                            // Claim Payout and a green notice; 2 shows the rejection text and the
                            // upload button again. Other values, or any other stage, leave both
                            // buttons as they were.
                            if (lead_stage == 9 && (disb_confirm == 0 || disb_confirm == 3)) {

                                upload_dis_confmtn.setVisibility(View.VISIBLE);
                                my_payout.setVisibility(View.GONE);
                                upload_dis_confmtn.setText("Upload Disbursement Proof!");
                            } else if (lead_stage == 9 && disb_confirm == 1 && scratch == 1) {
                                upload_dis_confmtn.setVisibility(View.GONE);
                                my_payout.setVisibility(View.VISIBLE);
                                my_payout.setText("My Payout!");
                            } else if (lead_stage == 9 && disb_confirm == 1 && scratch==0) {
                                upload_dis_confmtn.setVisibility(View.GONE);
                                my_payout.setVisibility(View.VISIBLE);
                                // scratch only chooses between the My Payout and Claim Payout
                                // labels and whether the green notice appears; both labels open
                                // the same screen.
                                my_payout.setText("Claim Payout!");
                                rejectedDate.setVisibility(View.GONE);
                                rejectedReason.setText("Your Disbursement proof has been confirmed, please claim your payout.");
                                rejectedLeadReason.setVisibility(View.VISIBLE);
                                rejectedReason.setTextColor(getResources().getColor(R.color.green));
                            } else if (lead_stage == 9 && disb_confirm == 2) {

                                // The card is reused here with its date hidden, and the upload
                                // button comes back so a new proof can be sent.
                                rejectedReason.setText("Disbursement Proof Rejected Upload Again!");
                                rejectedLeadReason.setVisibility(View.VISIBLE);
                                my_payout.setVisibility(View.GONE);
                                rejectedDate.setVisibility(View.GONE);
                                upload_dis_confmtn.setVisibility(View.VISIBLE);
                                upload_dis_confmtn.setText("Upload Disbursement Proof!");

                            }


                            //Physical Date detail
                            String telle_pd_date = jsonObject.getString("telle_pd_date");
                            String physical_pd_date = jsonObject.getString("physical_pd_date");

                            Telle_pd_date.setText("On Call Discussion Date : " + telle_pd_date);
                            Physical_pd_date.setText("Physical Discussion Date : " + physical_pd_date);


                            //Payout Detail

                            String pay_out_date = jsonObject.getString("pay_out_date");
                            // Used only as the download source for the payout document.
                            final String pay_out_file_url = jsonObject.getString("pay_out_file_url");

                            Pay_out_date.setText("Payout Date : " + pay_out_date);

                            // Same download pattern, saved as lead_id plus payout.pdf.
                            Pay_out_file_url.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (isStoragePermissionGranted()) {
                                        final String filename = "payout.pdf";
                                        final File file = new File(folder, lead_id + filename);

                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Downloader.DownloadFile(pay_out_file_url, file, LeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id + filename);
                                            }
                                        });


                                    } else {
                                        Toast.makeText(LeadStageActivity.this, "Please Give Storage Permission", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                            //Getting Summary Data
                            String lead_product_type = jsonObject.getString("lead_product_type");
                            // These four strings plus bank fill the summary card.
                            String lead_product_value = jsonObject.getString("lead_product_value");
                            String lead_name = jsonObject.getString("lead_name");
                            String lead_contact = jsonObject.getString("lead_contact");
                            String bank = jsonObject.getString("bank");

                            // The Lead_contact view is filled with the bank name.
                            Lead_contact.setText("Bank\n" + bank);
                            Lead_name.setText("Customer Name \n" + lead_name);
                            Lead_product_type.setText("Lead Type\n" + lead_product_type);
                            Lead_product_value.setText("Product Amount\n" + lead_product_value);


                            // Stage colouring for stage N: headers of stages 1 to N-1 turn green,
                            // the header of stage N takes colorPrimary, and headers 1 to N are
                            // clickable while the rest are not. The stage order is file receiving,
                            // pendency, file login, personal, legal, technical, sanction,
                            // disburse, payout. A value outside 1 to 9 changes no header.
                            if (lead_stage == 1) {
                                fileRecivingheader.setBackgroundResource(R.color.colorPrimary);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(false);
                                fileloginheader.setClickable(false);
                                personalheader.setClickable(false);
                                legalheader.setClickable(false);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 2) {


                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.colorPrimary);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(false);
                                personalheader.setClickable(false);
                                legalheader.setClickable(false);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);


                            } else if (lead_stage == 3) {


                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.colorPrimary);


                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(false);
                                legalheader.setClickable(false);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 4) {


                                // Worked example for stage 4: file receiving, pendency and file
                                // login turn green, personal takes colorPrimary, and only those
                                // four headers can be tapped.
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.colorPrimary);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(false);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 5) {


                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                legalheader.setBackgroundResource(R.color.colorPrimary);


                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 6) {


                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                legalheader.setBackgroundResource(R.color.green);
                                technicalheader.setBackgroundResource(R.color.colorPrimary);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(true);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 7) {


                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                legalheader.setBackgroundResource(R.color.green);
                                technicalheader.setBackgroundResource(R.color.green);
                                sanctionheader.setBackgroundResource(R.color.colorPrimary);


                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 8) {


                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                legalheader.setBackgroundResource(R.color.green);
                                technicalheader.setBackgroundResource(R.color.green);
                                sanctionheader.setBackgroundResource(R.color.green);
                                disburseheader.setBackgroundResource(R.color.colorPrimary);


                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                                payoutheader.setClickable(false);


                            } else if (lead_stage == 9) {


                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                legalheader.setBackgroundResource(R.color.green);
                                technicalheader.setBackgroundResource(R.color.green);
                                sanctionheader.setBackgroundResource(R.color.green);
                                disburseheader.setBackgroundResource(R.color.green);
                                payoutheader.setBackgroundResource(R.color.colorPrimary);


                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                                payoutheader.setClickable(true);


                            }


                            // Runs after the colouring above, so a rejected lead keeps the green
                            // headers of earlier stages while its current header turns red and
                            // every section body is hidden. In each branch the clickable set
                            // repeats the one above for the same stage.
                            if (lead_stage == 1 && current_status == 2) {

                                // Collapses every section; the clickable headers can still open
                                // theirs when tapped.
                                setdataInvisible();
                                fileRecivingheader.setBackgroundResource(R.color.red);
                                fileRecivingheader.setClickable(true);

                                pendencyheader.setClickable(false);
                                fileloginheader.setClickable(false);
                                personalheader.setClickable(false);
                                legalheader.setClickable(false);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 2 && current_status == 2) {
                                setdataInvisible();
                                pendencyheader.setBackgroundResource(R.color.red);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);

                                fileloginheader.setClickable(false);
                                personalheader.setClickable(false);
                                legalheader.setClickable(false);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);


                            } else if (lead_stage == 3 && current_status == 2) {
                                setdataInvisible();

                                fileloginheader.setBackgroundResource(R.color.red);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);

                                personalheader.setClickable(false);
                                legalheader.setClickable(false);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 4 && current_status == 2) {
                                setdataInvisible();

                                personalheader.setBackgroundResource(R.color.red);


                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);

                                legalheader.setClickable(false);
                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 5 && current_status == 2) {
                                setdataInvisible();
                                // Worked example: lead_stage 5 with current_status 2 gives four
                                // green headers, a red legal header, and taps allowed up to legal.
                                legalheader.setBackgroundResource(R.color.red);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);

                                technicalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);

                            } else if (lead_stage == 6 && current_status == 2) {
                                setdataInvisible();
                                technicalheader.setBackgroundResource(R.color.red);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(true);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);

                            } else if (lead_stage == 7 && current_status == 2) {
                                setdataInvisible();
                                sanctionheader.setBackgroundResource(R.color.red);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 8 && current_status == 2) {
                                setdataInvisible();
                                disburseheader.setBackgroundResource(R.color.red);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                                payoutheader.setClickable(false);
                            } else if (lead_stage == 9 && current_status == 2) {
                                setdataInvisible();
                                payoutheader.setBackgroundResource(R.color.red);

                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                legalheader.setClickable(true);
                                technicalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                                payoutheader.setClickable(true);
                            }


                            // The spinner is made visible at the start of every fetch, so this
                            // reveals the main view on the first success and only hides the
                            // spinner on later ones.
                            if (leadstageprogress.getVisibility() == View.VISIBLE) {
                                leadstagemainview.setVisibility(View.VISIBLE);
                                leadstageprogress.setVisibility(View.GONE);
                            }
                            // Touches come back only after every view has been updated.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        } catch (JSONException e) {
                            // Views filled before the failing key keep their new values, and the
                            // main view's visibility is left unchanged.
                            e.printStackTrace();
                            leadstageprogress.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(getApplicationContext(), "Error please try again", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default back handling, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar home item closes the screen, the same as the custom back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The upload dialog built by ShowDialouge, kept as a field so the close button and the upload
     * callback can cancel it.
     */
    AlertDialog dialog;


    //this will work after permission accepted

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Codes 1 (storage) and 2 (call) share one block that branches on requestCode.
        switch (requestCode) {
            case 1:
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // only the call request (code 2) has a step to take on a grant
                    if (requestCode == 2) {
                        // callIntent was set by the contact tap just before code 2 was requested,
                        // so it holds the number tapped last.
                        startActivity(callIntent);
                    }

                } else if (requestCode == 1) {
                    // Only a denied storage request is reported; a denied call request ends with
                    // no message, and after a storage grant the user taps the document link again.
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Built on each manager contact tap and read only when the CALL_PHONE result arrives.
     */
    Intent callIntent;

    /**
     * Image view of the current upload dialog. It is null until ShowDialouge has run once and is
     * rebound every time it runs.
     */
    ImageView dis_proof;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks for the cropper's request code and a successful crop; a cancelled crop leaves
        // ImageURL and the preview as they were.
        if (data != null && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImage.ActivityResult activityResult = CropImage.getActivityResult(data);
            Uri image_uri = activityResult.getUri();
            // getPath takes the path part of the result Uri, and that string is what the upload
            // task receives.
            ImageURL = image_uri.getPath();

            try {
                // The bitmap is decoded only for the preview in dis_proof. A read failure is
                // logged while ImageURL stays set, so the upload can still go ahead.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), image_uri);

                dis_proof.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    public void ShowDialouge() {

        AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
        // A new view and dialog are built on every call, and the dialog and dis_proof fields are
        // overwritten, so the callbacks always refer to the newest dialog.
        View mView = LayoutInflater.from(this).inflate(R.layout.disbursement_confirmation, null);
        mbuilder.setView(mView);

        dis_proof = mView.findViewById(R.id.dis_proof);
        ImageView close_dialouge = mView.findViewById(R.id.close_dialouge);
        final ProgressBar progressBar = mView.findViewById(R.id.progressBar);
        Button upload_proof = mView.findViewById(R.id.upload_proof);

        // The dialog is shown before the listeners are attached; they still take effect because
        // they are set on its views.
        dialog = mbuilder.create();
        dialog.show();
        close_dialouge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        upload_proof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // ImageURL is set by onActivityResult once the user taps the preview and
                    // finishes cropping; null means nothing has been chosen yet.
                    if (ImageURL != null) {

                        progressBar.setVisibility(View.VISIBLE);
                        Log.e("Data", Adv_ID + "\n" + ImageURL);
                        // The anonymous subclass overrides onPostExecute, which AsyncTask runs on
                        // the main thread, so the dialog and views can be changed directly.
                        DisbursementAsynkTask asynkTask = new DisbursementAsynkTask() {
                            @Override
                            protected void onPostExecute(JSONObject jsonObject) {
                                Log.e("lead_id:", String.valueOf(jsonObject));

                                // optInt returns 0 for a missing key, so a null result and a reply
                                // without success equal to 1 both take the error branch.
                                if (jsonObject != null && jsonObject.optInt("success") == 1) {
                                    progressBar.setVisibility(View.GONE);
                                    dialog.cancel();
                                    // On success the steps run in order: close the upload dialog,
                                    // show the overlay, schedule its dismissal after two seconds,
                                    // then fetch again so the stage-9 buttons and messages show
                                    // the new proof status.
                                    Overlay();

                                    goTO();
                                    fetchLeadStages();

                                } else {
                                    // The dialog stays open with the chosen image, so the user can
                                    // press upload again.
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Error please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        // execute passes the key string, lead_id and the image path as the task's
                        // three parameters; the progress bar stays visible until onPostExecute.
                        asynkTask.execute("YOUR_SECRET_KEY", lead_id, ImageURL);

                    } else {
                        Toast.makeText(getApplicationContext(), "Please Select Image First!", Toast.LENGTH_SHORT).show();
                    }


            }
        });

        // Tapping the preview starts the cropper; the chosen image comes back through
        // onActivityResult into this dialog's dis_proof.
        dis_proof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();

            }
        });


    }

    /**
     * A single overlay dialog, created in onCreate and reused by Overlay and goTO.
     */
    Dialog alertDialog;

    public void Overlay() {

        // Content is set on every call; the transparent window background lets the overlay layout
        // show without the default dialog frame.
        alertDialog.setContentView(R.layout.success_overlay);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }


    public void goTO() {
        // Handler() binds to the calling thread's looper, which is the main thread when called
        // from onPostExecute. After 2000 ms the overlay is dismissed only if it is still showing,
        // for example when back has not already closed it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();

                }
            }
        }, 2000);
    }

    /**
     * Root path of external storage, set in onCreate and used only to build folder.
     */
    String extStorageDirectory;


    /**
     * Hides all nine section bodies; each rejection branch in fetchLeadStages calls it.
     */
    public void setdataInvisible() {
        filehandoverdata.setVisibility(View.GONE);
        personaldata.setVisibility(View.GONE);
        pendencydata.setVisibility(View.GONE);
        filelogindata.setVisibility(View.GONE);
        sanctiondata.setVisibility(View.GONE);
        legaldata.setVisibility(View.GONE);
        technicaldata.setVisibility(View.GONE);
        disbursedata.setVisibility(View.GONE);
        payoutdata.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu has no items.
        return true;
    }

}

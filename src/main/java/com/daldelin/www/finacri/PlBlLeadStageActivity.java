/*
 * Shows how far one lead has moved through seven stages, using data fetched once from a server
 * when the screen opens. onCreate binds the views and wires the seven stage headers as an
 * accordion, where tapping a header opens its panel and hides the other six. It then calls
 * fetchLeadStages, which posts the lead_id from the launching intent and parses the JSON answer on
 * the UI thread. The parsed answer fills the text views, attaches download-and-open handlers to
 * four document links, and colours and enables the headers from lead_status and current_status.
 * Document taps check storage permission, save into a shared pdf folder and open the file through
 * showPdf, while the contact tap stores an intent in callIntent that onRequestPermissionsResult
 * starts once the call permission is granted.
 */
package com.daldelin.www.finacri;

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

/**
 * All screen state is held in fields: view references found once in onCreate, lead_id for the
 * request and for file names, folder for downloads, and callIntent, which links the contact tap to
 * the permission callback.
 */
public class PlBlLeadStageActivity extends AppCompatActivity {

    String Adv_ID;
    LinearLayout leadstagemainview;
    ProgressBar leadstageprogress;
    SharedPreferences sharedpreferences;
    /**
     * Read from the launching intent's "lead_id" extra and used twice: as the request parameter
     * and as the prefix of each downloaded file name. Lead "57", for example, gives
     * 57pendency.pdf, 57sanction.pdf, 57disburse.pdf and 57payout.pdf, so files of different leads
     * get different names.
     */
    String lead_id;

    TextView Receiving_type,Receiving_date ;
    TextView Pendency_date  ;
    TextView Disbursement_proof ;
    TextView Pay_out_file_url ;
    TextView File_login_amount,File_login_date ;
    TextView Rm_name ;
    TextView Rm_contact;
    TextView Pi_or_pni;
    TextView Sanction_amount,Sanction_date;
    TextView Disbursement_amount,Disbursement_date;
    TextView  Telle_pd_date ;
    TextView  Physical_pd_date;
    TextView  Pay_out_date ;
    TextView  Pendency_report ;
    TextView  Sanction_letter ;
    TextView  Lead_name;
    TextView Lead_product_value;
    TextView Lead_contact;
    TextView Lead_product_type;
    /**
     * Assigned by the relationship manager tap just before the call permission request with code
     * 2, and read only when that request's result arrives, so it is set whenever the result
     * handler starts it.
     */
    Intent callIntent;
    String extStorageDirectory;
    /**
     * The "pdf" directory under the external storage root. showPdf rebuilds this same path from
     * the file name alone, so the two places must name the same folder.
     */
    File folder;
    TextView rejectedReason;
    TextView rejectedDate;
    CardView rejectedLeadReason;

    /**
     * The seven headers double as stage markers. Their background colour and clickability are set
     * from the server's lead_status once the answer arrives.
     */
    TextView fileRecivingheader,personalheader,pendencyheader,fileloginheader,sanctionheader,disburseheader,payoutheader;
    /**
     * Headers and panels pair up through the click listeners: fileRecivingheader opens
     * filehandoverdata, personalheader opens personaldata, pendencyheader opens pendencydata, and
     * so on in the same order for the rest.
     */
    LinearLayout filehandoverdata,personaldata,pendencydata,filelogindata,sanctiondata,disbursedata,payoutdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById below depends on this layout containing these ids; a missing id gives
        // null and a crash at the first use.
        setContentView(R.layout.plbl_activity_lead_stage);

        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar2);
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Closing the activity here has the same effect as the home item handled in
                // onOptionsItemSelected.
                finish();
            }
        });

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title) ;
        toolbar_title.setText("Lead Stages");

        // permitAll removes StrictMode checks on the main thread, where the click handlers create
        // the document files; the downloads themselves run on a worker thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // getExternalStorageDirectory is the shared storage root. mkdir returns false when the
        // folder already exists, and that result is ignored, so repeat launches reuse the same
        // folder.
        extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();
        folder = new File(extStorageDirectory, "pdf");
        folder.mkdir();

        sharedpreferences = getApplicationContext().getSharedPreferences("CashCow", Context.MODE_PRIVATE);

        Adv_ID = sharedpreferences.getString("adv_id", "");

        // There is no fallback value here. The extra must be supplied by the caller, because it is
        // added unchanged to the request form.
        lead_id = getIntent().getStringExtra("lead_id");

         leadstagemainview =(LinearLayout) findViewById(R.id.leadstagemainview);
         leadstageprogress = (ProgressBar) findViewById(R.id.leadstageprogress) ;

         Receiving_type = (TextView) findViewById(R.id.receiving_type) ;
         Receiving_date= (TextView) findViewById(R.id.receiving_date) ;
         Pendency_date = (TextView) findViewById(R.id.pendency_date) ;

         File_login_amount =(TextView) findViewById(R.id.file_login_amount);
         File_login_date= (TextView) findViewById(R.id.file_login_date);
         Rm_name= (TextView) findViewById(R.id.rm_name);
         Rm_contact= (TextView) findViewById(R.id.rm_contact);
         Pi_or_pni= (TextView) findViewById(R.id.pi_or_pni);

         Sanction_amount= (TextView) findViewById(R.id.sanction_amount);
         Sanction_date= (TextView) findViewById(R.id.sanction_date);

         Disbursement_amount= (TextView) findViewById(R.id.disbursement_amount);
         Disbursement_date= (TextView) findViewById(R.id.disbursement_date);

         Telle_pd_date= (TextView) findViewById(R.id.telle_pd_date);
         Physical_pd_date= (TextView) findViewById(R.id.physical_pd_date);

         Pay_out_date= (TextView) findViewById(R.id.pay_out_date);

         Pendency_report = (TextView) findViewById(R.id.pendency_report);
        Sanction_letter = (TextView) findViewById(R.id.sanction_letter);
        Disbursement_proof = (TextView) findViewById(R.id.disbursement_proof) ;
        Pay_out_file_url = (TextView) findViewById(R.id.pay_out_file_url) ;

        fileRecivingheader=(TextView)findViewById(R.id.filehandoverheader);
        personalheader=(TextView)findViewById(R.id.personalheader);
        pendencyheader=(TextView)findViewById(R.id.pendencyheader);
        fileloginheader=(TextView)findViewById(R.id.fileloginheader);
        sanctionheader=(TextView)findViewById(R.id.sanctionheader);
        disburseheader=(TextView)findViewById(R.id.disburseheader);
        payoutheader=(TextView)findViewById(R.id.payoutheader);

        filehandoverdata=(LinearLayout)findViewById(R.id.filehandoverdata);
        personaldata=(LinearLayout)findViewById(R.id.personaldata);
        pendencydata=(LinearLayout)findViewById(R.id.pendencydata);
        filelogindata=(LinearLayout)findViewById(R.id.filelogindata);
        sanctiondata=(LinearLayout)findViewById(R.id.sanctiondata);
        disbursedata=(LinearLayout)findViewById(R.id.disbursedata);
        payoutdata=(LinearLayout)findViewById(R.id.payoutdata);

        Lead_name =(TextView)findViewById(R.id.lead_name);
        Lead_product_value=(TextView)findViewById(R.id.lead_product_value);
        Lead_contact=(TextView)findViewById(R.id.lead_contact);
        Lead_product_type=(TextView)findViewById(R.id.lead_product_type);

        rejectedReason=(TextView)findViewById(R.id.rejectedReason);
        rejectedDate=(TextView)findViewById(R.id.rejectedDate);
        rejectedLeadReason=(CardView)findViewById(R.id.rejectedLeadReason);

        // Each of the seven header listeners shows exactly one panel and sets the other six to
        // GONE, so at most one stage's details are open at a time. Adding a stage means adding its
        // panel to all eight visibility lists, including setdataInvisible.
        fileRecivingheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filehandoverdata.setVisibility(View.VISIBLE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);
            }
        });
        // The same pattern applies as for the file receiving header, with personaldata as the one
        // visible panel.
        personalheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personaldata.setVisibility(View.VISIBLE);
                filehandoverdata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);
            }
        });
        pendencyheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.VISIBLE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);
            }
        });
        fileloginheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.VISIBLE);
                sanctiondata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);
            }
        });
        // Sanction details open here. This header only responds once lead_status reaches 7,
        // because the status chain sets it unclickable below that.
        sanctionheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.VISIBLE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.GONE);
            }
        });
        disburseheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.VISIBLE);
                payoutdata.setVisibility(View.GONE);
            }
        });
        // The payout panel is reachable only when lead_status is 9, the only status that sets
        // payoutheader clickable.
        payoutheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filehandoverdata.setVisibility(View.GONE);
                personaldata.setVisibility(View.GONE);
                pendencydata.setVisibility(View.GONE);
                filelogindata.setVisibility(View.GONE);
                sanctiondata.setVisibility(View.GONE);
                disbursedata.setVisibility(View.GONE);
                payoutdata.setVisibility(View.VISIBLE);
            }
        });

        // This runs last so that every view the response handler touches is already bound.
        // Attaching the header listeners first also matters, because setOnClickListener makes a
        // view clickable and would undo the later setClickable(false) calls if it ran after them.
        fetchLeadStages();

    }

    /**
     * Returns true only when both storage permissions are held on API 23 or later. A false result
     * also starts a request, but nothing retries the tap after a grant, so the user has to tap the
     * document link again.
     */
    public boolean isStoragePermissionGranted() {
        // Below API 23 both permissions are granted at install time, so the runtime check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            } else {

                Log.v("", "Permission is revoked");
                // Request code 1 is the storage request's own; the phone-call request uses 2.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");
            return true;
        }
    }

    /**
     * Opens a PDF that a download handler saved in the pdf folder; path is just the file name,
     * such as "57sanction.pdf", not a full path.
     */
    public void showPdf(String path){

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // From API 24, a file: URI passed to another app throws FileUriExposedException, so
            // the file is shared through a content URI instead.
            File file = new File(Environment.getExternalStorageDirectory()+"/pdf/"+path);
            // The authority has to match a FileProvider declared in the manifest with that name,
            // and the pdf folder has to be inside its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri pdfUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(pdfUri);
            // setFlags replaces any existing flags, leaving only the temporary read grant that
            // lets the viewer open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        }else{

            // Below API 24 a file: URI is passed with an explicit PDF type, and the user picks
            // the viewer from a chooser.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/pdf/"+path)), "application/pdf");
            Intent j = Intent.createChooser(intent, "Open File");
            // The chooser is started with a new-task flag, so the viewer runs in its own task.
            j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(j);

        }



    }

    /**
     * Starts the single asynchronous lookup for this screen. The response is parsed on the UI
     * thread, and the seven headers are then recoloured and enabled from lead_status (1 to 9),
     * with a rejection overlay applied when current_status is 2.
     */
    public void fetchLeadStages(){

        leadstageprogress.setVisibility(View.VISIBLE);

        // Input to the whole window stays blocked from here until the answer has been handled.
        // The successful parse at the end of the UI runnable clears this flag, as do a failed
        // call and an unparsable answer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // enqueue runs the call on an OkHttp worker thread, so both callbacks below are off the UI
        // thread and post their view work through runOnUiThread.
        OkHttpClient client = new OkHttpClient();

        // Sends a form-encoded POST with two fields: the secret key from string resources and this
        // screen's lead_id.
        RequestBody body = new FormBody.Builder().add("secret_key",getString(R.string.SecretKey)).add("lead_id",lead_id).build();
        // The endpoint is the base URL resource with the script name appended directly, so the
        // resource value needs its trailing slash.
        Request request = new Request.Builder().url((getString(R.string.FinacriParentUrl))+"lead_stage_data.php").post(body).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Called on the worker thread after a connection or I/O failure; the UI runnable
                // undoes the loading state so the screen does not stay blocked.
                call.cancel();
                PlBlLeadStageActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        leadstageprogress.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(PlBlLeadStageActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read here on the worker thread because string() reads the whole
                // stream and blocks. The HTTP status code is not checked, so an error page also
                // reaches the parser, and a body that is not JSON ends in the catch block.
                final String myResponse = response.body().string();

                PlBlLeadStageActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            JSONObject obj = new JSONObject(myResponse) ;
                            // Each getInt/getString below throws JSONException when its key is
                            // missing. That jumps straight to the catch, so every later step is
                            // skipped; the catch hides the progress bar and clears the touch
                            // block. Every key read here is therefore required in the response.
                            final int leadstatus = obj.getInt("lead_status");
                            // A value of 2 marks a rejected lead. It fills and shows the rejection
                            // card here and later turns on the overlay that collapses panels and
                            // paints the current header red.
                            final int currentstatus = obj.getInt("current_status");
                            if(currentstatus==2){
                                String query= obj.getString("status_query");
                                String rejected_date= obj.getString("rejected_date");

                                // The card is shown before the remaining keys are read, so a later
                                // missing key leaves a visible rejection card over otherwise
                                // unfilled fields.
                                rejectedDate.setText("Rejected Date : "+rejected_date);
                                rejectedReason.setText(query);
                                rejectedLeadReason.setVisibility(View.VISIBLE);

                            }
                            String receiving_type =obj.getString("receiving_type");
                            String receiving_date =obj.getString("receiving_date") ;

                            Receiving_type.setText(receiving_type);
                            // Each date arrives as a display string and gets a fixed label prefix;
                            // no date parsing happens, so whatever the server sends is shown.
                            Receiving_date.setText("Handover Date : "+receiving_date) ;
                            final String pendency_report =obj.getString("pendency_report");
                            String pendency_date =obj.getString("pendency_date");

                            Pendency_date.setText("Pendency Date : "+pendency_date );
                            // The listener captures the final report URL, so each tap downloads
                            // from the address received in this response.
                            Pendency_report.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if(isStoragePermissionGranted()){

                                        // The name is lead_id plus a fixed suffix, e.g. lead "57"
                                        // gives "57pendency.pdf". createNewFile returns false, not
                                        // an error, when the file already exists, so a second tap
                                        // reuses the same path.
                                        final File file=new File(folder, lead_id +"pendency.pdf");
                                        try {
                                            // A failure to create the file is printed and ends
                                            // the tap before the download and the viewer launch.
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        // Gets the report URL, the target file, this activity and
                                        // a runnable; the runnable opens the file by the same name
                                        // through showPdf, and both names must stay equal.
                                        Downloader.DownloadFile(pendency_report, file, PlBlLeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id +"pendency.pdf");
                                            }
                                        });

                                    }else{

                                        Toast.makeText(PlBlLeadStageActivity.this, "Please Give Storage Permission", Toast.LENGTH_SHORT).show();
                                    }



                                }
                            });

                            String file_login_amount =obj.getString("file_login_amount") ;
                            String file_login_date =obj.getString("file_login_date") ;
                            String rm_name =obj.getString("rm_name") ;
                            // Final so the call listener below can build its tel: URI from this
                            // value after this method returns.
                            final String rm_contact =obj.getString("rm_contact") ;
                            String pi_or_pni =obj.getString("pi_or_pni") ;

                            File_login_amount.setText("Amount : "+file_login_amount);
                            File_login_date.setText("File Login Date : "+file_login_date);
                            Rm_name.setText("Relationship Manager Name : "+rm_name);
                            Rm_contact.setText("Relationship Manager : "+rm_contact);

                            Rm_contact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The intent is stored in a field rather than started here
                                    // because the call can begin only after the permission result
                                    // arrives.
                                    callIntent =new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:"+rm_contact));


                                    // The request is made on every tap. When the permission is
                                    // already held, the system reports it granted without a
                                    // dialog, so onRequestPermissionsResult starts the call either
                                    // way.
                                    ActivityCompat.requestPermissions(PlBlLeadStageActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 2);
                                }
                            });


                            // Only "1" and "2" change the text; any other value leaves whatever
                            // the layout put in this view.
                            if(pi_or_pni.equals("1")){
                                Pi_or_pni.setText("Property Identified");
                            }else if(pi_or_pni.equals("2")){
                                Pi_or_pni.setText("Property Not Identified");
                            }

                            String sanction_amount =obj.getString("sanction_amount") ;
                            String sanction_date =obj.getString("sanction_date") ;
                            final String sanction_letter =obj.getString("sanction_letter") ;

                            Sanction_amount.setText("Amount : "+sanction_amount);
                            Sanction_date.setText("Sanction Date : "+sanction_date);
                            // This listener follows the same permission, create, download and open
                            // steps as the pendency report, saving to lead_id + "sanction.pdf".
                            Sanction_letter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(isStoragePermissionGranted()){

                                        final File file=new File(folder, lead_id +"sanction.pdf");
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Downloader.DownloadFile(sanction_letter, file, PlBlLeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id +"sanction.pdf");
                                            }
                                        });

                                    }else{

                                        Toast.makeText(PlBlLeadStageActivity.this, "Please Give Storage Permission", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                            // required keys, values not shown
                            obj.getString("legal_date") ;
                            obj.getString("technical_date") ;

                            String disbursement_amount =obj.getString("disbursement_amount") ;
                            String disbursement_date=obj.getString("disbursement_date") ;

                            final String disbursement_proof =obj.getString("disbursement_proof") ;

                            // The disbursement proof is saved as lead_id + "disburse.pdf" and
                            // opened the same way once the download's runnable runs.
                            Disbursement_proof.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(isStoragePermissionGranted()){

                                        final File file=new File(folder, lead_id +"disburse.pdf");
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Downloader.DownloadFile(disbursement_proof, file, PlBlLeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id +"disburse.pdf");
                                            }
                                        });

                                    }else{

                                        Toast.makeText(PlBlLeadStageActivity.this, "Please Give Storage Permission", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                            Disbursement_amount.setText("Amount : "+disbursement_amount);

                            Disbursement_date.setText("Disburse Date : "+disbursement_date);

                            String tele_pd_date =obj.getString("telle_pd_date") ;
                            String physical_pd_date =obj.getString("physical_pd_date") ;

                            // The key is spelled "telle_pd_date" in the response; the two
                            // verification dates are labelled residence and office for display.
                            Telle_pd_date.setText("Residence Verification Date : "+tele_pd_date);
                            Physical_pd_date.setText("Office Verification Date : "+physical_pd_date);

                            String pay_out_date =obj.getString("pay_out_date") ;

                            final String pay_out_file_url =obj.getString("pay_out_file_url") ;

                            Pay_out_date.setText("Payout Date : "+pay_out_date);

                            // The payout file is saved as lead_id + "payout.pdf". This is the last
                            // of the four document links, each with its own fixed suffix in the
                            // shared folder.
                            Pay_out_file_url.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if(isStoragePermissionGranted()){

                                        final File file=new File(folder, lead_id +"payout.pdf");
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        Downloader.DownloadFile(pay_out_file_url, file, PlBlLeadStageActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showPdf(lead_id +"payout.pdf");
                                            }
                                        });

                                    }else{

                                        Toast.makeText(PlBlLeadStageActivity.this, "Please Give Storage Permission", Toast.LENGTH_SHORT).show();
                                    }


                                }
                            });

                            String lead_product_type=obj.getString("lead_product_type") ;
                            String lead_product_value=obj.getString("lead_product_value") ;

                            String lead_name=obj.getString("lead_name") ;
                            // The value is read only so that a response without this key fails the
                            // parse; it is not displayed.
                            obj.getString("lead_contact") ;
                            String bank=obj.getString("bank") ;

                            // The view named Lead_contact shows the bank, not the contact number.
                            Lead_contact.setText("Bank\n"+bank);
                            Lead_name.setText("Customer Name \n"+lead_name);
                            Lead_product_type.setText("Lead Type\n"+lead_product_type);
                            Lead_product_value.setText("Product Amount\n"+lead_product_value);

                            // Lead stages run in this order: file receiving, pendency, file login,
                            // personal, sanction, disburse, payout. Stages already passed turn
                            // green, the current one turns colorPrimary, and later headers are
                            // made unclickable. Because the listeners were attached earlier, these
                            // setClickable calls decide which headers respond. For example, status
                            // 3 turns receiving and pendency green, file login primary, and
                            // enables only the first three. A value outside 1 to 9 changes no
                            // header.
                            if(leadstatus==1){
                                fileRecivingheader.setBackgroundResource(R.color.colorPrimary);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(false);
                                fileloginheader.setClickable(false);
                                personalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==2){
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.colorPrimary);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(false);
                                personalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==3){
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.colorPrimary);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==4){
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.colorPrimary);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==5){
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==6){
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==7){
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                sanctionheader.setBackgroundResource(R.color.colorPrimary);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==8){
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                sanctionheader.setBackgroundResource(R.color.green);
                                disburseheader.setBackgroundResource(R.color.colorPrimary);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==9){
                                fileRecivingheader.setBackgroundResource(R.color.green);
                                pendencyheader.setBackgroundResource(R.color.green);
                                fileloginheader.setBackgroundResource(R.color.green);
                                personalheader.setBackgroundResource(R.color.green);
                                sanctionheader.setBackgroundResource(R.color.green);
                                disburseheader.setBackgroundResource(R.color.green);
                                payoutheader.setBackgroundResource(R.color.colorPrimary);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                                payoutheader.setClickable(true);
                            }

                            // This overlay runs after the chain above, so for a rejected lead it
                            // replaces the current stage's colorPrimary with red while keeping the
                            // same clickability. It also closes every open panel. For example,
                            // status 7 with current_status 2 shows four green headers, a red
                            // sanction header, and the first five headers enabled.
                            if(leadstatus==1&& currentstatus==2){
                                setdataInvisible();
                                fileRecivingheader.setBackgroundResource(R.color.red);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(false);
                                fileloginheader.setClickable(false);
                                personalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==2&& currentstatus==2){
                                setdataInvisible();
                                pendencyheader.setBackgroundResource(R.color.red);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(false);
                                personalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==3&& currentstatus==2){
                                setdataInvisible();
                                fileloginheader.setBackgroundResource(R.color.red);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(false);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==4&& currentstatus==2){
                                setdataInvisible();
                                personalheader.setBackgroundResource(R.color.red);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==5&& currentstatus==2){
                                setdataInvisible();
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==6&& currentstatus==2){
                                setdataInvisible();
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(false);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==7&& currentstatus==2){
                                setdataInvisible();
                                sanctionheader.setBackgroundResource(R.color.red);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(false);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==8&& currentstatus==2){
                                setdataInvisible();
                                disburseheader.setBackgroundResource(R.color.red);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                                payoutheader.setClickable(false);
                            }else if(leadstatus==9&& currentstatus==2){
                                setdataInvisible();
                                payoutheader.setBackgroundResource(R.color.red);
                                fileRecivingheader.setClickable(true);
                                pendencyheader.setClickable(true);
                                fileloginheader.setClickable(true);
                                personalheader.setClickable(true);
                                sanctionheader.setClickable(true);
                                disburseheader.setClickable(true);
                                payoutheader.setClickable(true);
                            }


                            // The progress bar is shown at the start of fetchLeadStages, so on a
                            // full parse this reveals the main view. This is the only place that
                            // shows it, so a failed load never shows the main view.
                            if(leadstageprogress.getVisibility()==View.VISIBLE){
                                leadstagemainview.setVisibility(View.VISIBLE);
                                leadstageprogress.setVisibility(View.GONE);

                            }
                            // Clearing the flag here, after every view is filled, keeps taps from
                            // reaching half-built state.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        } catch (JSONException e) {
                            // Any missing key or malformed JSON lands here. Views filled before
                            // the failing key keep their values, but the main view stays hidden.
                            e.printStackTrace();
                            leadstageprogress.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(PlBlLeadStageActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();

                        }

                    }

                });

            }
        });

    }

    /**
     * Only defers to the default behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * android.R.id.home is the id used by the action bar's up button; any other item falls through
     * to the default handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Returns true without inflating anything, so the toolbar shows no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Handles code 1 for storage and code 2 for the phone call, sharing one result check. Only
     * grantResults[0] is checked, so for storage only the write permission's result counts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // only the call request (code 2) has a step to take on a grant
                    if (requestCode == 2) {
                        // callIntent was set by the contact tap just before the code 2 request, so
                        // it holds the tel: URI of the current relationship manager.
                        startActivity(callIntent);
                    }
                } else if (requestCode == 1) {
                    // A storage denial only shows this message. A call permission denial is
                    // ignored, so no call starts.
                    Toast.makeText(PlBlLeadStageActivity.this,
                            "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
            }
            break;

        }
    }

    /**
     * Collapses all seven stage panels. It is called only from the rejection overlay, so a
     * rejected lead opens with every stage closed until a header is tapped.
     */
    public void setdataInvisible(){

        filehandoverdata.setVisibility(View.GONE);
        personaldata.setVisibility(View.GONE);
        pendencydata.setVisibility(View.GONE);
        filelogindata.setVisibility(View.GONE);
        sanctiondata.setVisibility(View.GONE);
        disbursedata.setVisibility(View.GONE);
        payoutdata.setVisibility(View.GONE);

    }

}

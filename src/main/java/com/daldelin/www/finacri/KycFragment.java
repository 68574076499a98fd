/*
 * Shows an advisor's KYC screen with three document tiles and decides what a tap on each tile does
 * from the advisor's certification state. onCreateView reads the advisor id and a locally stored
 * request flag from shared preferences, checks storage permissions, then starts two POST requests
 * side by side. MyProfileDetails sets certified_advisor, and KycStatus sets a status icon per tile
 * and disables verified tiles. A tap opens the tile's activity only when certified_advisor is "1";
 * otherwise it shows a wait message or the application form from BecomeCertifiedAdvisor.
 * KycCertifiedAdvisorCheck sends that form and, on success, shows a self-closing overlay and
 * persists the request flag.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
 * The tap handlers depend on two pieces of state: certified_advisor from the server and
 * AdvisorStatus from preferences.
 */
public class KycFragment extends Fragment {

    /**
     * Tappable tiles; KycStatus disables a tile whose document is verified, and a disabled view no
     * longer delivers clicks to its listener.
     */
    LinearLayout Aadharcard, Pancard, cheque;
    ProgressBar progressbar;
    /**
     * One plain Dialog per created view, shared by Overlay, which fills and shows it, and goTO,
     * which closes it later.
     */
    Dialog alertDialog;
    /**
     * Advisor id from preferences, "" when the key is missing; sent as advisor_id in all three
     * requests.
     */
    String Adv_Id;
    SharedPreferences sharedpreferences;
    /**
     * Status icons, one per tile, set from the verify codes in KycStatus.
     */
    ImageView tickpan, tickaadhar, tickchq;
    /**
     * Equals "true" once a certification request has gone through; read from the
     * "certifiedAdvisor" key with "" as default, and set in memory by KycCertifiedAdvisorCheck.
     */
    String AdvisorStatus;
    int value = 0;
    JSONObject json;
    /**
     * Null until MyProfileDetails gets a parseable answer; optString makes a missing key "", which
     * is handled like any value other than "1".
     */
    String certified_advisor;
    FloatingActionButton fab;
    String Aadharimageurl = null, Panimageurl = null, Chqimageurl = null;
    String requestMessage;
    /**
     * Stored from the KycStatus answer; they are not read anywhere else in this class.
     */
    String advisor_aadhar_url, advisor_pan_url, advisor_bank_url;
    /**
     * Verify codes: "1" sets ic_checked and disables the tile, "2" sets ic_rejected, and any other
     * value sets ic_pending.
     */
    String advisor_aadhar_verify, advisor_pan_verify, advisor_bank_verify;
    /**
     * Taken from the parent container rather than the activity; every Toast in this class uses it.
     */
    Context context;


    public KycFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kyc, container, false);
        // container is the parent view group passed in by the fragment manager.
        context=container.getContext();
        // Same preferences file and keys as LeadDetailsFragment, so both screens read the same
        // advisor id.
        sharedpreferences = this.getActivity().getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        Adv_Id = sharedpreferences.getString("adv_id", "");
        AdvisorStatus = sharedpreferences.getString("certifiedAdvisor", "");
        Aadharcard = (LinearLayout) view.findViewById(R.id.Aadharcard);
        Pancard = (LinearLayout) view.findViewById(R.id.Pancard);
        cheque = (LinearLayout) view.findViewById(R.id.cheque);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        alertDialog = new Dialog(getActivity());
        tickaadhar = (ImageView) view.findViewById(R.id.tickaadhar);
        tickchq = (ImageView) view.findViewById(R.id.tickchq);
        tickpan = (ImageView) view.findViewById(R.id.tickpan);

        // The checks are nested, so the write check, and its permission request, only runs once
        // read access is already granted; with read denied, only the read request (code 3) is
        // shown on this pass.
        if (isReadStoragePermissionGranted() == true) {
            if (isWriteStoragePermissionGranted() == true) {
                Log.e("Permission", "Permission Granted");
            }
        }


        // Both requests run in parallel; the click handlers below read certified_advisor, which
        // stays null until MyProfileDetails answers; if that request fails, a tap asks to try again.
        MyProfileDetails();
        KycStatus();

        // Three-way branch, repeated for the PAN and cheque tiles: profile not loaded yet,
        // certified, or not certified.
        Aadharcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Null here means the profile request has not answered yet or its answer could
                    // not be parsed.
                    if (certified_advisor == null) {
                        Toast.makeText(context, "Please Try Again!", Toast.LENGTH_SHORT).show();
                    }
                    else if (certified_advisor.equalsIgnoreCase("1")){

                         // Only reachable while the tile is enabled, so a verified Aadhaar tile no
                         // longer opens this.
                         Intent intent=new Intent(getActivity(),AadharActivity.class);
                         startActivity(intent);
                    }
                    else
                    {
                        // "true" means a request was already sent, so the form is not offered
                        // again.
                        if (AdvisorStatus.equalsIgnoreCase("true")){
                            Toast.makeText(context, "Please wait we will contact you soon!", Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Opens the application form on demand, the same form MyProfileDetails
                            // opens by itself for uncertified advisors.
                            BecomeCertifiedAdvisor();
                        }
                    }

            }
        });

        // Same branching as the Aadhaar tile, leading to PanCardActivity.
        Pancard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (certified_advisor == null) {
                    Toast.makeText(context, "Please Try Again!", Toast.LENGTH_SHORT).show();
                } else if (certified_advisor.equalsIgnoreCase("1")) {

                        Intent intent=new Intent(getActivity(),PanCardActivity.class);
                        startActivity(intent);

                    } else {
                        if (AdvisorStatus.equalsIgnoreCase("true")){
                            Toast.makeText(context, "Please wait we will contact you soon!", Toast.LENGTH_LONG).show();
                        }
                        else {
                            BecomeCertifiedAdvisor();
                        }
                    }


            }
        });

        // Same branching as the Aadhaar tile, leading to ChequeActivity.
        cheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (certified_advisor == null) {
                    Toast.makeText(context, "Please Try Again!", Toast.LENGTH_SHORT).show();
                } else if (certified_advisor.equalsIgnoreCase("1")) {
                    Intent intent = new Intent(getActivity(), ChequeActivity.class);
                    startActivity(intent);
                } else {
                    if (AdvisorStatus.equalsIgnoreCase("true")) {
                        Toast.makeText(context, "Please wait we will contact you soon!", Toast.LENGTH_LONG).show();
                    } else {
                        BecomeCertifiedAdvisor();
                    }

                }
            }
        });


        return view;
    }

    /**
     * Fills the shared dialog with the success layout; the transparent window background leaves
     * only the layout's own drawing visible.
     */
    public void Overlay() {

        alertDialog.setContentView(R.layout.success_overlay);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

    }

    /**
     * new Handler() binds to the calling thread's looper; the only caller runs on the UI thread,
     * so the dismissal also runs there, 2000 ms later.
     */
    public void goTO() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Close the success overlay once the delay is over
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }, 2000);
    }


    /**
     * On API 23 and above, a missing permission triggers a request with code 3 and returns false
     * at once, without waiting for the user; false means "not granted yet". Below API 23,
     * permissions are granted at install, so it returns true.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted1");
                return true;

            } else {
                Log.v("", "Permission is revoked1");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        }
        else {
            Log.v("", "Permission is granted1");
            return true;
        }
    }

    /**
     * Same pattern as the read check, for write access with request code 2.
     */
    public  boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted2");
                return true;
            } else {

                Log.v("", "Permission is revoked2");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else {
            Log.v("", "Permission is granted2");
            return true;
        }
    }

    /**
     * Posts the secret key and advisor id to kyc_status.php, then updates one tile after another
     * in the order Aadhaar, PAN, cheque. getString throws on a missing key. For example, without
     * advisor_pan_verify the Aadhaar icon is already set, but the PAN and cheque icons are left
     * unchanged.
     */
    public void KycStatus() {

        final OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_Id)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "kyc_status.php")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed call only cancels; icons stay as the layout defines them, and no
                // message is shown.
                call.cancel();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {

                // The body is read on OkHttp's background thread before the activity check;
                // string() consumes the body, so it can be read only once.
                final String myResponse = response.body().string();
                // A detached fragment has no activity to post to, so the answer is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            Log.e("myResponse", myResponse);

                            advisor_aadhar_url = jsonObject.getString("advisor_aadhar_url");
                            advisor_aadhar_verify = jsonObject.getString("advisor_aadhar_verify");


                            // String switch on the server code; a value such as "0" or "" falls
                            // into default and shows the pending icon.
                            switch (advisor_aadhar_verify) {

                                case "1":
                                    tickaadhar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_checked));
                                    // Disabling the tile stops further taps, so a verified
                                    // document cannot be reopened from here.
                                    Aadharcard.setEnabled(false);
                                    break;
                                case "2":
                                    tickaadhar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_rejected));
                                    break;
                                default:
                                    tickaadhar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_pending));
                                    break;
                            }

                            advisor_pan_url = jsonObject.getString("advisor_pan_url");
                            advisor_pan_verify = jsonObject.getString("advisor_pan_verify");

                            switch (advisor_pan_verify) {

                                case "1":
                                    tickpan.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_checked));
                                    // Same disabling as the Aadhaar tile, for PAN.
                                    Pancard.setEnabled(false);
                                    break;

                                case "2":
                                    tickpan.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_rejected));
                                    break;

                                default:
                                    tickpan.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_pending));
                                    break;

                            }
                            advisor_bank_url = jsonObject.getString("advisor_bank_url");
                            advisor_bank_verify = jsonObject.getString("advisor_bank_verify");

                            switch (advisor_bank_verify) {
                                case "1":
                                    tickchq.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_checked));
                                    // Same disabling as the Aadhaar tile, for the cheque.
                                    cheque.setEnabled(false);
                                    break;
                                case "2":
                                    tickchq.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_rejected));
                                    break;
                                default:
                                    tickchq.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_pending));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }


    /**
     * Builds the four-question application form as a non-cancelable dialog. On submit, the answers
     * are checked in order and only the first empty one is marked. When all four are filled,
     * questions and answers are joined with newlines into one text. For example, questions
     * "Q1".."Q4" with answers "a".."d" give "Q1\na\nQ2\nb\nQ3\nc\nQ4\nd".
     */
    public void BecomeCertifiedAdvisor() {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.certified_advisor_apply, null);
            builder.setView(v);
            TextView question1 = (TextView) v.findViewById(R.id.q1);
            TextView question2 = (TextView) v.findViewById(R.id.q2);
            TextView question3 = (TextView) v.findViewById(R.id.q3);
            TextView question4 = (TextView) v.findViewById(R.id.q4);
            final EditText answer1 = (EditText) v.findViewById(R.id.a1);
            final EditText answer2 = (EditText) v.findViewById(R.id.a2);
            final EditText answer3 = (EditText) v.findViewById(R.id.a3);
            final EditText answer4 = (EditText) v.findViewById(R.id.a4);
            ImageView closedialog = (ImageView) v.findViewById(R.id.close_dialouge);
            Button submit = (Button) v.findViewById(R.id.submit_masg);
            final ProgressBar progressbarDialog = (ProgressBar) v.findViewById(R.id.progressbarDialog);

            final AlertDialog dialog = builder.create();
            // With back and outside touches disabled, the dialog closes only through the close
            // icon or a successful submit.
            dialog.setCancelable(false);
            dialog.show();

            submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // trim() makes a whitespace-only answer count as empty.
                    if (answer1.getText().toString().trim().length() == 0) {
                        answer1.setError("Please Enter Something!");
                    } else if (answer2.getText().toString().trim().length() == 0) {
                        answer2.setError("Please Enter Something!");
                    } else if (answer3.getText().toString().trim().length() == 0) {
                        answer3.setError("Please Enter Something!");
                    } else if (answer4.getText().toString().trim().length() == 0) {
                        answer4.setError("Please Enter Something!");
                    } else {
                        // The dialog stays open with its own spinner until
                        // KycCertifiedAdvisorCheck answers.
                        progressbarDialog.setVisibility(View.VISIBLE);
                        String question1text = question1.getText().toString().trim() + "\n" + answer1.getText().toString().trim() + "\n" + question2.getText().toString().trim() + "\n" + answer2.getText().toString().trim() + "\n" + question3.getText().toString().trim() + "\n" + answer3.getText().toString().trim() + "\n" + question4.getText().toString().trim() + "\n" + answer4.getText().toString().trim();
                        Log.e("text", question1text);
                        // The dialog and its spinner are passed along so the answer can hide the
                        // spinner and, on success, close the form.
                        KycCertifiedAdvisorCheck(question1text, dialog,progressbarDialog);
                    }
                }
            });

            closedialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // After dismissing, it casts the host to MainActivity to call update(), so the
                    // fragment must sit in a MainActivity or the cast throws ClassCastException.
                    dialog.dismiss();
                    ((MainActivity) getActivity()).update();
                }
            });
        }

    /**
     * Shows the spinner and blocks touches on the whole activity window, then posts to
     * adv_profile.php and stores certified_advisor. For an uncertified advisor without a prior
     * request, it opens the application form straight away, with no tap needed.
     */
    public void MyProfileDetails() {

        progressbar.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE is cleared again on every answer and on a failed call.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_Id)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "adv_profile.php")
                .post(formBody)
                .build();
        // Runs in parallel with the KycStatus call made right after this one in onCreateView.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is hidden here as well as on success, so a failed call never
                        // leaves the screen blocked.
                        progressbar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(context, "Please Try Again!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                final String myResponse = response.body().string();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            // Assigned before the window is unblocked, so any tap that gets
                            // through already sees the new value.
                            certified_advisor = jsonObject.optString("certified_advisor");

                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // "1" is the only value that counts as certified; "", "0" or "true"
                            // all take the else branch.
                            if (certified_advisor.equalsIgnoreCase("1")) {
                                progressbar.setVisibility(View.GONE);
                            } else {
                                // A request sent earlier only gets a reminder toast instead of a
                                // new form.
                                if (AdvisorStatus.equalsIgnoreCase("true")){
                                    Toast.makeText(context, "Already submitted, Please wait we will contact you soon!", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // Runs on the UI thread inside runOnUiThread, as showing a
                                    // dialog requires.
                                    BecomeCertifiedAdvisor();

                                }
                                progressbar.setVisibility(View.GONE);

                            }

                        } catch (JSONException e) {
                            // An unparseable answer leaves certified_advisor null, so later tile
                            // taps show "Please Try Again!".
                            e.printStackTrace();
                            progressbar.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(context, "Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }


        });

    }


    /**
     * Submits the certification request; success 1 shows the overlay, records the pending flag and
     * closes the form; any other answer or a failed call asks to retry.
     */
    public void KycCertifiedAdvisorCheck(String text, final AlertDialog dialog,final ProgressBar progressbarDialog) {

        // A new client per call, the same as the other two requests in this class.
        final OkHttpClient client = new OkHttpClient();
        // Same credentials as the other requests, plus the joined question-and-answer text as
        // request_text.
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_Id)
                .add("request_text", text)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "request_form.php")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                call.cancel();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The form stays open with its answers still filled in, so the user can
                        // submit again.
                        progressbarDialog.setVisibility(View.GONE);
                        Toast.makeText(context,"Please Try Again!",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {

                final String myResponse = response.body().string();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {


                            JSONObject jsonObject = new JSONObject(myResponse);

                           // optInt returns 0 for a missing or non-numeric value, which is
                           // treated like any other failed answer: the form stays open.
                           int success= jsonObject.optInt("success");

                            // Order on success: hide the spinner, show the overlay, schedule its
                            // dismissal, persist and set the flag, then close the form. The
                            // overlay stays visible for the 2000 ms after the form closes.
                            if (success==1) {

                                progressbarDialog.setVisibility(View.GONE);
                                Overlay();
                                goTO();
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                // Persisting "true" makes later launches show the wait message
                                // instead of reopening the form; AdvisorStatus in memory does the
                                // same for later taps on this screen.
                                editor.putString("certifiedAdvisor", "true");
                                editor.apply();
                                AdvisorStatus = "true";
                                dialog.dismiss();
                            }
                            else
                            {
                                // The form stays open for another attempt, the same as after a
                                // network failure.
                                progressbarDialog.setVisibility(View.GONE);
                                Toast.makeText(context,"Please Try Again!",Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            // Malformed JSON is handled like a failed answer.
                            e.printStackTrace();
                            progressbarDialog.setVisibility(View.GONE);
                            Toast.makeText(context,"Please Try Again!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

}

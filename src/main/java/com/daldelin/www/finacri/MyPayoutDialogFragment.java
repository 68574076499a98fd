/*
 * Shows one payout in a full-screen dimmed dialog built from the fragment's arguments, with a
 * scratch card over it while the payout is still unscratched. Revealing the card posts the lead id
 * to scratch.php. The query button opens a second dialog whose text is posted to raise_query.php,
 * and a success there shows a transparent overlay that closes itself after two seconds. Both
 * requests show a spinner and make the host activity's window ignore touches, then undo both on
 * every outcome that reaches the UI thread. Closing through the close icon or the back key
 * dismisses the dialog and calls onUpdate on the host, which must be a PayoutTabActivity.
 */
package com.daldelin.www.finacri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.bumptech.glide.Glide;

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

public class MyPayoutDialogFragment extends DialogFragment {

    /**
     * Copied from the arguments in onCreateDialog. lead_id goes with both server requests, and
     * scratch decides whether the card is shown.
     */
    String disamount, name, date, amount, advID, lead_id, scratch;
    /**
     * Second dialog that holds the success overlay; Overlay fills and shows it, and goTO closes it
     * later.
     */
    Dialog alertDialog;

    /**
     * Builds the payout view, binds the labels, wires the scratch, query and close handlers, and
     * returns a dialog that only those handlers can close.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent, title-less theme together with the dark background set below gives a
        // dimmed full-screen backdrop.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.my_payout_dialog_fragment_layout, null);

        // Keys that are missing become empty strings, so a label such as "Paid on " can end with
        // nothing after it.
        if (getArguments() != null) {
            disamount = getArguments().getString("disamount", "");
            name = getArguments().getString("name", "");
            date = getArguments().getString("date", "");
            amount = getArguments().getString("amount", "");
            advID = getArguments().getString("advID", "");
            lead_id = getArguments().getString("lead_id", "");
            scratch = getArguments().getString("scratch", "");
        }

        alertDialog = new Dialog(getActivity());
        final ScratchView mScratchView = (ScratchView) view.findViewById(R.id.scratch_view);
        ImageView close_dialouge = (ImageView) view.findViewById(R.id.close_dialouge);
        final ProgressBar progress_cal = (ProgressBar) view.findViewById(R.id.progress_cal);
        ImageView payoutImage_dialouge = (ImageView) view.findViewById(R.id.payoutImage_dialouge);
        TextView payoutdate_dialouge = (TextView) view.findViewById(R.id.payoutdate_dialouge);
        TextView payoutamount_dialouge = (TextView) view.findViewById(R.id.payoutamount_dialouge);
        Button raise_query = (Button) view.findViewById(R.id.raise_query);
        TextView disb_text = (TextView) view.findViewById(R.id.disb_text);

        String date_str = "Paid on " + date;
        payoutdate_dialouge.setText(date_str);
        String pay_amount = "₹ " + amount;
        payoutamount_dialouge.setText(pay_amount);
        // With name "Lead" and disamount "50000", the second line reads "of Lead -  ₹ 50000"; the
        // "\n" splits the label across two lines.
        String name_dis = "Earned from disbursement \nof " + name + " -  ₹ " + disamount;
        disb_text.setText(name_dis);

        // Only "0", compared without case, shows the card. Any other value, including an empty
        // one, hides it, so the payout details are visible at once.
        if (scratch.equalsIgnoreCase("0")) {
            mScratchView.setVisibility(View.VISIBLE);
        } else {
            mScratchView.setVisibility(View.GONE);
        }

        raise_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RaiseQueryDialouge();
            }
        });
        mScratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {
                // Once the library reports the card as revealed, reveal() clears what is left of
                // the scratch layer, and then the lead is marked as scratched on the server.
                scratchView.reveal();
                UpdateScratchData(progress_cal);


            }

            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float v) {
                // This only logs once half or more of the card is uncovered; the library decides
                // when the card counts as revealed.
                if (v >= 0.5) {
                    Log.d("Reveal Percentage", "onRevealPercentChangedListener: " + String.valueOf(v));

                }
            }
        });
        // Glide loads the bundled raw resource into the header image and ties that load to this
        // fragment's lifecycle.
        Glide.with(this).load(R.raw.star_new)
                .into(payoutImage_dialouge);
        close_dialouge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The cast requires the host to be a PayoutTabActivity; onUpdate is called on it
                // after the dismissal.
                PayoutTabActivity main=(PayoutTabActivity) getActivity();
                main.onUpdate();

            }
        });
        Drawable colorDrawable = new ColorDrawable(Color.BLACK);
        // An alpha of 200 out of 255 makes the black backdrop about 78% opaque.
        colorDrawable.setAlpha(200);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);
        // With both flags off, the close icon and the back key handled below are the only ways
        // out, and both of them call onUpdate.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed by returning true, so the default cancel does not run; every
                // other key passes through unchanged.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    PayoutTabActivity main=(PayoutTabActivity) getActivity();
                    main.onUpdate();
                    return true;
                    }
                return false;
            }
        });
        return dialog;
    }

    /**
     * Opens a dialog for a query about this payout. Text that is empty or only whitespace sets an
     * error on the field. Otherwise the trimmed text goes to submitQuery together with the dialog,
     * so that a success can dismiss it.
     */
    public void RaiseQueryDialouge(){
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity()
                , R.style.Theme_AppCompat_DayNight_DialogWhenLarge);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.raise_query_dialouge, null);
        mBuilder.setView(view);
        final ImageView closeDialouge = (ImageView) view.findViewById(R.id.closeDialouge);
        final EditText query_text = (EditText) view.findViewById(R.id.query_text);
        Button submit_query = (Button) view.findViewById(R.id.submit_query);
        final ProgressBar query_progress = (ProgressBar) view.findViewById(R.id.query_progress);
        final AlertDialog dialog = mBuilder.create();
        // The dialog is shown before the listeners are attached, which still works because they
        // are set on views already inside it.
        dialog.show();
        query_text.requestFocus();
        submit_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (query_text.getText().toString().trim().equalsIgnoreCase("")) {
                    query_text.setError("Please enter your query!!");
                } else {
                    submitQuery(query_progress,query_text.getText().toString().trim(),dialog,query_text);
                }
            }
        });
        closeDialouge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the dialog; nothing is sent.
                dialog.cancel();
            }
        });

    }

    /**
     * Fills the shared alertDialog with the success layout on a transparent background. goTO is
     * called right after it to close the overlay again.
     */
    public void Overlay() {
        alertDialog.setContentView(R.layout.success_overlay);
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    public void goTO() {
        // The Handler binds to the looper of the calling thread. submitQuery calls this from its
        // UI-thread runnable, so the dismiss runs on the main thread after 2 * 1000 = 2000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                // The check skips the dismiss when the overlay is already closed, for example by
                // the back key, since this dialog is cancelable by default.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();

                }
            }
        }, 2 * 1000);


    }

    /**
     * Marks this lead as scratched on the server by posting scratch=1. The host window ignores
     * touches until the request ends.
     */
    public void UpdateScratchData(final ProgressBar progressbar) {
        // The spinner and the touch lock are set before the request is queued, so no second reveal
        // or tap can start in the meantime.
        progressbar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The path is appended directly to the base-URL string resource, so that base must already
        // end where a file name can follow.
        final String targetUrl = getString(R.string.FinacriParentUrl) + "scratch.php";
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("lead_id", lead_id)
                .add("scratch", "1")
                .build();
        Request request = new Request.Builder()
                .url(targetUrl)
                .post(formBody)
                .build();
        // enqueue returns at once, and OkHttp runs the callbacks on a background thread, which is
        // why each one moves its view work onto the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the spinner and the untouchable flag are cleared as well.
                call.cancel();
                // A detached fragment has no activity, so the callback stops before it touches any
                // view.
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(getActivity(), "Something Went Wrong, Please Try Again Later!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read on the worker thread before switching threads, since
                // reading it can block.
                final String myResponse = response.body().string();
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            Log.e("scratchDetails", myResponse);
                            String suc = json.getString("success");
                            // Android's getString turns numbers into text, so both "1" and the
                            // number 1 count as success.
                            if (suc.equalsIgnoreCase("1")){
                                progressbar.setVisibility(View.GONE);

                            } else {
                                // A failure only shows a toast; the card stays uncovered on
                                // screen.
                                Toast.makeText(getActivity(), "Something Went Wrong, Please Try Again Later!", Toast.LENGTH_SHORT).show();
                            }
                            // Clears the spinner and touch lock on both success and failure. A
                            // JSON parse error clears them in the catch below.
                            progressbar.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks "success", ends up here.
                            e.printStackTrace();
                            progressbar.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(getActivity(), "Something Went Wrong, Please Try Again Later!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        });
    }

    /**
     * Posts the query text for this lead and shows the overlay on success. The screen stays
     * untouchable until the request ends.
     */
    public void submitQuery(final ProgressBar progressbar,String query,final AlertDialog dialog, final EditText queryText) {
        progressbar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Uses the same base URL as the scratch request, with raise_query.php appended.
        final String targetUrl = getString(R.string.FinacriParentUrl) + "raise_query.php";
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("lead_id", lead_id)
                .add("query", query)
                .build();
        Request request = new Request.Builder()
                .url(targetUrl)
                .post(formBody)
                .build();
        // Runs asynchronously like the scratch request; the dialog and field passed in are used
        // only inside the UI-thread runnables.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(getActivity(), "Something Went Wrong, Please Try Again Later!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            Log.e("raise_query", myResponse);
                            String suc = json.getString("success");
                            // On "1" the query dialog closes first, then the overlay shows, and
                            // goTO removes it two seconds later.
                            if (suc.equalsIgnoreCase("1")){
                                progressbar.setVisibility(View.GONE);
                                dialog.dismiss();

                                Overlay();
                                goTO();


                            } else {
                                // The query dialog stays open, so the user sees this error and
                                // can send the query again.
                                queryText.setError("Something Went Wrong, Please Try Again Later!");
                            }
                            // This runs after either branch, so the window becomes touchable again
                            // whether or not the server accepted the query.
                            progressbar.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                        } catch (JSONException e) {
                            // On a parse failure the query dialog stays open, and the user is told
                            // to try again by a toast rather than a field error.
                            e.printStackTrace();
                            progressbar.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(getActivity(), "Something Went Wrong, Please Try Again Later!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        });
    }


}

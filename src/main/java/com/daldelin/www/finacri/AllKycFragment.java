/*
 * Shows the advisor's three KYC documents (Aadhaar, PAN and a cheque) and lets the advisor crop
 * and upload a new image for each one. When the view is created, KycStatus posts the advisor id to
 * kyc_status.php. Its callback fills in the shared URL fields and sets each document's image and
 * its verified, rejected or pending tick. Tapping a document card first checks the storage
 * permissions, then sets value and opens the crop screen. onActivityResult uses value to route the
 * cropped file to the right preview and to a KycAsynkTask upload. A long press shows the server
 * copy of a document in a popup, using the URLs that KycStatus stored.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daldelin.www.finacri.AsynckTasks.KycAsynkTask;
import com.theartofdev.edmodo.cropper.CropImage;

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

public class AllKycFragment extends Fragment {
    LinearLayout Aadharcard, Pancard, cheque;
    ImageView tickaadhar, uploadaadharimage ,tickchq ,uploadchqimage, uploadpanimage ,tickpan;
    FloatingActionButton fab;
    /**
     * Holds the JSON reply from the most recent upload. It is overwritten by whichever upload
     * finishes last.
     */
    JSONObject json;
    /**
     * Server image URLs for each document, set by the KycStatus callback. They stay null until
     * that response arrives, so a long press before then only logs.
     */
    String advisor_aadhar_url, advisor_pan_url, advisor_bank_url;
    /**
     * The advisor id read from the "CashCow" preferences. If the key is missing it is an empty
     * string, and that empty string is sent to the server unchanged.
     */
    String Adv_Id;
    SharedPreferences sharedpreferences;

    /**
     * Records which document the crop result belongs to: 1 Aadhaar, 2 PAN, 3 cheque. It is read
     * only in onActivityResult, so it only needs to be set before the crop screen returns; it is
     * kept in the saved state, as the fragment may be recreated while the crop screen is open.
     */
    int value = 0;
    /**
     * Local file paths of the most recently cropped images, one per document. They are taken from
     * the crop result URI and passed to the upload task.
     */
    String Aadharimageurl = null;
    String Panimageurl = null;
    String Chqimageurl = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all_kyc, container, false);
        // A recreated fragment gets value back here, so a crop that finishes after recreation
        // still goes to the right document.
        if (savedInstanceState != null) {
            value = savedInstanceState.getInt("value");
        }

        sharedpreferences = getActivity().getSharedPreferences("CashCow", getActivity().MODE_PRIVATE);
        Adv_Id = sharedpreferences.getString("adv_id", "");

        uploadaadharimage = (ImageView) v.findViewById(R.id.uploadaadharimage);
        Aadharcard = (LinearLayout) v.findViewById(R.id.Aadharcard);
        Pancard = (LinearLayout) v.findViewById(R.id.Pancard);
        cheque = (LinearLayout) v.findViewById(R.id.cheque);
        tickaadhar =  (ImageView) v.findViewById(R.id.tickaadhar);
        tickchq = (ImageView)v.findViewById(R.id.tickchq);
        uploadpanimage=(ImageView) v.findViewById(R.id.uploadpanimage);
        uploadchqimage=(ImageView) v.findViewById(R.id.uploadchqimage);
        tickpan = (ImageView) v.findViewById(R.id.tickpan);


        uploadaadharimage.setLongClickable(true);
        uploadpanimage.setLongClickable(true);
        uploadchqimage.setLongClickable(true);

        // Calling these checks also asks the system for any missing permission. Only the result is
        // logged here, and the screen is built either way.
        if (isReadStoragePermissionGranted() && isWriteStoragePermissionGranted()) {
            Log.e("Permission", "Permission Granted");
        }

        // The status request is asynchronous. The views below are set up before its reply can
        // update them.
        KycStatus();

        uploadchqimage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A JSON null from the status reply arrives as the text "null", so both null and
                // "null" mean no uploaded image exists to show.
                if(advisor_bank_url!=null && !advisor_bank_url.equals("null")) {
                    showAlertDialouge(advisor_bank_url);
                }else {
                    Log.e("advisor_bank_url", String.valueOf(advisor_bank_url));
                }
                // Returning false leaves the long press unconsumed, so other handlers for the
                // event can still run.
                return false;
            }
        });

        uploadaadharimage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(advisor_aadhar_url!=null && !advisor_aadhar_url.equals("null")) {
                    showAlertDialouge(advisor_aadhar_url);
                }else {
                    Log.e("advisor_aadhar_url", String.valueOf(advisor_aadhar_url));
                }
                return false;
            }
        });

        uploadpanimage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(advisor_pan_url!=null && !advisor_pan_url.equals("null")) {
                    showAlertDialouge(advisor_pan_url);
                }else {
                    Log.e("advisor_pan_url", String.valueOf(advisor_pan_url));
                }
                return false;
            }
        });

        Aadharcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits: if read access is missing, only read is requested in this
                // tap, and write is checked on a later tap. The crop screen opens only when both
                // permissions are already granted, so the first tap after a request does nothing.
                if (isReadStoragePermissionGranted() && isWriteStoragePermissionGranted()) {
                    value = 1;
                    selectImage();
                }
            }
        });

        Pancard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadStoragePermissionGranted() && isWriteStoragePermissionGranted()) {
                    selectImage();
                    value = 2;
                }
            }
        });
        cheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadStoragePermissionGranted() && isWriteStoragePermissionGranted()) {
                    selectImage();
                    value = 3;
                }
            }
        });
        return v;
    }

    /**
     * Passing this fragment to start makes the crop result come back to this fragment's
     * onActivityResult rather than only to the host activity.
     */
    public void selectImage() {
        CropImage.activity()
                .start(getContext(),this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending document selector so onCreateView can restore it after recreation.
        outState.putInt("value", value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed crop can return null data, or data with no image; in that case
        // nothing changes.
        if(data!=null && resultCode==Activity.RESULT_OK)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // value selects the document, for example value 2 takes the PAN branch. Any other
            // value, such as the initial 0, leaves the result unused.
            if(value==1) {

                // getActivityResult reads the crop outcome out of the returned Intent. getPath
                // turns its URI into the local file path that the upload needs.
                Uri resultUri = CropImage.getActivityResult(data).getUri();
                Aadharimageurl = resultUri.getPath();

                if (Aadharimageurl != null) {
                    uploadaadharimage.setVisibility(View.VISIBLE);
                }
                // The local crop is previewed at once, before the upload result is known.
                uploadaadharimage.setImageURI(resultUri);

                // The upload gets four strings: a key literal, the advisor id, the document type
                // "1" (matching value 1), and the cropped file path.
                if (Aadharimageurl != null) {
                    // The upload runs off the UI thread; the tick appears only once the server
                    // accepts the image, and a failed upload is reported.
                    new KycAsynkTask() {
                        @Override
                        protected void onPostExecute(JSONObject s) {
                            json = s;
                            // optInt gives 0 when "success" is missing, so a missing field counts
                            // as a failure. The getActivity check avoids showing a Toast once the
                            // fragment has been detached.
                            if (json != null && json.optInt("success") == 1) {
                                tickaadhar.setVisibility(View.VISIBLE);
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Error please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute("YOUR_SECRET_KEY", Adv_Id, "1", Aadharimageurl);
                }
            }else if(value==2) {

                // Same steps as the Aadhaar branch, with document type "2" and the PAN views.
                Uri resultUri = CropImage.getActivityResult(data).getUri();
                Panimageurl = resultUri.getPath();

                if (Panimageurl != null) {
                    uploadpanimage.setVisibility(View.VISIBLE);
                }

                uploadpanimage.setImageURI(resultUri);
                if (Panimageurl != null) {
                    new KycAsynkTask() {
                        @Override
                        protected void onPostExecute(JSONObject s) {
                            json = s;
                            if (json != null && json.optInt("success") == 1) {
                                tickpan.setVisibility(View.VISIBLE);
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Error please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute("YOUR_SECRET_KEY", Adv_Id, "2", Panimageurl);
                }
            }else if(value==3){

                // Same steps as the Aadhaar branch, with document type "3" and the cheque views.
                Uri resultUri = CropImage.getActivityResult(data).getUri();
                Chqimageurl = resultUri.getPath();

                if (Chqimageurl != null) {
                    uploadchqimage.setVisibility(View.VISIBLE);
                }

                uploadchqimage.setImageURI(resultUri);

                if(Chqimageurl!=null) {
                    new KycAsynkTask() {
                        @Override
                        protected void onPostExecute(JSONObject s) {
                            json = s;
                            if (json != null && json.optInt("success") == 1) {
                                tickchq.setVisibility(View.VISIBLE);
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Error please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute("YOUR_SECRET_KEY", Adv_Id, "3", Chqimageurl);
                }
            }
        }
    }


    /**
     * Runtime checks apply only from API 23 up; below that, a permission declared in the manifest
     * is granted at install time, so the method returns true. A missing permission is requested
     * here, but false is returned at once without waiting for the user's answer.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted1");
                return true;
            } else {
                Log.v("", "Permission is revoked1");
                // Request code 3 is used for read and 2 for write. This fragment has no handler
                // that reads either code.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else {
            Log.v("", "Permission is granted1");
            return true;
        }
    }

    public boolean isWriteStoragePermissionGranted() {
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
        } else {
            Log.v("", "Permission is granted2");
            return true;
        }
    }

    /**
     * Posts the secret key from resources and the advisor id as a form, then applies the reply to
     * the three documents. The fields are read in a fixed order: Aadhaar, then PAN, then bank.
     */
    public void KycStatus() {
        OkHttpClient client = new OkHttpClient();
        RequestBody mBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_Id)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "kyc_status.php")
                .post(mBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure only cancels the call. The images and ticks keep their layout
                // defaults.
                call.cancel();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                // The body is read on OkHttp's background thread. Only the view updates are posted
                // to the UI thread.
                final String myResponse = response.body().string();
                // A null activity means the fragment has been detached, so there are no views to
                // update and the reply is dropped.
                if (getActivity() == null) {
                    return;
                } else
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject profiles = new JSONObject(myResponse);
                                advisor_aadhar_url = profiles.getString("advisor_aadhar_url");
                                String advisor_aadhar_verify = profiles.getString("advisor_aadhar_verify");

                                // Glide skips the disk cache, so every load fetches from the URL
                                // again. It first shows a 10% size thumbnail and then the
                                // center-cropped image.
                                if (advisor_aadhar_url != null && !advisor_aadhar_url.equals("null")) {
                                    Glide.with(getActivity())
                                            .applyDefaultRequestOptions(RequestOptions.centerCropTransform()
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                                            .load(advisor_aadhar_url)
                                            .thumbnail(0.1f)
                                            .into(uploadaadharimage);
                                } else {
                                    uploadaadharimage.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload));
                                }

                                // A verify value of "1" shows the checked icon and "2" shows the
                                // rejected icon. Anything else, including an empty string, shows
                                // the pending icon.
                                switch (advisor_aadhar_verify) {
                                    case "1":
                                        tickaadhar.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
                                        // Disabling the card stops its click listener, so a
                                        // verified Aadhaar cannot be replaced from this screen.
                                        Aadharcard.setEnabled(false);
                                        break;
                                    case "2":
                                        tickaadhar.setImageDrawable(getResources().getDrawable(R.drawable.ic_rejected));
                                        break;
                                    default:
                                        tickaadhar.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
                                        break;
                                }

                                // getString throws if the key is absent. For example, a reply with
                                // no "advisor_pan_url" leaves both PAN and bank unprocessed, while
                                // the Aadhaar updates above have already been made.
                                advisor_pan_url = profiles.getString("advisor_pan_url");
                                String advisor_pan_verify = profiles.getString("advisor_pan_verify");
                                if (advisor_pan_url != null && !advisor_pan_url.equals("null")) {

                                    Glide.with(getActivity())
                                            .applyDefaultRequestOptions(RequestOptions.centerCropTransform()
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                                            .load(advisor_pan_url)
                                            .thumbnail(0.1f)
                                            .into(uploadpanimage);
                                } else {
                                    uploadpanimage.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload));
                                }

                                switch (advisor_pan_verify){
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

                                // The cheque image comes from the bank fields of the reply.
                                advisor_bank_url = profiles.getString("advisor_bank_url");
                                String advisor_bank_verify = profiles.getString("advisor_bank_verify");
                                if (advisor_bank_url != null && !advisor_bank_url.equals("null")) {
                                    Glide.with(getActivity())
                                            .applyDefaultRequestOptions(RequestOptions.centerCropTransform()
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                                            .load(advisor_bank_url)
                                            .thumbnail(0.1f)
                                            .into(uploadchqimage);
                                } else {
                                    uploadchqimage.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload));
                                }

                                switch (advisor_bank_verify){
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
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }
        });
    }

    /**
     * Builds a dialog around the popup_image layout and loads the given URL into it, using the
     * same uncached, thumbnail-first Glide settings as the document previews.
     */
    public void showAlertDialouge(String imgUrl){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.popup_image,null);
        alertDialog.setView(dialogView);
        ImageView popup = (ImageView) dialogView.findViewById(R.id.popup);
        Glide.with(getActivity())
                .applyDefaultRequestOptions(RequestOptions.centerCropTransform()
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .load(imgUrl)
                .thumbnail(0.1f)
                .into(popup);
        alertDialog.create().show();
    }
}

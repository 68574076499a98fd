/*
 * Shows the logged-in advisor's profile and lets them replace the profile photo. The advisor id is
 * read from the app's private preferences in onCreate. Each onResume posts that id to
 * adv_profile.php and fills the labels and photo from the JSON reply, so coming back from the edit
 * screen reloads the data. Tapping the photo area checks the storage and camera permissions and
 * opens the crop screen. The cropped result is shown at once and handed, with the key, the advisor
 * id and the file path, to UploadProfileAsynkTask.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.www.finacri.AsynckTasks.UploadProfileAsynkTask;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity {

    LayoutInflater inflater1;
    ImageView myImageView;
    RelativeLayout myImageView_layout;
    View alertLayout;
    TextView advisor_name, advisor_joining_date, advisor_state_city, advisor_email, edit_profile,
            current_profession, contactDetails,adv_profile_mobile,adv_profile_company,adv_ID;
    SharedPreferences sharedpreferences;
    /**
     * Holds the reply of the last photo upload, or null when the task returned none.
     */
    JSONObject json;
    /**
     * Advisor id from preferences; it is sent with both the profile request and the photo upload.
     */
    String Adv_ID;
    ProgressBar progressbar;
    /**
     * Filesystem path of the last cropped image, passed to the upload task.
     */
    String Myimage;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("My Profile");

        sharedpreferences = getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        // A missing "adv_id" becomes an empty string, which is then both shown and sent as the
        // advisor id.
        Adv_ID = sharedpreferences.getString("adv_id", "");
        inflater1 = getLayoutInflater();
        alertLayout = inflater1.inflate(R.layout.docpickdialog, null);

        myImageView = (ImageView) findViewById(R.id.myImageView);
        contactDetails=(TextView) findViewById(R.id.contactDetails);
        edit_profile=(TextView) findViewById(R.id.edit_profile);
        // OR-ing in the underline flag keeps every paint flag that was already set.
        contactDetails.setPaintFlags(contactDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        adv_profile_company=(TextView) findViewById(R.id.adv_profile_company);
        adv_profile_mobile=(TextView) findViewById(R.id.adv_profile_mobile);
        advisor_name = (TextView) findViewById(R.id.adv_profile_name);
        advisor_email = (TextView) findViewById(R.id.adv_profile_email);
        current_profession = (TextView) findViewById(R.id.adv_profile_profession);
        advisor_state_city = (TextView) findViewById(R.id.adv_profile_locality);
        myImageView_layout = (RelativeLayout) findViewById(R.id.myImageView_layout);
        adv_ID = (TextView) findViewById(R.id.adv_ID);
        String adv_id_text = "Advisor ID : " + Adv_ID;
        adv_ID.setText(adv_id_text);

        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), UpdateProfileDetailsActiviy.class);
                startActivity(intent);
            }
        });

        myImageView_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When either permission is missing, the check only starts the request and this
                // tap does nothing; the picker opens only on a tap made after both are granted.
                if (isStoragePermissionGranted())
                    selectImage();
            }
        });

    }

    public void selectImage() {
        // The crop library delivers its result to onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE; ON shows the grid lines while cropping.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    public boolean isStoragePermissionGranted() {
        // Runtime permissions exist from API 23 (M) on; below that the permissions in the manifest
        // are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            } else {
                Log.v("", "Permission is revoked");
                // Asks for both permissions at once with request code 1 and returns false, so the
                // caller does nothing yet.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop may still carry data, but no image.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri resultUri = result.getUri();
                    // getPath gives the filesystem path of the cropped file, which the upload task
                    // needs instead of the Uri.
                    Myimage = resultUri.getPath();
                    //Upload the cropped image to the server

                    try {
                        // The bitmap is decoded before the upload starts, so an IOException here
                        // leaves the old image in place and skips the upload.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), resultUri);
                        myImageView.setImageBitmap(bitmap);
                        if (Myimage != null) {
                            // The upload runs off the UI thread. A failed upload (null answer) or an
                            // answer without "success" 1 shows the error message.
                            new UploadProfileAsynkTask() {
                                @Override
                                protected void onPostExecute(JSONObject s) {
                                    json = s;
                                    // optInt gives 0 for a missing or non-numeric value and parses
                                    // numeric strings, so both 1 and "1" count as success.
                                    if (json != null && json.optInt("success")==1) {
                                        Toast.makeText(getApplicationContext(), "Profile Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Error please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute(getString(R.string.SecretKey), Adv_ID, Myimage);

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

    }

    /**
     * Posts the advisor id and fills every profile label from the reply. onResume calls it, so it
     * runs on the first display and again after each return to this screen.
     */
    public void MyProfileDetails() {
        String urlNew = getString(R.string.FinacriParentUrl) + "adv_profile.php";
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_ID)
                .build();
        Request request = new Request.Builder()
                .url(urlNew)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // The failure callback runs on OkHttp's worker thread, so the toast is posted to
                // the UI thread.
                MyProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Reads the whole body on the worker thread, before handing it to the UI thread.
                final String myResponse = response.body().string();

                MyProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);

                            // optString returns "" for a missing key, so absent fields only leave
                            // labels blank; only text that is not JSON reaches the catch.
                            String name = json.optString("advisor_name");
                            String email = json.optString("advisor_email");
                            String joindate = json.optString("advisor_joining_date");
                            String profession = json.optString("current_profession");
                            String state = json.optString("advisor_state");
                            String city = json.optString("advisor_city");
                            String profile_pic_url = json.optString("profile_pic_url");
                            String mobile = json.optString("advisor_mobile");
                            String company = json.optString("company_name");

                            // An empty company hides its row completely instead of showing
                            // "Company : " with nothing after it.
                            if (company.equals("")){
                                adv_profile_company.setVisibility(View.GONE);
                            }else{
                                adv_profile_company.setVisibility(View.VISIBLE);
                                String comp="Company : "+company;
                                adv_profile_company.setText(comp);
                            }
                            String mob="Mobile  : "+mobile;
                            adv_profile_mobile.setText(mob);
                            advisor_name.setText(name);
                            String pro="Profession : "+ profession;

                            current_profession.setText(pro);

                            String adv_email="Email    : "+email;

                            advisor_email.setText(adv_email);
                            // With city "Pune" and state "Maharashtra" this reads "Locality :
                            // Pune, Maharashtra"; if both are empty it reads "Locality : , ".
                            String adv_loc="Locality : "+city + ", " + state;

                            advisor_state_city.setText(adv_loc);

                            Log.e("pic_url",profile_pic_url);
                            // Skipping both the memory and the network cache makes every resume
                            // download the photo again, so a newly uploaded picture appears. A
                            // load error shows the default user icon, and the image is scaled and
                            // cropped to 200 by 200.
                            if (!profile_pic_url.equals("")) {
                                Picasso.with(getApplicationContext())
                                        .load(profile_pic_url)
                                        .error(R.drawable.ic_user_default)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .resize(200,200).centerCrop()
                                        .into(myImageView);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyProfileDetails();

    }
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow in the action bar closes this screen instead of moving up the task
            // stack.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu shows an options menu that has no items.
        return true;
    }

}

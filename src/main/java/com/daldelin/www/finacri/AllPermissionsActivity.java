/*
 * Gates entry to the app on a fixed set of runtime permissions. onCreate checks six permissions;
 * if all are already granted, it forwards to CheckLocationAvailability and closes itself.
 * Otherwise a button asks for seven permissions through Dexter. It moves on only when every one is
 * granted, and sends the user to the app's system settings page when any is permanently denied.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import static android.content.Intent.CATEGORY_DEFAULT;
import static android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NO_HISTORY;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

public class AllPermissionsActivity extends AppCompatActivity {
    /**
     * Each field holds the PackageManager result code for one permission. It is compared against
     * PERMISSION_GRANTED only once, in onCreate.
     */
    int lctn,lctn2,camera,storage2,storage,call;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_permissions);

        lctn = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        lctn2 = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        camera = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        storage = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storage2 = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        call = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
        // All six results must equal PERMISSION_GRANTED to skip this screen. If even one is
        // denied, the button below is shown.
        if (camera == PackageManager.PERMISSION_GRANTED &&  lctn == PackageManager.PERMISSION_GRANTED && lctn2 == PackageManager.PERMISSION_GRANTED && call == PackageManager.PERMISSION_GRANTED && storage2 == PackageManager.PERMISSION_GRANTED && storage == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getApplicationContext(),CheckLocationAvailability.class));
            // Finishing removes this screen from the back stack, so pressing back on the next
            // screen does not return here.
            finish();
        }

        Button allPermissions = (Button)findViewById(R.id.allPermissions);
        allPermissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This request also includes READ_PHONE_STATE, which the check in onCreate does
                // not test.
                Dexter.withActivity(AllPermissionsActivity.this)
                        .withPermissions(
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.CALL_PHONE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Both branches are checked independently. If some permissions are denied
                        // but none permanently, neither runs, and the user stays here to tap
                        // again.
                        if (report.areAllPermissionsGranted()) {
                            Intent intent = new Intent(AllPermissionsActivity.this, CheckLocationAvailability.class);
                            startActivity(intent);
                            finish();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // The dialog cannot be dismissed by tapping outside it, so its Ok
                            // button is the only way out.
                            new AlertDialog.Builder(AllPermissionsActivity.this)
                                    .setTitle("Permissions Denied!")
                                    .setCancelable(false)
                                    .setMessage("Please Give All Permissions to run application smoothly...")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(CATEGORY_DEFAULT);
                                            // The "package:" URI targets this app's own details
                                            // page in system settings.
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the
                                            // settings page out of the back stack and out of the
                                            // recents list after the user leaves it.
                                            intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);
                                        }
                                    }).setIcon(R.mipmap.ic_launcher).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request shows the system permission dialog again, without
                        // a custom rationale screen first.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

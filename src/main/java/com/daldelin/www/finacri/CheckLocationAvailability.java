package com.daldelin.www.finacri;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.daldelin.www.finacri.UserApp.UserAdvisorSelection;
import com.daldelin.www.finacri.UserApp.UserDashboardActivity;

/**
 * Goes on to the signed-in dashboard, or to UserAdvisorSelection, once a location provider is on;
 * until then asks for it with a button to the location settings.
 */
public class CheckLocationAvailability extends AppCompatActivity {

    /**
     * Only wires the settings button. The provider check is in onResume, which also runs right
     * after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_location_availability);

        Button location_settings = findViewById(R.id.location_settings);
        location_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    // Checked on every resume, so coming back from the settings goes on once location is on.
    @Override
    protected void onResume() {
        super.onResume();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on is enough.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // "1" goes to the user dashboard and "2" to MainActivity. Any other value, including
            // nothing saved, goes to UserAdvisorSelection.
            String userType = getSharedPreferences("CashCow", MODE_PRIVATE).getString("userstypesaved", "");
            Class<?> next = UserAdvisorSelection.class;
            if (userType.equals("1")) {
                next = UserDashboardActivity.class;
            } else if (userType.equals("2")) {
                next = MainActivity.class;
            }
            startActivity(new Intent(getApplicationContext(), next));
            // Finishing here keeps Back from returning to this check.
            finish();
        }
    }
}

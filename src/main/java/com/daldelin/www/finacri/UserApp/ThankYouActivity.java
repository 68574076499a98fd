package com.daldelin.www.finacri.UserApp;

import android.support.v7.app.AppCompatActivity;

public class ThankYouActivity extends AppCompatActivity {
}

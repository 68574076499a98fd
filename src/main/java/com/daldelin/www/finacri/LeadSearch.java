package com.daldelin.www.finacri;

import android.support.v7.app.AppCompatActivity;

public class LeadSearch extends AppCompatActivity {
}

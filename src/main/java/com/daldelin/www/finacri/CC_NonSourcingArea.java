package com.daldelin.www.finacri;

import android.support.v7.app.AppCompatActivity;

public class CC_NonSourcingArea extends AppCompatActivity {
}

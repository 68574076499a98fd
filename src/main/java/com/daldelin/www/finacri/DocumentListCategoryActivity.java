package com.daldelin.www.finacri;

import android.support.v7.app.AppCompatActivity;

public class DocumentListCategoryActivity extends AppCompatActivity {
}

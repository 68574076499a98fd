package com.daldelin.www.finacri;

import android.support.v4.app.Fragment;

public class HomeFragment extends Fragment {
}

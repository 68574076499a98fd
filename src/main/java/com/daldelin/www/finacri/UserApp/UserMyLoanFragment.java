package com.daldelin.www.finacri.UserApp;

import android.support.v4.app.Fragment;

public class UserMyLoanFragment extends Fragment {
}

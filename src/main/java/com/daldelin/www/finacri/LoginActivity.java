package com.daldelin.www.finacri;

import com.daldelin.www.finacri.UserApp.LoginUserActivity;

/**
 * The advisor login: LoginUserActivity's screen and request (UserAdvisorSelection stores "2" as the
 * userselection it sends), taking only advisor accounts and opening MainActivity.
 */
public class LoginActivity extends LoginUserActivity {

    /**
     * Set in the constructor, so they are in place before any lifecycle method runs.
     */
    public LoginActivity() {
        accountType = "2";
        dashboard = MainActivity.class;
    }
}

/*
 * Reuses the inherited profile screen unchanged, adding no behaviour of its own.
 */
package com.daldelin.www.finacri.UserApp;

import com.daldelin.www.finacri.MyProfileActivity;

public class UserProfileActivity extends MyProfileActivity {
}

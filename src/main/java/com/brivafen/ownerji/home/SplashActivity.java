/*
 * Chooses the first screen from the stored session, starts it in a new cleared task and closes
 * itself, so it shows only for the moment onCreate runs.
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivafen.ownerji.Admin.AdminNavigationActivity;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.Employee.EmployeeNavigationActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.utils.C;

/**
 * The launcher. With a stored session it opens the role's home, as OtpActivity does after
 * verify_otp; otherwise the login screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Also the target when a token exists but none of the three role checks matches.
        Class<?> next = LoginActivity.class;
        // Roles are tested in this order, so a session passing more than one check goes to the
        // first match.
        if (!TextUtils.isEmpty(AppPreference.getTokenKey(this))) {
            if (C.isOwner(this)) {
                next = NavigationActivity.class;
            } else if (C.isAdmin(this)) {
                next = AdminNavigationActivity.class;
            } else if (C.isEmployee(this)) {
                next = EmployeeNavigationActivity.class;
            }
        }
        Intent intent = new Intent(this, next);
        // Clearing the task removes this screen and any earlier ones, so back from the next screen
        // leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

/*
 * Builds the account/profile menu screen, filling the header from stored preferences and wiring
 * each menu row to open another screen. Rows for GST, bank accounts, warehouses and asset service
 * masters open only when the matching stored access level is above zero; otherwise they show a
 * toast. The user type and sub-user type stored in preferences decide which rows are hidden. The
 * bank accounts screen is opened through an activity-result launcher so that the name and image
 * are reloaded when it returns OK. onResume can restart the whole screen when a stored
 * text-changed counter is above 1, and logout clears all stored preferences before returning to
 * login.
 */
package com.brivafen.ownerji.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.Order.ServiceMasterListActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.other.VideosActivity;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.warehouse.WarehouseListActivity;

public class ProfileActivity extends BaseActivity {

    ImageView iv_user;
    TextView tv_name, tv_url;
    /**
     * Used only by the bank accounts row; its callback reloads the header after that screen
     * finishes with RESULT_OK.
     */
    ActivityResultLauncher<Intent> profileResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        iv_user = findViewById(R.id.iv_user);

        tv_url = findViewById(R.id.tv_url);

        tv_name = findViewById(R.id.tv_name);
        // The header shows the name cached in preferences, not a fresh server value; it is
        // reloaded only in the result callback or when the screen is recreated.
        tv_name.setText(AppPreference.getUserName(this));

        // Turns the configured API base address into a short host label by stripping the scheme
        // prefix and known path fragments one after another; the label is shown above the app
        // version from the last login.
        String api = RetrofitClient.base_url;
        api = api.replace("https://", "");
        api = api.replace("/public", "");
        api = api.replace("/index.php", "");
        api = api.replace("/api/", "");
        api = api.replace("co.in/", "");
        tv_url.setText(api + "\n" + AppPreference.getLastLoginAppVersion(this));

        // A sub-user type of 2 hides the sub-user list row; the same check is made again after the
        // listeners are attached.
        if (AppPreference.getSubUserType(ProfileActivity.this) == 2)
            findViewById(R.id.menu_subuser).setVisibility(View.GONE);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        findViewById(R.id.cv_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, PersonalInfoActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

        findViewById(R.id.tv_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, UserLogsActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

        findViewById(R.id.menu_gst_master).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any stored access level above zero opens the screen; zero or below only shows
                // the toast.
                if (AppPreference.getGstAccess(ProfileActivity.this) > 0) {
                    startActivity(new Intent(ProfileActivity.this, GstMasterListActivity.class));
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else
                    Utility.showToast("You have not access!", false);
            }
        });

        findViewById(R.id.menu_bank_accounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreference.getBankAccess(ProfileActivity.this) > 0) {
                    // Launched through the result launcher rather than startActivity so the
                    // callback below can refresh the name and image once this screen returns.
                    profileResultLauncher.launch(new Intent(ProfileActivity.this, BankListActivity.class));
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else
                    Utility.showToast("You have not access!", false);
            }
        });

        findViewById(R.id.menu_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, HelpSupportActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);

            }
        });

        findViewById(R.id.menu_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, VideosActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

        findViewById(R.id.menu_masters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, MasterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

        findViewById(R.id.menu_warehouses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreference.getWarehouseAccess(ProfileActivity.this) > 0) {
                    Intent intent = new Intent(ProfileActivity.this, WarehouseListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else
                    Utility.showToast("You have not access!", false);
            }
        });

        findViewById(R.id.menu_warehouses_asset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreference.getServiceMasterAccess(ProfileActivity.this) > 0) {
                    Intent intent = new Intent(ProfileActivity.this, ServiceMasterListActivity.class);
                    // Category 2 is passed so the service master list opens for the asset category
                    // reached from this row.
                    intent.putExtra("category", 2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else
                    Utility.showToast("You have not access!", false);
            }
        });

        findViewById(R.id.menu_subuser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, SubUserListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        findViewById(R.id.menu_familyuser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, GroupUserListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        findViewById(R.id.menu_preferences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        if (AppPreference.getSubUserType(ProfileActivity.this) == 2)
            findViewById(R.id.menu_subuser).setVisibility(View.GONE);

        findViewById(R.id.menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog();
            }
        });

        // Registration happens inside onCreate because the Activity Result API requires launchers
        // to be registered before the activity is started; clicks only read the field later, so
        // registering after the listeners are set is fine.
        profileResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            // Only RESULT_OK triggers the reload; cancelled or other codes leave
                            // the header as it is.
                            if (result.getResultCode() == RESULT_OK) {
                                tv_name.setText(AppPreference.getUserName(ProfileActivity.this));
                                setImgData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Any user type other than 2 hides the bank/GST block, warehouses, asset service masters,
        // masters and family users, so those menus are reachable only for type 2.
        if (AppPreference.getUserType(ProfileActivity.this) != 2) {
            findViewById(R.id.ll_bank_gst).setVisibility(View.GONE);
            findViewById(R.id.menu_warehouses).setVisibility(View.GONE);
            findViewById(R.id.menu_warehouses_asset).setVisibility(View.GONE);
            findViewById(R.id.menu_masters).setVisibility(View.GONE);
            findViewById(R.id.menu_familyuser).setVisibility(View.GONE);
        }

        // First image load; later loads happen only through the bank screen result.
        setImgData();
    }

    @Override
    public void onBackPressed() {
        // backPressed() calls finish() before the default back handling also runs.
        backPressed();
        super.onBackPressed();
    }

    public void backPressed() {
        finish();
    }

    @Override
    public void onResume() {
        // A stored counter above 1 makes the screen reset it to 1 and restart itself, so a changed
        // setting is picked up by a fresh onCreate; super.onResume() is called first in both
        // branches, as the framework requires.
        if (AppPreference.getTextChanged(this) > 1) {
            super.onResume();
            AppPreference.setTextChanged(this, 1);
            Intent intent = new Intent(ProfileActivity.this, ProfileActivity.class);
            finish();
            startActivity(intent);
        } else
            super.onResume();
    }

    /**
     * Loads the user photo if one is stored and otherwise the logo; when both are empty nothing is
     * loaded and the image view keeps its layout content.
     */
    public void setImgData() {
        if (!TextUtils.isEmpty(AppPreference.getUserImage(ProfileActivity.this))) {
            Glide.with(this)
                    .load(AppPreference.getUserImage(ProfileActivity.this))
                    .into(iv_user);
        } else if (!TextUtils.isEmpty(AppPreference.getUserLogo(ProfileActivity.this))) {
            Glide.with(this)
                    .load(AppPreference.getUserLogo(ProfileActivity.this))
                    .into(iv_user);
        }
    }

    /**
     * Shows a cancelable yes/no dialog built from the shared dialog layout; only the positive
     * button logs out.
     */
    public void logoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.tv)).setText("Are you sure to Logout?");
        TextView tv_positive = dialog.findViewById(R.id.v_positive);
        TextView tv_negative = dialog.findViewById(R.id.v_negative);
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // All stored preferences, including the token and access levels, are cleared
                // before login opens, so the next screen starts with no session data.
                AppPreference.clearAllSP(ProfileActivity.this);

                Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task,
                // including this one, so back cannot return to the logged-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

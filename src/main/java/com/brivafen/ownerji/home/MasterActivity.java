/*
 * Menu screen that opens the vendor list or the service master list, each only when its access
 * level stored in AppPreference is above zero. Otherwise it shows a toast. The toolbar back arrow
 * and the system back key both go through backPressed, which finishes the activity.
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.Expenses.VendorListActivity;
import com.brivafen.ownerji.Order.ServiceMasterListActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.utils.Utility;

public class MasterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                backPressed();
            }
        });
        findViewById(R.id.menu_vendor_master).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The access levels are written by OtpActivity after a successful login. A stored
                // value of 0 or less shows "You have not access!" instead of opening the list.
                if(AppPreference.getVendorAccess(MasterActivity.this)>0){
                    Intent intent = new Intent(MasterActivity.this, VendorListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else {
                    Utility.showToast("You have not access!", false);
                }
            }
        });
        findViewById(R.id.menu_service_master).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(AppPreference.getServiceMasterAccess(MasterActivity.this)>0){
                    Intent intent = new Intent(MasterActivity.this, ServiceMasterListActivity.class);
                    // The service master list receives category as the int 2.
                    intent.putExtra("category", 2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else {
                    Utility.showToast("You have not access!", false);
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        backPressed();
    }
    /**
     * The single exit path shared by the back arrow and the system back key.
     */
    public void backPressed() {
        finish();
    }
}

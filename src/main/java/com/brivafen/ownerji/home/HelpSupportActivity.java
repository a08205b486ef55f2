/*
 * Help and support screen with a back arrow, two buttons that open the phone dialer with a fixed
 * number filled in, and two buttons that open a mail draft in a chosen mail app. Both email
 * handlers build the same mailto draft and pick the target app in the same way, and any failure
 * there is caught and printed.
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;

import java.util.List;

public class HelpSupportActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_support);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpSupportActivity.super.onBackPressed();
            }
        });

        findViewById(R.id.v_call_jayanth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer and the user still places the call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "5550100001"));
                startActivity(intent);
            }
        });

        findViewById(R.id.v_call_ashish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "5550100002"));
                startActivity(intent);
            }
        });

        findViewById(R.id.v_email_ashish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // SENDTO with a mailto URI limits handlers to mail apps; the body is given
                    // both in the URI and as EXTRA_TEXT for apps that read only one of them.
                    Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
                    Uri uri = Uri.parse("mailto:support@helpdesk.example" +
                            "?&subject=" + Uri.encode("") +
                            "&body=" + Uri.encode("Hi "));
                    shareIntent.setData(uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi ");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    final String packageGmail = "com.google.android.gm";

                    PackageManager pm = getPackageManager();
                    // Lists every activity that accepts a generic ACTION_SEND, used only to find
                    // an installed package whose name ends in .gm.
                    Intent tempIntent = new Intent(Intent.ACTION_SEND);
                    tempIntent.setType("*/*");
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);

                    // The first match wins; with no match the fixed package name is kept.
                    String package_name = packageGmail;
                    for (int i = 0; i < resInfo.size(); i++) {
                        ResolveInfo ri = resInfo.get(i);
                        if (ri.activityInfo.packageName.endsWith(".gm")) {
                            package_name = ri.activityInfo.packageName;
                            break;
                        }
                    }

                    // Pinning the package skips the chooser. If that package cannot handle the
                    // intent, startActivity throws, the catch below prints it, and the tap does
                    // nothing.
                    shareIntent.setPackage(package_name);
                    startActivity(shareIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Repeats the steps of the handler above with the same address and text.
        findViewById(R.id.v_email_jayanth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
                    Uri uri = Uri.parse("mailto:support@helpdesk.example" +
                            "?&subject=" + Uri.encode("") +
                            "&body=" + Uri.encode("Hi "));
                    shareIntent.setData(uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi ");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                    final String packageGmail = "com.google.android.gm";

                    PackageManager pm = getPackageManager();
                    Intent tempIntent = new Intent(Intent.ACTION_SEND);
                    tempIntent.setType("*/*");
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);

                    String package_name = packageGmail;
                    for (int i = 0; i < resInfo.size(); i++) {
                        ResolveInfo ri = resInfo.get(i);
                        if (ri.activityInfo.packageName.endsWith(".gm")) {
                            package_name = ri.activityInfo.packageName;
                            break;
                        }
                    }

                    shareIntent.setPackage(package_name);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}

/*
 * Shows a fixed screen with a back button and adds an AnimAbout view built in code into the
 * layout's container.
 */
package com.brivafen.ownerji.other;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.utils.AnimAbout;

/**
 * The "About" screen that ProfileActivity opens: the app's name and purpose over the AnimAbout
 * animation.
 */
public class VideosActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold iv_back and a ViewGroup with id container, which receives the
        // animation view below.
        setContentView(R.layout.activity_videos);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen with no result.
                onBackPressed();
            }
        });

        ((ViewGroup) findViewById(R.id.container)).addView(new AnimAbout(this, null));
    }
}

/*
 * Stand-in for uCrop's UCrop: the served uCrop (2.2.0) has no startCrop, which the app calls.
 * Written from the app's calls: startCrop opens UCropActivity on a picture, and getOutput reads
 * back the Uri of the cropped copy that it returns.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

public class UCrop {
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    public static void startCrop(Activity activity, Uri source, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, source);
        launcher.launch(intent);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}

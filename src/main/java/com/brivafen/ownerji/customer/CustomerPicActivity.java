/*
 * Lets the user supply a customer photo from the camera or the gallery, crop it with UCrop, shrink
 * it, preview it and hand its path back to the calling screen. A tap on a source plays a shake,
 * then launches capture or picking through picResultLauncher. That result handler passes the image
 * to UCrop through cropPicResultLauncher, whose handler resolves a file path, reduces the picture
 * and stores it in customer_file_path for the Next button. file_path carries the camera's target
 * path from launch to result. Next, skip and system back each finish with RESULT_OK but with
 * different extras.
 */
package com.brivafen.ownerji.customer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class CustomerPicActivity extends BaseActivity {
    static final String TAG = "CustomerPic";
    Process process;
    View vcam, vgal, v_skip, btn_next, progress1;
    ImageView iv;
    /**
     * file_path is set just before a camera launch and cleared after a successful pick;
     * customer_file_path stays empty until a crop yields an existing file, and Next refuses to
     * finish while it is empty.
     */
    String customer_id = "", file_path = "", customer_file_path = "";
    ActivityResultLauncher<Intent> picResultLauncher, cropPicResultLauncher;
    /**
     * These initial arrays are replaced in onCreate by the seven line views and six icon views
     * found in the layout.
     */
    View[] progress_lines = new View[7];
    ImageView[] iv_progresses = new ImageView[6];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pic);

        process = new Process(this);
        vcam = findViewById(R.id.vcam);
        vgal = findViewById(R.id.vgal);
        iv = findViewById(R.id.iv);
        v_skip = findViewById(R.id.v_skip);
        btn_next = findViewById(R.id.btn_next);
        progress1 = findViewById(R.id.progress1);

        // Only index 0 of each array is animated, by setNext.
        progress_lines = new View[]{
                findViewById(R.id.progress1), findViewById(R.id.progress2),
                findViewById(R.id.progress3), findViewById(R.id.progress4),
                findViewById(R.id.progress5), findViewById(R.id.progress6),
                findViewById(R.id.progress7)
        };
        iv_progresses = new ImageView[]{
                findViewById(R.id.iv_progress1), findViewById(R.id.iv_progress2),
                findViewById(R.id.iv_progress3), findViewById(R.id.iv_progress4),
                findViewById(R.id.iv_progress5), findViewById(R.id.iv_progress6)
        };

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path means no crop has succeeded yet, so the screen stays open.
                if (TextUtils.isEmpty(customer_file_path)) {
                    Utility.showToast("Please provide picture!", false);
                } else {
                    Intent intent = new Intent();
                    // The caller receives the cropped, reduced picture's path under the "data"
                    // key.
                    intent.putExtra("data", customer_file_path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        v_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The extra's value is empty; only the "skip" key sets this result apart from
                // Next.
                intent.putExtra("skip", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // This button finishes without setResult, so the caller gets RESULT_CANCELED, unlike the
        // system back handled in onBackPressed.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vcam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(CustomerPicActivity.this, R.anim.shake);
                vcam.startAnimation(shake);

                // The launch runs 400 ms later, after the shake has had time to play.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        // When camera permission is not granted, this tap only requests it and
                        // launches nothing.
                        checkPermission(picResultLauncher);
                    }
                }, 400);
            }
        });

        vgal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(CustomerPicActivity.this, R.anim.shake);
                vgal.startAnimation(shake);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        // The gallery shares the camera's launcher; its result handler tells them
                        // apart by whether a Uri came back.
                        selectFile(picResultLauncher);
                    }
                }, 400);
            }
        });

        // Both launchers are registered during onCreate, which the activity result API requires
        // before the activity is started.
        picResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == RESULT_OK) {
                                // A returned Uri, as from the gallery, wins; otherwise the path
                                // recorded before a camera launch is turned into a Uri.
                                if (result.getData() != null && result.getData().getData() != null) {
                                    UCrop.startCrop(CustomerPicActivity.this, result.getData().getData(), cropPicResultLauncher);
                                } else if (!TextUtils.isEmpty(file_path)) {
                                    UCrop.startCrop(CustomerPicActivity.this, FileUtils.getUri(CustomerPicActivity.this, file_path), cropPicResultLauncher);
                                }
                                // Cleared so a later result with no Uri does not crop an old
                                // camera file again.
                                file_path = "";
                            }
                        } catch (Exception e) {
                            // Any failure while starting the crop is only logged, leaving the
                            // screen unchanged.
                            e.printStackTrace();
                        }
                    }
                });

        cropPicResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            if (result.getData() != null) {
                                // UCrop.getOutput reads the cropped image's Uri from the returned
                                // intent.
                                final Uri resultUri = UCrop.getOutput(result.getData());
                                Log.e("akm_uri", resultUri.toString());
                                String path = FileUtils.getPath(CustomerPicActivity.this, resultUri);
                                Log.e("akm_path", path);
                                // The reduced picture's path replaces the cropped one, and the
                                // existence check below decides whether it is accepted.
                                path = FileUtils.getReducePic(CustomerPicActivity.this, path);

                                // On failure the earlier customer_file_path, if any, is kept and
                                // still shown.
                                if (new File(path).exists()) {
                                    customer_file_path = path;
                                    Glide.with(CustomerPicActivity.this).load(customer_file_path).into(iv);
                                } else {
                                    Utility.showToast("Something wrong!", false);
                                }
                            }
                        }
                    }
                });

        setNext();
    }

    /**
     * Grows the first progress line from zero to full width over 1000 ms, then swaps the first
     * step icon to the checked drawable. With ValueAnimator's default accelerate-decelerate
     * timing, at 500 ms the value is 0.5, so the line is drawn at half its width.
     */
    public void setNext() {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (Float) animation.getAnimatedValue();

                progress_lines[0].setScaleX(animProgress);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_progresses[0].setImageResource(R.drawable.svg_checked);
            }
        });
        anim.start();
    }

    /**
     * System back reports RESULT_OK with "from" set to "customer", while the back icon finishes
     * with no result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("from", "customer");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * cameraProcess supplies the capture intent together with a "filepath" extra; that path is
     * saved in file_path before launch so the result handler can find the photo. Request code 100
     * is used for the permission prompt, and any exception is only logged.
     */
    private void checkPermission(ActivityResultLauncher activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = FileUtils.cameraProcess(CustomerPicActivity.this);
                file_path = intent.getStringExtra("filepath");
                activityResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a content picker limited to image MIME types; the chosen Uri comes back through the
     * given launcher, and from there goes on to cropping.
     */
    public void selectFile(ActivityResultLauncher activityResultLauncher) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityResultLauncher.launch(i);
    }


}

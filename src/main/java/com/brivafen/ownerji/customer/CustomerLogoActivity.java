/*
 * Lets the user pick a logo by camera or gallery, crops it with UCrop, reduces it, previews it
 * with Glide and returns its path as the "data" extra when Next is pressed. Skip returns a "skip"
 * extra instead, and back only finishes. Both sources feed logoResultLauncher: a gallery pick
 * arrives as a Uri in the result intent, while the camera writes to file_path, which is set before
 * launch. That callback crops whichever it has and clears file_path, and cropLogoResultLauncher
 * stores the reduced file in logo_file_path, which Next requires.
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

public class CustomerLogoActivity extends BaseActivity {

  static final String TAG = "CustomerPic";
  ImageView iv;

  View vcam, vgal;

  View btn_next, v_skip;

  /**
   * Both are registered in onCreate, before the activity starts, as registerForActivityResult
   * requires; the click handlers only launch them later.
   */
  ActivityResultLauncher<Intent> logoResultLauncher, cropLogoResultLauncher;

  View[] progress_lines = new View[7];
  ImageView[] iv_progresses = new ImageView[6];

  Process process;

  String customer_id = "";
  /**
   * file_path holds the camera output path between launch and result. logo_file_path holds the
   * reduced, cropped image and stays empty until a crop produces an existing file.
   */
  String file_path = "", logo_file_path = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_customer_logo);
    process = new Process(this);
    vcam = findViewById(R.id.vcam);
    vgal = findViewById(R.id.vgal);
    iv = findViewById(R.id.iv);
    v_skip = findViewById(R.id.v_skip);
    btn_next = findViewById(R.id.btn_next);
    progress_lines =
        new View[] {
          findViewById(R.id.progress1),
          findViewById(R.id.progress2),
          findViewById(R.id.progress3),
          findViewById(R.id.progress4),
          findViewById(R.id.progress5),
          findViewById(R.id.progress6),
          findViewById(R.id.progress7),
        };
    iv_progresses =
        new ImageView[] {
          findViewById(R.id.iv_progress1),
          findViewById(R.id.iv_progress2),
          findViewById(R.id.iv_progress3),
          findViewById(R.id.iv_progress4),
          findViewById(R.id.iv_progress5),
          findViewById(R.id.iv_progress6)
        };
    btn_next.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Next is refused until a crop has succeeded, so the returned "data" is always an
            // existing reduced file.
            if (TextUtils.isEmpty(logo_file_path)) {
              Utility.showToast("Please provide logo!", false);
            } else {
              Intent intent = new Intent();
              intent.putExtra("data", logo_file_path);
              setResult(RESULT_OK, intent);
              finish();
            }
          }
        });
    v_skip.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent();
            // The value is empty, so a caller can tell skipping from a chosen logo only by which
            // extra is present.
            intent.putExtra("skip", "");
            setResult(RESULT_OK, intent);
            finish();
          }
        });

    findViewById(R.id.iv_back)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Finishing without setResult gives the caller Android's default RESULT_CANCELED.
                finish();
              }
            });

    vcam.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Animation shake = AnimationUtils.loadAnimation(CustomerLogoActivity.this, R.anim.shake);
            vcam.startAnimation(shake); // starts animation
            // The 400 ms delay lets the shake play before the permission check or camera takes
            // over the screen.
            final Handler handler = new Handler();
            handler.postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    handler.removeCallbacks(this);

                    // Camera and gallery share logoResultLauncher, so its callback must handle
                    // both kinds of result.
                    checkPermission(logoResultLauncher);
                  }
                },
                400);
          }
        });
    vgal.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Animation shake = AnimationUtils.loadAnimation(CustomerLogoActivity.this, R.anim.shake);
            vgal.startAnimation(shake); // starts animation
            final Handler handler = new Handler();
            handler.postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    handler.removeCallbacks(this);
                    selectFile(logoResultLauncher);
                  }
                },
                400);
          }
        });

    logoResultLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
              @Override
              public void onActivityResult(ActivityResult result) {
                try {
                  if (result.getResultCode() == RESULT_OK) {
                    // A gallery result carries a content Uri and is cropped directly. A camera
                    // result has none, so the saved file_path is turned into a Uri instead.
                    // Clearing file_path afterwards keeps an old camera path from being used for a
                    // later result that has no Uri. A cancelled result skips this and leaves
                    // file_path as it was.
                    if (result.getData() != null && result.getData().getData() != null) {
                      UCrop.startCrop(
                          CustomerLogoActivity.this,
                          result.getData().getData(),
                          cropLogoResultLauncher);
                    } else if (!TextUtils.isEmpty(file_path)) {
                      UCrop.startCrop(
                          CustomerLogoActivity.this,
                          FileUtils.getUri(CustomerLogoActivity.this, file_path),
                          cropLogoResultLauncher);
                    }
                    file_path = "";
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });

    cropLogoResultLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
              @Override
              public void onActivityResult(ActivityResult result) {
                // UCrop.getOutput gives the cropped Uri. It is turned into a file path and passed
                // to getReducePic, and the resulting path is accepted and previewed only if that
                // file exists.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                  final Uri resultUri = UCrop.getOutput(result.getData());
                  Log.e("akm_uri", resultUri.toString());
                  String path = FileUtils.getPath(CustomerLogoActivity.this, resultUri);
                  Log.e("akm_path", path);
                  path = FileUtils.getReducePic(CustomerLogoActivity.this, path);
                  if (new File(path).exists()) {
                    logo_file_path = path;
                    Glide.with(CustomerLogoActivity.this).load(logo_file_path).into(iv);
                  } else {
                    Utility.showToast("Something wrong!", false);
                  }
                }
              }
            });
  }

  public void setNext() {
    ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
    anim.setDuration(1000);
    anim.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
          }
        });
    anim.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {}
        });
    anim.start();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  // check camera permission and open the camera when it is granted.
  private void checkPermission(ActivityResultLauncher activityResultLauncher) {
    try {

      int camera_per = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
      if (camera_per == PackageManager.PERMISSION_GRANTED) {
        Intent intent = FileUtils.cameraProcess(this);
        file_path = intent.getStringExtra("filepath");
        activityResultLauncher.launch(intent);

      } else {
        ActivityCompat.requestPermissions(
            this,
            new String[] {
              Manifest.permission.CAMERA,
            },
            100);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // pick an image through the given launcher.
  public void selectFile(ActivityResultLauncher activityResultLauncher) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    activityResultLauncher.launch(intent);
  }
}

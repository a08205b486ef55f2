package com.brivafen.ownerji;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivafen.ownerji.application.MyApp;
import com.brivafen.ownerji.db.AppPreference;

/**
 * Base of every screen. It applies the text size chosen in SettingActivity (a stored scale from 0 to
 * 40, where 20 is the normal size) and tells MyApp which screen is in front, for Utility.showToast.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 0.5f + AppPreference.getTextScale(newBase) / 40f;
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().setCurrentActivity(this);
    }
}

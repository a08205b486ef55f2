package com.brivafen.ownerji.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.Retrofit.RetrofitClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Helpers of the owner home tests: the home screen opened from the intent that login returns, and
 * waiting until every request the screens made has been answered.
 */
abstract class HomeTest extends AppTest {
    ActivityController<NavigationActivity> navigation;

    /**
     * Opens the home screen as OtpActivity asked for it and waits for the dashboard's requests.
     */
    NavigationActivity home(Intent intent) {
        assertOpens(NavigationActivity.class, intent);
        navigation = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        settle();
        return navigation.get();
    }

    static DashboardFragment dashboard(NavigationActivity home) {
        return (DashboardFragment) home.pages[0];
    }

    /**
     * Runs the main looper until no request of the app is on its way or unanswered.
     */
    static void settle() {
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).callFactory()).dispatcher();
        do {
            waitFor(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }

    /**
     * Lets the screens' 400 ms click animations run.
     */
    static void afterAnimation() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

}

package com.brivafen.ownerji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.FileProvider;

import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.home.LoginActivity;
import com.brivafen.ownerji.home.OtpActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.AuthApi;
import server.Backend;

/**
 * Base of the app's tests: the backend stand-in runs on this machine with an empty store (and
 * its seed users) for each test, and RetrofitClient points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;
    protected Context app;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            // One folder per JVM, so that the stand-ins of all sandboxes share one certificate.
            backend = Backend.start(Path.of(System.getProperty("java.io.tmpdir"),
                    "ownerji-standin-" + ProcessHandle.current().pid()));
            backend.trustForClients();
        }
        backend.reset();
        // FileProvider keeps the folders of the first test's app in a static cache; each test's
        // app has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        RetrofitClient.base_url = backend.baseUrl;
        RetrofitClient.ifsc_url = backend.ifscUrl;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The next screen of the app that a has started, waiting for it; system requests such as
     * permission dialogs are passed over.
     */
    protected static Intent next(Activity a) {
        return started(a, intent -> intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(a.getPackageName()));
    }

    /**
     * The next intent with this action (for another app: a picker, a viewer, the dialer) that a
     * has started, waiting for it.
     */
    protected static Intent started(Activity a, String action) {
        return started(a, intent -> action.equals(intent.getAction()));
    }

    private static Intent started(Activity a, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent started; (started = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (wanted.test(started)) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static void assertOpens(Class<? extends Activity> expected, Intent intent) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Gives a view tree a phone-sized layout, which RecyclerView needs before it shows rows.
     */
    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Row position of a list, after a layout.
     */
    protected static View row(RecyclerView rv, int position) {
        layout(rv.getRootView());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A new owner account, stored as register_user stores one.
     */
    protected static JsonObject owner(String name, String mobile) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("mobile", mobile);
        user.addProperty("company_name", name + " Warehousing");
        user.addProperty("user_type", 2);
        user.addProperty("sub_user_type", 1);
        user.addProperty("role_id", 1);
        return AuthApi.newUser(backend, user);
    }

    /**
     * Logs in through LoginActivity and OtpActivity with the OTP the stand-in sent, and returns the
     * intent of the home screen that OtpActivity opened.
     */
    protected static Intent login(String mobile) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_number, mobile);
        click(login, R.id.btn_agree);
        Intent otpIntent = next(login);
        assertOpens(OtpActivity.class, otpIntent);
        OtpActivity otp = open(OtpActivity.class, otpIntent);
        type(otp, R.id.et_otp, otpIntent.getStringExtra("otp"));
        click(otp, R.id.btn_next);
        return next(otp);
    }
}

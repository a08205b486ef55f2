package com.brivafen.ownerji.Expenses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.Json;

/**
 * Set-up of the expense, service type, bank, GST and reminder tests: an owner logged in through
 * the app, rows of that owner in the stand-in, the rows a list shows and the results screens hand
 * back.
 */
public abstract class OwnerBase extends AppTest {
    protected static final byte[] PDF = "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    protected JsonObject owner;

    @Before
    public void ownerLogsIn() {
        owner = owner("Ravi", "9876543210");
        login("9876543210");
    }

    /**
     * A row of the owner: table and its fields as key, value pairs.
     */
    protected JsonObject put(String table, Object... fields) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof Number) {
                row.addProperty((String) fields[i], (Number) fields[i + 1]);
            } else {
                row.addProperty((String) fields[i], String.valueOf(fields[i + 1]));
            }
        }
        return backend.db.insert(table, row);
    }

    /**
     * Waits until the app's requests have been answered and their callbacks have run.
     */
    protected static void settle() {
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getInstance(RuntimeEnvironment.getApplication())
                .callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list of id once it shows count rows, laid out so that its rows exist.
     */
    protected static RecyclerView rows(Activity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        settle();
        waitFor(() -> rv.getAdapter().getItemCount() == count);
        layout(a.getWindow().getDecorView());
        return rv;
    }

    /**
     * Hands the result that child finished with to parent, which launched it with request.
     */
    protected static void handBack(Activity child, Activity parent, Intent request) {
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Picks a file in the gallery through the picture dialog that the view id opens.
     */
    protected static void pickThroughDialog(Activity a, int id, File file) {
        click(a, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        pick(a, started(a, Intent.ACTION_GET_CONTENT), file);
    }

    protected static void pick(Activity a, Intent request, File file) {
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    protected static File file(String name, byte[] bytes) throws Exception {
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Sends a file to an upload endpoint of the stand-in as the owner, as the app's screens do.
     */
    protected void upload(String endpoint, String idKey, JsonObject row, String fileName, byte[] bytes) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", Json.str(owner, "token"))
                .addFormDataPart(idKey, Json.str(row, "id"))
                .addFormDataPart("doc", fileName, RequestBody.create(MediaType.parse("application/pdf"), bytes))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl + endpoint).post(body).build())
                .execute().close();
    }

    /**
     * A day from today, in the pattern given.
     */
    protected static String day(int fromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }
}

/*
 * Stand-in for a device: starts the backend stand-in on 127.0.0.1, points the app at it and opens
 * the app from its launcher under Robolectric, then saves a picture of the first screen as
 * target/start.png and prints its path. Run by the README's start command.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Path.of("target", "standin"));
        backend.trustForClients();
        RetrofitClient.base_url = backend.baseUrl;
        System.out.println("Backend stand-in: " + backend.baseUrl);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent first = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(first.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, first).setup().get();
        // Only about 1.5 seconds (150 steps of 10 ms) pass before drawing, whereas a device keeps
        // running its main looper.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }

        View root = screen.getWindow().getDecorView();
        // Size is fixed at 1080 by 1920 pixels, unlike a device, where Android sizes the decor
        // view to its window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen (" + type.getSimpleName() + "): " + png);
        backend.stop();
    }
}

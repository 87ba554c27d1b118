package com.soltatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app: the stub server, then the launcher activity Splash in Robolectric, following the
 * screens it opens. A PNG of each screen goes to target/screens/. Run it with the README's start
 * command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server at " + server.url());
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        for (int i = 1; screen != null && i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            save(screen, i);
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
        }
    }

    static void save(Activity a, int n) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens/" + n + "-" + a.getClass().getSimpleName() + ".png");
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen " + a.getClass().getSimpleName() + ": " + f);
    }
}

/*
 * Checks the app's real startup path: the application object must be MyApplication, and the
 * launcher activity is read from the package manager's launch intent instead of being named. Once
 * the first result list has rows, the whole window is drawn into a bitmap and written as a PNG,
 * and the path is printed.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as it runs here (README): Robolectric creates MyApplication and the manifest's
 * launcher activity, the home tabs load from the stand-in server, and the first screen is drawn to
 * target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, context.getClass());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The first recyclerView found under the pager, whichever page holds it.
        final RecyclerView results = activity.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes the drawing produce real pixels; the decor view must already
        // have a size, since createBitmap throws IllegalArgumentException on a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; first screen: " + file.getAbsolutePath());
    }
}

package net.lanvevio.fmw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the host does for the app under Robolectric: installs the manifest's content provider (as
 * Android does at the process start), and runs the main looper until the background loaders have
 * answered from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void installProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "net.lanvevio.fmw.com.squareup.picasso");
    }

    static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

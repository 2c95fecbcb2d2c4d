package net.lanvevio.fmw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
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

    /** Lets the loaders still running finish, so that their answers don't reach the next test. */
    @After
    public void finishLoaders() {
        settle();
    }

    /** Waits until the loaders queued so far (they run one at a time) have answered. */
    static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in server's class; it runs outside Robolectric's sandbox, so the system class loader has it. */
    static Class<?> stubServer() throws ClassNotFoundException {
        return ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer");
    }

    /** Runs {@code work} while the stand-in server holds every request unanswered (it answers one at a time, under its class's lock). */
    static void serverHolds(Runnable work) throws Exception {
        synchronized (stubServer()) {
            work.run();
        }
    }

    /** Runs {@code work} with the stand-in server stopped, as when the network is down, then starts it again. */
    static void serverDown(Runnable work) throws Exception {
        Field server = stubServer().getDeclaredField("server");
        server.setAccessible(true);
        Object running = server.get(null);
        Class<?> type = running.getClass();
        while (!type.getName().equals("com.sun.net.httpserver.HttpServer")) {
            type = type.getSuperclass();
        }
        type.getMethod("stop", int.class).invoke(running, 0);
        server.set(null, null);
        try {
            work.run();
        } finally {
            stubServer().getMethod("start").invoke(null);
        }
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

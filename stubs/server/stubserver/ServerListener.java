/*
 * Starts the stand-in backend (StubServer) once before the tests run. Surefire is configured with
 * this listener, so the server runs outside Robolectric's sandbox.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }
}

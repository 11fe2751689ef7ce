package classroomserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the classroom backend replacement before the first test of a test JVM, so that every
 * HTTPS client the app builds, whenever it is built, trusts the certificate the server made. The
 * launcher starts its own (with the rooms file and domain it is given).
 */
public class StartServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("launcher.script") == null) {
            ClassroomServerProcess.startDefault();
        }
    }
}

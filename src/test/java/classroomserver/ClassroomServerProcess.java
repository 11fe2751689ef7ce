package classroomserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Runs the classroom backend replacement (stubs/classroom-server) as a child process for tests and
 * the launcher: one per JVM, on 127.0.0.1, writing its hosts file and trust store into the folder
 * that surefire's argLine points the app's JVM at (system property classroom.state). It ends when
 * stop() is called or this JVM exits (its standard input closes).
 */
public final class ClassroomServerProcess {
    private static final String RUNNING = "classroom.server.ready";

    private final Process process;
    private final String ready;

    private ClassroomServerProcess(Process process, String ready) {
        this.process = process;
        this.ready = ready;
    }

    /** Starts the server with the rooms file and domain given, unless this JVM already runs one. */
    public static synchronized ClassroomServerProcess start(String roomsFile, String domain) throws Exception {
        Object running = System.getProperties().get(RUNNING);
        if (running != null) {
            return new ClassroomServerProcess(null, running.toString());
        }
        String state = System.getProperty("classroom.state", "target/classroom");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        new File(state).mkdirs();
        // Port 443 of 127.0.0.1 may be held by another JVM's server (another build running tests):
        // then the next loopback address is taken, and the hosts file says which.
        for (int n = 1; n <= 16; n++) {
            ProcessBuilder builder = new ProcessBuilder(java, "-cp", classPath, "classroomserver.ClassroomServer",
                    "--rooms", new File(roomsFile).getAbsolutePath(), "--state", state, "--domain", domain,
                    "--address", "127.0.0." + n, "--exit-on-stdin-close");
            builder.redirectError(new File(state + ".log"));
            Process process = builder.start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.startsWith("READY")) {
                System.out.println("[classroom-server] " + line);
            }
            if (line == null) {
                process.waitFor(5, TimeUnit.SECONDS);
                continue;
            }
            System.getProperties().put(RUNNING, line + " address=127.0.0." + n);
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            return new ClassroomServerProcess(process, line);
        }
        throw new IllegalStateException("the classroom server did not start, see " + state + ".log");
    }

    /** The started server, with the example rooms file and the test domain school.test. */
    public static ClassroomServerProcess startDefault() throws Exception {
        return start("stubs/classroom-server/rooms.json", "school.test");
    }

    public String describe() {
        return ready;
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            System.getProperties().remove(RUNNING);
        }
    }
}

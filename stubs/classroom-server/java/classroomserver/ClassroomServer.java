// Stand-in for the classroom backend (not the real one): the program. It serves, on 127.0.0.1 only,
// HTTPS for classroom.<domain>, classroom-gateway.<domain>, datatransfer.<domain> and
// student.<domain>, and socket.io for the classroom signals. See ../../README.md.
package classroomserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class ClassroomServer {
    private final HttpApi http;
    private final SignalServer signals;
    public final int httpsPort;
    public final int socketPort;
    public final Path stateDir;

    private ClassroomServer(HttpApi http, SignalServer signals, int httpsPort, int socketPort, Path stateDir) {
        this.http = http;
        this.signals = signals;
        this.httpsPort = httpsPort;
        this.socketPort = socketPort;
        this.stateDir = stateDir;
    }

    /** The loopback address served on (--address): the hosts file maps every name to it. */
    static String address = "127.0.0.1";

    /** The four host names served for a domain. */
    public static List<String> hosts(String domain) {
        return List.of("classroom." + domain, "classroom-gateway." + domain, "datatransfer." + domain, "student." + domain);
    }

    /**
     * Starts everything and writes <stateDir>/truststore.p12 (PKCS12, password "changeit"),
     * <stateDir>/server-cert.pem and <stateDir>/hosts. Port 0 picks a free port.
     */
    public static ClassroomServer start(Path roomsFile, Path stateDir, String domain, int httpsPort, int socketPort) throws Exception {
        String text = Files.readString(roomsFile, StandardCharsets.UTF_8).replace("${domain}", domain);
        JSONObject root = JSON.parseObject(text, Feature.OrderedField);
        Files.createDirectories(stateDir);
        if (socketPort == 0) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(address))) {
                socketPort = probe.getLocalPort();
            }
        }
        Path filesDir = roomsFile.toAbsolutePath().getParent().resolve("files");
        Classroom classroom = new Classroom(root, domain, socketPort, stateDir, filesDir);

        List<String> hosts = hosts(domain);
        Certificates certificates = Certificates.make(hosts);
        certificates.writeTrustStore(stateDir.resolve("truststore.p12"));
        certificates.writePem(stateDir.resolve("server-cert.pem"));
        Certificates.writeHosts(stateDir.resolve("hosts"), hosts);

        HttpApi http = new HttpApi(classroom);
        http.start(certificates.sslContext, httpsPort);
        SignalServer signals = new SignalServer(classroom, socketPort);
        classroom.setBroadcaster(signals);
        try {
            signals.start();
        } catch (RuntimeException e) {
            http.stop();
            throw e;
        }
        return new ClassroomServer(http, signals, http.port(), socketPort, stateDir);
    }

    public void stop() {
        http.stop();
        signals.stop();
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: java classroomserver.ClassroomServer --rooms FILE --state DIR [--domain school.test]"
                + " [--https-port 443] [--socketio-port 0] [--address 127.0.0.1] [--exit-on-stdin-close]");
        System.exit(2);
    }

    public static void main(String[] args) throws Exception {
        Path rooms = null;
        Path state = null;
        String domain = "school.test";
        int httpsPort = 443;
        int socketPort = 0;
        boolean exitOnStdinClose = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String value = null;
            int eq = arg.indexOf('=');
            if (eq > 0) {
                value = arg.substring(eq + 1);
                arg = arg.substring(0, eq);
            } else if (!arg.equals("--exit-on-stdin-close")) {
                if (i + 1 >= args.length) {
                    usage("missing value for " + arg);
                }
                value = args[++i];
            }
            switch (arg) {
                case "--rooms" -> rooms = Path.of(value);
                case "--state" -> state = Path.of(value);
                case "--domain" -> domain = value;
                case "--https-port" -> httpsPort = Integer.parseInt(value);
                case "--socketio-port" -> socketPort = Integer.parseInt(value);
                case "--address" -> address = value;
                case "--exit-on-stdin-close" -> exitOnStdinClose = true;
                default -> usage("unknown flag " + arg);
            }
        }
        if (rooms == null || state == null) {
            usage("--rooms and --state are required");
        }
        ClassroomServer server;
        try {
            server = start(rooms, state, domain, httpsPort, socketPort);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
            return;
        }
        // Frees the HTTPS port at once; the socket.io threads end with the JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(server.http::stop));
        System.out.println("READY https=" + server.httpsPort + " socketio=" + server.socketPort);
        System.out.flush();
        if (exitOnStdinClose) {
            try (InputStream in = System.in) {
                while (in.read() >= 0) {
                    // the parent's end of the pipe is still open
                }
            } catch (IOException ignored) {
                // treated like a close
            }
            System.exit(0);
        }
        Thread.currentThread().join();
    }
}

package com.fenlarix.tigoenglish.student.launcher;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's network link, for the launcher: the JVM's default ProxySelector sends the app's HTTP(S)
 * connections (OkHttp's and the socket.io client's among them) through this small SOCKS5 relay on
 * loopback. Switched off, it closes each open connection and refuses new ones, as a phone that loses
 * its network does; switched on, it connects them again.
 */
final class LauncherNetwork {
    private final ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private volatile boolean on = true;

    private LauncherNetwork() throws IOException {
        background(() -> {
            while (!relay.isClosed()) {
                try {
                    Socket client = relay.accept();
                    background(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void background(Runnable work) {
        Thread t = new Thread(work, "launcher-network");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the link (on) and points the JVM's default ProxySelector at it for http and https. */
    static LauncherNetwork install() throws IOException {
        LauncherNetwork network = new LauncherNetwork();
        Proxy socks = new Proxy(Proxy.Type.SOCKS, network.relay.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String scheme = uri.getScheme();
                boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
                return Collections.singletonList(web ? socks : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return network;
    }

    void set(boolean on) {
        this.on = on;
        if (!on) {
            for (Socket s : open) close(s);
        }
    }

    /** One SOCKS5 connection (no authentication, CONNECT only) piped both ways to where it asks. */
    private void relay(Socket client) {
        open.add(client);
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            in.readUnsignedByte(); // version 5, then the authentication methods offered
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 0});
            byte[] request = new byte[4];
            in.readFully(request);
            String host;
            if (request[3] == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, StandardCharsets.US_ASCII);
            } else {
                byte[] address = new byte[request[3] == 4 ? 16 : 4];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            }
            int port = in.readUnsignedShort();
            Socket target;
            try {
                if (!on) throw new IOException("the network is off");
                target = new Socket();
                target.connect(new InetSocketAddress(host, port));
            } catch (IOException e) {
                out.write(new byte[]{5, (byte) (on ? 5 : 3), 0, 1, 0, 0, 0, 0, 0, 0});
                close(client);
                return;
            }
            open.add(target);
            out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            background(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException e) {
            close(client);
        }
    }

    private void pipe(Socket from, Socket to) {
        try (InputStream in = from.getInputStream()) {
            in.transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other side or the switch closed it
        } finally {
            close(from);
            close(to);
        }
    }

    private void close(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}

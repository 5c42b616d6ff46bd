// Stand-in for the app backend's TCP API port: one short connection per request, exactly one
// request frame in and one reply frame out (written in a single write, same cmdId).
package standin.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TcpFront {
    private static final int MAX_FRAME = 4 * 1024 * 1024;
    private final BackendServer server;
    final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tcp-api");
        t.setDaemon(true);
        return t;
    });

    TcpFront(BackendServer server, int port) throws IOException {
        this.server = server;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::acceptLoop, "tcp-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() throws IOException {
        socket.close();
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                workers.execute(() -> serve(s));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("[tcp] " + e);
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(30000);
            InputStream in = c.getInputStream();
            byte[] buf = new byte[8192];
            int count = 0, total = -1;
            while (total < 0 || count < total) {
                if (count == buf.length) {
                    buf = Arrays.copyOf(buf, buf.length * 2);
                }
                int n = in.read(buf, count, buf.length - count);
                if (n < 0) {
                    return;
                }
                count += n;
                if (total < 0) {
                    total = FrameCodec.frameLength(buf, count);
                    if (total > MAX_FRAME || (total >= 0 && total < 18)) {
                        return;
                    }
                    if (total > buf.length) {
                        buf = Arrays.copyOf(buf, total);
                    }
                }
            }
            FrameCodec.Frame f = FrameCodec.decode(buf, total);
            byte[] reply = FrameCodec.encode(server.handleText(f.text), f.cmdId);
            OutputStream out = c.getOutputStream();
            out.write(reply);
            out.flush();
            c.shutdownOutput();
        } catch (Exception e) {
            System.err.println("[tcp] " + e);
        }
    }
}

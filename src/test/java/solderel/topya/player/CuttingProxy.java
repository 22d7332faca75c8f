package solderel.topya.player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A network between the app and the backend stand-in that drops the connection in the middle of
 * video uploads (PUT v2/Content/...): it passes on only the share of the body that {@link #keep}
 * decides, then closes both sides. Everything else passes unchanged.
 */
class CuttingProxy {
    /** How many of the body's bytes get through for the n-th upload request (1, 2, ...). */
    interface Keep {
        long bytes(int upload, long length);
    }

    private final ServerSocket server;
    private final String backendHost;
    private final int backendPort;
    private final Keep keep;
    private int uploads;
    /** The request heads of the uploads, in order. */
    final List<String> uploadHeads = new CopyOnWriteArrayList<String>();

    CuttingProxy(String backendUrl, Keep keep) throws IOException {
        URL url = new URL(backendUrl);
        this.backendHost = url.getHost();
        this.backendPort = url.getPort();
        this.keep = keep;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    void stop() throws IOException {
        server.close();
    }

    private synchronized int nextUpload() {
        return ++uploads;
    }

    private void serve(Socket client) {
        try (Socket backend = new Socket(backendHost, backendPort)) {
            Thread back = new Thread(() -> pipe(backend, client));
            back.setDaemon(true);
            back.start();
            InputStream in = client.getInputStream();
            OutputStream out = backend.getOutputStream();
            while (true) {
                String head = head(in);
                if (head == null) break;
                long length = 0;
                for (String line : head.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-length:")) length = Long.parseLong(line.substring(15).trim());
                long pass = length;
                if (head.startsWith("PUT /v2/Content/")) {
                    uploadHeads.add(head);
                    pass = Math.min(length, keep.bytes(nextUpload(), length));
                }
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                copy(in, out, pass);
                out.flush();
                if (pass < length) break;
            }
            client.close();
        } catch (IOException e) {
            // a side went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The request line and headers up to the blank line, or null at the end of the stream. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, matched = 0;
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            matched = (b == '\r' || b == '\n') && "\r\n\r\n".charAt(matched) == b ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return matched < 4 ? null : new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) throw new IOException("client closed");
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // a side went away
        } finally {
            try {
                to.close();
            } catch (IOException ignored) {
            }
        }
    }
}

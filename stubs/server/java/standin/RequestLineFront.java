// Part of the stand-in server for the app's back ends: the socket the app connects to. The JDK's
// HTTP server refuses a request line that holds characters a URI may not (the app sends clinic ids
// such as KWC^1 and Chinese names as they are, which the real web servers take), so this front
// percent-encodes those bytes in each request line and passes everything else through unchanged.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RequestLineFront {
    private static final String NOT_IN_URI = "\"<>\\^`{|}";

    private final ServerSocket socket;
    private final InetSocketAddress backend;
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in front");
        thread.setDaemon(true);
        return thread;
    });

    RequestLineFront(int port, InetSocketAddress backend) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.backend = backend;
        threads.execute(this::accept);
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        threads.shutdownNow();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Socket server = new Socket(backend.getAddress(), backend.getPort());
                threads.execute(() -> requests(client, server));
                threads.execute(() -> pipe(server, client));
            } catch (IOException e) {
                // the socket was closed, or one connection failed: the next one is taken
            }
        }
    }

    /** Client to server: each request's line made a valid URI, its headers and body as they came. */
    private void requests(Socket client, Socket server) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = server.getOutputStream();
            byte[] line;
            while ((line = readLine(in)) != null) {
                out.write(encode(line));
                long length = 0;
                boolean chunked = false;
                while ((line = readLine(in)) != null) {
                    out.write(line);
                    String header = new String(line, StandardCharsets.ISO_8859_1).trim().toLowerCase(Locale.ROOT);
                    if (header.isEmpty()) {
                        break;
                    } else if (header.startsWith("content-length:")) {
                        length = Long.parseLong(header.substring(15).trim());
                    } else if (header.startsWith("transfer-encoding:") && header.contains("chunked")) {
                        chunked = true;
                    }
                }
                if (chunked) {
                    // Framing a chunked body is not needed by the app: the rest goes through as it is.
                    in.transferTo(out);
                    break;
                }
                for (long i = 0; i < length; i++) {
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    out.write(b);
                }
                out.flush();
            }
            server.shutdownOutput();
        } catch (IOException e) {
            close(client, server);
        }
    }

    /** Server to client: the replies as they are, until the server ends the connection. */
    private void pipe(Socket server, Socket client) {
        try {
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // the connection ended
        } finally {
            close(client, server);
        }
    }

    private static void close(Socket... sockets) {
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** One line with its CR LF, or null at the end of the stream. */
    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            line.write(b);
            if (b == '\n') {
                break;
            }
        }
        return line.size() == 0 ? null : line.toByteArray();
    }

    private static byte[] encode(byte[] line) {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        for (byte b : line) {
            int c = b & 0xff;
            if (c >= 0x80 || NOT_IN_URI.indexOf(c) >= 0) {
                encoded.writeBytes(String.format("%%%02X", c).getBytes(StandardCharsets.US_ASCII));
            } else {
                encoded.write(c);
            }
        }
        return encoded.toByteArray();
    }
}

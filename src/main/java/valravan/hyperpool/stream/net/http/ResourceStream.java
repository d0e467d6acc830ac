/*
 * Serves a file packaged with the program's classes as the reply to a request, on a background
 * thread started when the request ends. run() holds the connection's lock while it writes the
 * status, headers and body to the server side of the connection. Its own output goes to a
 * NullStream, so anything written to this stream directly is discarded. On a network failure, or
 * on any other exception, the connection is closed.
 */
package valravan.hyperpool.stream.net.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.BreakException;
import valravan.hyperpool.stream.NullStream;

class ResourceStream extends ClientStream implements Runnable {

    ResourceStream(Session s) {
        super(s, new NullStream());
    }

    public void run() {
        // Holding the connection's lock keeps this response together with respect to any other
        // code that locks the same connection.
        synchronized (connection) {
            try {
                // Only a resource inside the service's folder is served, once ".." segments are
                // resolved; any other file, or a missing one, is answered with an empty 404.
                String file = new URI(null, null, getFile(), null).normalize().getPath();
                URL url = file.startsWith(((ResourceService)connection.element).dir) ? getClass().getResource(file) : null;
                session.getServer().head("HTTP/1.1", url == null ? 404 : 200, "");
                // The content type is looked up by the text after the last dot, for example "css"
                // for /web/a.css; an unmapped extension is sent as text/html.
                String s = ((ResourceService)connection.element).map.get(getFile().substring(getFile().lastIndexOf('.') + 1));
                session.getServer().field("Content-Type", s == null ? "text/html" : s);
                session.getServer().field("Server", Start.SYSTEM_NAME + "/" + Start.VERSION);
                URLConnection resource = url == null ? null : url.openConnection();
                InputStream stream = new BufferedInputStream(resource == null ? new ByteArrayInputStream(new byte[0]) : resource.getInputStream());
                try {
                    // The resource's own length: available() is only an estimate, e.g. in a jar.
                    session.getServer().field("Content-Length", String.valueOf(resource == null ? 0 : resource.getContentLengthLong()));
                    session.getServer().field("Connection", "close");
                    session.getServer().header();
                    int i;
                    // The body is copied one byte at a time, yielding between bytes.
                    while ((i = stream.read()) != -1) {
                        Thread.yield();
                        connection.getServer().write(i);
                    }
                } finally {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
                connection.getServer().flush();
                s = getField("connection");
                // Closes here only when the client itself sent Connection: close.
                if (s != null && s.equalsIgnoreCase("close")) {
                    connection.getServer().close();
                }
                return;
            } catch (SocketException x) {
                // Network failures are logged only at fine level; a BreakException is ignored.
                // Either way, the connection is closed below.
                Start.logger.fine(x.getMessage());
            } catch (SocketTimeoutException x) {
                Start.logger.fine(x.getMessage());
            } catch (UnknownHostException x) {
                Start.logger.fine(x.getMessage());
            } catch (BreakException x) {
            } catch (Exception x) {
                Start.logger.log(Level.SEVERE, x.getMessage(), x);
            }
            try {
                connection.getServer().close();
            } catch (Exception e) {
            }
        }
    }

    public void end() {
        super.end();
        // The response is produced on a new thread only when a file was requested.
        if (getFile() != null) {
            new Thread(this).start();
        }
    }

    public void close() throws IOException {
        super.close();
        // The server side is closed on its own thread, so close() returns without waiting for it.
        new Thread() {

            public void run() {
                try {
                    connection.getServer().close();
                } catch (Exception e) {
                }
            }
        }.start();
    }
}

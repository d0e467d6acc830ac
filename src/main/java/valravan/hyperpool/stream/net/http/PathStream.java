/*
 * Client stream that keeps the request target split into URL parts and resolves links against it.
 * The parts are the protocol, the authority and the normalized path segments, with any query
 * joined to the last segment. head() stores these parts before passing the request on, and
 * getURL() uses them to turn relative references into absolute URLs.
 */
package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;

public class PathStream extends ClientStream {
    public String[] path;

    public PathStream() {
    }

    public PathStream(Session s, OutputStream os) {
        super(s, os);
    }

    /**
     * Splits like getPath but adds no index.html, so getURL can rebuild exactly the address it was
     * given.
     */
    private static String[] getAddress(String address) throws java.net.MalformedURLException {
        java.net.URL url = null;
        java.util.List<String> f = new java.util.ArrayList<String>();
        try {
            url = new java.net.URL(address);
        } catch (java.net.MalformedURLException x) {
            // An address without a scheme is retried as https; for example h/a gives [https, h,
            // a].
            url = new java.net.URL("https://" + address);
        }
        f.add(url.getProtocol());
        f.add(url.getAuthority());
        String p = url.getPath();
        java.util.StringTokenizer st = new java.util.StringTokenizer(p, "/");
        while (st.hasMoreTokens()) {
            String segment = st.nextToken();
            if (segment.equals("..")) {
                // ".." drops the previous segment but never the protocol or authority; at the top
                // it is kept as a literal segment, so /../a gives [http, h, .., a].
                if (f.size() > 2) {
                    f.remove(f.size() - 1);
                } else {
                    f.add(segment);
                }
            } else if (!segment.equals(".")) {
                f.add(segment);
            }
        }
        String q = url.getQuery();
        if (q != null) {
            // The query joins the last segment when the path ends in a name, or becomes its own
            // element otherwise: /a?x gives a?x, and /?x gives ?x.
            if (p != "" && !p.endsWith("/")) {
                f.set(f.size() - 1, f.get(f.size() - 1) + '?' + q);
            } else {
                f.add('?' + q);
            }
        }
        return f.toArray(new String[0]);
    }

    public static String[] getPath(String address) throws java.net.MalformedURLException {
        java.net.URL url = null;
        java.util.List<String> f = new java.util.ArrayList<String>();
        try {
            url = new java.net.URL(address);
        } catch (java.net.MalformedURLException x) {
            url = new java.net.URL("https://" + address);
        }
        f.add(url.getProtocol());
        f.add(url.getAuthority());
        String p = url.getPath();
        java.util.StringTokenizer st = new java.util.StringTokenizer(p, "/");
        while (st.hasMoreTokens()) {
            String segment = st.nextToken();
            if (segment.equals("..")) {
                if (f.size() > 2) {
                    f.remove(f.size() - 1);
                } else {
                    f.add(segment);
                }
            } else if (!segment.equals(".")) {
                f.add(segment);
            }
        }
        String q = url.getQuery();
        if (q != null) {
            if (p != "" && !p.endsWith("/")) {
                f.set(f.size() - 1, f.get(f.size() - 1) + '?' + q);
            } else {
                f.add('?' + q);
            }
        } else {
            if (p == "" || p.endsWith("/")) {
                f.add("index.html");
            }
        }
        return f.toArray(new String[0]);
    }

    public void head(String method, String file, String version) throws IOException {
        head(method, file, version, getPath(file));
    }

    protected void head(String method, String file, String version, String[] path) throws IOException {
        // path is set before the request is passed on, so getURL can resolve links against it
        // afterwards.
        this.path = path;
        super.head(method, file, version);
    }

    public String getURL(String u) throws java.net.MalformedURLException {
        // Spaces are escaped first, so both the parse check and the returned URL use %20.
        u = u.replace(" ", "%20");
        String h = u;
        try {
            // An address that parses as a URL is already absolute and skips resolution.
            new java.net.URL(h);
        } catch (Exception x) {
            // resolve a relative reference against the current path
            if (h.startsWith("//")) {
                // A scheme-relative reference such as //x/y takes the current protocol.
                h = path[0] + ':' + h;
            } else {
                h = path[0] + "://" + path[1];
                if (u.startsWith("/")) {
                    h += u;
                } else {
                    for (int i = 2; i < path.length - 1; i++) {
                        h += '/' + path[i];
                    }
                    h += '/' + u;
                }
            }
        }
        String[] a = getAddress(h);
        h = a[0] + "://" + a[1];
        for (int i = 2; i < a.length; i++) {
            h += '/' + a[i];
        }
        // A trailing slash on the reference is not kept when the address is split, so it is
        // restored here.
        if (u.endsWith("/")) {
            h += '/';
        }
        return h;
    }
}

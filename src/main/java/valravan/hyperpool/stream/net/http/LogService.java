/*
 * Report service that writes one delimited line per HTTP session: the time, whether a referer was
 * sent, the client, the stream count, the elapsed milliseconds and the requested file.
 */
package valravan.hyperpool.stream.net.http;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Date;

public class LogService extends ReportService implements LogServiceMBean, Serializable {

    /**
     * Creates new log service.
     */
    public LogService() {
    }

    /**
     * Creates new log service with the given coefficient.
     *
     * @param coef Coefficient passed to the report service.
     */
    public LogService(int coef) {
        super(coef);
    }

    public Connection getConnection() {
        return new LogConnection(this);
    }

    /**
     * Sessions without a requested file or a time are skipped. Synchronized so lines from
     * concurrent sessions do not interleave on ps.
     */
    synchronized void store(Session s, Date t) throws FileNotFoundException {
        if (s.getClient().getFile() == null || t == null) {
            return;
        }
        store(t);
        String sep = getDelimiter();
        ps.print(java.text.DateFormat.getDateTimeInstance().format(t));
        ps.print(sep);
        // Logs only true or false, not the referer itself.
        ps.print(s.getClient().getField("referer") != null);
        ps.print(sep);
        ps.print(((LogConnection) s.connection).client);
        ps.print(sep);
        ps.print(((LogStream) s.getServer()).count);
        ps.print(sep);
        // Elapsed time measured from t to now; for example, t taken 1500 ms ago prints 1500.
        ps.print(System.currentTimeMillis() - t.getTime());
        ps.print(sep);
        ps.println(s.getClient().getFile());
        ps.flush();
    }
}

/*
 * Re-emits an HTTP response body by parsing it as HTML. When a Content-Type of text/html is seen,
 * go() starts a parser thread. header() then parks the real output in savedOutput and puts a
 * NullStream in its place. Each body byte goes through content(), which hands it to the parser
 * thread through a one-slot buffer guarded by this object's monitor. The parser callbacks write
 * tags, escaped text and comments to savedOutput. end() posts -1, waits until the parser thread
 * has finished, and restores the original output before the superclass ends the stream.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.logging.Level;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.NullStream;
import valravan.hyperpool.stream.net.http.ServerStream;

public class Stream extends ServerStream implements Runnable {
    /**
     * Set by go() before the parser thread starts. Bytes are handed to the parser, and end()
     * waits, only when this is set.
     */
    private boolean isHtml;
    /**
     * Holds the real output while outputstream is wrapped. The parser writes only here.
     */
    private OutputStream savedOutput;

    public Stream() {

    }

    public Stream(Session session, OutputStream output) {
        super(session, output);
    }

    public void field(String field, String value) throws IOException {
        super.field(field, value);
        // Only a value starting with "text/html" triggers parsing, so "text/html; charset=utf-8"
        // matches and "text/plain" does not.
        if (field.equalsIgnoreCase("Content-Type") && value.startsWith("text/html")) {
            go();
        }
    }

    protected void go() {
        isHtml = true;
        new Thread(this).start();
    }

    /**
     * Swaps the output only for HTML. Other responses keep writing straight to the original
     * stream.
     */
    public void header() throws IOException {
        super.header();
        if (outputstream == null || !isHtml) {
            return;
        }
        savedOutput = outputstream;
        outputstream = new NullStream(outputstream);
    }

    private void put(final HTML.Tag tag, MutableAttributeSet attrs) throws IOException {
        // The tag name comes from the tag's toString.
        String text = START_TAG + tag;
        Enumeration names = attrs.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            // Attributes are written in the parser's order as name="value", the value escaped
            // again. For example, tag a with href x gives <a href="x">.
            text += " " + name + "=\"" + escape(String.valueOf(attrs.getAttribute(name))) + "\"";
        }
        // The tag is closed without "/" even for simple tags.
        text += END_TAG;
        savedOutput.write(text.getBytes());
    }

    public void start(final HTML.Tag tag, MutableAttributeSet attrs, int pos) throws IOException {
        put(tag, attrs);
    }

    /**
     * The end-tag callback writes the closing tag as it was parsed.
     */
    public void end(HTML.Tag tag, int pos) throws IOException {
        savedOutput.write((START_TAG + "/" + tag + END_TAG).getBytes());
    }

    public void text(char[] data, int pos) throws IOException {
        // The parser has decoded the entities, so the text is escaped again.
        savedOutput.write(escape(new String(data)).getBytes());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void simple(HTML.Tag tag, MutableAttributeSet attrs, int pos) throws IOException {
        put(tag, attrs);
    }

    /**
     * Comment text is written back unescaped between "<!--" and "-->".
     */
    public void comment(char[] data, int pos) throws IOException {
        savedOutput.write((START_TAG + "!--" + new String(data) + "--" + END_TAG).getBytes());
    }

    private static final String START_TAG = "<";
    private static final String END_TAG = ">";

    /**
     * This pair forms a one-slot buffer between content() and the parser thread. It holds -1 once
     * end() has posted the end of input.
     */
    private boolean available;
    private int contents;

    // Blocks until the next byte is handed over by content() or end(); -1 marks the end.
    private synchronized int nextContent() {
        while (!available) {
            try {
                wait();
            } catch(InterruptedException e) {
            }
        }
        // A -1 is left available, so every later read also returns -1 and the end of input stays
        // visible to the reader.
        if (contents != -1) {
            available = false;
        }
        int result = contents;
        // Wakes content() or end(), which may be waiting for the slot to become free.
        notifyAll();
        return result;
    }

    private boolean isCancel;
    
    /**
     * Runs on its own thread, reading bytes through nextContent until -1.
     */
    public void run() {
        try {
        // The anonymous subclass makes the protected getParser reachable, so the parser can be
        // used without a document.
        new HTMLEditorKit() {
            public Parser getParser() {
                return super.getParser();
            }
        }.getParser().parse(new InputStreamReader(new InputStream() {
            public int read() {
                return nextContent();
            }
        }), new HTMLEditorKit.ParserCallback() {
            public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrs, int pos) {
                try {
                    start(tag, attrs, pos);
                } catch(Exception e) {}
            }

            public void handleEndTag(HTML.Tag tag, int pos) {
                try {
                    end(tag, pos);
                } catch(Exception e) {}
            }

            public void handleText(char[] data, int pos) {
                try {
                    text(data, pos);
                } catch(Exception e) {}
            }

            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrs, int pos) {
                try {
                    simple(tag, attrs, pos);
                } catch(Exception e) {}
            }

            public void handleComment(char[] data, int pos) {
                try {
                    comment(data, pos);
                } catch(Exception e) {}
            }
        }, true);} catch(Exception e) {
            Start.logger.log(Level.SEVERE, e.getMessage(), e);
        }
        // This is set whether the parse ended normally or by an exception, and it releases
        // content() and end() from their waits.
        isCancel = true;
        synchronized(this) {
            notifyAll();
        }
    }

    public synchronized void content(int content) throws IOException {
        if (isHtml) {
            // Hands bytes to the parser thread one at a time, waiting until the previous byte has
            // been taken, or no longer once the parser has stopped.
            while (available && !isCancel) {
                try {
                    wait();
                } catch(InterruptedException e) {
                }
            }
            // The value is stored only once the slot is free, or once the parser is gone. A byte
            // written after the parser stopped is simply never read.
            contents = content;
            available = true;
            notifyAll();
        }
        // Every byte also goes to the superclass. For HTML that write lands on the NullStream set
        // up in header().
        super.content(content);
    }

    public synchronized void end() {
        if (isHtml) {
            // Waits until the parser has taken the last data byte before posting -1.
            while (available && !isCancel) {
                try {
                    wait();
                } catch(InterruptedException e) {
                }
            }
            contents = -1;
            available = true;
            notifyAll();
            // Blocks until the parser thread has finished, so all of its output has been written
            // before the stream is switched back.
            while (!isCancel) {
                try {
                    wait();
                } catch(InterruptedException e) {
                }
            }
            outputstream = savedOutput;
        }
        super.end();
    }
}

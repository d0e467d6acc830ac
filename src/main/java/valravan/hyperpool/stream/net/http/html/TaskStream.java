/*
 * Reads a crawled response, built over a NullStream, and reports each reference it finds to its
 * TaskSession. Header fields catch redirects and Connection: close. Start and simple tags have
 * their link-bearing attributes passed either to href, which is limited by depth and prefix, or to
 * src, which is not. Tags inside a SCRIPT element are skipped until its end tag, and only a 200
 * response goes on to super.go.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.IOException;
import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import valravan.hyperpool.stream.NullStream;

//******************************************************************************

class TaskStream extends Stream
  {
  //******************************************************************************

  boolean closeConnection;
    
  /**
   * Set by the SCRIPT start tag and cleared by its end tag; while set, tag attributes are not
   * read.
   */
  private boolean inScript;

  //******************************************************************************

  TaskStream (Session session)
    {
    super (session, new NullStream ());
    }

  //******************************************************************************

  @Override
  public void field (String n, String v) throws IOException
    {
    // A Location header is queued at the current level, like a page resource, so following a
    // redirect uses up no depth.
    if (n.equalsIgnoreCase ("Location"))
      ((TaskSession)session).add (v);
    else
      if (n.equalsIgnoreCase ("Connection") && v.equalsIgnoreCase ("close"))
        closeConnection=true;
    // Every field is still passed on after it is inspected.
    super.field (n, v);
    }

  //******************************************************************************

  @Override
  public void start (HTML.Tag tag, MutableAttributeSet attributes, int pos) throws IOException
    {
    super.start (tag, attributes, pos);

    // inScript is set before the attributes are read, so the SCRIPT tag's own attributes are
    // skipped as well.
    if (tag==HTML.Tag.SCRIPT) inScript=true;
    if (inScript) return;

    Enumeration e=attributes.getAttributeNames ();

    while (e.hasMoreElements ())
      {
      Object a=e.nextElement ();
      if (a==HTML.Attribute.HREF)
      {
      String attr=(String)attributes.getAttribute (a);

      // relative links except anchors, absolute ones only for http and ftp
      if (attr.indexOf (':')==-1
          ? !attr.startsWith ("#")
          : attr.startsWith ("http:") || attr.startsWith ("ftp:"))
        ((TaskSession)session).href ((String)attributes.getAttribute (a));
      }
      else
        if (a==HTML.Attribute.CODE)
          {
          String attr=(String)attributes.getAttribute (a);
          // An applet code name gets the class-file suffix: "Main" becomes "Main.class", and
          // "Main.class" stays as it is.
          if (!attr.endsWith (".class")) attr+=".class";
          ((TaskSession)session).src (attr);
          }
        else
      if (a==HTML.Attribute.ARCHIVE || a==HTML.Attribute.BACKGROUND)
        ((TaskSession)session).src ((String)attributes.getAttribute (a));
      else
        if (a==HTML.Attribute.SRC)
{
          ((TaskSession)session).src ((String)attributes.getAttribute (a));
}
      }
    }

  //******************************************************************************

  @Override
  public void end (HTML.Tag tag, int pos) throws IOException
    {
    super.end (tag, pos);
    if (tag==HTML.Tag.SCRIPT) inScript=false;
    }
  
  //******************************************************************************

  @Override
  public void simple (HTML.Tag tag, MutableAttributeSet attributes, int pos) throws IOException
    {
    super.simple (tag, attributes, pos);

    // AREA is skipped, so image-map links are not followed; for other tags without end tags, SRC
    // and HREF both go to src, so their targets skip the depth and prefix checks.
    if (inScript || tag==HTML.Tag.AREA) return;

    Enumeration e=attributes.getAttributeNames ();

    while (e.hasMoreElements ())
      {
      Object a=e.nextElement ();
      if (a==HTML.Attribute.SRC || a==HTML.Attribute.HREF)
      ((TaskSession)session).src ((String)attributes.getAttribute (a));
      }
    }

  //******************************************************************************

  @Override
  public void end ()
    {
    super.end ();
    try
      {
      // Honours a Connection: close header once the response has been read; a failing close is
      // ignored.
      if (closeConnection) session.connection.getClient ().close ();
      }
    catch (IOException e)
      {
      }
    }

  //******************************************************************************

  @Override
  public void close () throws IOException
    {
    super.close ();
    // Closing the stream also closes the client side of the connection.
    session.connection.getClient ().close ();
    }

  //******************************************************************************

  @Override
  protected void go ()
    {
    // Responses with other status codes, redirects included, are not passed to super.go; redirects
    // are still followed through the Location field.
    if (getCode ()==200) super.go ();
    }
  
  //******************************************************************************
  }

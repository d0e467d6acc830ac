/*
 * Session for one crawl connection. The response side is a TaskStream that reports the references
 * it finds. The request side is a PathStream whose getURL resolves those references against the
 * page being fetched. Each resolved URL is queued on the owning Task at a depth taken from the
 * connection's level.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.stream.net.http.PathStream;

//******************************************************************************

  class TaskSession extends Session
    {
    //******************************************************************************

    TaskSession (Connection connection)
      {
      super (connection);
      }

    //******************************************************************************

    @Override
    public void setServer (OutputStream out)
      {
      // The given stream is ignored; responses are parsed by a TaskStream instead.
      setServer (new TaskStream (this));
      }

    @Override
    public void setClient (OutputStream out)
      {
      setClient (new PathStream (this, out));
      }

    //******************************************************************************

    void add (String ref) throws IOException
      {
      ((Task)connection.element).add (((PathStream)getClient ()).getURL (ref), ((TaskConnection)connection).level);
      }

    /**
     * src, and add behind it, queue a resource at the current connection's level with no depth or
     * start-prefix check, so a page's images, scripts and redirects are fetched even at the
     * deepest level.
     */
    void src (String ref) throws IOException
      {
      add (ref);
      }

    //******************************************************************************

    void href (String ref) throws IOException
      {
      // Links go one level deeper only from pages below the task's level: with level 2, a link on
      // a level-1 page is queued at 2, while one on a level-2 page is dropped.
      if (((TaskConnection)connection).level>=((Task)connection.element).getLevel ()) return;

      String url=((PathStream)getClient ()).getURL (ref);

      // Only URLs beginning with the task's start prefix are followed.
      if (url.startsWith (((Task)connection.element).getStart ()))
        ((Task)connection.element).add (url, ((TaskConnection)connection).level+1);
      }

    //******************************************************************************
    }

/*
 * Answers a request made to an XMLService. When the request has been read, end starts a thread
 * that renders the service's object with a Writer made from the requested file and sends the
 * result as an HTML response. The response announces Connection: close. The server side is closed
 * after any failure, or after success when the request itself asked for close. close shuts the
 * server side on a separate thread.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import valravan.hyperpool.stream.net.http.ClientStream;

  class XMLClientStream extends ClientStream implements Runnable
    {
    XMLClientStream (Session session)
      {
      super (session, new valravan.hyperpool.stream.NullStream ());
      }
  
    //******************************************************************************
    
    @Override
    public void run ()
      {
      // header
      synchronized (connection)
      {
      try
        {
        // The body is built before the headers are sent so Content-Length is exact; a style sheet
        // that isn't on the class path is answered with an empty 404.
        boolean found=getClass ().getResource (getFile ())!=null;
        byte[] data=found ? new valravan.hyperpool.Writer (getFile ()).get (((XMLService)connection.element).object) : new byte[0];
        
        session.getServer ().head ("HTTP/1.1", found ? 200 : 404, "");
        
        session.getServer ().field ("Content-Type", "text/html");
        session.getServer ().field ("Server", valravan.hyperpool.Start.SYSTEM_NAME+"/"+valravan.hyperpool.Start.VERSION);
        
        session.getServer ().field ("Content-Length", String.valueOf (data.length));
        session.getServer ().field ("Connection", "close");
        session.getServer ().header ();
        
        // write
        connection.getServer ().write (data);
        connection.getServer ().flush ();
        
        // The request's own Connection header decides whether the server side closes here; the
        // local name shadows the field, so the connection itself is reached through
        // this.connection.
        String connection=getField ("connection");
        if (connection!=null && connection.equalsIgnoreCase ("close")) this.connection.getServer ().close ();
        // Returning skips the close below, which runs only after an exception.
        return;
        }
      catch (SocketException e)
        {
        // Network failures are logged at fine level only; a BreakException is dropped silently,
        // and anything else is logged as severe with its stack trace.
        valravan.hyperpool.Start.logger.fine (e.getMessage ());
        }
      catch (SocketTimeoutException e)
        {
        valravan.hyperpool.Start.logger.fine (e.getMessage ());
        }
      catch (java.net.UnknownHostException e)
        {
        valravan.hyperpool.Start.logger.fine (e.getMessage ());
        }
      catch (valravan.hyperpool.stream.BreakException e)
        {
        }
      catch (Exception e)
        {
        valravan.hyperpool.Start.logger.log (Level.SEVERE, e.getMessage (), e);
        }
        
      try
        {
        this.connection.getServer ().close ();
        }
      catch (Exception e)
        {
        }
      }
    }
  
    //******************************************************************************
    
    @Override
    public void end ()
      {
      super.end ();
      // Nothing is sent when the request names no file.
      if (getFile ()!=null) new Thread (this).start ();
      }
    
    //******************************************************************************
    
    @Override
    public void close () throws IOException
      {
      super.close ();
      // The server side is closed on its own thread, with any failure ignored, so close returns
      // without waiting for it.
      new Thread ()
        {
        @Override
        public void run ()
          {
          try
            {         
            connection.getServer ().close ();
            }
          catch (Exception e)
            {
            }
          }
        }.start ();
      }
    
    //******************************************************************************
    }

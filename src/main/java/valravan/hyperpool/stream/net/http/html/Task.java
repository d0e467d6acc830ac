/*
 * Crawls from one start address: go builds a CacheService whose element is an ExplorerService,
 * queues the start address at depth zero and starts the first connection. Each TaskConnection
 * takes the next queued record, and the pages it reads add further records through add. add starts
 * another connection while fewer than threads are open. action, remove and the status field decide
 * whether a finished connection takes more work, closes, or lets the task return to READY. The
 * queue methods are synchronized on the task.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.stream.net.http.CacheService;
import valravan.hyperpool.stream.net.http.ExplorerService;

//******************************************************************************

public class Task extends Service
    implements Serializable
  {
  //******************************************************************************

  protected class Record
    {
    /**
     * Equality and hash code use only address, so the queue keeps the first level a page was found
     * at; a later sighting of the same address at another depth is dropped by add.
     */
    String address;
    int level;

    Record (String a, int l)
      {
      address=a;
      level=l;
      }

    @Override
    public boolean equals (Object o)
      {
      // The cast has no type check, so comparing with anything other than a Record throws
      // ClassCastException.
      return address.equals (((Record)o).address);
      }

    @Override
    public int hashCode ()
      {
      return address.hashCode ();
      }
    }

  //******************************************************************************

  private transient TaskService service;

  /**
   * Records stay in the order they were found and are never removed during a run; index marks the
   * next one to hand out, and go clears the list.
   */
  protected transient List<Record> list;

  private String address;
  private int level;
  /**
   * start is the prefix a followed link must begin with (see TaskSession.href); threads caps how
   * many connections add lets run at once.
   */
  private String start;
  private int threads;

  /**
   * Kept with '/' separators; dir2path and path2dir convert to and from the platform form.
   */
  private String dir;

  private boolean autorun;

  /**
   * RUN hands out records; STOP (cancel) takes no new records while open connections finish; BREAK
   * (close) also closes them; READY means idle or finished.
   */
  enum Status {READY, RUN, STOP, BREAK};

  Status status=Status.READY;

  /**
   * index is the next record to hand out; size counts records queued since go and tracks
   * list.size().
   */
  int index;
  int size;

  //******************************************************************************

  public Task () {}

  /**
   * Only this constructor sets service and list, which go and the queue methods need; the public
   * no-argument one leaves both null.
   */
  Task (TaskService s)
    {
    service=s;
    list=new ArrayList<Record> ();
    }

  //******************************************************************************

  @Override
  public boolean equals (Object o)
    {
    // Equality rests only on hash codes, so any object with a matching hash code counts as equal,
    // whatever its type; a null argument throws.
    return hashCode ()==o.hashCode ();
    }

  //******************************************************************************

  public String getAddress ()
    {
    return address;
    }

  public void setAddress (String a)
    {
    address=a;
    }

  public int getLevel ()
    {
    return level;
    }

  public void setLevel (int l)
    {
    level=l;
    }

  public String getStart ()
    {
    return start;
    }

  public void setStart (String s)
    {
    start=s;
    }

  public int getThreads ()
    {
    return threads;
    }

  public void setThreads (int i)
    {
    threads=i;
    }

  public String getDir ()
    {
    return dir;
    }

  public void setDir (String d)
    {
    dir=d;
    }

  public String dir2path ()
    {
    // Example: on a platform with '\' as separator, a stored "cache/site" comes back as
    // "cache\site".
    return dir.replace ('/', File.separatorChar);
    }

  public void path2dir (String p)
    {
    setDir (p.replace (File.separatorChar, '/'));
    }

  public boolean isAutorun ()
    {
    return autorun;
    }

  public void setAutorun (boolean b)
    {
    autorun=b;
    }

  //******************************************************************************

  protected void setStatus (Status s)
    {
    status=s;
    }

  //******************************************************************************

  void go () throws IOException
    {
    // Resetting index and clearing the list lets a finished task run again from its start address.
    index=0;
    list.clear ();

    setStatus (Status.RUN);

    // Responses are routed through the CacheService into this ExplorerService, both bound to dir
    // and to the service's cache and base; the ExplorerService in turn feeds the service's own
    // element.
    ExplorerService expo=new ExplorerService (0, null, service.writer, service.cache, service.base);
    expo.setDir (dir);
    expo.setSize (Long.MAX_VALUE);
    expo.setMax (Long.MAX_VALUE);

    expo.setElement (service.getElement ());

    CacheService cache=new CacheService (service.reader, service.cache, service.base);
    cache.setDir (dir);
    cache.setElement (expo);

    setElement (cache);

    // The start address is the only level-0 record, so size starts at 1 to match.
    list.add (new Record (address, 0));
    size=1;

    next ();
    }

  //******************************************************************************

  protected synchronized void next () throws IOException
    {
    // get(null) supplies a stream whose connection is cast to TaskConnection; it is given the next
    // record and runs on its own thread.
    TaskConnection con=(TaskConnection)((valravan.hyperpool.stream.Stream)get (null)).connection;
    Record a=list.get (index++);
    con.address=a.address;
    con.level=a.level;
    new Thread (con).start ();
    }

  //******************************************************************************

  synchronized void add (String addr, int lev) throws IOException
    {
    // Links reported after cancel or close are ignored.
    if (status!=Status.RUN) return;
    Record rec=new Record (addr, lev);
    if (list.contains (rec)) return;
    list.add (rec);
    size++;
    // A new connection starts only while fewer than threads are open; otherwise the record waits
    // for action or remove. Example: with threads=3 and 3 open, it stays queued.
    if (getConnections ().size ()<threads) next ();
    }

  //******************************************************************************

  synchronized void action (TaskConnection con) throws IOException
    {
    // A connection that asks for more work is closed once the task leaves RUN or every record has
    // been handed out; otherwise it is reused for the next record on a new thread.
    if (status!=Status.RUN || index>=list.size ())
      {
      con.getClient ().close ();
      }
    else
      {
      Record a=list.get (index++);
      con.address=a.address;
      con.level=a.level;

      new Thread (con).start ();
      }
    }

  //******************************************************************************

  @Override
  public synchronized void remove (valravan.hyperpool.stream.Connection connection)
    {
    // A connection that leaves while records remain is replaced by a new one; otherwise the task
    // returns to READY when the last connection is gone.
    super.remove (connection);

    if (status==Status.RUN && index<list.size ())
      {
    try
      {
      // After a failure here, remaining connections still drive the queue.
      next ();
      }
    catch (IOException e)
      {
      // The connection that failed to start is the last one listed, and leaves; with none left
      // to drive the queue, the task ends.
      super.remove (getConnections ().get (getConnections ().size ()-1));
      if (getConnections ().size ()==0) setStatus (Status.READY);
       }
      }
    else
      if (getConnections ().size ()==0)
        {
        setStatus (Status.READY);
        }
    }

  //******************************************************************************

  @Override
  public valravan.hyperpool.stream.Connection getConnection ()
    {
    return  new TaskConnection (this);
    }

  //******************************************************************************

  synchronized void cancel ()
    {
    // Only the status changes: open connections finish their current record and are then closed in
    // action, and remove sets READY when the last one leaves.
    setStatus (Status.STOP);
    }

  synchronized void close () throws IOException
    {
    setStatus (Status.BREAK);
    // The loop ends only because closing a client takes its connection out of getConnections.
    while (getConnections ().size ()>0)
      getConnections ().get (0).getClient ().close ();
    }

  //******************************************************************************

  void set (Task task)
    {
    // Copies the settings but not dir, which callers set through path2dir, and not the status or
    // the queue.
    setAddress (task.getAddress ());

    setLevel (task.getLevel ());
    setStart (task.getStart ());
    setThreads (task.getThreads ());
    setAutorun (task.isAutorun ());
    }

  //******************************************************************************
  }
//******************************************************************************

/*
 * Holds the crawl tasks and the reader, writer, cache and base from which every task builds its
 * stream chain. start reloads the saved task items from path when no tasks are held, then runs
 * those marked autorun. stop closes every task and writes its items back to path. Management
 * commands reach a task through setAttribute, which finds it by indexOf on the passed item.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.Utils;

//******************************************************************************

public class TaskService extends Service implements TaskServiceMBean
  {
  //******************************************************************************

  valravan.hyperpool.Reader reader;
  /**
   * Task.go reads these to build each task's CacheService and ExplorerService; reader and writer
   * also load and save the task file.
   */
  valravan.hyperpool.Writer writer;
  String cache;
  String base;

  private String path;

  //******************************************************************************

  private List<Task> tasks;

  //******************************************************************************

  public TaskService ()
    {
    tasks=new ArrayList<Task> ();
    }

  //******************************************************************************

  public TaskService (valravan.hyperpool.Reader r, valravan.hyperpool.Writer w, String c, String b)
    {
    reader=r;
    writer=w;
    cache=c;
    base=b;
    tasks=new ArrayList<Task> ();
    }

  //******************************************************************************

  @Override
  public valravan.hyperpool.stream.Connection getConnection ()
    {
    // Connections to the service itself are plain Connections; crawling connections come from each
    // Task.
    return new valravan.hyperpool.stream.Connection (this);
    }

  //******************************************************************************

  public List<Task> getTasks ()
    {
    // Returns the live list, not a copy.
    return tasks;
    }

  public void setTasks (List<Task> t)
    {
    tasks=t;
    }

  /**
   * @param p the file the tasks are kept in from a stop to the next start
   */
  public void setPath (String p)
    {
    path=p;
    }

  public Task getTask ()
    {
    // A task made here is bound to this service, which go needs.
    return new Task (this);
    }

  //******************************************************************************

  @Override
  public void start () throws Exception
    {
    super.start ();
    // The tasks kept at the last stop are bound to this service as "add" binds a new one.
    File file=Utils.getFile (new File (path));
    // Saved items are read only when no tasks are held yet, so tasks given through setTasks are
    // not replaced.
    if (tasks.isEmpty () && file.exists ())
      for (Object item:(List)reader.getObject (file))
        setAttribute ("add", item);
    for (Task task:tasks)
      if (task.isAutorun ()) task.go ();
    }

  //******************************************************************************

  @Override
  public void stop () throws Exception
    {
    for (Task task:tasks)
      task.close ();
    // Tasks are closed before their items are written.
    writer.putObject (getItems (), new File (path));
    super.stop ();
    }

  //******************************************************************************

  @Override
  public void setAttribute (String c, Object o) throws Exception
    {
    // Every command except add finds its task by indexOf on the passed object; an object matching
    // no task gives -1, and get then throws IndexOutOfBoundsException. An unknown command does
    // nothing.
    if (c.equals ("break"))
      tasks.get (tasks.indexOf (o)).close ();
    else
      if (c.equals ("stop"))
        tasks.get (tasks.indexOf (o)).cancel ();
      else
        if (c.equals ("edit"))
          {
          Task task=tasks.get (tasks.indexOf (o));
          // set leaves dir alone, so the item's dir is converted from '/' form on its own.
          task.set ((TaskItem)o);
          task.path2dir (((TaskItem)o).getDir ());
          }
        else
          if (c.equals ("remove"))
            {
            Task task=tasks.get (tasks.indexOf (o));
            // Closed first so that its connections are gone before it leaves the list.
            task.close ();
            tasks.remove (task);
            }
          else
            if (c.equals ("go"))
              {
              Task task=tasks.get (tasks.indexOf (o));
              task.go ();
              }
            else
              if (c.equals ("add"))
                {
                Task task=getTask ();
                task.set ((TaskItem)o);
                task.path2dir (((TaskItem)o).getDir ());
                tasks.add (task);
                }
    }

  //******************************************************************************

  @Override
  public List<TaskItem> getItems ()
    {
    // Adding to or removing from the returned list leaves tasks unchanged.
    List<TaskItem> list=new ArrayList<TaskItem> ();
    for (Task task:tasks)
      list.add (new TaskItem (task));
    return list;
    }

  //******************************************************************************
  }

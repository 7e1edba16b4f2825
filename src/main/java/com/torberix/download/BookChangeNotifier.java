/*
 * Fans out book and chapter events to registered ChapterUpdateCallback listeners. Each of the six
 * notify methods calls its matching callback method on every listener, in the order the listeners
 * were added. addListener and removeListener keep the public list of listeners.
 */
package com.torberix.download;

import java.util.ArrayList;
import java.util.Iterator;

public class BookChangeNotifier
{
  /**
   * Each notify loop walks a copy, so a listener may add or remove itself while it is called.
   */
  public ArrayList listeners = new ArrayList();
  public boolean dirty = false;

  public void notifyChapterFresh()
  {
    Iterator localIterator = new ArrayList(this.listeners).iterator();
    while (localIterator.hasNext())
      ((ChapterUpdateCallback)localIterator.next()).onChapterFresh();
  }

  public void addListener(ChapterUpdateCallback paramChapterUpdateCallback)
  {
    // A listener added twice is kept once, so it is called only once per event; whether it is
    // already present is decided by its equals method.
    if (!this.listeners.contains(paramChapterUpdateCallback))
      this.listeners.add(paramChapterUpdateCallback);
  }

  public void notifyBeforeBookDelete()
  {
    Iterator localIterator = new ArrayList(this.listeners).iterator();
    while (localIterator.hasNext())
      ((ChapterUpdateCallback)localIterator.next()).beforeBookDelete();
  }

  public void removeListener(ChapterUpdateCallback paramChapterUpdateCallback)
  {
    // Removing a listener that was never added leaves the list unchanged.
    this.listeners.remove(paramChapterUpdateCallback);
  }

  public void notifyBookDelete()
  {
    Iterator localIterator = new ArrayList(this.listeners).iterator();
    while (localIterator.hasNext())
      ((ChapterUpdateCallback)localIterator.next()).onBookDelete();
  }

  public void notifyChapterUpdate()
  {
    Iterator localIterator = new ArrayList(this.listeners).iterator();
    while (localIterator.hasNext())
      ((ChapterUpdateCallback)localIterator.next()).onChapterUpdate();
  }

  public void notifyChapterUpdateAndOpen()
  {
    Iterator localIterator = new ArrayList(this.listeners).iterator();
    while (localIterator.hasNext())
      ((ChapterUpdateCallback)localIterator.next()).onChapterUpdateAndOpen();
  }

  public void notifyTruncate()
  {
    Iterator localIterator = new ArrayList(this.listeners).iterator();
    while (localIterator.hasNext())
      ((ChapterUpdateCallback)localIterator.next()).onTrancate();
  }
}

/*
 * Listener contract for book events, with one argument-free method for each BookChangeNotifier
 * notify call.
 */
package com.torberix.download;

public abstract interface ChapterUpdateCallback
{
  public abstract void beforeBookDelete();

  public abstract void onBookDelete();

  public abstract void onChapterFresh();

  public abstract void onChapterUpdate();

  public abstract void onChapterUpdateAndOpen();

  public abstract void onTrancate();
}

/*
 * Service callback that forwards both messages and progress reports to ChapterActivity.sendMessage
 * with the same id and text, so the activity receives them the same way.
 */
package com.torberix.download;

import com.torberix.download.service.TaskCallbackStub;

class ChapterServiceListener extends TaskCallbackStub
{
  final ChapterActivity activity;

  ChapterServiceListener(ChapterActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onMessage(int msgid, String msg)
  {
    this.activity.sendMessage(msgid, msg);
  }

  @Override
  public void onProgress(int msgid, String msg)
  {
    this.activity.sendMessage(msgid, msg);
  }
}

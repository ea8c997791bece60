package com.alipay.security.mobile.module.log;

import com.ylwl.fixpatch.AntilazyLoad;

final class CleanupTask
  implements Runnable
{
  final LogCleaner owner;

  CleanupTask(LogCleaner cleaner)
  {
    this.owner = cleaner;
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
  }

  @Override
  public final void run()
  {
    try
    {
      // Exceptions go to FileLogger.logException rather than escaping the thread.
      this.owner.deleteOldLogs();
      return;
    }
    catch (Exception e)
    {
      FileLogger.logException(e);
    }
  }
}

/*
 * Thread factory that names, configures and logs each thread it creates. A static counter numbers
 * each factory instance and a per-instance counter numbers its threads, giving names like
 * "<prefix> task pool No.1, thread No.1". Every thread is non-daemon at normal priority and
 * reports any uncaught exception through Log.e.
 */
package com.jalvonor.valorvp500sdk;

import android.util.Log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommonThreadFactory implements ThreadFactory {
   public final AtomicInteger threadCounter;
   public final ThreadGroup group;
   public final String namePrefix;
   public static final AtomicInteger poolCounter = new AtomicInteger(1);

   public CommonThreadFactory(String prefix) {
      this.threadCounter = new AtomicInteger(1);
      SecurityManager securityManager = System.getSecurityManager();
      // Uses the security manager's thread group when one is installed, otherwise the creating
      // thread's group.
      this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
      int poolNumber = poolCounter.getAndIncrement();
      this.namePrefix = (new StringBuilder()).append(prefix).append(" task pool No.").append(poolNumber).append(", thread No.").toString();
   }

   @Override
   public final Thread newThread(Runnable runnable) {
      String prefix = this.namePrefix + this.threadCounter.getAndIncrement();
      Log.e("CommonThreadFactory", "Thread production, name is [" + prefix + "].");
      // A stack size of 0 leaves the stack size to the VM default.
      Thread thread = new Thread(this.group, runnable, prefix, 0L);
      if (thread.isDaemon()) {
         thread.setDaemon(false);
      }
      // 5 is Thread.NORM_PRIORITY; a new thread otherwise inherits the creating thread's priority
      // and daemon status.
      if (thread.getPriority() != 5) {
         thread.setPriority(5);
      }
      thread.setUncaughtExceptionHandler((failedThread, error) -> Log.e("CommonThreadFactory",
            new StringBuilder("Running task appeared exception! Thread [").append(failedThread.getName())
            .append("], because [").append(error.getMessage()).append("].").toString()));

      return thread;
   }
}

/*
 * One-shot latch: a thread calling await blocks on a private monitor until signal sets the
 * signaled flag under the same monitor. Nothing in this class clears the flag, so once it is set,
 * later await calls return at once.
 */
package com.jalvonor.valorvp500sdk;

public final class BlockingLatch<T> {
  public final Object monitor;
  public boolean signaled;
  public T value;

  public BlockingLatch() {
    this.monitor = new Object();
  }

  public final void await() {
    Object object = this.monitor;
    synchronized(object) {
      while (!this.signaled) {
        try {
          this.monitor.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
          // Catching InterruptedException clears the thread's interrupt flag, so it is set again
          // here; the method then returns even though the latch may not be signaled.
          Thread.currentThread().interrupt();
          return;
        }
      }

   }
  }

  public final void signal() {
    Object object = this.monitor;
      synchronized(object) {
        this.signaled = true;
        this.monitor.notify();
      }
  }


}

/*
 * Fans card reader events out to a set of registered listeners by way of the dispatcher. Each
 * event method posts one Runnable, and that Runnable walks a snapshot of the listener list taken
 * when it runs, not when the event arrived. Registration and snapshotting share one lock, so a
 * listener added or removed while a Runnable is posted is seen or not seen as a whole. Listeners
 * are deduplicated on add, so each registered listener gets an event once per post.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CardReaderListenersDispatcher implements ECLCardReaderListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(CardReaderListenersDispatcher.class);
  /**
   * Guards every read and write of listeners, so the contains-then-add check in addListener stays
   * atomic.
   */
  private final Object lock = new Object();

  ECLDispatcher                dispatcher;
  /**
   * Holds registered listeners in insertion order, which is also the order in which each event is
   * delivered.
   */
  private List<ECLCardReaderListener>  listeners;

  CardReaderListenersDispatcher(ECLDispatcher dispatcher) {
    this.dispatcher = dispatcher;
    listeners = new CopyOnWriteArrayList<>();
  }

  void addListener(ECLCardReaderListener listener){
    LOGGER.debug("CardReaderListenersDispatcher::addListener - require lock");
    synchronized (lock) {
      LOGGER.debug("CardReaderListenersDispatcher::addListener - lock acquired");

      // Skips a listener already present by equals, so adding the same listener twice delivers
      // events to it only once, and a single removeListener call then fully unregisters it.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  /**
   * Removes by equals. Removing a listener that was never added leaves the list unchanged.
   */
  void removeListener(ECLCardReaderListener listener){
    LOGGER.debug("CardReaderListenersDispatcher::removeListener - require lock");
    synchronized (lock) {
      LOGGER.debug("CardReaderListenersDispatcher::removeListener - lock acquired");

      listeners.remove(listener);
    }
  }

  /**
   * Returns a fresh list under the lock, so delivery loops never iterate the shared field while
   * another thread changes it.
   */
  private List<ECLCardReaderListener> getCopyOfListeners(){
    LOGGER.debug("CardReaderListenersDispatcher::getCopyOfListeners - require lock");
    synchronized (lock) {
      LOGGER.debug("CardReaderListenersDispatcher::getCopyOfListeners - lock acquired");

      return new ArrayList<>(listeners);
    }
  }

  /**
   * Each event method in this class follows the same pattern shown here, capturing its arguments
   * as final so the posted lambda can carry them.
   */
  @Override
  public void cardReaderConnectedAndWillInitialize(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      // The snapshot is taken inside the Runnable. A listener registered after this event was
      // posted but before it runs still receives it, and one removed in that window does not.
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderConnectedAndWillInitialize(reader);
      }
    });
  }

  @Override
  public void cardReaderConnectionOrInitializationError(final ECLCardReaderInterface reader, final ECCError error) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderConnectionOrInitializationError(reader, error);
      }
    });
  }

  @Override
  public void cardReaderReconnect(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderReconnect(reader);
      }
    });
  }

  @Override
  public void cardReaderWillUpdateConfiguration(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderWillUpdateConfiguration(reader);
      }
    });
  }

  @Override
  public void cardReaderUpdateSucceeded(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderUpdateSucceeded(reader);
      }
    });
  }

  @Override
  public void cardReaderUpdateError(final ECLCardReaderInterface reader, final ECCError error) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderUpdateError(reader, error);
      }
    });
  }

  @Override
  public void cardReaderInitialized(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderInitialized(reader);
      }
    });
  }

  @Override
  public void cardReaderWillReboot(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderWillReboot(reader);
      }
    });
  }

  @Override
  public void cardReaderShouldManuallyReboot(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderShouldManuallyReboot(reader);
      }
    });
  }

  @Override
  public void cardReaderRebootError(final ECLCardReaderInterface reader, final ECCError error) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderRebootError(reader, error);
      }
    });
  }

  @Override
  public void cardReaderWillReset(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderWillReset(reader);
      }
    });
  }

  @Override
  public void cardReaderDidReset(final ECLCardReaderInterface reader) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderDidReset(reader);
      }
    });
  }

  @Override
  public void cardReaderResetError(final ECLCardReaderInterface reader, final ECCError error) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderResetError(reader, error);
      }
    });
  }

  /**
   * Passes disconnectRequest through unchanged, letting listeners tell a requested disconnect from
   * another kind.
   */
  @Override
  public void cardReaderDisconnected(final ECLCardReaderInterface reader,  final boolean disconnectRequest) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderDisconnected(reader, disconnectRequest);
      }
    });
  }

  /**
   * Progress updates take the same posted path as the other events, so their order relative to
   * them follows the order of postRunnable calls.
   */
  @Override
  public void cardReaderProgress(final ECLCardReaderInterface reader, final ECLTransactionProgress progress) {
    dispatcher.postRunnable(() -> {
      for (ECLCardReaderListener listener : getCopyOfListeners()) {
        listener.cardReaderProgress(reader, progress);
      }
    });
  }
}

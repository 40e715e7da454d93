package com.printer.poslibrary.observer;

import java.util.ArrayList;
import java.util.List;

/** Holds the observers that every printer link reports to. */
public class PrinterObserverManager {

    private static final PrinterObserverManager INSTANCE = new PrinterObserverManager();
    private final List<PrinterObserver> observers = new ArrayList<>();

    public static PrinterObserverManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(PrinterObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public synchronized void clear() {
        observers.clear();
    }

    /** A copy, so an observer may add or remove observers while being told. */
    public synchronized List<PrinterObserver> getObservers() {
        return new ArrayList<>(observers);
    }
}

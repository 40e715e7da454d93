/*
 * Runs queued response handlers and commands one at a time on a single background thread that the
 * constructor starts. Producers call addCommand or addResponse, which append to a list under the
 * queue's lock and then signal the worker. The worker wakes, drains both lists through processAll,
 * and goes back to waiting. Responses go ahead of commands. The shared stopped flag ends the loop
 * once stop has cleared both lists.
 */
package com.fenterio.terminal.ingenico;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoMessageQueue {

    private final Logger LOG = LoggerFactory.getLogger(IngenicoMessageQueue.class);

    private final ResponseVisitor rbaContext;
    private final List<Command> commands;
    private final List<ResponseHandler> responses;

    /**
     * The running worker, or null once it has ended after stop. wakeProcessor reads it under the
     * lock.
     */
    private ProcessorThread processor;

    private boolean stopped;

    public IngenicoMessageQueue(final ResponseVisitor rbaContext) {
        this.rbaContext = rbaContext;
        this.commands = new ArrayList<Command>();
        this.responses = new ArrayList<ResponseHandler>();
        this.startProcessor();
    }

    private synchronized void startProcessor() {
        LOG.debug("start");

        this.stopped = false;
        
        if (this.processor == null) {
            this.processor = new ProcessorThread();
            new Thread(this.processor).start();
        }
    }

    /**
     * Pending work is cleared before the worker is woken, so the woken thread finds both lists
     * empty and its loop sees stopped set.
     */
    public synchronized void stop() {
        LOG.debug("stop");

        this.stopped = true;
        
        this.commands.clear();
        this.responses.clear();
        this.wakeProcessor();
    }

    /**
     * Called by the worker as its run loop ends. When stop caused the end the reference is
     * dropped; otherwise startProcessor is called.
     */
    private synchronized void onProcessorStopped() {
        LOG.debug("stoppedProcessorThread called");
        
        if (this.stopped) {
            this.processor = null;
        }
        else {
            this.startProcessor();
        }
    }

    public void addCommand(final Command command) {
        synchronized (this) {
            LOG.debug("adding command");
            this.commands.add(command);
        }

        // The signal is sent after the command is in the list, so the woken worker can poll it.
        this.wakeProcessor();
    }

    public void addResponse(final ResponseHandler response) {
        synchronized (this) {
            LOG.debug("adding response");
            this.responses.add(response);            
        }

        this.wakeProcessor();
    }
    
    /**
     * Copies the reference under the queue's lock and signals without that lock, so this method
     * never holds both monitors at once. With no worker the call does nothing.
     */
    private void wakeProcessor() {
        final ProcessorThread current;
        synchronized (this) {
            current = this.processor;
        }
        if (current != null) {
            current.signal();
        }
    }
    
    /**
     * Handles one item per pass and takes a pending response first. With commands A and B queued
     * and response R then added, R runs first, then A, then B.
     */
    private void processAll() {
        LOG.debug("processAll");

        while (!stopped) {
            LOG.debug("processAll - inside loop");

            ResponseHandler response;
            Command command;
            
            synchronized (this) {                
                LOG.debug("retrieving...");
                
                response = this.pollResponse();
                if (response == null) {
                    command = this.pollCommand();                
                }
                else {
                    command = null;
                }
            }

            if (response != null) {
                LOG.debug("handling");
                // A RuntimeException from one item is logged and the loop goes on, so one failing
                // item doesn't end the worker.
                try {
                    response.handle(this.rbaContext);
                }
                catch (RuntimeException e) {
                    LOG.error("response handler failed", e);
                }
                LOG.debug("handling done");
            }
            else if (command != null) {
                try {
                    command.execute();
                }
                catch (RuntimeException e) {
                    LOG.error("command failed", e);
                }
            }
            else {
                LOG.debug("nothing left to process");
                // Both lists are empty, so control returns to run to wait for the next signal.
                break;
            }
        }

        LOG.debug("done processing");
    }

    private synchronized Command pollCommand() {
        if (!this.commands.isEmpty()) {
            LOG.debug("retrieving command");
            return this.commands.remove(0);
        }
        
        return null;
    }

    private synchronized ResponseHandler pollResponse() {
        if (!this.responses.isEmpty()) {
            LOG.debug("retrieving response");
            return this.responses.remove(0);
        }
        
        return null;
    }
    
    private class ProcessorThread implements Runnable {
        
        // true while no wake-up signal is pending, so the thread waits before processing
        private boolean signalled = true;
        
        @Override
        public void run() {
            while (!stopped) {
                try {
                    LOG.debug("waiting");
                    
                    synchronized (this) {
                        // A signal sent while processAll was running has already set signalled to
                        // false, so the thread skips the wait and processes again.
                        if (this.signalled) {
                            this.wait();
                        }
                        
                        // Re-arms the flag before processing, so an item added during processAll
                        // triggers a new pass.
                        this.signalled = true;
                    }
                    
                    processAll();
                }
                catch (InterruptedException e) {
                    // An interrupt ends the loop as stop would, but the lists are left as they
                    // are.
                    stopped = true;
                }
            }

            onProcessorStopped();
            LOG.debug("stopped");
        }
        
        public void signal() {
            LOG.debug("ready to process");
            synchronized (this) {
                this.signalled = false;
                this.notify();                
            }            
            LOG.debug("ready to process OK");
        }
    }
}

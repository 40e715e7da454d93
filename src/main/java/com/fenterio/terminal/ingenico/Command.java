/*
 * Single-method action interface; execute takes no arguments and returns nothing.
 */
package com.fenterio.terminal.ingenico;

public interface Command {

    void execute();
}

package com.fenterio.terminal.ingenico;

/** A step sent to the device, written as a lambda. */
@FunctionalInterface
public interface DeviceCommand extends Command {
}

package com.starmicronics.starioextension;

/** Stand-in for the Star Micronics StarIO extension's connection callback (no registry this build reaches serves it). */
public interface IConnectionCallback {
    enum ConnectResult { Success, Failure, AlreadyConnected }

    void onConnected(ConnectResult connectResult);

    void onDisconnected();
}

package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's event callback (no registry serves the SDK). */
public interface IEventSubscriber {
    void OnEvent(EventType eventType, IData data);
}

package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Stand-in for the Roam reader API's progress messages (a device SDK that no registry serves).
 */
public enum ProgressMessage {
    CommandSent, WaitingforCardSwipe, PleaseInsertCard, CardInserted, ICCErrorSwipeCard, SwipeErrorReswipeMagStripe, RemoveCard, Unknown
}

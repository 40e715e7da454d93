package com.softpos.pin.sdk;

// Stand-in for the PIN SDK's OrientationType: the screen orientations of the PIN pad.
public enum OrientationType {
    Portrait,
    Landscape,
    LandscapeSplit
}

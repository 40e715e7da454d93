package deckard.content.android;

import deckard.content.Context;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class AndroidContext implements Context {
    private final android.content.Context context;

    public AndroidContext(android.content.Context context) {
        this.context = context;
    }

    public android.content.Context getContext() {
        return context;
    }

    @Override
    public Object getContentResolver() {
        return context.getContentResolver();
    }
}

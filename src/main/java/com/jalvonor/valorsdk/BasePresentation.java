package com.jalvonor.valorsdk;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation on the customer-facing display. With no second display it shows on the main one.
 * Every instance is kept until removeAllPresentations dismisses it.
 */
public class BasePresentation extends Presentation {

    private static final List<BasePresentation> presentations = new ArrayList<>();

    public BasePresentation(Context context) {
        super(context, customerDisplay(context));
        presentations.add(this);
    }

    private static Display customerDisplay(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        return displays.length > 0 ? displays[0] : manager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    public static void removeAllPresentations(Context context) {
        for (BasePresentation presentation : new ArrayList<>(presentations)) {
            if (presentation.isShowing()) {
                presentation.dismiss();
            }
        }
        presentations.clear();
    }
}

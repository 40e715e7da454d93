/*
 * Lists the quick gratuity choices a device can return, each tied to the id string it reports,
 * with a lookup from id to choice.
 */
package com.fenterio.terminal.ingenico.gratuity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoGratuityQuickValueSelection {
    UNKNOWN("-1"),
    OPTION_1("1"),
    OPTION_2("2"),
    OPTION_3("3"),
    CUSTOM("C");

    private String id;
    
    private IngenicoGratuityQuickValueSelection(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    private static final Map<String, IngenicoGratuityQuickValueSelection> SELECTION_BY_ID;
    static {
        SELECTION_BY_ID = new HashMap<String, IngenicoGratuityQuickValueSelection>();
        for (IngenicoGratuityQuickValueSelection selection : EnumSet.allOf(IngenicoGratuityQuickValueSelection.class)) {
            SELECTION_BY_ID.put(selection.getId(), selection);
        }
    }

    /**
     * Any id not in the table maps to UNKNOWN, and so does null, since no null key is stored. The
     * id "-1" maps to UNKNOWN as well.
     */
    public static IngenicoGratuityQuickValueSelection getQuickSelectionById(String id) {
        if (SELECTION_BY_ID.containsKey(id)) {
            return SELECTION_BY_ID.get(id);
        } else {
            return UNKNOWN;
        }
    }
}

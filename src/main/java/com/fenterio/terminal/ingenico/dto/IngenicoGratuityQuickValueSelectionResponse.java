package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.gratuity.IngenicoGratuityQuickValueSelection;

public class IngenicoGratuityQuickValueSelectionResponse {
    private IngenicoGratuityQuickValueSelection gratuityQuickValueSelection;
    public IngenicoGratuityQuickValueSelection getGratuityQuickValueSelection() { return gratuityQuickValueSelection; }
    public IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection ingenicoGratuityQuickValueSelection) { this.gratuityQuickValueSelection = ingenicoGratuityQuickValueSelection; }
}

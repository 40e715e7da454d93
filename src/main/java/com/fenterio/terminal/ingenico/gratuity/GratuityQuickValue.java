package com.fenterio.terminal.ingenico.gratuity;

public class GratuityQuickValue {
}

package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.constants.CardType;

import java.util.List;

public interface ExplicitAppSelectionListener {
    /**
     * Explicit selection yapılacağı zaman çalışacak fonksiyon
     *
     * @param cardTypes {@link CardType}
     */
    CardType onExplicitAppSelectionNeeded(List<CardType> cardTypes);
}

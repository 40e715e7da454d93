package com.bellera.app.top.device.tap_on_phone.epay.hppPage.viewmodels;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds HPPPageViewModel with its context.
 */
public class HPPPageModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    public HPPPageModelFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new HPPPageViewModel(context);
    }
}

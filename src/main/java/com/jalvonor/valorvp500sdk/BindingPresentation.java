/*
 * Base for secondary-display presentations built on a view binding. The constructor inflates the
 * subclass binding and sets it as the content of a white window. It then registers a
 * battery-change receiver and finally calls init. The receiver is kept together with the context
 * it was registered on. onStop unregisters it and clears both fields, and onStart registers a new
 * receiver only when none is held, so a start and stop pair leaves at most one registration.
 */
package com.jalvonor.valorvp500sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import androidx.viewbinding.ViewBinding;

import com.jalvonor.valorsdk.BasePresentation;

public abstract class BindingPresentation<X extends ViewBinding> extends BasePresentation {

    public X binding;

    private Context batteryContext;

    private BatteryReceiver batteryReceiver;

    public BindingPresentation(Context context) {
        super(context);
        // createBinding and init are called from this superclass constructor, which runs before
        // any subclass field initializers, so neither may rely on subclass fields.
        this.binding = createBinding();
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setContentView(binding.getRoot());
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        registerBatteryReceiver(context);
        init(context);
    }

    public abstract X createBinding();

    public abstract void init(Context context);

    public final void registerBatteryReceiver(Context context) {
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, filter);
        this.batteryContext = context;
        this.batteryReceiver = batteryReceiver;
    }

    public final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            intent.getIntExtra("level", 0);
            onBatteryChanged();
        }
    }

    public abstract void onBatteryChanged();

    @Override
    protected void onStart() {
        super.onStart();
        if (batteryReceiver == null) {
            registerBatteryReceiver(getContext());
        }
    }

    @Override
    public final void onStop() {
        if (batteryReceiver != null) {
            // Unregisters on the context stored at registration, which can differ from
            // getContext() when that registration came from the constructor.
            batteryContext.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
            batteryContext = null;
        }
        super.onStop();
    }
}

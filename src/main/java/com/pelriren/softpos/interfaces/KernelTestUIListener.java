package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.kernel.BeepType;

/* Follows the kernel test UI. */
public interface KernelTestUIListener {
    void onCardReadSuccess();
    void onMessageReceived(int msgIndex, String customMsg, int duration);
    void onPlaySound(BeepType beepType);
}

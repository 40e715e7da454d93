package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/** Stand-in for the Star Micronics StarIO extension's command builder (no registry this build reaches serves it). */
public interface ICommandBuilder {
    enum CutPaperAction { FullCut, FullCutWithFeed, PartialCut, PartialCutWithFeed }

    enum PeripheralChannel { No1, No2 }

    void beginDocument();

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendCutPaper(CutPaperAction action);

    void appendPeripheral(PeripheralChannel channel);

    void endDocument();

    byte[] getCommands();
}

/*
 * Prints a Bitmap by compressing it to PNG bytes and passing them to the printer module on a
 * shared single-thread executor. The caller blocks on a BlockingLatch until the printer callback
 * or a failure fills in the result. printBitmapAsync and complete write the latch value and signal
 * it, and printPng reads the value after await. getStatusCode polls the printer status separately
 * and reduces it to an int, with 0 for OK.
 */
package com.jalvonor.valorvp500sdk;

import android.graphics.Bitmap;

import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.internal.printer.Printer;
import com.newland.nsdk.core.api.internal.printer.PrinterStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapPrinter {

    public final Printer printer;

    /**
     * Static, so print jobs from every BitmapPrinter instance run one at a time in submission
     * order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public BitmapPrinter() {

        super();

        // Fails with ClassCastException if the module registered as PRINTER is not a Printer.
        printer = (Printer) ServiceHelper.getInstance().getModuleManager().getModule("PRINTER");


    }

    private void printBitmapAsync(final byte[] raw, final Bitmap bitmap,

            final BlockingLatch complete) {

        try {

            printer.printImage(raw,

                    0,

                    bitmap.getWidth(),

                    bitmap.getHeight(),

                    status -> complete(complete, status)

            );

        } catch (Exception exception) {

            exception.printStackTrace();

            // Sentinel for a failed submit. It is set before signal so that the waiting printPng
            // reads it.
            complete.value = -9999;

            complete.signal();

        }


    }

    public static void complete(BlockingLatch completed, int status) {

        completed.value = status;

        completed.signal();


    }

    /**
     * Returns the printer's callback status, or -9999 if printImage threw or the wait was
     * interrupted. PNG is lossless, so the
     * quality value has no effect.
     */
    public final int printPng(Bitmap bitmap) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 0x64, outputStream);

        byte[] pngBytes = outputStream.toByteArray();

        try {

            outputStream.close();


        } catch (IOException exception) {

            exception.printStackTrace();

        }

        BlockingLatch complete = new BlockingLatch<>();

        executor.execute(() -> printBitmapAsync(pngBytes, bitmap, complete));

        complete.await();

        return complete.value == null ? -9999 : (Integer)complete.value;

    }

    public final int getStatusCode() {

        PrinterStatus printerStatus;


        try {

            printerStatus = printer.getStatus();

            if (printerStatus == PrinterStatus.OK) {

                return 0;

            }

            // Any non-OK status returns its own code, and an SDK exception reports BAD's code
            // instead.
            return printerStatus.getCode();

        } catch (NSDKException e) {

            e.printStackTrace();

            printerStatus = PrinterStatus.BAD;

            return printerStatus.getCode();


        }

    }

}

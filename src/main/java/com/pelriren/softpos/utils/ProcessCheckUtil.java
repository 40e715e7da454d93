/*
 * Runs static checks on the current process: whether it is isolated, whether its name contains a
 * decoded marker, and whether a decoded command's output lists this process. Each public or
 * private wrapper sends an integer key to dispatchCheck. dispatchCheck reduces the key modulo a
 * PcgRandom-derived divisor and switches on the remainder to pick one check. The name check calls
 * isIsolatedProcess first, so it re-enters dispatchCheck before doing its own work.
 */
package com.pelriren.softpos.utils;

import android.app.Application;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeededRandom;

public class ProcessCheckUtil {
    /**
     * Private wrapper used by the name check so that an isolated process is reported without
     * looking at its name.
     */
    private static boolean isIsolatedProcess(){
        return (boolean)dispatchCheck(38163,new Object[]{});
    }

    public static boolean isIsolatedService() {
        return (boolean) dispatchCheck(78787, new Object[]{});
    }

    public static boolean isSpecialProcess(Context context) {
        return (boolean) dispatchCheck(19700, new Object[]{context});
    }

    // Checks are selected by the key reduced modulo a runtime-supplied value;
    // string literals are decoded in place before use.
    public static Object dispatchCheck(int nLcgCounter, Object... rv) {
        // As in the other dispatchers, positive keys give non-negative remainders, and a zero
        // divisor would throw ArithmeticException.
        int nDispatcher = nLcgCounter % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (nDispatcher) {
            case 2: {
                return android.os.Process.isIsolated();
            }
            case 4: {
                Context ctx = (Context) rv[0];//ctx
                // An isolated process short-circuits to true, so the process name is never fetched
                // in that case.
                if (isIsolatedProcess())
                    return true;
                String processName = Application.getProcessName();
                // Both keys are truncated to 16 bits by the short casts before use.
                short base = (short) (SeedStream.nextInt() ^ 0x1495);
                short step = (short) (SeedStream.nextInt() ^ 0x6e4f);
                int[] nameCodes = new int[11];
                CharCursor nameCursor = new CharCursor("");
                int nameLength = 0;
                while (nameCursor.hasNext()) {
                    int codePoint = nameCursor.next();
                    IntCodec codec = IntCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    // Because * binds tighter than ^, each character is shifted by (index * step)
                    // XOR base. The array size of 11 caps the decoded length, and any extra
                    // character would throw ArrayIndexOutOfBoundsException.
                    nameCodes[nameLength] = codec.toCodePoint(value + (nameLength * step ^ base));
                    nameLength++;
                }
                return processName.contains(new String(nameCodes, 0, nameLength));
            }
            case 3:{
                boolean r;
                short commandShift = (short) (ScrambledRandom.nextInt() ^ 0xffffec91);
                short commandOffset = (short) ~(ScrambledRandom.nextInt() ^ 0x1140);
                int[] commandCodes = new int[2];
                CharCursor commandCursor = new CharCursor("");
                int commandLength = 0;
                while (commandCursor.hasNext()) {
                    int codePoint = commandCursor.next();
                    IntCodec codec = IntCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    // Each character's value is lowered by shift plus its index and then raised by
                    // offset, so the offset differs by position.
                    commandCodes[commandLength] = codec.toCodePoint(value - (commandShift + commandLength) + commandOffset);
                    commandLength++;
                }
                String command = new String(commandCodes, 0, commandLength);

                Process process;
                try {
                    process = Runtime.getRuntime().exec(command);
                } catch (Exception e) {
                    // If the command cannot be started, the check's result is whether the cause's
                    // message equals a string decoded below, instead of a scan of the output.
                    String cause = e.getCause().getMessage();
                    short causeKey = (short) (SeededRandom.nextInt() ^ 0xca);
                    int[] causeCodes = new int[17];
                    CharCursor causeCursor = new CharCursor("");
                    int causeLength = 0;
                    while (causeCursor.hasNext()) {
                        int codePoint = causeCursor.next();
                        IntCodec codec = IntCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        // Here the offset per character is twice the key plus the index.
                        causeCodes[causeLength] = codec.toCodePoint(causeKey + causeKey + causeLength + value);
                        causeLength++;
                    }
                    return cause.equals(new String(causeCodes, 0, causeLength));
                }

                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));
                    String line = null;
                    // Stays false unless a matching line is found; the loop stops at the first
                    // match.
                    r=false;
                    String pid = String.valueOf(android.os.Process.myPid());
                    while ((line = reader.readLine()) != null) {
                        // The separator and marker are rebuilt for every output line, drawing
                        // fresh values from their generators each time, so their keys are not
                        // fixed across lines.
                        short separatorKey = (short) (ScrambledRandom.nextInt() ^ 0xffffc564);
                        int[] separatorCodes = new int[1];
                        CharCursor separatorCursor = new CharCursor("");
                        int separatorLength = 0;
                        while (separatorCursor.hasNext()) {
                            int codePoint = separatorCursor.next();
                            IntCodec codec = IntCodec.forCodePoint(codePoint);
                            int value = codec.toValue(codePoint);
                            separatorCodes[separatorLength] = codec.toCodePoint(separatorKey + separatorKey + separatorKey + separatorLength + value);
                            separatorLength++;
                        }
                        String separator = new String(separatorCodes, 0, separatorLength);

                        List<String> strList =
                                new ArrayList(Arrays.asList(line.split(separator)));
                        // Removing empty tokens makes runs of separators act as a single break, so
                        // columns line up by position.
                        strList.removeAll(Collections.singleton(""));
                        String first = strList.get(0);

                        short markerKey = (short) (SeedStream.nextInt() ^ 0x684c);
                        int[] markerCodes = new int[2];
                        CharCursor markerCursor = new CharCursor("");
                        int markerLength = 0;
                        while (markerCursor.hasNext()) {
                            int codePoint = markerCursor.next();
                            IntCodec codec = IntCodec.forCodePoint(codePoint);
                            int value = codec.toValue(codePoint);
                            markerCodes[markerLength] = codec.toCodePoint(value - (markerKey + markerKey + markerKey + markerLength));
                            markerLength++;
                        }
                        String marker = new String(markerCodes, 0, markerLength);

                        if (first.contains(marker)) {
                            // Token 1 is taken as the process id, token 2 as the parent id and the
                            // last token as the name. A line matches when the process id is this
                            // process, or when this process is the parent and the name equals the
                            // command that was run.
                            String procId = strList.get(1);
                            String parentId = strList.get(2);
                            String name = strList.get(strList.size() - 1);
                            if (procId.equals(pid) || (parentId.equals(pid) && name.equals(command))) {
                                r=true;
                                break;
                            }
                        }
                    }
                    // The output is read to the end or to the first match before waitFor is
                    // called.
                    reader.close();
                    process.waitFor();
                }
                catch (IOException | InterruptedException e){
                    // Read or wait failures make the check report false.
                    r = false;
                }
                return r;
            }

        }
        // Remainders without a case return null, which the boolean-casting wrappers would turn
        // into a NullPointerException.
        return null;
    }
}

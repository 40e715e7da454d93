package FenlaTix;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * Network port callback handed to the native printer library: one entry point whose command id
 * selects open (0), send (1), read (2), set timeouts (3) or close (4).
 */
public interface NETInterface extends Callback {
    int OpenTest(int iCmdId, Pointer pDataBuf, int data_len, Pointer pWriteData, int iWriteLen, int iWTimeout, int iRTimeout, IntByReference pReLen, int iReserved);
}

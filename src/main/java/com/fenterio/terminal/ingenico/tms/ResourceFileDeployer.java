package com.fenterio.terminal.ingenico.tms;

import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoStatusHolder;
import com.fenterio.terminal.ingenico.IngenicoStatusListener;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;
import com.ingenico.rba_sdk.RBA_API;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class writes a resource file (for example an OGZ file) to the Ingenico device using the RBA file write message.
 * <p/>
 * The write operation is defined as synchronized, so that only one file write runs at a time.
 * <p/>
 * The write status {@link IngenicoFileWriteStatus} is notified to the listener using the {@link IngenicoStatusListener#onWriteStatus(IngenicoFileWriteStatus)} method,
 * and, in case of error, the error status using the {@link IngenicoStatusListener#onStatus(com.fenterio.terminal.ingenico.IngenicoStatusHolder)} method.
 *
 */
public final class ResourceFileDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceFileDeployer.class);
    /**
     * The response timeout in seconds.
     */
    private static final int RESPONSE_TIMEOUT_SEC = 10;
    /**
     * The last message timeout in seconds sent with the file write request.
     */
    private static final int LAST_MESSAGE_TIMEOUT_SEC = 600;

    private static final int CONNECT_TIMEOUT_SEC = 10;

    /**
     * Deploy a resource file and notify the status through the {@link IngenicoStatusListener}.
     *
     *
     * @param source         the source resource
     * @param directory      the destination file name on the device
     * @param encodingFormat the file encoding format
     * @param fastDownload   set the fast download mode
     * @param autoUnpack     the unpack flag, {@code null} to derive it from the destination file name ({@code true} when it contains ".OGZ")
     * @param listener       the status listener
     * @return the completion status of the deployment ({@code true} for success and {@code false} for failure)
     */
    public static synchronized boolean deploy(final File source, final String directory, final IngenicoFileEncodingFormat encodingFormat, final boolean fastDownload,
                                              final Boolean autoUnpack, final IngenicoStatusListener listener) {
        // A null autoUnpack is taken from the destination name, ignoring case: "APP.ogz" gives
        // true and "app.bin" gives false. doDeploy takes autoUnpack before fastDownload, which is
        // the reverse of the order in this method.
        return doDeploy(source, directory, encodingFormat,
                null == autoUnpack ? directory.toUpperCase().contains(".OGZ") : autoUnpack,
                fastDownload, listener);
    }

    /**
     * Locks the class, the same lock as deploy. Reentry from deploy works because Java monitors
     * are reentrant.
     */
    private static synchronized boolean doDeploy(final File source, final String directory, final IngenicoFileEncodingFormat encodingFormat, final boolean autoUnpack,
                                                 final boolean fastDownload, final IngenicoStatusListener listener) {
        final String sourcePath = source.getAbsolutePath();
        LOGGER.info("Deploying resource file: {}", sourcePath);
        final List<ParamData> rbaParams = new ArrayList<>();
        ERROR_ID err = null;
        boolean succeeded = false;
        rbaParams.add(new ParamData(PARAMETER_ID.P62_REQ_UNPACK_FLAG, autoUnpack ? "0" : "1", 0));
        rbaParams.add(new ParamData(PARAMETER_ID.P62_REQ_FAST_DOWNLOAD, fastDownload ? "1" : "0", 0));
        rbaParams.add(new ParamData(PARAMETER_ID.P62_REQ_ENCODING_FORMAT, encodingFormat.getId(), 0));
        // The device may wait up to 600 seconds for the final message, while each response is
        // waited for only 10 seconds.
        rbaParams.add(new ParamData(PARAMETER_ID.P62_REQ_LAST_MESSAGE_TIMEOUT_SEC, Integer.toString(LAST_MESSAGE_TIMEOUT_SEC), 0));
        // The absolute path is sent, so the value does not depend on the process working
        // directory.
        rbaParams.add(new ParamData(PARAMETER_ID.P62_REQ_OS_FILE_NAME, sourcePath, 0));
        rbaParams.add(new ParamData(PARAMETER_ID.P62_REQ_FILE_NAME, directory, 0));

        // Must run before setTimeouts so that restoreTimeouts in the finally block gives back the
        // caller's values. These two calls must stay paired.
        RbaOperation.saveCurrentTimeouts();
        RbaOperation.setTimeouts(0, RESPONSE_TIMEOUT_SEC, CONNECT_TIMEOUT_SEC);
        try {
            RbaOperation.setDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_INFO);
            err = RbaOperation.processMessageWithParameters(MESSAGE_ID.FILE_WRITE, rbaParams, null);
        } finally {
            // Puts the log level back to LTL_TRACE after every write, whatever the level was
            // before.
            RbaOperation.setDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);
            RbaOperation.restoreTimeouts();

            // The listener is notified also when the write request throws
            if (ERROR_ID.RESULT_SUCCESS == err) {
                succeeded = true;
                LOGGER.info("Resource file {} successfully deployed.", sourcePath);
                listener.onWriteStatus(IngenicoFileWriteStatus.SUCCESS);
                listener.onCompleted();
            } else {
                final IngenicoFileWriteStatus status = IngenicoFileWriteStatus.getFileWriteStatusById(RbaOperation.getStringParam(PARAMETER_ID.P62_RES_STATUS));
                LOGGER.error("Deploying resource file {} FAILED with status {} and error {}", sourcePath, status, err);
                listener.onWriteStatus(status);
                listener.onStatus(new IngenicoStatusHolder(err));
            }
        }

        return succeeded;
    }
}

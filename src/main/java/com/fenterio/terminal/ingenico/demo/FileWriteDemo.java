/*
 * Sends one bundled resource file to a terminal over TCP. run configures French, Canada and CAD
 * with no debit preferences, points the wrapper at a fixed IP address and port with no encryption,
 * and connects. The device-ready callback then calls sendResourceFile. That method turns the
 * classpath resource into a filesystem path, copying it to a temp file when the resource cannot be
 * opened as a plain path, and sends a FILE_WRITE message through RbaOperation. The call returns an
 * ERROR_ID, and the method prints success or that error. The RbaOperation timeouts and log level
 * are set on the class around the call.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;
import com.ingenico.rba_sdk.RBA_API;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class FileWriteDemo extends BaseDemoListener {

    public static void main(String[] args) throws IngenicoRbaInitializationException {
        new FileWriteDemo().run();
    }

    private void run() throws IngenicoRbaInitializationException {

    	this.log = LoggerFactory.getLogger(FileWriteDemo.class);
        
        this.initialize(new IngenicoTerminalConfiguration(
				ECLLanguageCode.FRENCH, ECLLanguageCode.FRENCH, 
				ECLCountryCode.CA, ECLCurrencyCode.CAD, null));
        
        
        // Connectivity is set between initialize and connect, so connect uses this address: port
        // 12000, ECLEncryptionScheme.NONE, and null for the second setting.
        this.wrapper.setConnectivitySettings(new InetConnectivitySettings(
                new ECLInetAddress("10.167.6.133", 12000, ECLEncryptionScheme.NONE), null));
        
        
        this.connect();
    }
    
    
    /**
     * Resolves the resource, builds the file-write parameters and sends them, printing the
     * outcome. It returns early when the resource or its copy is unavailable.
     */
    private void sendResourceFile() {
    	
    	// The leading slash makes the lookup absolute from the classpath root instead of relative
    	// to the wrapper class's package.
    	URL resourceUrl = IngenicoRbaWrapper.class.getResource("/ipp320_0840/R04200004B3.OGZ");
    	if (resourceUrl == null) {
    		System.out.println("Resource not found :: /ipp320_0840/R04200004B3.OGZ");
    		return;
    	}
    	
    	String srcFilePathResource = null;
    	
    	try {
    		// Paths.get(URI) succeeds for a file: URI, for example when running from a classes
    		// directory. For a URI inside a jar it throws FileSystemNotFoundException when no
    		// filesystem is open for that archive, and the catch below copies the bytes out
    		// instead.
    		srcFilePathResource = Paths.get(resourceUrl.toURI()).toFile().getPath();
    		
    	} catch (URISyntaxException ex) {
    		System.out.println("URISyntaxException :: " + ex.getMessage());
    	} catch (FileSystemNotFoundException ex) {
    		// A null copy result means the IOException was already printed, so nothing is sent.
    		srcFilePathResource = copyToTempFile(resourceUrl);
    		if (srcFilePathResource == null) {
    			return;
    		}
    	}
    	
    	System.out.println("Resource File Path :: " + srcFilePathResource);
    	

        List<ParamData> parameters = new ArrayList<ParamData>();

        // Options for the file-write message: unpack flag, fast download, encoding format, and a
        // last-message timeout of 300 seconds.
        parameters.add(new ParamData(PARAMETER_ID.P62_REQ_UNPACK_FLAG, "0", 0));
        parameters.add(new ParamData(PARAMETER_ID.P62_REQ_FAST_DOWNLOAD, "1", 0));
        parameters.add(new ParamData(PARAMETER_ID.P62_REQ_ENCODING_FORMAT, "8", 0));
        parameters.add(new ParamData(PARAMETER_ID.P62_REQ_LAST_MESSAGE_TIMEOUT_SEC, "300", 0));

        // Timeouts are set through a static call on RbaOperation, not on this wrapper instance.
        RbaOperation.setTimeouts(0, 6, 6);

        // OS_FILE_NAME is the local path that is read, and FILE_NAME is the name given to the file
        // on the device.
        parameters.add(new ParamData(PARAMETER_ID.P62_REQ_OS_FILE_NAME, srcFilePathResource, 0));
        parameters.add(new ParamData(PARAMETER_ID.P62_REQ_FILE_NAME, "R04200004B3.OGZ", 0));

        // The level is lowered to INFO only for the transfer. TRACE is set afterward whatever the
        // level was before.
        RbaOperation.setDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_INFO);
        ERROR_ID processResult =
                RbaOperation.processMessageWithParameters(MESSAGE_ID.FILE_WRITE, parameters, null);
        RbaOperation.setDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);

        // Only RESULT_SUCCESS counts as sent; any other ERROR_ID is printed with the failure
        // message.
        if (processResult == ERROR_ID.RESULT_SUCCESS){
            System.out.println("Successfully Sent " + srcFilePathResource);
        }else{
            System.out.println("Failed to Send " + srcFilePathResource + " with Error = " + processResult);
        }
    }
    
    
    /**
     * Copies the resource stream into a new temp file that is marked for deletion at JVM exit, and
     * returns its path, or null on IOException. REPLACE_EXISTING is needed because createTempFile
     * has already created the file, and Files.copy would otherwise throw
     * FileAlreadyExistsException. try-with-resources closes the stream on both paths.
     */
    private static String copyToTempFile(URL resourceUrl) {
    	try (InputStream in = resourceUrl.openStream()) {
    		Path tmp = Files.createTempFile("R04200004B3", ".OGZ");
    		tmp.toFile().deleteOnExit();
    		Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
    		return tmp.toString();
    	} catch (IOException ex) {
    		System.out.println("IOException :: " + ex.getMessage());
    		return null;
    	}
    }
    
    
    /**
     * The transfer starts from the device-ready callback, so it begins only after the connection
     * has reported a ready device.
     */
    @Override
    protected void onDeviceReady(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceDetails){
        this.sendResourceFile();
    }
   
}

/*
 * Builds a map from EMV tag to string value describing a card transaction outcome: issuer
 * authentication data (91), authorization response code (8A), an issuer script (71 or 72),
 * application-defined custom tags, and a D1 response code. toMap is the only entry point and keeps
 * no state. Later puts replace earlier ones, so custom tags override 91, 8A and the script tag,
 * while D1 is written last and wins over a custom D1.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import deckard.util.Hex;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EmvCardTransactionOutcomeTLVConversion {
	public static final Logger logger = LoggerFactory.getLogger(EmvCardTransactionOutcomeTLVConversion.class);
	
	/**
	 * A null source yields an empty map. convertIARPackage forces 8A to be taken from the IAR even
	 * when the card is not AMEX.
	 */
	public static Map<String, String> toMap(ECLEmvCardTransactionOutcome source, boolean convertIARPackage) {
    	Map<String, String> mapResponse = new HashMap<>();    
    	if (source == null) {
    		return mapResponse;
    	}
    	
    	// 91 ISSUER AUTHORIZATION DATA (plus ARPC)
        String iccIarOriginal = source.getIccIssuerAuthorization();
        if(iccIarOriginal != null) {
        	mapResponse.put("91", iccIarOriginal);
        }
        
        // 8A AUTHORIZATION RESPONSE CODE
        // when converting, or for AMEX, use the last 4 hex chars/2 bytes of the IAR instead
        String authCode = source.getIssuerResponse();
        // The IAR path applies when conversion is requested or the AID contains the AMEX RID, and
        // only for a non-empty IAR. For example, a 20-character IAR gives substring(16): its last
        // four hex characters (two bytes), which Hex.decode turns into the code.
        if((convertIARPackage || 
        		(source.getIccAid() != null && source.getIccAid().contains(ECLEmvApplicationProviderRid.AMEX.getRid()))) && 
        				iccIarOriginal != null && !iccIarOriginal.isEmpty()) {
        	
            authCode = Hex.decode(iccIarOriginal.substring(iccIarOriginal.length() - 4));
        }
        
        // do we have an ARC ?
        if (authCode == null || authCode.isEmpty())
        {
            // This is the fallback when neither the issuer response nor the IAR gave a code. The
            // default approval or decline code is chosen from the authorization result.
            ECLTransactionAuthorizationResult authResult = source.getAuthorizationResult();
            logger.debug("no ARC provided, use default for authorization result{}", authResult);
            if(ECLTransactionAuthorizationResult.isApproved(authResult)) {
            	authCode = BundleSource.DEFAULT_APPROVAL.toString();
            } 
            else {
            	authCode = BundleSource.DEFAULT_DECLINE.toString();
            }
        }
        mapResponse.put("8A", authCode);
    	
        // ISSUER SCRIPT
    	ECLIssuerScript issuerScript = source.getIccIssuerScript(); 
    	if (issuerScript != null) {
    		 // Type 1 scripts go under tag 71. Any other type, including a null type, goes under
    		 // 72. A null or empty script adds no entry.
    		 String scriptTag = 
    				 issuerScript.getType() == ECLIssuerScript.IssuerScriptType.IssuerScriptType_1 ? "71" : "72"; 
    		 String script = issuerScript.getScript();
    		 if (script != null && !script.isEmpty()) {
    			 mapResponse.put(scriptTag, script); // group 7x
    		 }
    	}
		
    	// custom/application specific tags, override the tags set above
    	for (String tag : ECLCommerce.getCustomTlvList().keySet())
    	{
    		// Each custom entry replaces any tag of the same name set above; for example, a custom
    		// 8A replaces the derived code.
    		String val = (String) ECLCommerce.getCustomTlvList().get(tag);
    		mapResponse.put(tag, val);
    		logger.debug("inserting custom tag: {} with value: {}", tag, val);
    	}
        
        // D1 response code
        mapResponse.put("D1", source.getResponseCode().getCode());            
        
        return mapResponse;    	
    }
}

/*
 * Callback contract for a language change request, extending BaseTransactionListener: a response
 * object on success or a wrapper error constant on failure.
 */
package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.BaseTransactionListener;

public interface ChangeLanguageListener extends BaseTransactionListener {
	
	void onResponse(IngenicoChangeLanguageResponse response);
	
	void onError(IngenicoRbaWrapperError error);
	
}

/*
 * Final state of the gratuity flow, reached after the customer confirms cancelling it.
 */
package com.fenterio.terminal.ingenico.gratuity;

public class CancelledState extends BaseGratuityState {

	@Override
	public GratuityFlowState getState() {
		return GratuityFlowState.CANCELLED;
	}
	
}

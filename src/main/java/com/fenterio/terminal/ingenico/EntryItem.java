/*
 * Holds a cardholder validation method together with its rule and its failure action. All three
 * are final and set once in the constructor, which accepts nulls without checking.
 */
package com.fenterio.terminal.ingenico;

public class EntryItem
{
    private final CardholderValidationMethod method;
    private final CardholderValidationRule rule;
    private final CardholderValidationFailureAction failureAction;

    public EntryItem( final CardholderValidationMethod method,
                      final CardholderValidationRule rule,
                      final CardholderValidationFailureAction failureAction )
    {
        this.method = method;
        this.rule = rule;
        this.failureAction = failureAction;
    }

}

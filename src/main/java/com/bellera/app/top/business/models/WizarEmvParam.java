/*
 * Holds two int settings that start at 0 and a public id, which the constructor sets to 1 for
 * every new instance.
 */
package com.bellera.app.top.business.models;

public class WizarEmvParam {
    private int credit_init;

    private int debit_init;
    public int id;
    public WizarEmvParam() {
        super();
        this.id = 1;
    }

    public int getCredit_init() {
        return credit_init;
    }

    public void setCredit_init(int credit_init) {
        this.credit_init = credit_init;
    }

    public int getDebit_init() {
        return debit_init;
    }

    public void setDebit_init(int debit_init) {
        this.debit_init = debit_init;
    }



}

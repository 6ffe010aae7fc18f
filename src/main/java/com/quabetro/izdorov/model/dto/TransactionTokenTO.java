/*
 * Carries one transaction token string, and the value is null until set.
 */
package com.quabetro.izdorov.model.dto;

public class TransactionTokenTO {

    private String transactionToken;

    public String getTransactionToken() {
        return transactionToken;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }
}

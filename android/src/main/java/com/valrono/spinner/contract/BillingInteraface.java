/*
 * Billing operations: forward activity results, buy a coin box by number, release resources.
 */
package com.valrono.spinner.contract;

public interface BillingInteraface {

    boolean handleActivityResult(int requestCode, int resultCode, Object data);
    void purchaseBox(int box);
    void dispose();
}

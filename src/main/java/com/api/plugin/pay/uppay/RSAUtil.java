package com.api.plugin.pay.uppay;

/**
 * Checks the signature of the result_data the UnionPay control returns.
 */
public class RSAUtil {

    /**
     * The data can only be proven with UnionPay's public key for the mode ("00" production),
     * which this app does not hold; so no signature verifies and such a result counts as unpaid.
     */
    public static boolean verify(String data, String sign, String mode) {
        return false;
    }
}

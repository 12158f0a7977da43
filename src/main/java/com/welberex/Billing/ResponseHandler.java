/*
 * Loading the zge library on first use binds these two static natives, which pass purchase results
 * or errors onward.
 */
package com.welberex.Billing;

/**
 * Hands purchase results to the native engine.
 */
public class ResponseHandler
{
    static
    {
        System.loadLibrary("zge");
    }

    public static native void nativeOnProductPurchased(String productId, int quantity, String orderId);

    public static native void nativeOnProductError(String error);
}

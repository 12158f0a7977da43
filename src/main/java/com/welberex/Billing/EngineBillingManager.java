/*
 * Wraps an SMS purchase SDK for the game engine. init stores the activity, registers the app
 * credentials and starts SDK initialization with one shared listener, whose onInitFinish sets
 * billingInited. makePurchase accepts only the single product name and, once that flag is set,
 * queues the SDK order on the UI thread of the activity stored by init. The same listener later
 * receives the order result and reports it to native code through ResponseHandler, either as a
 * purchase or as an error. init must therefore run before makePurchase, otherwise every purchase
 * request is refused.
 */
package com.welberex.Billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welberex.BaseGameActivity;
import com.welberex.SupportedFeaturesHelper;
import com.welberex.statistics.FlurryReportAPI;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class EngineBillingManager {

	private static final String TAG = EngineBillingManager.class.getSimpleName();

	private static BaseGameActivity gameActivity = null;
	
    private static boolean billingInited = false;
    
    
    private static final String PAY_CODE = "YOUR_PAY_CODE";
    private static final String PRODUCT_NAME = "unlocktofull";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_ID = "YOUR_APP_ID";
    
    
    /**
     * A single listener instance serves both smsInit and every smsOrder, so the init callback and
     * all purchase results arrive here.
     */
    private static OnSMSPurchaseListener purchaseListener = new OnSMSPurchaseListener() {
    
            @Override
            public void onBillingFinish(int cancelType, HashMap orderInfo)
            {
                String orderId = "";
                
                // 1001 and 1214 are the result codes treated as a successful purchase
                if (cancelType == 1001 ||
                        cancelType == 1214) {
                    
                    try {
                        // If either cast throws, orderId keeps the value it was given above, and
                        // the purchase is still reported to native code below.
                        orderId = (String)orderInfo.get("TradeID");
                        String payCode = (String)orderInfo.get("Paycode");
                        
                    } catch (ClassCastException e) {
                      Log.e(TAG, "Could not read OrderID & Paycode (productId) of purchase - not String type received");
                    }
                    
                    ResponseHandler.nativeOnProductPurchased(PRODUCT_NAME, 1, orderId);
                } else {
                    Log.e(TAG, "Purchase failed");
                    // Every other code, including unknown ones, is reported as a cancellation and
                    // carries the raw code for diagnosis.
                    ResponseHandler.nativeOnProductError("Cancelled purchase of product: "+ PRODUCT_NAME + ", cancelType:" + cancelType);
                }
                
            }
    
            @Override
            public void onInitFinish(int code) {
                Log.d(TAG, SMSPurchase.getDescription(code));
                // This is set for every result code, not only for success, and makePurchase checks
                // nothing but this flag.
                billingInited = true;
            }
        };
    
	
	public static void init(BaseGameActivity activity) {
		gameActivity = activity;
		
	    // set your own AppId & App Key
	    SMSPurchase.getInstance().setAppInfo(APP_ID, APP_KEY);
	    
	    // init billing
	    SMSPurchase.getInstance().smsInit(activity, purchaseListener);
	}
	
	public static void enable() {
		 Log.w(TAG, "enable():  Method Implementation is Empty!");
	}

	public static void onDestroy(Activity act) {
	    Log.w(TAG, "onDestroy(Activity activity):  Method Implementation is Empty!");
	}

	public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    Log.w(TAG, "onActivityResult(int requestCode, int resultCode, Intent data):  Method Implementation is Empty!");
	}
	
	public static boolean restorePurchases() {
	    return false;
	}
	
	/**
	 * Returns true only when the order was queued; the outcome arrives later through
	 * purchaseListener. For example, after init, makePurchase("unlocktofull") returns true, while
	 * any other id returns false and places no order.
	 */
	public static boolean makePurchase(String productId) {
		boolean isSuccessful = false;
		
		if (billingInited) {
	        if (SupportedFeaturesHelper.isFlurryReportFromEngineEnabled()) {
	            FlurryReportAPI.ReportEvent("IAP_AndroidEngine", "RequestPurchase", productId);
	        }
		
			if (productId.equals(PRODUCT_NAME)) {
		        // gameActivity is assigned in init before the listener is registered, so it is set
		        // whenever billingInited is true.
		        gameActivity.runOnUiThread(new Runnable() {
		
		            @Override
		            public void run()
		            {
			            SMSPurchase.getInstance().smsOrder(gameActivity, PAY_CODE, purchaseListener);
		            }
		
		        });
		        
				isSuccessful = true;
			} else {
				Log.e(TAG, "Purchase failed with error: unknown product name");
			}
			
		} else {
			Log.e(TAG, "Purchase failed with error: billing not initialized");
		}
		
		return isSuccessful;
	}

}

// Stand-in for the SMS billing SDK, which this build cannot have. No SMS leaves the device: an
// order's "sent" broadcast carries the operator's answer as its result code, and that answer is
// "not paid" unless a test's own call to payNextOrder() says otherwise for the next order.
package mm.sms.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import java.util.HashMap;

import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.b;

public class SMSPurchase
{
    public static final int INIT_OK = 100;

    private static final SMSPurchase sInstance = new SMSPurchase();
    private static boolean sPayNextOrder = false;

    private String mAppId;
    private int mOrders = 0;

    public static SMSPurchase getInstance()
    {
        return sInstance;
    }

    /** For tests only: the operator answers the next order as paid. */
    public static void payNextOrder()
    {
        sPayNextOrder = true;
    }

    public static String getDescription(int code)
    {
        switch (code)
        {
            case INIT_OK: return "Billing initialized";
            case 1001:    return "Order paid";
            case 1213:    return "Order not paid";
            default:      return "Unknown code " + code;
        }
    }

    public void setAppInfo(String appId, String appKey)
    {
        mAppId = appId;
    }

    public void smsInit(Context context, final OnSMSPurchaseListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                listener.onInitFinish(INIT_OK);
            }
        });
    }

    public void smsOrder(Context context, String payCode, final OnSMSPurchaseListener listener)
    {
        final HashMap<String, String> orderInfo = new HashMap<String, String>();
        orderInfo.put("TradeID", mAppId + "-" + (++mOrders) + "-" + System.currentTimeMillis());
        orderInfo.put("Paycode", payCode);

        Message message = new Handler(Looper.getMainLooper())
        {
            public void handleMessage(Message msg)
            {
                listener.onBillingFinish(msg.arg1, orderInfo);
            }
        }.obtainMessage();
        SMSReceiver.setMessage(message);
        b.a(false);

        int answer = sPayNextOrder ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE;
        sPayNextOrder = false;
        Intent sent = new Intent(SMSReceiver.SMS_SEND_ACTION).setPackage(context.getPackageName());
        context.sendOrderedBroadcast(sent, null, null, null, answer, null, null);
    }
}

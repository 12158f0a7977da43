/*
 * Turns the system's SMS send result into a reply message. setMessage must store a Message first,
 * and onReceive then fills its arg1 with a result code and sends it to its target. The code
 * depends on c.F: 0 gives 1000 for success or 1110 for failure, 2 gives 1001 or 1213, and any
 * other value gives -1.
 */
package mm.sms.purchasesdk.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.SmsManager;

import mm.sms.purchasesdk.f.d;

public class SMSReceiver extends BroadcastReceiver {
	private final String TAG = "SMSReceiver";

	public static String SMS_SEND_ACTION = "aspire.iap.SMS_SEND_ACTIOIN";

	public static String SMS_DELIVERED_ACTION = "aspire.iap.SMS_DELIVERED_ACTION";
	/**
	 * Once this is true, onReceive ignores every later broadcast.
	 */
	public static Boolean finished = false;

	private static Message message;

	public static void setMessage(Message msg) {
		SMSReceiver.message = msg;
	}

	private int getSuccessCode() {
		int code = -1;

		switch (mm.sms.purchasesdk.f.c.F) {
		case 0:
			code = 1000;
			break;
		case 2:
			code = 1001;
			break;
		default:
			break;
		}
		return code;
	}

	private int getFailureCode() {
		int code = -1;

		switch (mm.sms.purchasesdk.f.c.F) {
		case 0:
			code = 1110;
			break;
		case 2:
			code = 1213;
			break;
		default:
			break;
		}

		return code;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		d.c(TAG, "is receiver finished" + "：" + finished);

		if(finished){
			return;
			
		}
		
		if (!intent.getAction().equals(SMS_SEND_ACTION)) {
			return;
		}
		try {

			// Only OK and generic failure send a reply, and other results leave the message
			// unsent. If setMessage was never called, the resulting exception is caught below.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				b.a(true);
				message.arg1 = getSuccessCode();
				message.sendToTarget();

				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				b.a(true);
				message.arg1 = getFailureCode();
				message.sendToTarget();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.getStackTrace();
		}

	}
}

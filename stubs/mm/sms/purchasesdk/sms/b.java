// Stand-in for the SMS billing SDK: marks the order's SMS answer as handled, so SMSReceiver takes
// only the first answer of each order.
package mm.sms.purchasesdk.sms;

public class b
{
    public static void a(boolean handled)
    {
        SMSReceiver.finished = handled;
    }
}

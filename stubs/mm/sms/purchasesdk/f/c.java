// Stand-in for the SMS billing SDK: its settings. F is the operator mode; SMSReceiver takes its
// result codes from it (2: success 1001, failure 1213).
package mm.sms.purchasesdk.f;

public class c
{
    public static int F = 2;
}

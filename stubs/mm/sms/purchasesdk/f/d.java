// Stand-in for the SMS billing SDK: its log.
package mm.sms.purchasesdk.f;

import android.util.Log;

public class d
{
    public static void c(String tag, String message)
    {
        Log.d(tag, message);
    }
}

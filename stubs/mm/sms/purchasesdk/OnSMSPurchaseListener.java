// Stand-in for the SMS billing SDK, which this build cannot have: the listener it reports to.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener
{
    void onBillingFinish(int code, HashMap orderInfo);

    void onInitFinish(int code);
}

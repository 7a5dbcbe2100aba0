/*
 * Sends one text message through the SMS manager of the given subscription on Android 5.1 and
 * later, and through the default one before that. It attaches a broadcast of the "SMS_SENT" action
 * for the send result.
 */
package oryx.tecna.locateme;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

public class UtilSMS {

    public static void sendSMS(Context context, String phoneNo, String msg, int subId ){
        SmsManager smsManager = SmsManager.getDefault();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
        }
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent("SMS_SENT"), 0);

        try {
            smsManager.sendTextMessage(phoneNo, null, msg, sentPI, null);
        } catch (Exception ex) {
            // Send failures are shown as a long toast instead of propagating.
            Toast.makeText(context,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
}

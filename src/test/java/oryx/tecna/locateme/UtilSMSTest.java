/*
 * Checks UtilSMS.sendSMS against Robolectric's SMS shadow: a valid send goes through the manager
 * for the given subscription id with an SMS_SENT sent intent, and an empty address ends in a
 * toast.
 */
package oryx.tecna.locateme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilSMSTest {

    @Test
    public void sendsThroughTheSubscriptionAndToastsARefusal() {
        Context context = RuntimeEnvironment.getApplication();
        UtilSMS.sendSMS(context, "+525512345678", "Where are you?", 3);
        // Reading from the subscription-3 manager shows the id was used for the send.
        TextSmsParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(3)).getLastSentTextMessageParams();
        assertEquals("+525512345678", sent.getDestinationAddress());
        assertEquals("Where are you?", sent.getText());
        assertEquals("SMS_SENT", shadowOf(sent.getSentIntent()).getSavedIntent().getAction());

        // The empty address is refused and its message shown as a toast rather than thrown.
        UtilSMS.sendSMS(context, "", "Where are you?", 3);
        assertEquals("Invalid destinationAddress", ShadowToast.getTextOfLatestToast());
    }
}

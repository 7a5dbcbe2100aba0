/*
 * Drives the trusted-number screen under Robolectric, with a stub contacts provider whose rows the
 * pick helper hands back as picker results. Each test starts the activity through the package's
 * launch intent, then checks the trustedperson text, the two slots' keys in default shared
 * preferences, and any dialog or finishing. The fixtures show a picked number losing its spaces,
 * non-breaking spaces and pipes while keeping a leading plus or double zero, and a number without
 * such a prefix being refused.
 */
package oryx.tecna.locateme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrustedNumberTest {

    /** Stands in for the phone's contacts: row n of the data table is {number, name} ROWS[n]. */
    public static class Contacts extends ContentProvider {
        /**
         * Row 0 mixes a non-breaking space and a pipe into the number, row 1 uses the 00 prefix,
         * and row 2 has no international prefix, so picking it is refused.
         */
        static final String[][] ROWS = {{"+52 55\u00A01234|5678", "Ana"}, {"0052 55 8765 4321", "Luis"},
                {"55 1234 5678", "Eva"}};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            // Any URI picks its row by last path segment, ignoring projection and selection; a
            // non-numeric or out-of-range segment throws.
            cursor.addRow(ROWS[Integer.parseInt(uri.getLastPathSegment())]);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private TrustedNumber start() {
        // Registered under the contacts authority before launch so the activity's query of the
        // picked data URI lands on this stub.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("oryx.tecna.locateme");
        // Confirms the app's launcher entry is this screen.
        assertEquals(TrustedNumber.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(TrustedNumber.class, launch).setup().get();
    }

    /** Clicks a pick button and answers the picker with data row {@code row}, or cancels it. */
    private void pick(TrustedNumber screen, int button, int row, int result) {
        screen.findViewById(button).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(Phone.CONTENT_TYPE, started.intent.getType());
        // The returned URI's last segment is the row index that Contacts.query reads.
        shadowOf(screen).receiveResult(started.intent, result,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/" + row)));
    }

    private String shown(TrustedNumber screen) {
        return ((TextView) screen.findViewById(R.id.trustedperson)).getText().toString();
    }

    @Test
    public void listsBothSlotsAndCloses() {
        // Only the mum slot is seeded, so the expected text shows the first slot with its
        // placeholders and the seeded pair second.
        prefs.edit().putString("AuthorizedNumber_mum", "+525512345678").putString("AuthorizedName_mum", "Ana").commit();
        TrustedNumber screen = start();
        assertEquals("Current trusted friend:\n 1: noName\nnoNumber\n 2: Ana\n+525512345678", shown(screen));
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storesEachSlotsPickAndIgnoresACancel() {
        TrustedNumber screen = start();
        pick(screen, R.id.btn_pick_dad, 0, Activity.RESULT_OK);
        // Right after a pick the view shows the chosen contact with its number already stripped to
        // +525512345678.
        assertEquals("\n selected contact: \n Ana\n +525512345678", shown(screen));
        pick(screen, R.id.btn_pick_mum, 1, Activity.RESULT_OK);
        // Cancelling after dad's earlier pick must leave dad's stored pair unchanged, as the next
        // asserts show.
        pick(screen, R.id.btn_pick_dad, 1, Activity.RESULT_CANCELED);
        assertEquals("+525512345678", prefs.getString("AuthorizedNumber_dad", null));
        assertEquals("Ana", prefs.getString("AuthorizedName_dad", null));
        assertEquals("00525587654321", prefs.getString("AuthorizedNumber_mum", null));
        assertEquals("Luis", prefs.getString("AuthorizedName_mum", null));
    }

    @Test
    public void refusesANumberWithoutInternationalPrefix() {
        TrustedNumber screen = start();
        pick(screen, R.id.btn_pick_dad, 2, Activity.RESULT_OK);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid number", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        // A refused number writes nothing to preferences.
        assertTrue(prefs.getAll().isEmpty());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper so the dismissal has taken effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        // The positive button, unlike the negative one, finishes the screen.
        pick(screen, R.id.btn_pick_mum, 2, Activity.RESULT_OK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}

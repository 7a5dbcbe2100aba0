/*
 * Lets the user choose two authorized contacts from the phone's contacts and keeps them in the
 * default shared preferences. onCreate reads the two stored name and number pairs, shows them, and
 * wires each pick button to a contact picker launched with its own request code. onActivityResult
 * reads the chosen row and rejects numbers not in international form. Otherwise it saves the name
 * and number under the keys of the slot that the request code names.
 */
package oryx.tecna.locateme;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TrustedNumber extends Activity{
    public static final int MAX_PICK_CONTACT = 10;
    public static final int REQUEST_CODE_PICK_CONTACT = 1;
    /**
     * Preference keys for slot 1 (dad) and slot 2 (mum); each slot stores a number and a display
     * name.
     */
    final String AuthorizedNumberPref_dad = "AuthorizedNumber_dad";
    final String AuthorizedNamePref_dad = "AuthorizedName_dad";
    final String AuthorizedNumberPref_mum = "AuthorizedNumber_mum";
    final String AuthorizedNamePref_mum = "AuthorizedName_mum";
    SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;
    /**
     * Request codes given to the picker; onActivityResult compares requestCode with these to
     * choose which slot to write.
     */
    private static int PICK_DAD = 1;
    private static int PICK_MUM = 2;
    private EditText tName;
    private EditText mobile;
    private TextView trustedPerson;
    private String trusted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trusted_number);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        trustedPerson = findViewById(R.id.trustedperson);

        Button closeSelf = findViewById(R.id.btn_close);
        Button  pickDad = findViewById(R.id.btn_pick_dad);
        Button pickMum= findViewById(R.id.btn_pick_mum);

        // The defaults "noNumber" and "noName" are what the summary shows for a slot that was
        // never saved.
        String savedtrustedNumber_dad = mPrefs.getString(AuthorizedNumberPref_dad, "noNumber");
        String savedtrustedName_dad = mPrefs.getString(AuthorizedNamePref_dad, "noName");
        String savedtrustedNumber_mum = mPrefs.getString(AuthorizedNumberPref_mum, "noNumber");
        String savedtrustedName_mum = mPrefs.getString(AuthorizedNamePref_mum, "noName");

        trusted = "Current trusted friend:";
        trustedPerson.setText(trusted+"\n 1: "+savedtrustedName_dad+"\n"+savedtrustedNumber_dad+
                            "\n 2: "+savedtrustedName_mum+"\n"+savedtrustedNumber_mum);
        // One editor is created here and reused by every later onActivityResult, so it exists
        // before any pick result arrives.
        editor = mPrefs.edit();


        closeSelf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        pickDad.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Setting the phone content type makes the picker return a URI to a single phone
                // entry, which onActivityResult queries for number and name.
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts" ));
                pickContactIntent.setType( Phone.CONTENT_TYPE );
                startActivityForResult(pickContactIntent,PICK_DAD);

            }
        });
        pickMum.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
                pickContactIntent.setType(Phone.CONTENT_TYPE);
                startActivityForResult(pickContactIntent,PICK_MUM);
            }
        });
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled pick leaves preferences and the summary unchanged.
        if (resultCode == RESULT_OK ){
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, new String[]{Phone.NUMBER,Phone.DISPLAY_NAME}, null, null, null);
            // Only the first row of the returned URI is read.
            c.moveToFirst();
            int indexNumber = c.getColumnIndex(Phone.NUMBER);
            int indexName = c.getColumnIndex(Phone.DISPLAY_NAME);
            String name = c.getString(indexName);
            // Strips runs of whitespace and no-break spaces, e.g. "+52 55 1234" becomes
            // "+52551234", so the prefix check below sees the first real digits.
            String number = c.getString(indexNumber).replaceAll("[\\s|\\u00A0]+", "");
            c.close();
            // only numbers in international format ("+" or "00" prefix) are accepted
            if ((number.charAt(0)!='+')&&((number.charAt(0)!='0')||(number.charAt(1)!='0'))){
                // For example "0052…" and "+52…" pass, while "5512…" or "0155…" end here and
                // nothing is stored.
                showError();
            }else{
                // Replaces the two-slot summary with the new contact; the full summary is rebuilt
                // the next time onCreate runs.
                trusted = "\n selected contact: \n "+name +"\n "+ number;
                trustedPerson.setText(trusted);
                // store the picked number and name under the requested slot
                if(requestCode == PICK_DAD){
                    editor.putString(AuthorizedNumberPref_dad,number);
                    editor.putString(AuthorizedNamePref_dad,name);
                    // commit writes synchronously, so the pair is stored before the screen can be
                    // closed.
                    editor.commit();
                }

                if(requestCode == PICK_MUM){
                    editor.putString(AuthorizedNumberPref_mum,number);
                    editor.putString(AuthorizedNamePref_mum,name);
                    editor.commit();
                }

            }
            
        }
    }
    
    /**
     * Modal dialog for a rejected number: setCancelable(false) forces a button choice. OK closes
     * this screen, while the other button only dismisses the dialog so the user can press a pick
     * button again.
     */
    private void showError(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TrustedNumber.this);
        alertDialogBuilder.setTitle("Invalid number");
        alertDialogBuilder
                .setMessage("The selected number should start by '+' with international code, please go to your contacts and fix the number format:\nExample in Mexico, the number should start by: +52")
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        finish();
                    }
                })
                .setNegativeButton("Pick another number",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.create().show();
    }

}

/*
 * Shows a screen with one invite control that opens a dialog offering to share by email or by text
 * message. Email starts the system chooser for a plain-text send with a fixed subject and an empty
 * body. Text opens a messaging app with a prefilled body, and if no app can handle it the failure
 * is only logged.
 */
package solderel.topya.player.highlights;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import solderel.topya.R;

public class HighlightsFragment3 extends Fragment {
    private static final String ARG_POSITION = "position";
    private TextView buttoninviteViaEmail;

    /**
     * Stores position in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static HighlightsFragment3 newInstance(int position) {

        HighlightsFragment3 f = new HighlightsFragment3();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.highlights_fragment3, container, false);
        Log.d("createAct", "asdadsadasasd");
        buttoninviteViaEmail = (TextView) rootView.findViewById(R.id.buttoninviteViaEmail);
        buttoninviteViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("dialog", "asdadsadasasd");

                showDialog();
            }
        });
        return rootView;
    }

    public void showDialog() {
        final ArrayList<String> arrayshare = new ArrayList<String>();
        arrayshare.add("Email");
        arrayshare.add("Text");
        // setItems takes CharSequence items. The original list is kept so the click handler can
        // map which back to its label.
        CharSequence cs[] = arrayshare.toArray(new CharSequence[arrayshare.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                String shareName = arrayshare.get(which);

                // Branches match by label, ignoring case, not by index, so reordering arrayshare
                // keeps each option working.
                if (shareName.equalsIgnoreCase("Email")) {
                    Intent mailer = new Intent(Intent.ACTION_SEND);
                    mailer.setType("text/plain");
                    mailer.putExtra(Intent.EXTRA_SUBJECT, "TopYa");
                    mailer.putExtra(Intent.EXTRA_TEXT, "");
                    // createChooser lets the user pick any app that accepts a plain-text
                    // ACTION_SEND, not only email clients.
                    startActivity(Intent.createChooser(mailer, "Send Email"));
                } else if (shareName.equalsIgnoreCase("Text")) {
                    // This ACTION_VIEW intent carries the mms-sms type and an sms_body extra. If
                    // no installed app handles it, startActivity throws ActivityNotFoundException,
                    // which is caught and logged below.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("sms_body", "TopYa");
                    try {
                        startActivity(smsIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("dialog", "No messaging app available", e);
                    }
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });

        // A failure to show the dialog, for example when the activity is already gone, is printed
        // and not rethrown.
        try {
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

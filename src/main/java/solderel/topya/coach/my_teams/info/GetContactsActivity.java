/*
 * Reads the contacts in a background task and copies the result into contacts, which
 * ContactsAdapter shows. Ticks are kept in selectedContacts, keyed by each entry's data row id. A
 * row tap toggles its entry and redraws the list. The send button posts a snapshot of the ticked
 * entries inside api.checkInternet's callback, then closes the screen with RESULT_OK when the
 * server accepts them.
 */
package solderel.topya.coach.my_teams.info;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.TeamMemberModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.utils.BackgroundWorker;

/**
 * Lists the phone's contacts that have an e-mail address or a phone number, one row for each,
 * lets the coach tick some and invites them to the team "EXTRA_TEAM_ID". Returns RESULT_OK once
 * the invitations are sent.
 */
public class GetContactsActivity extends FragmentActivity {

    private RestApi api;
    /**
     * Read from the intent and sent unchanged; getStringExtra gives null when the extra is absent.
     */
    private String teamId;
    private ContactsAdapter adapter;
    /**
     * Positions in this list are the ListView positions, which both the click handler and the
     * adapter index with.
     */
    private final ArrayList<TeamMemberModel> contacts = new ArrayList<TeamMemberModel>();
    /** The ticked contacts, by uniqueId. */
    private final HashMap<String, TeamMemberModel> selectedContacts = new HashMap<String, TeamMemberModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_contacts_activity);

        teamId = getIntent().getStringExtra("EXTRA_TEAM_ID");
        api = new RestApi(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_invite_contacts).toUpperCase());
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.contacts_list);
        listView.setEmptyView(findViewById(R.id.contacts_empty));
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes contacts directly, because the list has no header
                // rows and the adapter reads this same list.
                TeamMemberModel contact = contacts.get(position);
                // uniqueId is the data row id, so a person's e-mail entry and phone entry are
                // ticked separately.
                if (selectedContacts.containsKey(contact.uniqueId)) {
                    selectedContacts.remove(contact.uniqueId);
                } else {
                    selectedContacts.put(contact.uniqueId, contact);
                }
                // Redraws so each visible row re-reads its check box state from selectedContacts
                // in getView.
                adapter.notifyDataSetChanged();
            }
        });

        Button sendButton = (Button) findViewById(R.id.contacts_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing ticked, only a prompt is shown and no request is made.
                if (selectedContacts.isEmpty()) {
                    Toast.makeText(GetContactsActivity.this, getString(R.string.lbl_select_contacts), Toast.LENGTH_SHORT).show();
                } else {
                    // values() is a live view of the map, so it is copied: later taps then cannot
                    // change the list being sent.
                    inviteContacts(new ArrayList<TeamMemberModel>(selectedContacts.values()));
                }
            }
        });

        loadContacts();
    }

    private void loadContacts() {
        // readContacts runs in backgroundTask. Its ArrayList comes back as the Object that
        // onComplete casts.
        BackgroundWorker.run(this, "Loading...", new BackgroundWorker.TaskHandler() {
            @Override
            public Object backgroundTask() throws Exception {
                return readContacts();
            }

            @Override
            public void onError(Exception e) {
                // On failure the list keeps its previous contents, so on a first load the empty
                // view stays visible.
                e.printStackTrace();
                Toast.makeText(GetContactsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object result) {
                // Cleared before adding so that a reload does not duplicate entries.
                contacts.clear();
                contacts.addAll((ArrayList<TeamMemberModel>) result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One entry per e-mail address and per phone number in the contacts provider, sorted by the
     * contact's name. First and last name come from the contact's structured name, or else from
     * splitting its display name at the first space.
     */
    private ArrayList<TeamMemberModel> readContacts() {
        // list and contactIds are parallel: contactIds.get(i) is the contact of list.get(i), used
        // after the cursor closes to attach names.
        ArrayList<TeamMemberModel> list = new ArrayList<TeamMemberModel>();
        ArrayList<Long> contactIds = new ArrayList<Long>();
        // Contact id to {given name, family name}, taken from the structured-name rows.
        HashMap<Long, String[]> names = new HashMap<Long, String[]>();

        // The column order fixes the indices read below: 0 row id, 1 contact id, 2 display name, 3
        // MIME type, 4 DATA1, 5 DATA2, 6 DATA3.
        String[] projection = {ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3};
        // One query fetches all three row kinds. The placeholders are bound to the MIME types
        // through selectionArgs.
        String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?, ?)";
        String[] selectionArgs = {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        // Entries are added in cursor order, so the list comes out sorted by display name.
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                selection, selectionArgs, ContactsContract.Data.DISPLAY_NAME + " ASC");
        // ContentResolver.query can return null; an empty list then leaves the empty view showing.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(1);
                String mimeType = cursor.getString(3);
                // For e-mail and phone rows, DATA1 holds the address or the number.
                String value = cursor.getString(4);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // DATA2 and DATA3 of a structured name are the given and family names.
                    names.put(contactId, new String[]{cursor.getString(5), cursor.getString(6)});
                    continue;
                }
                // Rows with no address or number are dropped, so the list can be shorter than the
                // cursor.
                if (value == null || value.trim().isEmpty()) {
                    continue;
                }
                TeamMemberModel contact = new TeamMemberModel();
                // The data row id is distinct for each address or number and is the key for
                // selection.
                contact.uniqueId = cursor.getString(0);
                contact.originalContactName = cursor.getString(2);
                // A row that is not an e-mail here must be a phone row, since the selection admits
                // only three MIME types and names were handled above.
                if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.whatType = "email";
                    contact.emailAddress = value.trim();
                } else {
                    contact.whatType = "phone";
                    contact.phoneNumber = value.trim();
                }
                list.add(contact);
                // Added in step with list to keep the two parallel.
                contactIds.add(contactId);
            }
        } finally {
            cursor.close();
        }

        // Names are attached after the scan because a contact's structured-name row may come after
        // its e-mail or phone rows in the cursor.
        for (int i = 0; i < list.size(); i++) {
            TeamMemberModel contact = list.get(i);
            String[] name = names.get(contactIds.get(i));
            // A structured name whose two parts are both null counts as missing, so the display
            // name is used instead.
            if (name != null && (name[0] != null || name[1] != null)) {
                contact.firstName = name[0];
                contact.lastName = name[1];
            } else if (contact.originalContactName != null) {
                // Splits at the first space: "A B C" gives first name "A" and last name "B C", and
                // "A" alone gives "A" and "". With no name of either kind, both stay unset.
                String displayName = contact.originalContactName.trim();
                int space = displayName.indexOf(' ');
                contact.firstName = space < 0 ? displayName : displayName.substring(0, space);
                contact.lastName = space < 0 ? "" : displayName.substring(space + 1).trim();
            }
        }
        return list;
    }

    /**
     * The request is built inside the callback handed to api.checkInternet. execute() runs the
     * Retrofit call synchronously inside the background task and returns its Response.
     */
    private void inviteContacts(final ArrayList<TeamMemberModel> members) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(GetContactsActivity.this, "Sending..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.addMembertoTeam(teamId, members).execute();
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(GetContactsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ResponseBody> res = (Response<ResponseBody>) result;
                            // 200, 201 and 204 count as success: the caller receives RESULT_OK and
                            // this screen closes.
                            if (res.code() == 200 || res.code() == 201 || res.code() == 204) {
                                setResult(RESULT_OK);
                                finish();
                            } else if (res.code() == 400) {
                                // A 400 body is parsed as JSON, and its "message" is shown when
                                // present.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(GetContactsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(GetContactsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(GetContactsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or a failed read, ends here with the
                            // generic error.
                            Toast.makeText(GetContactsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /** A row per contact entry: the contact's name, the e-mail or phone number, and a tick. */
    private class ContactsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field, the check box included, is set on each call and a
            // reused row shows no earlier state.
            if (convertView == null) {
                convertView = LayoutInflater.from(GetContactsActivity.this).inflate(R.layout.get_contacts_row, parent, false);
            }
            TeamMemberModel contact = contacts.get(position);
            // The address or number matching the entry's kind. It also fills the name field when
            // the contact has no display name.
            String detail = "email".equals(contact.whatType) ? contact.emailAddress : contact.phoneNumber;
            ((TextView) convertView.findViewById(R.id.contact_name)).setText(contact.originalContactName != null ? contact.originalContactName : detail);
            ((TextView) convertView.findViewById(R.id.contact_detail)).setText(detail);
            ((CheckBox) convertView.findViewById(R.id.contact_check)).setChecked(selectedContacts.containsKey(contact.uniqueId));
            return convertView;
        }
    }
}

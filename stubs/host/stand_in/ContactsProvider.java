// Stand-in for the device: the phone's contacts provider (ContactsContract), holding a few contacts.
package stand_in;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers queries on ContactsContract.Data (content://com.android.contacts/data): one row per piece
 * of a contact (its structured name, each e-mail address, each phone number) with the columns _id,
 * contact_id, display_name, mimetype, data1, data2 and data3. A selection may join "column = ?" and
 * "column IN (?, ...)" conditions with AND; the sort order names one column, ASC or DESC. AppHost
 * registers it under the contacts authority for every run.
 */
public class ContactsProvider extends ContentProvider {

    private static final String[] COLUMNS = {Data._ID, Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE,
            Data.DATA1, Data.DATA2, Data.DATA3};
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(?:=\\s*\\?|IN\\s*\\(([?,\\s]+)\\))\\s*",
            Pattern.CASE_INSENSITIVE);

    private final List<Object[]> rows = new ArrayList<Object[]>();

    @Override
    public boolean onCreate() {
        // contact 1: name, e-mail and phone; 2: e-mail only, no structured name; 3: phone only; 4: nothing to invite by
        contact(1, "Ana Lopez", "Ana", "Lopez", "ana.lopez@example.test", "+1 555 0101");
        contact(2, "Ben Okafor", null, null, "ben.okafor@example.test", null);
        contact(3, "Carla Diaz", "Carla", "Diaz", null, "+1 555 0103");
        contact(4, "Dentist", null, null, null, null);
        return true;
    }

    private void contact(long id, String displayName, String given, String family, String email, String phone) {
        if (given != null || family != null) row(id, displayName, StructuredName.CONTENT_ITEM_TYPE, displayName, given, family);
        // DATA2 of an e-mail address or a phone number is its type (home, mobile, ...).
        if (email != null) row(id, displayName, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_HOME, null);
        if (phone != null) row(id, displayName, Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE, null);
    }

    private void row(long contactId, String displayName, String mimeType, Object data1, Object data2, Object data3) {
        rows.add(new Object[]{(long) rows.size() + 1, contactId, displayName, mimeType, data1, data2, data3});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Data.CONTENT_URI.equals(uri)) throw new IllegalArgumentException("Only " + Data.CONTENT_URI + " is held: " + uri);
        String[] columns = projection == null ? COLUMNS : projection;
        int[] picked = new int[columns.length];
        for (int i = 0; i < columns.length; i++) picked[i] = column(columns[i]);

        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] row : rows) if (matches(row, selection, selectionArgs)) found.add(row);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] order = sortOrder.trim().split("\\s+");
            final int by = column(order[0]);
            final boolean descending = order.length > 1 && order[1].equalsIgnoreCase("DESC");
            Collections.sort(found, (a, b) -> {
                int c = String.valueOf(a[by]).compareToIgnoreCase(String.valueOf(b[by]));
                return descending ? -c : c;
            });
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : found) {
            Object[] values = new Object[picked.length];
            for (int i = 0; i < picked.length; i++) values[i] = row[picked[i]];
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Whether the row meets every condition; the "?"s take the arguments in order. */
    private static boolean matches(Object[] row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        int next = 0;
        for (String condition : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = CONDITION.matcher(condition);
            if (!m.matches()) throw new IllegalArgumentException("Unsupported selection: " + selection);
            int marks = m.group(2) == null ? 1 : m.group(2).replaceAll("[^?]", "").length();
            List<String> values = Arrays.asList(args).subList(next, next + marks);
            next += marks;
            if (!values.contains(String.valueOf(row[column(m.group(1))]))) return false;
        }
        return true;
    }

    private static int column(String name) {
        for (int i = 0; i < COLUMNS.length; i++) if (COLUMNS[i].equalsIgnoreCase(name)) return i;
        throw new IllegalArgumentException("No column " + name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String getType(Uri uri) {
        return Data.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The contacts are read-only here.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts are read-only here.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts are read-only here.");
    }
}

/*
 * Answers contacts queries from the fixed PEOPLE table, building a MatrixCursor whose columns
 * follow the caller's projection. query takes the last path segment as its key: when that segment
 * holds digits, only people whose id equals it or whose number matches it after digits() are
 * returned; otherwise every person is. Inserts return null and deletes and updates report 0 rows,
 * so writes never change the table.
 */
package za.co.brivevik.android.app.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import java.util.List;

/**
 * The device's contacts (authority com.android.contacts), which Robolectric lacks: a few fixed
 * people. Answers phone lookups (phone_lookup/NUMBER), a picked phone row (data/phones/ID, see
 * phone(id)) and contact rows; no photos. Columns by name: _id/contact_id, display_name, data1/number.
 */
public class Contacts extends ContentProvider {
  /**
   * Each row is id, display name, number; query reads them as p[0], p[1] and p[2].
   */
  static final String[][] PEOPLE = {{"1", "Sipho Mokoena", "+27 82 987 6543"}, {"2", "Lerato Dlamini", "084 555 6666"}};

  /** The row the contact picker returns for person ID. */
  public static Uri phone(int id) {
    return Uri.parse("content://com.android.contacts/data/phones/" + id);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
    // Without a projection the cursor gets the three default columns, filled by name below.
    String[] cols = projection != null ? projection : new String[] {"_id", "display_name", "data1"};
    MatrixCursor c = new MatrixCursor(cols);
    List<String> seg = uri.getPathSegments();
    // Any photo path yields a cursor with the columns but no rows.
    if (seg.contains("photo")) return c;
    // An empty path gives "", which has no digits, so every person is returned.
    String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
    for (String[] p : PEOPLE) {
      // A segment such as "phones" or "phone_lookup" has no digits and lists everyone; "2" keeps
      // only the person with id 2 or a number whose national digits are "2".
      boolean key = digits(last).length() > 0; // a row id or a number, else the whole table
      if (key && !last.equals(p[0]) && !digits(last).equals(digits(p[2]))) continue;
      Object[] row = new Object[cols.length];
      // Any column ending in _id (both _id and contact_id) gets the id, display_name the name,
      // data1 or number the phone number, and any other column null.
      for (int i = 0; i < cols.length; i++)
        row[i] = cols[i].endsWith("_id") ? p[0] : cols[i].equals("display_name") ? p[1] : cols[i].equals("data1") || cols[i].equals("number") ? p[2] : null;
      c.addRow(row);
    }
    return c;
  }

  /** National digits: "+27 82 987 6543" and "0829876543" both give "829876543". */
  static String digits(String s) {
    // Uri.decode first turns percent-escapes back into characters, so an encoded lookup segment
    // compares like a typed one; e.g. "%2B2712" decodes to "+2712", strips to "2712" and returns
    // "12".
    String d = Uri.decode(s).replaceAll("\\D", "");
    return d.startsWith("27") ? d.substring(2) : d.startsWith("0") ? d.substring(1) : d;
  }

  /**
   * Returning true marks the provider as started.
   */
  @Override public boolean onCreate() { return true; }
  @Override public String getType(Uri uri) { return null; }
  @Override public Uri insert(Uri uri, ContentValues v) { return null; }
  @Override public int delete(Uri uri, String s, String[] a) { return 0; }
  @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}

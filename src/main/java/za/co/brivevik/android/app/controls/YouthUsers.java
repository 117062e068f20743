/*
 * Stores a youth flag per user in a private SQLite database named Youth, in one table of User and
 * Youth (0 or 1) columns. The constructor creates the table and closes the database; each method
 * reopens it if closed, runs one statement and closes it again, so calls can come in any order.
 * addUser inserts with Youth 0 and does not check for an existing row; isExists reports whether
 * one exists.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class YouthUsers {

	SQLiteDatabase mydatabase;
	private Context mContext;
	
	public YouthUsers(Context aContext){
		this.mContext = aContext;
		mydatabase = mContext.openOrCreateDatabase("Youth", Context.MODE_PRIVATE, null);
		mydatabase.execSQL("CREATE TABLE IF NOT EXISTS Youth (User VARCHAR, Youth INT);");
		mydatabase.close();
	}
	
	public boolean isExists(String aUser){
		if (!mydatabase.isOpen())
			mydatabase = mContext.openOrCreateDatabase("Youth", Context.MODE_PRIVATE, null);

		Cursor resultSet = mydatabase.rawQuery("Select * from Youth WHERE User = ?",
				new String[] { String.valueOf(aUser) });
		resultSet.moveToFirst();
		
		// Zero rows gives false; one or more gives true.
		boolean blnExists = (resultSet.getCount() < 1 ? false : true );
		if (!resultSet.isClosed())
			resultSet.close();
		
		mydatabase.close();
		return blnExists;
	}
	
	public void addUser(String aUser){
		if (!mydatabase.isOpen())
			mydatabase = mContext.openOrCreateDatabase("Youth", Context.MODE_PRIVATE, null);
		
		mydatabase.execSQL("Insert into Youth (User, Youth) Values(?, 0)",
				new Object[] { String.valueOf(aUser) });
		mydatabase.close();
	}
	
	public boolean isYouth(String aUser){
		boolean blnIsYouth = false;
		
		if (!mydatabase.isOpen())
			mydatabase = mContext.openOrCreateDatabase("Youth", Context.MODE_PRIVATE, null);
		
		Cursor cursor = mydatabase.rawQuery("SELECT Youth FROM Youth WHERE User = ?",
				new String[] { String.valueOf(aUser) });
		
		cursor.moveToFirst();
		// Returns true if any row for the user holds 1; with no rows, or only 0 values, it stays
		// false.
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(0) == 1)
				blnIsYouth = true;
			
			cursor.moveToNext();
		}
		cursor.close();
		mydatabase.close();
		
		return blnIsYouth;
	}
	
	public void setYouth(String aUser, boolean aYouth){
		int intYouth = 0;
		
		if (aYouth)
			intYouth = 1;
		
		if (!mydatabase.isOpen())
			mydatabase = mContext.openOrCreateDatabase("Youth", Context.MODE_PRIVATE, null);
		
		// intYouth is only ever 0 or 1 and the user is bound as a parameter; every row for that
		// user is updated, and an unknown user changes nothing, since no row is inserted.
		mydatabase.execSQL("Update Youth Set Youth = " + intYouth + " Where User = ?",
				new Object[] { String.valueOf(aUser) });
		mydatabase.close();
	}

	public void deleteAll(){
		if (!mydatabase.isOpen())
			mydatabase = mContext.openOrCreateDatabase("Youth", Context.MODE_PRIVATE, null);
		
		// Removes every row but keeps the table, so later calls still work.
		mydatabase.execSQL("Delete From Youth");
		mydatabase.close();
	}
}

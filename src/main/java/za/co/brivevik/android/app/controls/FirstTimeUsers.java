/*
 * Records user names in a private SQLite database named "Users" with a single-column table, so
 * callers can ask whether a name was stored before. The constructor creates the table and closes
 * the connection; isExists and addUser each reopen it if it is closed and close it afterwards.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FirstTimeUsers  {

	SQLiteDatabase mydatabase;
	private Context mContext;
	
	
	public FirstTimeUsers(Context context)
	{
		mContext = context;
		mydatabase = mContext.openOrCreateDatabase("Users",Context.MODE_PRIVATE, null);
		mydatabase.execSQL("CREATE TABLE IF NOT EXISTS Users (User VARCHAR);");
		mydatabase.close();
	}
	
	public boolean isExists(String user)
	{
		
		boolean mblnExists = false; 
		
		if (!mydatabase.isOpen())
			mydatabase = mContext.openOrCreateDatabase("Users", Context.MODE_PRIVATE, null);
		
		// The name is bound as a parameter. String.valueOf turns a null user into the text "null",
		// which is then matched.
		Cursor resultSet = mydatabase.rawQuery("Select * from Users WHERE User = ?",new String[]{String.valueOf(user)});
		resultSet.moveToFirst();
		
		if (resultSet.getCount()<1)
			mblnExists = false;
		else
			mblnExists = true;
		
		if (!resultSet.isClosed())
			resultSet.close();
		
		mydatabase.close();
		
		return mblnExists;
	}
	
	public void addUser(String user)
	{
		if (!mydatabase.isOpen())
			mydatabase = mContext.openOrCreateDatabase("Users", Context.MODE_PRIVATE, null);
		
		// Nothing prevents duplicates; adding a name twice stores two rows, and isExists still
		// returns true.
		mydatabase.execSQL("Insert into Users (User) Values(?)",new Object[]{String.valueOf(user)});
		mydatabase.close();
	}
	
}

/*
 * Keeps each user's quick-link assignments in a private SQLite database named Menues, one row per
 * user and button slot holding the link's key and id. Each method reopens the database if it is
 * closed and closes it again before returning, so no connection stays open between calls. The
 * constructor creates the table, so it has to run before any other method. Usernames and keys pass
 * through String.valueOf, so a null is stored or matched as the text "null".
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class QuickLinks {
   private Context mContext = null;
   /**
    * Reopened on demand by each method and closed after its statement or query.
    */
   SQLiteDatabase mydatabase; 
   
   public QuickLinks(Context Ctx){
	  mContext = Ctx;
	  mydatabase = mContext.openOrCreateDatabase("Menues",Context.MODE_PRIVATE,null);
	  mydatabase.execSQL( "CREATE TABLE IF NOT EXISTS Menues (id INTEGER PRIMARY KEY, User VARCHAR, Button INT, MenuId INT, MenuKey VARCHAR);");
      mydatabase.close();
   }
   
   /**
    * Deleting the user's row for ButtonPos before inserting keeps at most one entry per slot for
    * rows written here. The same key can still sit in several slots.
    */
   public void addMenu(String Username,int ButtonPos, String MenuKey, int MenuId){
	  if( !mydatabase.isOpen() ) mydatabase = mContext.openOrCreateDatabase("Menues",Context.MODE_PRIVATE,null);
	  mydatabase.execSQL("Delete From Menues Where User = ? And Button = " + ButtonPos, new Object[]{String.valueOf(Username)});
	  mydatabase.execSQL("Insert into Menues (User, Button, MenuKey, MenuId) Values(?, "+ ButtonPos +", ?, "+ MenuId +")", new Object[]{String.valueOf(Username), String.valueOf(MenuKey)});
      mydatabase.close();
   }
   
   public void deleteMenuByButtonPos(String Username,int ButtonPos){
	  if( !mydatabase.isOpen() ) mydatabase = mContext.openOrCreateDatabase("Menues",Context.MODE_PRIVATE,null);
	  mydatabase.execSQL("Delete From Menues Where User = ? And Button = " + ButtonPos, new Object[]{String.valueOf(Username)});
	  mydatabase.close();
   }
   
   public void deleteMenuByKey(String Username, String MenuKey){
		  if( !mydatabase.isOpen() ) mydatabase = mContext.openOrCreateDatabase("Menues",Context.MODE_PRIVATE,null);
		  mydatabase.execSQL("Delete From Menues Where User = ? And MenuKey = ?", new Object[]{String.valueOf(Username), String.valueOf(MenuKey)});
		  mydatabase.close();
   }
   
   /**
    * COUNT yields exactly one row, so the loop reads it once; the result is 0 when the user has no
    * links.
    */
   public int getMenuCount(String Username){
	   if( !mydatabase.isOpen() ) mydatabase = mContext.openOrCreateDatabase("Menues",Context.MODE_PRIVATE,null);
	   Cursor c = mydatabase.rawQuery("SELECT COUNT(id) FROM Menues WHERE User = ?", new String[]{String.valueOf(Username)});
	   int res =0;
       c.moveToFirst();
       while(!c.isAfterLast()) {
           res = c.getInt(0);
           c.moveToNext();
       }
       c.close();
       mydatabase.close();
       return res;
   }
   
   /**
    * Returns one detail per stored row, sorted by button slot in ascending order, or an empty list
    * when the user has none.
    */
   public List<QuickLinksDetail> getLinks(String Username){
	   if( !mydatabase.isOpen() ) mydatabase = mContext.openOrCreateDatabase("Menues",Context.MODE_PRIVATE,null);
	   List<QuickLinksDetail> links = new ArrayList<QuickLinksDetail>();
	   Cursor c = mydatabase.rawQuery("SELECT MenuKey, Button, MenuId FROM Menues WHERE User = ? ORDER BY Button", new String[]{String.valueOf(Username)});
	   c.moveToFirst();
       while(!c.isAfterLast()) {
    	   QuickLinksDetail lnk = new QuickLinksDetail();
    	   String key = c.getString(c.getColumnIndex("MenuKey"));
    	   int button = c.getInt(c.getColumnIndex("Button"));
    	   int menuId = c.getInt(c.getColumnIndex("MenuId"));
    	   lnk.mKey = key;
    	   lnk.mMenuButton = button;
    	   lnk.mId = menuId;
    	   links.add(lnk);
           c.moveToNext();
       }
       c.close();
       mydatabase.close();
       return links;
   }
   
   /**
    * True only when no row exists for that user and slot.
    */
   public boolean isMenuButtonEmpty( String Username, int ButtonPos){
	   if( !mydatabase.isOpen() ) mydatabase = mContext.openOrCreateDatabase("Menues",Context.MODE_PRIVATE,null);
	   boolean res = false;
	   int count = 0;
	   Cursor c = mydatabase.rawQuery("SELECT COUNT(id) FROM Menues WHERE User = ? AND Button = " + ButtonPos, new String[]{String.valueOf(Username)});
	   c.moveToFirst();
       while(!c.isAfterLast()) {
    	   count = c.getInt(0);
           c.moveToNext();
       }
       c.close();
       mydatabase.close();
       if(count == 0) res = true;
       return res;
   }
   
   /**
    * Returns the slot holding the key, or -1 when there is none. If the key sits in several slots,
    * the last row read wins.
    */
   public int getPosition(String Username, String Key){
	   if( !mydatabase.isOpen() ) mydatabase = mContext.openOrCreateDatabase("Menues",Context.MODE_PRIVATE,null);
	   int res = -1;
	   Cursor c = mydatabase.rawQuery("SELECT Button FROM Menues WHERE User = ? And MenuKey = ?", new String[]{String.valueOf(Username), String.valueOf(Key)});
	   c.moveToFirst();
       while(!c.isAfterLast()) {
    	   res = c.getInt(0);
           c.moveToNext();
       }
       c.close();
       mydatabase.close();
       return res;
   }
}

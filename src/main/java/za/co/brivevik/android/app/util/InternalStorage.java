/*
 * Saves and loads single Java-serialized objects as app-private files, using the key as the file
 * name. writeObject and readObject open the file through the Context, wrap it in an object stream
 * and close both streams in finally blocks, so any IOException still reaches the caller.
 * clearObject deletes one key's file, and clearCachedObjects deletes every private file whose name
 * lacks "menu".
 */
package za.co.brivevik.android.app.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class InternalStorage {

    private InternalStorage() {        
    }

    public static void writeObject(final Context pContext, final String pKey, final Object pObject) throws IOException {
        ObjectOutputStream lObjectOutputStream = null;
        FileOutputStream lFileOutputStream = null;
        
        try {
        	// MODE_PRIVATE replaces any earlier file with the same key, so a second write
        	// overwrites it rather than appending.
        	lFileOutputStream = pContext.openFileOutput(pKey, Context.MODE_PRIVATE);
        	lObjectOutputStream = new ObjectOutputStream(lFileOutputStream);
            lObjectOutputStream.writeObject(pObject);

        } finally {
            if (lObjectOutputStream != null) {
            	lObjectOutputStream.close();
            }
            if (lFileOutputStream != null) {
            	lFileOutputStream.close();
            }
        }
    }

    public static Object readObject(final Context pContext, final String pKey) throws IOException, ClassNotFoundException {
        FileInputStream lFileInputStream = null;
        ObjectInputStream lObjectInputStream = null;
        
        try {
        	lFileInputStream = pContext.openFileInput(pKey);
        	lObjectInputStream = new ObjectInputStream(lFileInputStream);
            
            // The caller must cast the result. A key that was never written makes openFileInput
            // throw FileNotFoundException before any stream exists.
            return lObjectInputStream.readObject();
            
        } finally {
            if (lFileInputStream != null) {
            	lFileInputStream.close();
            }
            if (lObjectInputStream != null) {
            	lObjectInputStream.close();
            }
        }
    }
    
    public static void clearCachedObjects(final Context pContext) throws IOException, ClassNotFoundException {
    	String[] lFiles = pContext.fileList();
    	for (int i = 0; i < lFiles.length; i++) {
    		String lFile = lFiles[i];    		
    		// Names containing "menu" survive. For example, a file keyed "main_menu" is kept while
    		// one keyed "balances" is deleted.
    		if (!(lFile.contains("menu") && lFile.contains("menu"))) {
    			pContext.deleteFile(lFile);	
    		}    		
    	}
    }
    
    public static void clearObject(final Context pContext, final String pKey) throws IOException, ClassNotFoundException {
    	pContext.deleteFile(pKey);
    }
}

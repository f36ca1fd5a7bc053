package com.ixratia.freemusicbox;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the playlist database shipped in assets/Playlists.db in place, at the path the fragments
 * open: /data/data/&lt;package&gt;/databases/Playlists.db.
 */
public class DataBaseHelper {
    private static final String DB_NAME = "Playlists.db";
    String DB_PATH;
    Context myContext;

    public DataBaseHelper(Context context) {
        myContext = context;
        DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
    }

    /**
     * Copies the database from the assets when it is not there yet. An existing database, with the
     * user's playlists and plays, is kept.
     */
    public void createDataBase() throws IOException {
        File dbFile = new File(DB_PATH + DB_NAME);
        if (dbFile.exists()) {
            return;
        }
        new File(DB_PATH).mkdirs();
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        OutputStream myOutput = new FileOutputStream(dbFile);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
}

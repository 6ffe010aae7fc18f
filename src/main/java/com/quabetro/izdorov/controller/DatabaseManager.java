package com.quabetro.izdorov.controller;

import android.util.Log;

import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.persistence.DatabaseHelper;
import com.quabetro.izdorov.service.FileManagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseManager extends AbstractManager {

    private static final String TAG = "DATA_BASE";
    /**
     * Static, so it outlives the instance and is reassigned on every onCreationComplete.
     */
    private static DatabaseHelper helper;
    private static DatabaseManager instance;

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public DatabaseHelper getDbHelper() {
        return helper;
    }

    /**
     * The bundled asset is copied only when it exists and no database file is on disk yet, so an
     * existing file is never overwritten here. A failed copy is printed and its partial file is
     * removed, and the helper is still created.
     */
    @Override
    public void onCreationComplete() {
        if (FileManagerService.getInstance().assetExists("hp.db")) {
            if (!(new File(DatabaseHelper.getDbName()).exists())) {
                try {
                    this.copyDB();
                } catch (IOException e) {
                    e.printStackTrace();
                    new File(DatabaseHelper.getDbName()).delete();
                }
            }
        }
        helper = new DatabaseHelper(HPApplication.getContext());
    }

    @Override
    public void onRefresh() {
        // Closes the current helper before a new one is made, so callers holding the old helper
        // are left with a closed one.
        onDestroy();
        onCreationComplete();
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Copies the bundled database from assets to the database path.
     */
    private void copyDB() throws IOException {
        Log.i(TAG, "Begining copy database");

        InputStream mInput = HPApplication.getContext().getAssets().open("hp.db");
        String outFileName = DatabaseHelper.getDbName();
        File database = new File(outFileName);
        // Leftover file is removed so the copy starts from an empty file.
        if (database.exists()) {
            database.delete();
        }
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // Copies in 1024-byte chunks until read returns 0 or -1.
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        // The streams are closed only on success; if read or write throws, both stay open.
        mOutput.flush();
        mOutput.close();
        mInput.close();
        Log.i(TAG, "Finished copying db");
    }
}

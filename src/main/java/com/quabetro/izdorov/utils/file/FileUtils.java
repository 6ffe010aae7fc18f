/*
 * Creates and removes directory trees on disk, logging each change under the FileManagerService
 * tag. Removal goes through a recursive delete that empties a directory before deleting it.
 */
package com.quabetro.izdorov.utils.file;

import android.util.Log;

import com.quabetro.izdorov.service.FileManagerService;

import java.io.File;
import java.io.IOException;

public class FileUtils {


    /**
     * Creates the directory and any missing parents; an existing path is left untouched and is not
     * logged.
     */
    public static void mkDirStructure(String path) throws IOException {
        File rootPath = new File(path);
        if (!rootPath.exists()) {
            rootPath.mkdirs();
            Log.i(FileManagerService.class.getSimpleName(), "Directory is created : " + rootPath.getAbsolutePath());
        }
    }

    /**
     * Missing paths are ignored.
     */
    public static void rmDirStructure(String path) throws IOException {
        File rootPath = new File(path);
        if (rootPath.exists()) {
            delete(rootPath);
        }
    }

    // Recursively deletes the file or directory with all its contents
    public static void delete(File f) throws IOException {
        if (f.isDirectory()) {
            if (f.list().length != 0) {
                for (String c : f.list()) {
                    File fileDelete = new File(f, c);
                    Log.i(FileManagerService.class.getSimpleName(), "Directory is deleted : " + f.getAbsolutePath());
                    delete(fileDelete);
                }
                // A directory is removed only once its listing is empty, because deleting a
                // non-empty directory fails; if any child survived, the directory stays in place.
                if (f.list().length == 0) {
                    f.delete();
                }
            } else {
                f.delete();
                Log.i(FileManagerService.class.getSimpleName(), "Directory is deleted : " + f.getAbsolutePath());
            }
        } else {
            f.delete();
            Log.i(FileManagerService.class.getSimpleName(), "Directory is deleted : " + f.getAbsolutePath());
        }
    }

}

/*
 * Builds the paths of the app's base folder and its Temp subfolder under external storage, and
 * creates each folder when it is missing. CreateAppFolders handles the base folder first and then
 * Temp, calling mkdirs only for a path that does not exist yet.
 */
package com.ralvovan.synecticswmslite.others;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class AppData {
    private static final String BaseAppFolder = "Ralvovan WMS Files";
    private static final String TempFolder = "Temp";


    public static File GetBaseDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), BaseAppFolder);
        return dir;
    }

    public static File GetTempDir() {
        // Resolves to the same place as GetBaseDir()/Temp, but is built from a joined path string
        // rather than from the base File.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + BaseAppFolder, TempFolder);
        return dir;
    }

    public static void CreateAppFolders(Activity cxt) {

        {
            File f = GetBaseDir();
            if (!f.exists()) {
                if (!f.mkdirs()) {
                }
            }
        }

        {
            File f = GetTempDir();

            if (!f.exists()) {
                if (!f.mkdirs()) {
                }
            }
        }


    }


}

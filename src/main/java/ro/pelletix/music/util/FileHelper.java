package ro.pelletix.music.util;

import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes offline copies can go to. A volume is named by the app's own files
 * directory on it, which the app may write without further permission; the primary volume comes
 * first, so a removable SD card is the second entry.
 */
public final class FileHelper {

    public static class StorageInfo {

        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    private FileHelper() {
    }

    /**
     * Every volume the system reports for the app, mounted or not.
     */
    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> storageList = new ArrayList<>();
        for (File directory : ContextCompat.getExternalFilesDirs(Utils.getContext(), null)) {
            if (directory != null) {
                storageList.add(new StorageInfo(directory.getAbsolutePath()));
            }
        }
        return storageList;
    }

    /**
     * The volumes that are mounted for writing now.
     */
    public static List<StorageInfo> getSDCardPath() {
        List<StorageInfo> writable = new ArrayList<>();
        for (StorageInfo storage : getStorageList()) {
            if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(new File(storage.path)))) {
                writable.add(storage);
            }
        }
        return writable;
    }

    /**
     * The path of the writable SD card (the second writable volume), or null when there is none.
     */
    public static String getSdCardPath() {
        List<StorageInfo> writable = getSDCardPath();
        return writable.size() > 1 ? writable.get(1).path : null;
    }
}

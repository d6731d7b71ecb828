/*
 * Checks that a destination filename, once its canonical path is resolved, lies inside a given
 * directory; the downloader calls it before creating its output file and aborts the download when
 * it returns false.
 */
package ro.pelletix.music.sync.download.extra;

import java.io.File;
import java.io.IOException;

import ro.pelletix.music.util.LogUtils;

public class Helpers {

    static boolean isFilenameValid(String filename, File downloadsDataDir) {

        String canonicalPath;
        String canonicalDir;
        try {
            // Canonical paths resolve ".." segments and symbolic links before the prefix test.
            canonicalPath = new File(filename).getCanonicalPath();
            canonicalDir = downloadsDataDir.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.LOGW("Helpers", "Could not resolve filename : " + filename, e);
            return false;
        }
        LogUtils.LOGW("Helpers", "Filename : " + canonicalPath + " download dir: " +  canonicalDir);
        // The trailing separator keeps a sibling such as /data/dl2/x from passing as inside
        // /data/dl.
        if (!canonicalDir.endsWith(File.separator)) {
            canonicalDir = canonicalDir + File.separator;
        }
        return canonicalPath.startsWith(canonicalDir);
    }
}

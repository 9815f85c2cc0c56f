package app.device.profiles;

import java.io.File;

/**
 * Removes what an older install left in the app's data directory.
 */
public class DataCleaner {
    /**
     * Deletes every file and folder under dir, except shared_prefs, where the stored version code
     * that triggers this clean-up is kept, and databases, which the app has already opened.
     */
    public static void clean(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.getName().equals("shared_prefs") && !child.getName().equals("databases")) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

package app.files.io.common.scan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File listing helper.
 */
public class DbConverter {

    /**
     * Paths of the files directly in dir whose names end with ext (e.g. ".dcm"); an empty list
     * when dir does not exist.
     */
    public static List<String> listFiles(File dir, String ext) {
        List<String> paths = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(ext)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}

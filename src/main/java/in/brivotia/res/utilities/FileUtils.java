package in.brivotia.res.utilities;

import java.io.File;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the files beside the instance XML (its images and attachments) and keeps the XML.
     */
    public static void deleteMedia(String instanceFilePath) {
        File instanceFile = new File(instanceFilePath);
        File[] files = instanceFile.getAbsoluteFile().getParentFile().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().equals(instanceFile.getName())) {
                file.delete();
            }
        }
    }
}

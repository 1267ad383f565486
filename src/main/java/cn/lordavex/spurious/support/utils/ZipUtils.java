/*
 * Extracts a zip archive onto disk. It reads the archive entry by entry through one ZipInputStream
 * and copies each file entry into place with FileUtils.copy. Folders are created as they are met.
 */
package cn.lordavex.spurious.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks every entry of the zip file into destDir, keeping the entries' folders.
     */
    public static void decompress(String zipFilePath, String destDir) throws IOException {
        File dest = new File(destDir);
        // mkdirs does nothing when the folder already exists, so an existing destination is
        // reused. A file there with the same name as an entry is overwritten.
        dest.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // The parent folders are made here as well, because an archive may list a file
                    // before its folder entry, or without one.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        FileUtils.copy(in, out);
                    }
                }
                // closeEntry skips whatever the copy left unread in this entry, so getNextEntry
                // starts at the next header.
                in.closeEntry();
            }
        }
    }
}

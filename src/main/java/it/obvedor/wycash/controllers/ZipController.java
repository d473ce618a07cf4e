/*
 * Packs files into zip archives and extracts them again, using buffered stream copies. zip takes
 * an explicit list of files, while compressDirectory walks a directory tree. The tree walk fills
 * the static fileList through getFileList, so compressDirectory must reset that list before each
 * walk. unZip writes each entry under a target folder and reports any failure as false instead of
 * throwing.
 */
package it.obvedor.wycash.controllers;

import it.obvedor.wycash.utils.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipController {
    /**
     * Size of both the read buffer and the BufferedInputStream buffer in zip.
     */
    private static final int BUFFER_SIZE = 6 * 1024;
    /**
     * Shared by compressDirectory and getFileList: one call resets it, the other appends absolute
     * paths to it.
     */
    private static List<String> fileList;

    /**
     * Returns how many files were actually stored. Each path is built by plain concatenation, so
     * homePath must already end with "/". Names that do not exist are skipped without counting.
     */
    public static int zip(String homePath, ArrayList<String> files, String zipFileName) throws IOException {
        File newFile = new File(zipFileName);
        if (newFile.exists()) {
            // Any existing archive is removed first, so the output starts empty.
            newFile.delete();
        }

        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
        int fileNumber = 0;
        try {
            byte[] data = new byte[BUFFER_SIZE];

            for (String file : files) {
                if(!new File(homePath + file).exists()){
                    continue;
                }
                FileInputStream fi = new FileInputStream(homePath + file);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // Only the part after the last "/" becomes the entry name, so "docs/a.txt" is
                    // stored as "a.txt". Two files with the same base name therefore map to the
                    // same entry name.
                    ZipEntry entry = new ZipEntry((homePath + file).substring((homePath + file).lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    origin.close();
                }
                fileNumber++;
            }
        }
        finally {
            out.close();
        }
        return fileNumber;
    }

    /**
     * Returns true only when every entry has been extracted. Any exception is logged and gives
     * false, and files already written stay on disk.
     */
    public static boolean unZip(String unzipLocation, File zipFile) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[8192];

            File location = new File(unzipLocation);
            String canonicalLocation = location.getCanonicalPath();

            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(location, ze.getName());
                // reject entries that would be written outside the target directory
                String canonicalFile = file.getCanonicalPath();
                // The separator is added to the prefix so that a sibling such as "/out2/x" does
                // not pass as being inside "/out". The equality case accepts an entry that
                // resolves to the folder itself.
                if (!canonicalFile.equals(canonicalLocation)
                        && !canonicalFile.startsWith(canonicalLocation + File.separator))
                    throw new IOException("Entry is outside of the target directory: " + ze.getName());
                // Directory entries create themselves, while file entries only need their parent
                // folder, which also covers archives that have no explicit directory entries.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((size = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, size);
                }
                finally {
                    fout.close();
                }
            }
        }
        catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return false;
        }
        finally {
            if (zis != null) {
                try {
                    zis.close();
                }
                catch (IOException e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
        }
        return true;
    }


    /**
     * Returns 0 on success and -2 when the archive cannot be written. Entry names are relative to
     * sourceDir.
     */
    public static int compressDirectory(String sourceDir, String zipFileName) {
        fileList = new ArrayList<>();
        File f = new File(sourceDir);

        getFileList(f);

        File newFile = new File(zipFileName);
        if(newFile.exists()){
            newFile.delete();
        }
        try (FileOutputStream fis = new FileOutputStream(zipFileName); ZipOutputStream zos = new ZipOutputStream(fis)) {
            for (String filePath : fileList) {
                // Removes the absolute source path and its separator: with source "/data/x", the
                // file "/data/x/a/b.txt" becomes "a/b.txt".
                String entryName = filePath.substring(f.getAbsolutePath().length() + 1);
                ZipEntry ze = new ZipEntry(entryName);
                zos.putNextEntry(ze);
                // Set only while writing to the archive, so the catch can tell an output failure
                // from an input failure.
                boolean writing = false;
                try (FileInputStream in = new FileInputStream(filePath)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        writing = true;
                        zos.write(buffer, 0, len);
                        writing = false;
                    }
                    writing = true;
                    zos.closeEntry();
                    writing = false;
                }catch (Exception e) {
                    if (writing) {
                        // Output failures are rethrown to the outer catch, which aborts the
                        // archive with -2. Input failures are only logged, and the loop moves on
                        // to the next file.
                        throw e;
                    }
                    DebugLogger.getInstance().writeException(e);
                }
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
        return 0;
    }

    /**
     * Recurses depth first. A null result from listFiles (not a directory, or unreadable) adds
     * nothing.
     */
    private static void getFileList(File node) {
        File[] subNote = node.listFiles();
        if (subNote != null) {
            for (final File filename : subNote) {
                // Any name containing ".zip" is skipped, whether it is a file or a folder, so
                // earlier archives in the tree are not packed again.
                if (filename.getName().contains(".zip"))
                    continue;
                if (filename.isFile()) {
                    fileList.add(filename.getAbsolutePath());
                } else {
                    getFileList(filename);
                }
            }
        }
    }
}

package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a printer's paper roll: every printed line is appended to a text file.
 */
public class Journal {

    private final File file;

    public Journal(File file) {
        this.file = file;
        File dir = file.getParentFile();
        if (dir != null)
            dir.mkdirs();
    }

    public File getFile() {
        return file;
    }

    public synchronized void print(String line) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(line + "\n");
        } catch (IOException e) {
            throw new IllegalStateException("journal " + file, e);
        }
    }
}

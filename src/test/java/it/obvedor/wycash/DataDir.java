package it.obvedor.wycash;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Test code: the device's data partition as the app finds it. On a device Environment.getDataDirectory()
 * is /data and /data/data/PACKAGE is the app's own data directory (its databases); under Robolectric
 * the app's data directory is a temporary one, so the data partition is set to a temporary folder
 * whose data/PACKAGE leads to it.
 */
public final class DataDir {
    private DataDir() {
    }

    public static void asOnDevice(Context context) throws Exception {
        File root = Files.createTempDirectory("android-data").toFile();
        File data = new File(root, "data");
        data.mkdirs();
        Files.createSymbolicLink(new File(data, context.getPackageName()).toPath(), context.getDataDir().toPath());
        Field f = Environment.class.getDeclaredField("DIR_ANDROID_DATA");
        f.setAccessible(true);
        f.set(null, root);
    }
}

package it.obvedor.wycash.dialogs.backup;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import it.obvedor.wycash.controllers.FileManagerController;

/** Test code for runs (driver step prepare): two product pictures in the app's images folder, as taken for products. */
public final class Pictures {
    private Pictures() {
    }

    public static void prepare(Context context) throws Exception {
        String dir = FileManagerController.getInstance(context).getImage();
        Files.write(new File(dir, "acqua.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "panino.png").toPath(), new byte[]{4, 5, 6, 7});
    }
}

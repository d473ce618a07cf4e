/*
 * Builds absolute paths under the external storage root plus the directory name from R.string.dir,
 * and each getter creates its directory on demand. Every returned path ends with a separator, so
 * callers can append a file name directly. Nested getters call their parent getter first, which
 * creates each level in order. JSON files are written and read through saveJson and getJSon. Start
 * folders for file browsing are kept in preferences per ExpolerStartType, with type-based
 * defaults.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;
import android.os.Environment;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerController {
    public static final String CARD_DIR = "Card";
    private static final String BASE_800_DIR = "Documents/FiscalCore";
    private static final String IMAGE_800_DIR = BASE_800_DIR + File.separator + "IMAGES/";
    public static final String IMAGE_SAVE_DIR = "img";
    private static final String IMAGE_SALE_DIR = "sale";

    private static final String IMAGE_CONFIGURATION_DIR = "configuration";

    private static final String IMAGE_ADV = "img_adv";

    public Context getContext() {
        return _context;
    }

    private final Context _context;

    /**
     * Returns the instance held by the application when it has one. Otherwise it returns a new
     * instance that is not stored back, so repeated calls each create their own.
     */
    public static FileManagerController getInstance(Context mContext) {
        if (((WycashApplication) mContext.getApplicationContext()).getFileIstance() == null) {
            return new FileManagerController(mContext);
        } else {
            return ((WycashApplication) mContext.getApplicationContext()).getFileIstance();
        }
    }

    private static final String IMAGE_PULSANTI_DIR = "pulsanti";
    public static final String BACKUP_DIR = "Backup";
    public static final String LOG_DIR = "Logs";
    public static final String FATTURE_DIR = "FTPA";
    public static final String DOCUMENT_DIR = "Documents";


    private FileManagerController(Context mContext) {
        _context = mContext;
    }

    /**
     * Uses mkdir, which creates only the last level and ignores failure. Parent directories must
     * already exist, which is why the getters chain through getMainDir.
     */
    private void checkDirExist(String directory) {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    public String getStorageBasePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public String getMainDir() {
        final String path = getStorageBasePath() + getNameRoot() + File.separator;
        checkDirExist(path);
        return path;
    }

    public String getNameRoot(){
        return _context.getString(R.string.dir);
    }

    public String getBackup(){
        final String path = getMainDir() + BACKUP_DIR + File.separator;
        checkDirExist(path);
        return path;
    }

    public String getCardDir(){
        final String path = getMainDir() + CARD_DIR + File.separator;
        checkDirExist(path);
        return path;
    }

    public String getImage() {
        final String path = getMainDir() + IMAGE_SAVE_DIR + File.separator;
        checkDirExist(path);
        return path;
    }

    public String getImageSale() {
        final String path = getImage() + IMAGE_SALE_DIR + File.separator;
        checkDirExist(path);
        return path;
    }

    public String getImageConfiguration() {
        final String path = getImage() + IMAGE_CONFIGURATION_DIR + File.separator;
        checkDirExist(path);
        return path;
    }

    /**
     * The chain creates each level in turn, for example root/, then img/, then configuration/,
     * then img_adv/.
     */
    public String getImageAdv() {
        final String path = getImageConfiguration() + IMAGE_ADV + File.separator;
        checkDirExist(path);
        return path;
    }

    public String getImagePulsanti() {
        final String path = getImage() + IMAGE_PULSANTI_DIR + File.separator;
        checkDirExist(path);
        return path;
    }

    public String getLog() {
        final String path = getMainDir() + LOG_DIR + File.separator;
        checkDirExist(path);
        return path;
    }
    
    public String getFatture() {
        final String path = getMainDir() + FATTURE_DIR + File.separator;
        checkDirExist(path);
        return path;
    }

    /**
     * A missing file counts as deleted and returns true; otherwise it returns the result of
     * File.delete.
     */
    public boolean delete(String fileDelete) {
        File f = new File(fileDelete);
        if (!f.exists()) {
            return true;
        } else {
            return f.delete();
        }
    }

    /**
     * Uses mkdirs because the path has several levels below the storage root that no other getter
     * creates; IMAGE_800_DIR already ends with a slash.
     */
    public String getImage800() {
        final String path = getStorageBasePath() + IMAGE_800_DIR;
        new File(path).mkdirs();
        return path;
    }

    public String getDocumentDir() {
        final String path = getMainDir() + DOCUMENT_DIR + File.separator;
        checkDirExist(path);
        return path;
    }

    /**
     * Replaces any existing file with the JSON text; the writer is closed by try-with-resources.
     * Any exception is logged and returns false.
     */
    public boolean saveJson(JSONObject data, String path) {

        boolean v;
        try {
            File file = new File(path);
            try (Writer output = new BufferedWriter(new FileWriter(file))) {
                output.write(data.toString());
            }
            v = true;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            v = false;
        }

        return v;
    }

    /**
     * Returns an empty object when the file is missing; content that does not parse raises
     * JSONException to the caller.
     */
    public JSONObject getJSon(String path) throws JSONException {
        JSONObject j = new JSONObject();

        File f = new File(path);
        if (f.exists()) {
            j = new JSONObject(Utils.readJSONFileContent(f));
        }

        return j;
    }

    public String getApkDir() {
        return getMainDir();
    }

    /**
     * A saved preference takes priority; only an empty saved value falls back to the type's
     * default directory. The chosen directory is passed to checkDirExist, so a removed saved
     * folder is recreated one level deep.
     */
    public File getFilePathByExplorer(ExpolerStartType type) {
        File f;
        String save = (String) Utils.LoadPreferences(type.name(), _context, "String", "");
        if (save.isEmpty()) {
            switch (type){
                case WYFIDELITY:
                case RAPFIN:
                case SCORTE:
                case MOVIMENTI:
                case TABACCHI:
                case PLU:
                    save = getDocumentDir();
                    break;
                case CARD:
                    save = getCardDir();
                    break;
                case ZIP:
                case BASE:
                    save = getStorageBasePath();
                    break;
            }
        }
        checkDirExist(save);
        f = new File(save);
        return f;
    }

    /**
     * Stores the absolute path under the enum name, the same key getFilePathByExplorer reads.
     */
    public void setFilePathByExplorer(ExpolerStartType type, File dir) {
        Utils.SavePreference(type.name(), dir.getAbsolutePath(), _context);
    }
}

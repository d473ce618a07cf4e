/*
 * Stores licence and scheduling data in a SQLite database of its own, reached through one shared
 * instance created on first use. It holds an activation record, one expiry date per licensed
 * module in tb_modules, scheduled tasks, and a log of executed backup runs. Module end dates are
 * saved as the base64 of the date followed by LICENCE_HASH, and getModules undoes that when
 * reading. Most methods catch their exceptions, log them through manageError, and return false,
 * null or an empty result instead of throwing. onUpgrade adds columns to older schemas step by
 * step, and its version 133 step moves per-module dates out of tb_nactivation into tb_modules
 * before rebuilding the activation table.
 */
package it.obvedor.wycash.database.licence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.itextpdf.xmp.impl.Base64;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.evalue.VersioneType;
import it.obvedor.wycash.loggers.DatabaseLogger;
import it.obvedor.wycash.models.ScheduledTask;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.activation.LiveModules;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * As a SQLiteOpenHelper, the framework calls onCreate when the database file is first opened and
 * onUpgrade when the stored schema version is lower than SCHEMA_VERSION.
 */
public class DBLicenceHandler extends SQLiteOpenHelper {

    private static final String DB_NAME = "licence.sqlite";
    /**
     * Raising this value makes the next getReadableDatabase or getWritableDatabase call run
     * onUpgrade, whose steps compare the old version against 127, 128, 132 and 133.
     */
    private static final int SCHEMA_VERSION = 134;
    // Suffix appended to licence dates before they are base64-encoded
    private static final String LICENCE_HASH = "29FEDAC847EFCA3DADC8DEAA5BE58";
    /**
     * Kept for DateController, DatabaseLogger and, during upgrade, the main DBHandler, all of
     * which need a Context.
     */
    private final Context mContext;
    /**
     * Single shared helper, so every caller works on the same open database connection.
     */
    private static DBLicenceHandler DBLicenceManagerInstance;

    /**
     * Creates the instance only on the first call; later calls return it and ignore the context
     * they pass.
     */
    public static DBLicenceHandler getInstance(Context context) {
        if (DBLicenceManagerInstance == null)
            DBLicenceManagerInstance = new DBLicenceHandler(context);
        return DBLicenceManagerInstance;
    }

    private DBLicenceHandler(Context context) {
        // A null cursor factory selects the default cursors; the name and version passed here
        // decide whether onCreate or onUpgrade runs.
        super(context, DB_NAME, null, SCHEMA_VERSION);
        mContext = context;
    }


    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        // All five tables are created inside one try, so if one statement fails the tables after
        // it and the index are not created, and the error is only logged.
        try {
            db.execSQL(ActivationTable.createTableScript());
            db.execSQL(RtMonitoringTable.createTableScript());
            db.execSQL(ScheduledTaskTable.createTableScript());
            db.execSQL(ModulesTable.createTableScript());
            db.execSQL(ExecutedTaskTable.createTableScript());
            // Runs after the activation table exists, because the index statements refer to it.
            createIndex(db, ActivationTable.createIndex());
        } catch (Exception e) {
            manageError(e);
        }
    }

    //region TASK SCHEDULATI

    public ScheduledTask getStartUpScheduledTask(String action) {

        Cursor cursor = null;
        ScheduledTask s = null;
        try {
            // Only tasks in the 'Avvio Applicazione' slot for this action match, and LIMIT 1 lets
            // the loop run at most once; s stays null when nothing matches or the query fails.
            cursor = getReadableDatabase().rawQuery(ScheduledTaskTable.select() + " WHERE azione=? AND fascia_oraria='Avvio Applicazione' LIMIT 1", new String[]{action});
            while (cursor.moveToNext()) {
                s = ScheduledTaskTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return s;
    }

    /**
     * Returns every scheduled task with this action, or an empty list when none match; if a row
     * fails to map, the rows read before it are still returned.
     */
    public ArrayList<ScheduledTask> getScheduledTaskByAction(String action) {

        ArrayList<ScheduledTask> s = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(ScheduledTaskTable.select() + " WHERE azione=?", new String[]{action});
            while (cursor.moveToNext()) {
                s.add(ScheduledTaskTable.cursor(cursor));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return s;
    }

    /**
     * Returns true only when some BACKUP task is scheduled at the given time.
     */
    public boolean canBackup(String oraCorrente) {
        Cursor cursor = null;
        try {
            // Both spellings of the time are tried because slots may be stored with or without
            // seconds; for example "14:30" matches rows holding "14:30" or "14:30:00".
            cursor = getReadableDatabase().rawQuery("SELECT _id FROM tb_scheduled_task WHERE azione='BACKUP' AND (fascia_oraria=? OR fascia_oraria=?)  LIMIT 1", new String[]{oraCorrente, oraCorrente + ":00"});
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    //endregion

    //region ATTIVAZIONI
    public synchronized ActivationObject getActivation() {
        Cursor ca = null;
        try {
            ca = getReadableDatabase().rawQuery(ActivationTable.select(), null);
            while (ca.moveToNext()) {
                // Returning inside the loop means only the first row is used, and the finally
                // block still closes the cursor.
                return ActivationTable.cursor(ca, getModules());
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (ca != null)
                ca.close();
        }
        return null;
    }

    /**
     * Maps each module code to a LiveModules holding its plain end date; because the map is keyed
     * by Modules, a second row with the same code replaces the first.
     */
    private synchronized HashMap<Modules, LiveModules> getModules() {
        HashMap<Modules, LiveModules> mM = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(ModulesTable.select(), null);
            while (cursor.moveToNext()) {
                Modules m = Modules.getModule(cursor.getString(cursor.getColumnIndexOrThrow("module_code")));
                // The stored value is decoded and the suffix removed; for example the base64 of
                // "YYYY-MM-DD" + LICENCE_HASH becomes "YYYY-MM-DD".
                mM.put(m, new LiveModules(m, Utils.Base64Decode(cursor.getString(cursor.getColumnIndexOrThrow("end_date"))).replace(LICENCE_HASH, "")));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return mM;
    }

    /**
     * Replaces every module row with the modules of the given activation. The delete is outside
     * the try, so an error there reaches the caller, while insert errors are only logged.
     */
    private void saveModules(ActivationObject aO) {
        getWritableDatabase().delete("tb_modules", null, null);
        try {
            // One ContentValues object is reused for every row; both keys are overwritten on each
            // pass before the insert.
            ContentValues cv = new ContentValues();
            for (Modules m : aO.getModulesActive().keySet()) {
                cv.put("module_code", m.getCodeGest());
                cv.put("end_date", Utils.base64Encode(aO.getModulesActive().get(m).getEndDate() + LICENCE_HASH));
                getWritableDatabase().insert("tb_modules", null, cv);
            }
        } catch (Exception e) {
            manageError(e);
        }
    }


    /**
     * Counts today's executed runs and reports whether the daily limit is reached; with limit 3,
     * two rows give false and three give true. A query error gives false.
     */
    public boolean reachDayLimitBackup(String today, int limit) {
        Cursor cursor = null;
        try {
            // newExecutedTask keeps only the current day's rows, so this count covers the runs of
            // that day.
            cursor = getReadableDatabase().rawQuery("SELECT _id FROM tb_executed_task WHERE data=?", new String[]{today});
            return (cursor.getCount() < 0 || cursor.getCount() >= limit);
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Checks whether a run is already recorded for this day and time. The time is matched with and
     * without ":00" because newExecutedTask always stores it with that suffix.
     */
    public boolean existsExecutedTask(String today, String time) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT _id FROM tb_executed_task WHERE data=? AND (fascia_oraria=? OR fascia_oraria=?)", new String[]{today, time + ":00", time});
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Matches a BACKUP task by time slot alone, not by id, so any backup task already in that slot
     * counts as a match.
     */
    public boolean existsScheduledTask(ScheduledTask st) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT _id FROM tb_scheduled_task WHERE azione='BACKUP' AND fascia_oraria=? LIMIT 1", new String[]{st.getFasciaOraria()});
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Describes the most recent executed run, taking the row with the highest _id, with its date
     * converted to the display pattern. If no row exists, the default message is returned.
     */
    public String getLatestExecutedTask() {
        Cursor cursor = null;
        String toReturn = "Nessun backup remoto effettuato.";
        try {
            cursor = getReadableDatabase().rawQuery("SELECT data,fascia_oraria FROM tb_executed_task ORDER BY _id DESC LIMIT 1", null);
            while (cursor.moveToNext()) {
                toReturn = "Ultimo backup effettuato il " + DateController.getInstance(mContext).toCurrentPatternData(cursor.getString(0)) + " alle " + cursor.getString(1);
            }
        } catch (Exception e) {
            manageError(e);
            // On error the method returns whatever text toReturn held at that point.
            return toReturn;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return toReturn;
    }

    /**
     * Records a run for today, storing the time with ":00" appended, then removes rows from every
     * other day so the table only covers the current date.
     */
    public boolean newExecutedTask(String today, String time) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("data", today);
            cv.put("fascia_oraria", time + ":00");
            if (getWritableDatabase().insert("tb_executed_task", null, cv) == -1) {
                return false;
            }
            // Old days are purged only after the insert succeeded; a failed insert returns false
            // and leaves the table unchanged.
            getWritableDatabase().delete("tb_executed_task", "data<> ?", new String[]{today});
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Overwrites the four editable fields of the task matched by id. It returns true whenever no
     * exception occurs, even if no row had that id, because the update count is not checked.
     */
    public boolean updateScheduledTask(ScheduledTask st) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("descrizione", st.getDescrizione());
            cv.put("fascia_oraria", st.getFasciaOraria());
            cv.put("azione", st.getAzione());
            cv.put("tipo", st.getTipo());
            getWritableDatabase().update("tb_scheduled_task", cv, "_id = " + st.getId(), null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Returns false when SQLite reports the insert failed with -1, or when an exception is thrown.
     */
    public boolean newScheduledTask(ScheduledTask st) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("descrizione", st.getDescrizione());
            cv.put("fascia_oraria", st.getFasciaOraria());
            cv.put("azione", st.getAzione());
            cv.put("tipo", st.getTipo());
            return getWritableDatabase().insert("tb_scheduled_task", null, cv) != -1;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Deletes by id only. It reports true whenever no exception occurs, whether or not a row was
     * removed.
     */
    public boolean deleteTask(ScheduledTask st) {
        try {
            getWritableDatabase().delete("tb_scheduled_task", "_id=" + st.getId(), null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }


    /**
     * Returns true when the activation table holds at least one row, meaning the app has been
     * activated.
     */
    public boolean checkActivation() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT _id FROM tb_activation", null);
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Updates every activation row, since _id > 0 matches all of them, and then replaces the
     * module rows. Errors from either step give false.
     */
    public boolean updateActivation(ActivationObject aO) {
        try {
            ContentValues cv = ActivationTable.createValues(aO);
            getWritableDatabase().update("tb_activation", cv, "_id > 0", null);
            saveModules(aO);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }


    /**
     * Changes only the row whose _id is 1; errors are logged and not reported to the caller.
     */
    public void updateRegimeFiscale(String regimeFiscale) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("regime_fiscale", regimeFiscale);
            getWritableDatabase().update("tb_activation", cv, "_id = 1", null);
        } catch (Exception e) {
            manageError(e);
        }
    }


    /**
     * Keeps a single activation row by deleting existing rows first. Module rows are saved before
     * the activation insert, so if that insert fails the old modules are already gone.
     */
    public boolean newActivation(ActivationObject aO) {
        try {
            getWritableDatabase().delete("tb_activation", "_id > 0", null);
            ContentValues cv = ActivationTable.createValues(aO);
            // When the invoice type is 0, the fiscal regime is set to RF01, overriding the value
            // from createValues.
            if (aO.getFatturaTipo() == 0) {
                cv.put("regime_fiscale", "RF01");
            }
            // The setup date is today's date with the suffix, base64-encoded, the same form used
            // for module end dates.
            cv.put("setup_date", Utils.base64Encode(DateController.internTodayDate() + LICENCE_HASH));
            saveModules(aO);
            return getWritableDatabase().insert("tb_activation", null, cv) != -1;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    //endregion

    //region INTESTAZIONE

    public boolean isAcceptLicence() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT _id FROM tb_activation WHERE accept_licence = 1", null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Marks the licence as accepted on every activation row; errors are only logged.
     */
    public void acceptLicence(){
        try {
            ContentValues cv = new ContentValues();
            cv.put("accept_licence", 1);
            getWritableDatabase().update("tb_activation", cv, "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }


    //endregion

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // All steps below run only when moving to a higher schema version.
        if (oldVersion < newVersion) {
            Cursor c = null;
            // This step runs only when the target version is exactly 12 and sets the fiscal regime
            // to RF01 for invoice type 0.
            if (newVersion == 12) {
                ActivationObject aO = getActivation();
                if (aO != null)
                    if (aO.getFatturaTipo() == 0) {
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put("regime_fiscale", "RF01");
                            getWritableDatabase().update("tb_nactivation", cv, "_id = 1", null);
                        } catch (Exception e) {
                            manageError(e);
                        }
                    }
            }

            // Each ALTER sits in its own try, so a column that already exists only logs a
            // duplicate-column error and the later steps still run.
            if (oldVersion <= 127) {
                try {
                    // The default last_date is the date of the upgrade itself, fixed into the
                    // column definition for all existing rows.
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN last_date TEXT NOT NULL DEFAULT '" + DateController.internTodayDate() + "'");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    // Date-like columns added here default to the base64 of a single space, not to
                    // an empty string.
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN setup_date TEXT DEFAULT '" + Utils.base64Encode(" ") + "'");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN end_wydelivery TEXT DEFAULT '" + Utils.base64Encode(" ") + "'");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN end_wybackup TEXT DEFAULT '" + Utils.base64Encode(" ") + "'");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    // The new column starts NULL and is then filled with each row's end_cloud
                    // value.
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN end_wystat TEXT DEFAULT NULL");
                    db.execSQL("UPDATE tb_nactivation SET end_wystat = end_cloud ");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN trial INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN end_wymoney TEXT DEFAULT '" + Utils.base64Encode(" ") + "'");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    // The monitoring table is created here for databases built before it was part
                    // of onCreate.
                    db.execSQL(RtMonitoringTable.createTableScript());
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN end_wypay TEXT DEFAULT '" + Utils.base64Encode(" ") + "'");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN end_wyfidelity TEXT DEFAULT '" + Utils.base64Encode(" ") + "'");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    // The default versione_type is an encoded constant; the version 133 step later
                    // reads one character of its decoded form.
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN versione_type TEXT DEFAULT '" + Utils.base64Encode("0001527") + "'");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN username_fonclick TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN password_fonclick TEXT DEFAULT ''");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }

            if (oldVersion <= 128) {
                try {
                    // The default is 1 when the main data database holds a tobacco product, else
                    // 0. It is computed once, when this upgrade runs.
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_tabacchi INTEGER DEFAULT " + (DBHandler.getInstance(mContext).thereIsOneProductTobacco() ? 1 : 0));
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }

            // Adds the invoice end date, model and licence-acceptance columns, plus an index on
            // _id, each guarded separately.
            if (oldVersion < 132) {
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN end_fattura TEXT DEFAULT ''");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN model TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }

                try {
                    db.execSQL("CREATE INDEX IND0001 ON tb_nactivation(_id);");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }

                try {
                    db.execSQL("ALTER TABLE tb_nactivation ADD COLUMN accept_licence INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }

            // Moves module end dates from columns of tb_nactivation into rows of tb_modules, then
            // rebuilds the activation table without those columns.
            if(oldVersion < 133){
                // This statement is outside the try, so a failure here leaves onUpgrade with the
                // exception.
                db.execSQL(ModulesTable.createTableScript());
                try{
                    c = db.rawQuery("SELECT * from tb_nactivation",null);
                    ContentValues cv = new ContentValues();
                    // Only the first row of the old activation table is migrated.
                    if (c.moveToNext()) {
                        // The third character of the decoded versione_type is read as a digit and
                        // passed to VersioneType.byInt; the result decides the stats and fidelity
                        // cases below.
                        VersioneType vtype = VersioneType.byInt(Character.getNumericValue(Base64.decode(c.getString(c.getColumnIndexOrThrow("versione_type"))).charAt(2)));
                        String extDate = c.getString(c.getColumnIndexOrThrow("end_wydelivery"));
                        // Values longer than 11 characters are treated as encoded and decoded with
                        // the suffix removed, while shorter ones are kept as they are. A plain
                        // 10-character date stays unchanged, and an empty value stays empty, so no
                        // module row is written.
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        if(!extDate.isEmpty()) {
                            cv.put("module_code", Modules.DELIVERY.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        extDate = c.getString(c.getColumnIndexOrThrow("end_wybackup"));
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        if(!extDate.isEmpty()){
                            cv.put("module_code", Modules.BACKUP.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        extDate = c.getString(c.getColumnIndexOrThrow("end_wystat"));
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        // The online stats module is migrated only for versions other than LITE.
                        if(!extDate.isEmpty() && !vtype.equals(VersioneType.LITE)){
                            cv.put("module_code", Modules.STATS_ONLINE.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        extDate = c.getString(c.getColumnIndexOrThrow("end_fattura"));
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        if(!extDate.isEmpty()){
                            cv.put("module_code", Modules.FATTURA.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        // type_of_use 1 maps the main licence in column "end" to RISTO, and any
                        // other value maps it to RETAIL.
                        Modules typeMod = c.getInt(c.getColumnIndexOrThrow("type_of_use")) == 1 ? Modules.RISTO : Modules.RETAIL;
                        extDate = c.getString(c.getColumnIndexOrThrow("end"));
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        if(!extDate.isEmpty()){
                            cv.put("module_code", typeMod.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        extDate = c.getString(c.getColumnIndexOrThrow("end_cloud"));
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        if(!extDate.isEmpty()){
                            cv.put("module_code", Modules.CLOUD.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        extDate = c.getString(c.getColumnIndexOrThrow("end_wymoney"));
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        if(!extDate.isEmpty()){
                            cv.put("module_code", Modules.CASH_MONEY.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        extDate = c.getString(c.getColumnIndexOrThrow("end_wypay"));
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        if(!extDate.isEmpty()){
                            cv.put("module_code", Modules.CASH_PAYPOS.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        extDate = c.getString(c.getColumnIndexOrThrow("end_wyfidelity"));
                        if(extDate.length() > 11) extDate = Utils.Base64Decode(extDate).replace(LICENCE_HASH, "");
                        // Fidelity gets the far end date 2500-12-31 when its value is empty or the
                        // version is PRO, so the next check always passes and a fidelity row is
                        // always written.
                        if(extDate.isEmpty() || vtype.equals(VersioneType.PRO)) extDate = "2500-12-31";
                        if(!extDate.isEmpty()){
                            cv.put("module_code", Modules.FIDELITY.getCodeGest());
                            cv.put("end_date", Utils.base64Encode(extDate + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }
                        // The tobacco module has no stored date and is given the fixed far end
                        // date when the flag column is 1.
                        if(c.getInt(c.getColumnIndexOrThrow("modulo_tabacchi")) == 1) {
                            cv.put("module_code", Modules.TABACCO.getCodeGest());
                            cv.put("end_date", Utils.base64Encode("2500-12-31" + LICENCE_HASH));
                            db.insert("tb_modules", null, cv);
                        }

                        // Drops every index except the automatic unique index of tb_modules, then
                        // creates the new activation table and its indexes.
                        deleteAllIndex(db);
                        db.execSQL(ActivationTable.createTableScript());
                        createIndex(db, ActivationTable.createIndex());

                        // Copies the kept columns of the old row, including _id, into the new
                        // table. The end_* columns are not copied because their dates now live in
                        // tb_modules.
                        ContentValues con = new ContentValues();
                        con.put("_id", c.getString(c.getColumnIndexOrThrow("_id")));
                        con.put("activation_code", c.getString(c.getColumnIndexOrThrow("activation_code")));
                        con.put("denominazione", c.getString(c.getColumnIndexOrThrow("denominazione")));
                        con.put("piva", c.getString(c.getColumnIndexOrThrow("piva")));
                        con.put("cf", c.getString(c.getColumnIndexOrThrow("cf")));
                        con.put("indirizzo", c.getString(c.getColumnIndexOrThrow("indirizzo")));
                        con.put("civico", c.getString(c.getColumnIndexOrThrow("civico")));
                        con.put("provincia", c.getString(c.getColumnIndexOrThrow("provincia")));
                        con.put("city", c.getString(c.getColumnIndexOrThrow("city")));
                        con.put("cap", c.getString(c.getColumnIndexOrThrow("cap")));
                        con.put("country_id", c.getInt(c.getColumnIndexOrThrow("country_id")));
                        con.put("regime_fiscale", c.getString(c.getColumnIndexOrThrow("regime_fiscale")));
                        con.put("phone", c.getString(c.getColumnIndexOrThrow("phone")));
                        con.put("fax", c.getString(c.getColumnIndexOrThrow("fax")));
                        con.put("email", c.getString(c.getColumnIndexOrThrow("email")));
                        con.put("pec", c.getString(c.getColumnIndexOrThrow("pec")));
                        con.put("last_date", c.getString(c.getColumnIndexOrThrow("last_date")));
                        con.put("setup_date", c.getString(c.getColumnIndexOrThrow("setup_date")));
                        con.put("trial", c.getInt(c.getColumnIndexOrThrow("trial")));
                        con.put("versione_type", c.getString(c.getColumnIndexOrThrow("versione_type")));
                        con.put("username_fonclick",c.getString(c.getColumnIndexOrThrow("username_fonclick")));
                        con.put("password_fonclick", c.getString(c.getColumnIndexOrThrow("password_fonclick")));
                        con.put("model", c.getString(c.getColumnIndexOrThrow("model")));
                        con.put("accept_licence", c.getString(c.getColumnIndexOrThrow("accept_licence")));
                        // CONFLICT_REPLACE overwrites any existing row with the same _id instead
                        // of failing.
                        db.insertWithOnConflict("tb_activation", null, con, SQLiteDatabase.CONFLICT_REPLACE);
                        // The old table is dropped only after the copy; if an earlier step throws,
                        // the catch skips the drop and tb_nactivation remains.
                        db.execSQL("DROP TABLE tb_nactivation");
                    }
                }catch (Exception e){
                    manageError(e);
                }finally {
                    if(c != null) c.close();
                }
            }
        }


    }

    //region LOG
    private synchronized void manageError(Exception e) {
        DebugLogger.getInstance().writeException(e);
        DatabaseLogger.getInstance(mContext).writeLog("DBLICENCE | Errore - " + e.getLocalizedMessage() + " - " + e.getMessage());
    }
    //endregion

    private void createIndex(SQLiteDatabase db, String[] indexList) {

        // The whole loop shares one try, so the first statement that fails stops the remaining
        // index statements.
        try {
            for (String s : indexList)
                db.execSQL(s);
        } catch (Exception e) {
            manageError(e);
        }
    }

    private void deleteAllIndex(SQLiteDatabase db) {

        Cursor c = null;
        try {
            // Reads the names of all indexes except the automatic one of tb_modules, so that table
            // keeps its uniqueness index.
            c = db.rawQuery("Select name from sqlite_master where type = 'index' AND name <> 'sqlite_autoindex_tb_modules_1'", null);
            // IF EXISTS keeps the drop from failing if an index is already gone when its name
            // comes up.
            while (c.moveToNext())
                db.execSQL("DROP INDEX if EXISTS " + c.getString(0));
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }
}

/*
 * Describes one backup entry by file name, date-time string, TypeBackup, TypeEncrypt and a
 * newCloud flag. Only the name and the date-time can change after construction.
 */
package it.obvedor.wycash.models;

import it.obvedor.wycash.evalue.TypeEncrypt;

public class ItemRemoteBackup {
    public enum TypeBackup { DATI, IMG }
    public enum RecoveryWhere { CLOUD, LOCAL}

    /**
     * Non-final, unlike the other fields, so setFilename and setDatetime can replace them.
     */
    private String datetime, filename;
    private final TypeBackup typeBackup;
    private final TypeEncrypt encrypt;
    private final boolean newCloud;

    public ItemRemoteBackup(String filename, String datetime, TypeBackup typeBackup, TypeEncrypt encrypt, boolean newCloud) {
        this.filename = filename;
        this.datetime = datetime;
        this.newCloud = newCloud;
        this.typeBackup = typeBackup;
        this.encrypt = encrypt;
    }

    /**
     * Converts the integer with TypeEncrypt.byValue before delegating, so the result for an
     * unknown value depends on that method.
     */
    public ItemRemoteBackup(String filename, String datetime, TypeBackup typeBackup, int encryptValue, boolean newCloud) {
        this(filename, datetime, typeBackup, TypeEncrypt.byValue(encryptValue),  newCloud);
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public boolean isNewCloud() {
        return newCloud;
    }

    public TypeBackup getTypeBackup() {
        return typeBackup;
    }

    public TypeEncrypt getEncrypt() {
        return encrypt;
    }
}

/*
 * Immutable description of an available update: title, version, notes, file name, an integer
 * customer type and a creation string, all set once in the constructor and exposed only through
 * getters.
 */
package it.obvedor.wycash.models;

public class UpdateAvailable {
    private final String title;
    private final String versione;
    private final String note;
    private final String filename;
    private final int customerTypeUpdate;
    private final String created;

    /**
     * Update with no creation value: created becomes the empty string, not null.
     */
    public UpdateAvailable(String title, String versione, String note, String filename,int customerTypeUpdate) {
        this(title,versione,note,filename,customerTypeUpdate,"");
    }

    /**
     * Main constructor, which the five-argument one delegates to.
     */
    public UpdateAvailable(String title, String versione, String note, String filename,int customerTypeUpdate, String created) {
        this.title = title;
        this.versione = versione;
        this.note = note;
        this.filename = filename;
        this.customerTypeUpdate = customerTypeUpdate;
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public int getCustomerTypeUpdate() {
        return customerTypeUpdate;
    }

    public String getVersione() {
        return versione;
    }

    public String getFilename(){
        return this.filename;
    }

    public String getTitle() {
        return this.title;
    }

    public String getNote() {
        return this.note;
    }


}

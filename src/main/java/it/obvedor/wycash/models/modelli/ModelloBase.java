/*
 * Common contract for device model enums: a numeric id, a description and a port; the two static
 * lookups declared here return null.
 */
package it.obvedor.wycash.models.modelli;

public interface ModelloBase {
    int getId();
    String getDescrizione();

    int getPorta();

    static ModelloBase getModelloByID(int modelloPrinter) {
        return null;
    }

    static ModelloBase getModelloByDesc(String desc) {
        return null;
    }
}

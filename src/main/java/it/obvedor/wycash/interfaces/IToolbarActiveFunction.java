/*
 * Toggles a toolbar function on or off, chosen by a ToolbarType value.
 */
package it.obvedor.wycash.interfaces;

public interface IToolbarActiveFunction {
    void updateEnable(ToolbarType type, boolean value);

    enum ToolbarType{
        NESSUNO,ASPORTO
    }
}

/*
 * Checked exception carrying, beside its message, the DialogType to present it with; the
 * one-argument constructor defaults that type to DialogType.ERROR.
 */
package it.obvedor.wycash.utils;

import it.obvedor.wycash.evalue.DialogType;

public class MessageException extends Exception {

    private final DialogType dialogType;

    public MessageException(String message) {
        this(message, DialogType.ERROR);
    }

    public MessageException(String message, DialogType dt) {
        super(message);
        this.dialogType = dt;
    }

    public DialogType getDialogType() {
        return dialogType;
    }

}

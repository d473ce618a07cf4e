/*
 * Lets the user edit a receipt's notes as one multi-line text and hands the result back through
 * getNote and isClosed once the dialog is dismissed. Existing notes are joined into the text box
 * on open. Apply turns the whole text into a single note, or null when the text is empty, while
 * close leaves the incoming list as it was. A customer note can be shown and copied in, but only
 * when it is non-empty and getAo(...).isPro() is true.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.Nota;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class InsertEditNoteDialog extends BasicDialog {

    private ImageButton apply, close, delete;
    private AppCompatButton btCopiaNote;
    private LinearLayout llNoteCliente;
    private AppCompatMultiAutoCompleteTextView textNote, textNoteCliente;

    private final String noteCliente;
    private boolean closed;
    private final int length;
    private ArrayList<Nota> note;
    private boolean whitoutClose;

    public InsertEditNoteDialog(Context ctx, ArrayList<Nota> note, int length) {
        // An empty customer note keeps the customer section hidden.
        this(ctx, note, "", length);
    }

    public InsertEditNoteDialog(Context ctx, ArrayList<Nota> note, String noteCliente, int length) {
        super(ctx);
        this.note = note;
        this.length = length;
        this.noteCliente = noteCliente;
        // This flag is read only in onCreate, so setWhitoutClose has effect only when it is called
        // before the dialog is created.
        whitoutClose = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_note_scontrino);
        if (whitoutClose) {
            close.setVisibility(View.INVISIBLE);
        }
        // The customer text is still filled in below even when its section is hidden.
        if (StringUtils.isEmpty(noteCliente) || !WycashApplication.getAo(getMContext()).isPro()) {
            llNoteCliente.setVisibility(View.GONE);
        }
        textNoteCliente.setText(noteCliente.trim());
        View.OnClickListener listener = (v) -> {
            switch (v.getId()) {
                case R.id.apply:
                    WycashController.changeNumCharText(textNote, length);
                    // Apply rebuilds the list from scratch: the whole text, after fixStringSf20,
                    // becomes one note with id 0, however many lines it has.
                    note = new ArrayList<>();
                    if (!textNote.getText().toString().isEmpty()) {
                        note.add(new Nota(0L, Utils.fixStringSf20(textNote.getText().toString())));
                    }
                    // An empty text yields null rather than an empty list, so callers of getNote
                    // must handle null.
                    if (note.isEmpty()) {
                        note = null;
                    }
                    closed = false;
                    dismiss();
                    break;
                case R.id.close:
                    // Close sets the flag and keeps note as the list that was passed in.
                    closed = true;
                    dismiss();
                    break;
                case R.id.delete:
                    textNote.setText("");
                    break;
                case R.id.btCopiaNote:
                    textNote.setText(Utils.fixStringSf20(noteCliente));
                    WycashController.changeNumCharText(textNote, length);
                    break;
            }
        };
        apply.setOnClickListener(listener);
        close.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        btCopiaNote.setOnClickListener(listener);
        // Only non-empty lines are joined, one per line, and trim drops the final newline. For
        // example, lines "A", "" and "B" become "A\nB".
        if (note != null) {
            StringBuilder sb = new StringBuilder();
            for (Nota nota : note) {
                if (!nota.getLine().isEmpty()) {
                    sb.append(nota.getLine())
                            .append("\n");
                }
            }
            textNote.setText(sb.toString().trim());
        }
        // length is passed for the initial text too, not only on apply and copy.
        WycashController.changeNumCharText(textNote, length);
    }

    @Override
    protected void bindView() {
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
        delete = findViewById(R.id.delete);
        textNote = findViewById(R.id.textNote);
        btCopiaNote = findViewById(R.id.btCopiaNote);
        llNoteCliente = findViewById(R.id.llNoteCliente);
        textNoteCliente = findViewById(R.id.textNoteCliente);
    }

    public ArrayList<Nota> getNote() {
        return note;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setWhitoutClose(boolean whitoutClose) {
        this.whitoutClose = whitoutClose;
    }
}

/*
 * Lets the user pick a profession from a list stored in the database, and add, rename or delete
 * entries in place. onCreate attaches one listener to the three buttons, loads the professions
 * with a NESSUNA placeholder of id -1 at the top, and gives the list to an adapter whose item
 * controls share a second listener. The field selected is the result that callers read through
 * getSelected after the dialog closes. Close resets it to the profession passed to the
 * constructor, and confirm requires a selection. Saves and deletes go through DBHandler, and their
 * return codes choose the message shown.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterItemWithEditDelete;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.Professione;

import java.util.ArrayList;

public class NewOrEditProfessioneDialog extends BasicDialog {

    /**
     * The profession passed in, handed back through selected on close; it falls back to the
     * placeholder if the matching entry is deleted.
     */
    private Professione oldProf;
    private ImageButton btAdd,btConferma,btClose;
    private RecyclerView list;
    /**
     * The dialog's result; null means nothing is chosen, and it can be the placeholder with id -1.
     */
    private Professione selected;
    private ArrayList<Professione>professioni;
    private final DBHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_professioni);
        // One listener for add, close and confirm, told apart by the view id.
        View.OnClickListener listener= v -> {
            final int btId=v.getId();
            if (btId==R.id.btAdd){
                CustomOperationDialog dialog=new CustomOperationDialog(getMContext());
                dialog.setTitle("Creazione Professione");
                dialog.setMessage("Professione : ");
                AppCompatEditText editText=new AppCompatEditText(getMContext());
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                dialog.addView(new ItemView(editText));
                dialog.setPositiveButton("Conferma", v1 -> {
                    // Stored trimmed and upper-cased; an empty text keeps the entry dialog open
                    // with a warning.
                    String descrizione=editText.getText().toString().trim().toUpperCase();
                    if (descrizione.isEmpty()){
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING,"Si prega di inserire una dicitura",null);
                        return;
                    }
                    // Id 0 marks a new record, and newOrEditProfessione returns its id or an error
                    // code; any value other than -2 or -9 closes the dialog with the new
                    // profession as the result.
                    Professione p=new Professione(0,descrizione);
                    selected=p;
                    p.setId(dbHandler.newOrEditProfessione(p));
                    switch (selected.getId()){
                        default:
                            dismiss();
                            break;
                        case -2:
                            selected=null;
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR,"Errore durante il salvataggio della professione",null);
                            break;
                        case -9:
                            selected=null;
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR,"Dicitura già presente",null);
                            break;
                    }
                });
                dialog.show();
            } else if (btId==R.id.btClose){
                // Cancelling restores the profession passed in, discarding any selection made in
                // the list.
                selected=oldProf;
                dismiss();
            } else if (btId==R.id.btConferma){
                if (selected!=null)
                    dismiss();
                else {
                    MessageController.generateMessage(getMContext(), null, DialogType.WARNING,"Si prega di selezionare un elemento dalla lista",null);
                }
            }
        };
        btAdd.setOnClickListener(listener);
        btConferma.setOnClickListener(listener);
        btClose.setOnClickListener(listener);

        professioni=dbHandler.getAllProfessioni();
        // The placeholder is inserted in memory only, so it always sits at index 0.
        professioni.add(0,new Professione(-1,"NESSUNA"));

        View.OnClickListener listenerItem= v -> {
            final int id=v.getId();
            if (id==R.id.btElimina){
                // Deletes the row the adapter reports as selected; codes -4 and -2 show an error
                // and -555 a warning that the entry is in use.
                selected=((AdapterItemWithEditDelete<Professione>)list.getAdapter()).getItemSelected();
                int risp=dbHandler.deleteProfessione(selected.getId());
                switch (risp){
                    case -4:
                    case -2:
                        MessageController.generateMessage(getMContext(), null, DialogType.ERROR,"Si è verificato un errore durante l'eliminazione della professione",null);
                        break;
                    case 0:
                        // Compared by description; if the deleted entry was the one passed in, the
                        // placeholder replaces it, so close never returns a deleted profession.
                        if (oldProf!=null && selected.getDescrizione().equals(oldProf.getDescrizione())){
                            oldProf=professioni.get(0);
                        }
                        professioni.remove(selected);
                        MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS,"Professione eliminata",null);
                        list.getAdapter().notifyDataSetChanged();
                        break;
                    case -555:
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING,"Impossibile eliminare la professione,è associata a delle fidelity",null);
                        break;
                }
                // Cleared whatever the outcome, so confirm needs a new touch on the list
                // afterwards.
                selected=null;
                list.getAdapter().notifyDataSetChanged();
            } else if (id==R.id.btModifica){
                selected=((AdapterItemWithEditDelete<Professione>)list.getAdapter()).getItemSelected();
                CustomOperationDialog dialog=new CustomOperationDialog(getMContext());
                dialog.setTitle("Modifica Professione");
                dialog.setMessage("Professione : ");
                AppCompatEditText editText=new AppCompatEditText(getMContext());
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                editText.setText(selected.getDescrizione());
                dialog.addView(new ItemView(editText));
                dialog.setPositiveButton("Conferma", v1 -> {
                    String descrizione=editText.getText().toString().trim();
                    if (descrizione.isEmpty()){
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO,"Si prega di inserire una dicitura",null);
                        return;
                    }
                    // Kept so that a failed save can restore the in-memory entry exactly as it
                    // was.
                    final String oldDescrizione=selected.getDescrizione();
                    final int oldId=selected.getId();
                    selected.setDescrizione(descrizione);
                    // -2 and -9 are failures, which put back the old description and id; anything
                    // else is stored as the id.
                    selected.setId(dbHandler.newOrEditProfessione(selected));
                    switch (selected.getId()){
                        default:
                            // The tag of the clicked edit control is used as the adapter position
                            // to refresh that one row.
                            list.getAdapter().notifyItemChanged((int)v.getTag());
                            break;
                        case -2:
                            selected.setDescrizione(oldDescrizione);
                            selected.setId(oldId);
                            selected=null;
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR,"Errore durante il salvataggio della professione",null);
                            break;
                        case -9:
                            selected.setDescrizione(oldDescrizione);
                            selected.setId(oldId);
                            selected=null;
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR,"Dicitura già presente",null);
                            break;
                    }
                });
                dialog.show();
            } else if (id==R.id.lltc){
                // Seleziono l'elemento toccato
                selected=((AdapterItemWithEditDelete<Professione>)list.getAdapter()).getItemSelected();
            }
        };
        // The adapter shares the same professioni list, so removals made above show after
        // notifyDataSetChanged.
        AdapterItemWithEditDelete adapterFidelity=new AdapterItemWithEditDelete<Professione>(getMContext(),professioni,listenerItem);
        list.setLayoutManager(new LinearLayoutManager(getMContext(),RecyclerView.VERTICAL,false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getMContext(),
                DividerItemDecoration.VERTICAL);
        list.addItemDecoration(dividerItemDecoration);
        list.setAdapter(adapterFidelity);

    }

    @Override
    protected void bindView() {
        list=(RecyclerView)findViewById(R.id.listProfessioni);
        btAdd=(ImageButton) findViewById(R.id.btAdd);
        btConferma=(ImageButton) findViewById(R.id.btClose);
        btClose=(ImageButton)findViewById(R.id.btConferma);
    }

    /**
     * The database handler is resolved here, before onCreate runs and uses it.
     */
    public NewOrEditProfessioneDialog(Context mcontext,Professione selected) {
        super(mcontext);
        dbHandler=DBHandler.getInstance(mcontext);
        oldProf=selected;
    }

    public Professione getSelected() {
        return selected;
    }
}

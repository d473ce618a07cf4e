/*
 * Shows a folder browser in a three-column grid driven by FileExplorerAdpter, so the user can pick
 * either a file or a folder, depending on fileFilterType. The adapter reports back through the
 * iFolder callbacks: updateFolder refreshes the folder label, and selectFile sends a tapped file
 * to selezionaFile. In FOLDER mode the select button sends the currently loaded folder there
 * instead. A confirmation dialog stores the choice in selectedFile and dismisses, and callers read
 * getSelectedFile after dismissal. The toolbar can also reload the list or create a subfolder
 * inside the loaded folder.
 */
package it.obvedor.wycash.dialogs.explorer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.FileExplorerAdpter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.interfaces.explorer.IFolder;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.WycashModels;

import java.io.File;

public class ChooseExplorerDialog extends DialogFragmentCustom {
    public static final String TAG = "dialog_explorer";
    /**
     * Null only when the no-argument constructor was used; otherwise it sets the title, the select
     * button's role, the confirmation text and what the adapter lists.
     */
    private final FileFilterType fileFilterType;
    private AppCompatButton buttonSeleziona;
    private AppCompatTextView txtCartella, txtTitle;
    /**
     * Stays null unless the user confirms a choice, and the close button sets it back to null, so
     * a dismiss listener can tell a real choice from a cancellation.
     */
    private File selectedFile;
    private ImageButton btClose, btCreaCartella, btAggiorna;
    private RecyclerView recyclerView;
    private FileExplorerAdpter adpter;
    private final String basePath;
    /**
     * Callbacks handed to the adapter in onCreateView, which is how list navigation and taps reach
     * this dialog.
     */
    private final IFolder iFolder = new IFolder() {
        @Override
        public void updateFolder(File s) {
            String folderName = s.getName();
            // the emulated storage root is named "0"
            folderName = folderName.equalsIgnoreCase("0") ? "emulated" : folderName;
            txtCartella.setText("Cartella : " + folderName);
        }

        @Override
        public void selectFile(File file) {
            selezionaFile(file);
        }
    };

    public ChooseExplorerDialog(final FileFilterType fileFilterType, final String basePath) {
        this.basePath = basePath;
        this.fileFilterType = fileFilterType;
        this.selectedFile = null;
    }

    /**
     * Used only by the system when it rebuilds the activity; such a dialog has no folder to show
     * and closes at once.
     */
    public ChooseExplorerDialog() {
        this(null, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Leaving before inflating also avoids the switch below, since switching on a null enum
        // throws NullPointerException.
        if (fileFilterType == null) {
            dismiss();
            return null;
        }
        // The view fields used right after this line are assigned in bindView, so they must be set
        // by the time this returns.
        @SuppressLint("InflateParams") View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_explorer_list);

        // In ALL mode a file is chosen by tapping it in the list, so the button is hidden; in
        // FOLDER mode the button confirms the folder being shown.
        switch (fileFilterType) {
            case ALL:
                txtTitle.setText("Seleziona il file");
                buttonSeleziona.setVisibility(View.GONE);
                break;
            case FOLDER:
                txtTitle.setText("Seleziona la cartella");
                buttonSeleziona.setText("Seleziona ");
                break;
        }

        // One listener serves all four buttons and dispatches on the view id; it reads adpter only
        // when clicked, after the adapter has been created below.
        final View.OnClickListener listener = view1 -> {
            switch (view1.getId()) {
                case R.id.buttonSeleziona:
                    switch (fileFilterType) {
                        case ALL:
                            MessageController.generateMessage(getContext(), DialogType.INFO, "Funziona non abilitata");
                            break;
                        case FOLDER:
                            // The choice is the folder the adapter currently shows, not a tapped
                            // item.
                            selezionaFile(adpter.getFolderLoaded());
                            break;
                    }
                    break;
                case R.id.btAggiorna:
                    adpter.reloadFolder();
                    break;
                case R.id.btCreaCartella:
                    creaCartella();
                    break;
                case R.id.btClose:
                    // Clearing first makes the dismiss listener see no selection, so the caller
                    // keeps its previous path.
                    selectedFile = null;
                    dismiss();
                    break;
            }
        };

        btAggiorna.setOnClickListener(listener);
        btCreaCartella.setOnClickListener(listener);
        btClose.setOnClickListener(listener);
        buttonSeleziona.setOnClickListener(listener);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adpter = new FileExplorerAdpter(getContext(), this.basePath, fileFilterType, iFolder);
        recyclerView.setAdapter(adpter);

        return view;
    }

    @Override
    protected void bindView(@NonNull View dialogView) {
        recyclerView = dialogView.findViewById(R.id.listView);
        buttonSeleziona = dialogView.findViewById(R.id.buttonSeleziona);
        txtCartella = dialogView.findViewById(R.id.txtCartella);
        txtTitle = dialogView.findViewById(R.id.txtTitle);
        btClose = dialogView.findViewById(R.id.btClose);
        btCreaCartella = dialogView.findViewById(R.id.btCreaCartella);
        btAggiorna = dialogView.findViewById(R.id.btAggiorna);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Full width in portrait, otherwise a fixed 800dp; the height follows the content.
            dialog.getWindow().setLayout(WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(800.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    @Override
    public void show(@NonNull final FragmentManager fm) {
        super.show(fm, ChooseExplorerDialog.TAG);
    }

    /**
     * fileSelected must not be null, because getName is called on it for the subtitle. Only the
     * positive button records the file and closes this dialog; the negative one asks the adapter
     * to clear its selection.
     */
    private void selezionaFile(final File fileSelected) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        switch (fileFilterType) {
            case ALL:
                dialog.setTitle("Seleziona file");
                dialog.setSubtitle("Sei sicuro di volere selezionare il file : " + fileSelected.getName());
                break;
            case FOLDER:
                dialog.setTitle("Seleziona cartella");
                dialog.setSubtitle("Sei sicuro di volere selezionare la cartella : " + fileSelected.getName());
                break;
        }

        dialog.setPositiveButton("Sono sicuro", view -> {
            selectedFile = fileSelected;
            dismiss();
        });
        dialog.setNegativeButton("Annulla", view -> adpter.resetSelected());
        dialog.show();
    }

    private void creaCartella() {
        final CustomOperationDialog dialog = new CustomOperationDialog(getContext());
        dialog.setTitle("Crea cartella");

        // The destination is captured now, so the new folder goes where the list was when this
        // dialog opened, even if the list changes later.
        final File folderLoaded = adpter.getFolderLoaded();
        dialog.setMessage("Cartella di destinazione : " + folderLoaded.getName() + "\nInserisci il nome della cartella");

        final AppCompatEditText editText = new AppCompatEditText(getContext());
        // Names are limited to 32 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.addView(new ItemView(editText));

        dialog.setPositiveButton("Crea", view -> {
            // The name is trimmed, so an input such as " Fatture " inside Download becomes
            // Download/Fatture, and a name of only spaces gets the warning.
            final String s = editText.getText().toString().trim();
            if (s.isEmpty()) {
                MessageController.generateMessage(getContext(), DialogType.WARNING, "Inserire un nome cartella valido!");
                return;
            }

            final File toCreate = new File(folderLoaded, s);
            if (toCreate.exists()) {
                MessageController.generateMessage(getContext(), DialogType.WARNING, "Impossibile creare una più cartelle con lo stesso nome");
                return;
            }

            // mkdir creates only one level, so a name such as "a/b" fails here when "a" does not
            // already exist.
            if (!toCreate.mkdir()) {
                MessageController.generateMessage(getContext(), DialogType.WARNING, "Si è verificato un errore durante la creazione della cartella!");
                return;
            }

            // The new folder is passed to the adapter's updateFolder so the list reflects it.
            adpter.updateFolder(toCreate);
        });
        dialog.setNegativeButton(null);
        dialog.show();
    }

    /**
     * Returns null until a choice is confirmed; it is meant to be read once the dialog is
     * dismissed.
     */
    public File getSelectedFile() {
        return selectedFile;
    }

}

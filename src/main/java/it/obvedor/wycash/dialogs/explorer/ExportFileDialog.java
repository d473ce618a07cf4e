/*
 * Finishes an export by placing an already written source file, at path file, under a name and
 * folder that the user chooses. The text field holds the base name, the path label holds the
 * destination folder, and the browse button opens ChooseExplorerDialog to change that folder.
 * Saving copies the file to the destination, deletes the source and remembers the folder for this
 * ExpolerStartType. Sharing passes the source to WycashController, and closing deletes it. The
 * fields are saved and restored through the instance-state bundle, so the dialog survives being
 * rebuilt.
 */
package it.obvedor.wycash.dialogs.explorer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.IOException;

public class ExportFileDialog extends DialogFragmentCustom {
    public static final String TAG = "dialog_export";
    private CondividiType type;
    /**
     * file is the source path, name the proposed file name, and estensione keeps its leading dot.
     */
    private String file, name, estensione, nomeSenzaEstensione;
    private FileFilterType fileFilterType;
    private AppCompatEditText nomeFileEditText;
    private AppCompatTextView txtPercorso;
    private ExpolerStartType expolerStartType;
    private FileManagerController fileManagerController;

    public ExportFileDialog(final CondividiType type, final String file, final String name, final FileFilterType fileFilterType, final ExpolerStartType expolerStartType) {
        this.type = type;
        this.name = name;
        this.file = file;
        // The split is made at the first dot: "dati.backup.csv" gives ".backup.csv" and "dati". A
        // name with no dot makes substring throw, so name must contain one.
        this.estensione = name.substring(name.indexOf("."));
        this.nomeSenzaEstensione = name.substring(0, name.indexOf("."));
        this.fileFilterType = fileFilterType;
        this.expolerStartType = expolerStartType;
    }

    /**
     * Used only by the system when it rebuilds the activity; onCreate then takes the fields back
     * from the saved state.
     */
    public ExportFileDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // name is not part of the saved state, and later code reads only the two parts split from
        // it.
        if (savedInstanceState != null) {
            type = (CondividiType) savedInstanceState.getSerializable("type");
            file = savedInstanceState.getString("file");
            estensione = savedInstanceState.getString("estensione");
            nomeSenzaEstensione = savedInstanceState.getString("nomeSenzaEstensione");
            fileFilterType = (FileFilterType) savedInstanceState.getSerializable("fileFilterType");
            expolerStartType = (ExpolerStartType) savedInstanceState.getSerializable("expolerStartType");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("type", type);
        outState.putString("file", file);
        outState.putString("estensione", estensione);
        outState.putString("nomeSenzaEstensione", nomeSenzaEstensione);
        outState.putSerializable("fileFilterType", fileFilterType);
        outState.putSerializable("expolerStartType", expolerStartType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_export_file);
        fileManagerController = FileManagerController.getInstance(getContext());
        // The label starts at the last folder remembered for this start type; it is both the
        // chooser's start folder and the save destination.
        txtPercorso.setText(fileManagerController.getFilePathByExplorer(expolerStartType).getAbsolutePath());
        nomeFileEditText.setText(nomeSenzaEstensione);
        return view;
    }

    @Override
    protected void bindView(@NonNull View dialogView) {
        dialogView.findViewById(R.id.btPercorso).setOnClickListener(handler);
        dialogView.findViewById(R.id.btSalva).setOnClickListener(handler);
        dialogView.findViewById(R.id.btCondividi).setOnClickListener(handler);
        dialogView.findViewById(R.id.closeDialog).setOnClickListener(handler);
        nomeFileEditText = dialogView.findViewById(R.id.nomeFile);
        txtPercorso = dialogView.findViewById(R.id.txtPercorso);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Full width in portrait, otherwise a fixed 600dp.
            dialog.getWindow().setLayout(WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(600.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    @Override
    public void show(@NonNull final FragmentManager fm) {
        super.show(fm, ExportFileDialog.TAG);
    }

    final View.OnClickListener handler = view -> {
        switch (view.getId()) {
            case R.id.btPercorso:
                // The chooser opens at the current path with the same filter; only a confirmed
                // choice replaces the label, so closing the chooser keeps the old path.
                final ChooseExplorerDialog dialog = new ChooseExplorerDialog(fileFilterType, txtPercorso.getText().toString().trim());
                dialog.setOnDismissListener(di -> {
                    if (dialog.getSelectedFile() != null)
                        txtPercorso.setText(dialog.getSelectedFile().getAbsolutePath());
                });
                dialog.show(getChildFragmentManager());
                break;
            case R.id.closeDialog:
                // Closing discards the source file.
                new File(file).delete();
                dismiss();
                break;
            case R.id.btSalva:
                final File folder = new File(txtPercorso.getText().toString().trim());
                // The path is trimmed but the typed name is not: "/storage/emulated/0/Download"
                // with "dati" and ".csv" gives ".../Download/dati.csv".
                String name = txtPercorso.getText().toString().trim() + File.separator + nomeFileEditText.getText().toString() + estensione;
                File newFile = new File(name), fileESP = new File(file);
                // When the destination is the source itself, nothing is copied, because deleting
                // the existing destination would otherwise delete the only copy.
                if (!fileESP.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                    try {
                        // An existing file with the same name is replaced.
                        if (newFile.exists())
                            newFile.delete();
                        newFile.createNewFile();
                        Utils.copyFile(fileESP, newFile);
                        // The source is deleted only after the copy succeeds; an IOException skips
                        // this step and leaves the dialog open.
                        fileESP.delete();
                    } catch (IOException e) {
                        DebugLogger.getInstance().writeException(e);
                        MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificato un errore generico durante il salvataggio (" + e.getMessage() + ")");
                        return;
                    }
                    // The folder is remembered only when a copy actually took place.
                    fileManagerController.setFilePathByExplorer(expolerStartType, folder);
                }
                // The dialog closes from the message's callback.
                MessageController.generateMessage(getContext(), DialogType.SUCCESS, "File salvato correttamente", view1 -> dismiss());
                break;
            case R.id.btCondividi:
                // append changes the field's own text, so the extension is added to what the user
                // sees. The source file is shared as it is and is not deleted.
                WycashController.condividiFile(getContext(), file, nomeFileEditText.getText().append(estensione).toString(), type);
                dismiss();
                break;
        }

    };

}

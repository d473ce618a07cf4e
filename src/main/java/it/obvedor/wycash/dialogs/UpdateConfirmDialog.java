/*
 * Presents an available update: the title, an intro line with the app name and version, and the
 * HTML notes in a WebView. hideall and getCustomerTypeUpdate decide which controls appear. Each
 * button sets doUpdate and dismisses, and the caller reads the choice through isDoUpdate after the
 * dialog closes. Closing with "stop showing" checked, outside hideall mode, saves the changelog
 * through DBHandler.newChangelog.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.UpdateAvailable;

public class UpdateConfirmDialog extends BasicDialog {

    private AppCompatTextView titleDialog, textMessage;
    private final UpdateAvailable updateAvailable;
    /**
     * Stays false unless buttonUpdateNow is pressed, so dismissing the dialog any other way means
     * no update.
     */
    private boolean doUpdate;
    private WebView webView;
    private AppCompatCheckBox stopShowing;
    private AppCompatButton buttonPostpone, buttonUpdateNow;
    private ImageButton close;
    private final DBHandler dbHandler;
    private final boolean hideall;

    public UpdateConfirmDialog(final Context mContext, final UpdateAvailable updateAvailable, boolean hideall) {
        super(mContext);
        this.updateAvailable = updateAvailable;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.hideall = hideall;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_updates_confirm);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every control is hidden first and then shown per case. With hideall, only close appears.
        // With customerTypeUpdate 0, postpone and update-now appear. With any other value,
        // stopShowing and close appear.
        this.buttonPostpone.setVisibility(View.GONE);
        this.buttonUpdateNow.setVisibility(View.GONE);
        this.stopShowing.setVisibility(View.GONE);
        this.close.setVisibility(View.GONE);

        this.titleDialog.setText(this.updateAvailable.getTitle());
        // The intro only names the version. The changelog itself goes into the WebView below.
        String mex = "E' disponibile un nuovo aggiornamento " + this.getResources().getString(R.string.app_name) + " versione " + this.updateAvailable.getVersione() + " con il seguente changelog:\n\n";
        if (!this.hideall) {
            if (this.updateAvailable.getCustomerTypeUpdate() == 0) {
                this.buttonPostpone.setVisibility(View.VISIBLE);
                this.buttonUpdateNow.setVisibility(View.VISIBLE);
            } else {
                this.stopShowing.setVisibility(View.VISIBLE);
                this.close.setVisibility(View.VISIBLE);
            }
        } else {
            this.close.setVisibility(View.VISIBLE);
        }
        this.textMessage.setText(mex);
        // The notes are rendered as HTML with UTF-8 encoding.
        this.webView.loadData(this.updateAvailable.getNote(), "text/html", "UTF-8");

        final View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.close:
                    this.doUpdate = false;
                    // The hideall check keeps the changelog from being saved in that mode, even
                    // though the checkbox is hidden there anyway.
                    if (this.stopShowing.isChecked() && !hideall)
                        UpdateConfirmDialog.this.dbHandler.newChangelog(this.updateAvailable);
                    UpdateConfirmDialog.this.dismiss();
                    break;
                case R.id.buttonUpdateNow:
                    this.doUpdate = true;
                    UpdateConfirmDialog.this.dismiss();
                    break;
                case R.id.buttonPostpone:
                    this.doUpdate = false;
                    UpdateConfirmDialog.this.dismiss();
                    break;
            }
        };

        this.close.setOnClickListener(onClickListener);
        this.buttonPostpone.setOnClickListener(onClickListener);
        this.buttonUpdateNow.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView() {
        this.titleDialog = this.findViewById(R.id.titleDialog);
        this.textMessage = this.findViewById(R.id.textMessage);
        this.webView = this.findViewById(R.id.webView);
        this.stopShowing = this.findViewById(R.id.stopShowing);
        this.buttonPostpone = this.findViewById(R.id.buttonPostpone);
        this.buttonUpdateNow = this.findViewById(R.id.buttonUpdateNow);
        this.close = this.findViewById(R.id.close);
    }

    public boolean isDoUpdate() {
        return this.doUpdate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The full-width, content-height window size is applied again on every start, not only in
        // onCreate.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

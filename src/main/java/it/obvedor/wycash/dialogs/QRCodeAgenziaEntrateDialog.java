/*
 * Captures a QR code typed in as key events, such as from a keyboard-emulating scanner, and parses
 * the text as JSON. Each non-Enter key resets an idle counter and starts a watcher thread. The
 * read ends when Enter arrives or when the watcher finds no keys for about ten 5-second ticks, and
 * completeRead then parses the field text. On success the dialog stores the JSONObject and
 * dismisses; on a parse error it shows a message and gets ready for another read. The value 100 in
 * timeOut is the signal that the read has ended, whether by completion or by cancel, and it stops
 * the watcher.
 */
package it.obvedor.wycash.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONObject;

public class QRCodeAgenziaEntrateDialog extends BasicDialog {

    private AppCompatEditText txtReader;
    private JSONObject jsonObject;
    private final Barcode barcode = new Barcode("");
    private LinearLayout linearLayout;
    private ImageButton close;
    private Thread checkEnter;
    /**
     * Counts idle 5-second ticks for the watcher. Key events set it to 0, and completeRead and
     * close set it to 100 so the watcher stops. Writes are guarded by the dialog's monitor.
     */
    private volatile int timeOut;

    public QRCodeAgenziaEntrateDialog(@NonNull Context context){
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_qrcode_ae);
        linearLayout.setVisibility(View.GONE);
        close.setOnClickListener(v -> {
            jsonObject = null;
            // Inside these lambdas this is the dialog itself, so they lock the same monitor as the
            // watcher thread.
            synchronized (this) { timeOut = 100; }
            // The interrupt cuts the watcher's sleep short; the watcher then sees 100 and exits
            // without calling completeRead.
            checkEnter.interrupt();
            dismiss();
        });
        checkEnter = new Thread(new ChecEnterRun());
        txtReader.setOnKeyListener((v, keyCode, event) -> {
            try {
                // Only key presses without Ctrl are handled. Returning false below lets the field
                // still insert the character, and completeRead reads that text.
                if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isCtrlPressed()) {
                    if (keyCode != KeyEvent.KEYCODE_ENTER) {
                        synchronized (this) { timeOut = 0; }
                        // A thread can be started only once, so it is started only while it is not
                        // running; completeRead puts in a fresh thread for the next read.
                        if(!checkEnter.isAlive()) {
                            checkEnter.start();
                        }
                        linearLayout.setVisibility(View.VISIBLE);
                        barcode.getKeyCodes().add(keyCode);
                        barcode.setBarcode(barcode.getBarcode() + ((char) event.getUnicodeChar()));
                    } else {
                        completeRead();
                    }
                }
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        });
        InputMethodManager imm = (InputMethodManager)getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtReader.getWindowToken(), 0);
        barcodeRequestFocus();
    }

    @Override
    protected void bindView() {
        linearLayout = findViewById(R.id.showProgress);
        close = findViewById(R.id.cancel);
        txtReader = findViewById(R.id.qrtxt);
    }

    private void barcodeRequestFocus(){
        txtReader.setText("");
        // With no input type the field takes key events without asking for the soft keyboard.
        txtReader.setInputType(InputType.TYPE_NULL);
        txtReader.requestFocus();
        barcode.setBarcode("");
    }

    private class ChecEnterRun implements Runnable {

        @Override
        public void run() {
            // Every key press sets the counter back to 0, so the loop ends only after ten ticks in
            // a row with no key, roughly 45 to 50 seconds. An interrupt is logged and the loop
            // tests the counter again.
            while (timeOut < 10) {
                try {
                    Thread.sleep(5 * 1000);
                    synchronized (QRCodeAgenziaEntrateDialog.this) { timeOut += 1; }
                } catch (InterruptedException e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
            // Reaching 100 means completeRead or close has already ended the read, so completeRead
            // is not called twice. The context must be an Activity for the UI-thread call.
            if (timeOut < 100) {
                ((Activity) getMContext()).runOnUiThread(()->completeRead());
            }
        }
    }

    private void completeRead() {
        // Marks the read as ended before parsing, so a watcher that wakes up now exits without
        // calling completeRead.
        synchronized (this) { timeOut = 100; }
        try {
            MainLogger.getInstance(getMContext()).writeLog("Letto QRCODE AE : " + txtReader.getText().toString());
            // Empty text leaves the dialog open and sets no result, but the watcher is still
            // replaced.
            if(!txtReader.getText().toString().isEmpty()){
                linearLayout.setVisibility(View.GONE);
                jsonObject = new JSONObject(txtReader.getText().toString());
                dismiss();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            linearLayout.setVisibility(View.GONE);
            MainLogger.getInstance(getMContext()).writeLog("QR CODE AE - " + e.getMessage());
            MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Formato non riconosciuto!", view -> barcodeRequestFocus());
        } finally {
            checkEnter.interrupt();
            // Installs an unstarted thread for the next read, because the interrupted one cannot
            // be restarted.
            checkEnter = new Thread(new ChecEnterRun());
        }
    }

    /**
     * Null until a scan parses, and null again if the dialog is closed with the cancel button.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }
}

/*
 * Configuration tab for a SumUp account. It holds an API key and merchant code, lists the card
 * readers linked to that account in a grid, and lets the user pair a reader by pairing code or
 * unpair one by tapping its card. The sumUpCf field is the shared state: the refresh button copies
 * the text fields into it, and both the list worker and the pair/unpair worker are given it, so
 * each request uses whatever credentials it holds at that moment. Pairing or unpairing ends in a
 * message whose callback reloads the list, and save builds a fresh SumUpCf from the text fields.
 */
package it.obvedor.wycash.fragments.configuration.pos;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.eletronicpayment.sumup.interfaces.SumupDeviceActionHandler;
import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.eletronicpayment.sumup.workers.SumupPairUnpairDeviceWorker;
import it.brasabex.library.network.HttpResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.pos.SumUpDeviceLayout;
import it.obvedor.wycash.interfaces.IPosCreate;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.SumUpCf;
import it.obvedor.wycash.utils.MessageException;
import it.obvedor.wycash.workers.eletronicpayment.sumup.SumupDevicesWorker;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CFPTabSumUp extends IPosCreate<SumUpCf> {

    /**
     * Never null: the constructor substitutes an empty SUMUP_SOLO configuration with id 0, so the
     * delayed fill, the workers and save can read it without null checks.
     */
    private final SumUpCf sumUpCf;
    private AppCompatEditText editApiKeySumup;
    private AppCompatEditText editMerchantCodeSumup;
    private AppCompatButton btPairSumUp;
    private ImageButton btAggiornaDispositiviSumup;
    private AppCompatTextView txtMessageDispositiviSumup;
    private GridLayout gridDispositiviSumup;

    public CFPTabSumUp(SumUpCf sum) {
        this.sumUpCf = sum != null ? sum : new SumUpCf(0, ModelloPos.SUMUP_SOLO, "","","",0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_tab_sumup, container, false);
        bindView(view);

        // Hidden until a list request fails with HTTP 504; a later successful list hides it again.
        txtMessageDispositiviSumup.setVisibility(View.GONE);

        // Pressing Enter in this field, once both fields hold text, acts as a press of the refresh
        // button; returning false lets the key event carry on to the normal handling.
        editMerchantCodeSumup.setOnKeyListener((view1, keyCode, event) -> {
            //only on key down event filter
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        !StringUtils.isEmpty(editMerchantCodeSumup.getText().toString()) && !StringUtils.isEmpty(editApiKeySumup.getText().toString())) {
                    btAggiornaDispositiviSumup.performClick();
                }
            return false;
        });

        // Same Enter shortcut as the merchant-code field, so the order in which the two fields are
        // filled does not matter.
        editApiKeySumup.setOnKeyListener((view1, keyCode, event) -> {
            //only on key down event filter
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        !StringUtils.isEmpty(editMerchantCodeSumup.getText().toString()) && !StringUtils.isEmpty(editApiKeySumup.getText().toString())) {
                    btAggiornaDispositiviSumup.performClick();
                }
            return false;
        });

        // One listener serves both buttons, and the branch is chosen by the clicked view's id.
        View.OnClickListener buttonClick = view1 -> {
            switch (view1.getId()) {
                case R.id.btAggiornaDispositiviSumup:
                    // The credentials are copied into sumUpCf before the fetch because the worker
                    // is given sumUpCf, not the text fields.
                    sumUpCf.setApiKey(editApiKeySumup.getText().toString().trim());
                    sumUpCf.setMerchantCode(editMerchantCodeSumup.getText().toString().trim());
                    getDevicesListSumUp();
                    break;
                case R.id.btPairSumUp:
                    // Both input fields are created before the dialog so that its confirm callback
                    // can read them; they are added to the dialog's layout further down.
                    AppCompatEditText edtPairingCode = new AppCompatEditText(getContext());
                    edtPairingCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    AppCompatEditText edtNomeDispositivo = new AppCompatEditText(getContext());
                    edtNomeDispositivo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                    CustomOperationDialog dialog = new CustomOperationDialog(getContext(), "Associa nuovo dispositivo",
                            "Digita il pairing code per associare il nuovo dispositivo:", "Associa", null, v -> {
                        String pairingCode = edtPairingCode.getText().toString().trim();
                        String nomeDisp = edtNomeDispositivo.getText().toString().trim();
                        // An empty pairing code or device name only produces a warning and a
                        // return, so no request is started.
                        if (StringUtils.isEmpty(pairingCode)) {
                            MessageController.generateMessage(getContext(), DialogType.WARNING, "Digitare un pairing code valido!");
                            return;
                        }
                        if (StringUtils.isEmpty(nomeDisp)) {
                            MessageController.generateMessage(getContext(), DialogType.WARNING, "Digitare un nome dispositivo valido!");
                            return;
                        }

                        // 0 = associa
                        pairUnpairSumupDevice(new SumupDevice(pairingCode, nomeDisp), 0);
                    });

                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    AppCompatTextView lbTime = new AppCompatTextView(getContext());
                    lbTime.setTextColor(Color.BLACK);

                    AppCompatTextView lbNomeDispositivo = new AppCompatTextView(getContext());
                    lbNomeDispositivo.setTextColor(Color.BLACK);
                    lbNomeDispositivo.setText("Nome dispositivo");
                    linearLayout.addView(lbNomeDispositivo);
                    linearLayout.addView(edtNomeDispositivo);

                    AppCompatTextView lbPairingCode = new AppCompatTextView(getContext());
                    lbPairingCode.setText("Pairing Code");
                    lbPairingCode.setTextColor(Color.BLACK);
                    linearLayout.addView(lbPairingCode);
                    linearLayout.addView(edtPairingCode);

                    AppCompatTextView lbTempoDisp = new AppCompatTextView(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lbTempoDisp.setLayoutParams(layoutParams);
                    lbTempoDisp.setGravity(Gravity.CENTER_HORIZONTAL);
                    lbTempoDisp.setText("Tempo rimanente per l'associazione");
                    lbTempoDisp.setTextColor(Color.BLACK);
                    linearLayout.addView(lbTempoDisp);

                    lbTime.setLayoutParams(layoutParams);
                    lbTime.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.addView(lbTime);

                    // Five-minute countdown that ticks once a minute. The label shows whole
                    // minutes truncated by integer division, so 299,990 ms remaining reads as 4
                    // minuti.
                    CountDownTimer timer = new CountDownTimer(5 * 60 * 1000, 60 * 1000) {
                        @Override
                        public void onTick(long l) {
                            lbTime.setText(l / (60 * 1000) + " minuti");
                        }

                        @Override
                        public void onFinish() {
                            // Stops the timeout message from appearing once the fragment has lost
                            // its context or the dialog has already closed.
                            if (getContext() == null || !dialog.isShowing()) return;
                            // Dismissing the timeout message calls start() again while the pairing
                            // dialog is still open, so the countdown runs for another five minutes.
                            MessageController.generateMessage(getContext(), DialogType.INFO, "Associazione non eseguita. Riprovare.", v1 -> {
                                if (getContext() != null && dialog.isShowing()) start();
                            });
                        }
                    };
                    // Closing the dialog cancels the countdown and showing it starts it, so the
                    // timer runs only while the pairing dialog is on screen.
                    dialog.setOnDismissListener(dialogInterface -> timer.cancel());
                    dialog.addView(new ItemView(linearLayout));
                    dialog.setOnShowListener(dialogInterface -> timer.start());
                    dialog.show();
                    break;
            }

        };
        btAggiornaDispositiviSumup.setOnClickListener(buttonClick);
        btPairSumUp.setOnClickListener(buttonClick);

        // The stored credentials are filled in half a second after creation, and only when both
        // are non-empty is the device list fetched. A new configuration has empty strings, so no
        // request is made for it.
        editApiKeySumup.postDelayed(() -> {
            editApiKeySumup.setText(sumUpCf.getApiKey().trim());
            editMerchantCodeSumup.setText(sumUpCf.getMerchantCode().trim());
            if (!sumUpCf.getApiKey().isEmpty() && !sumUpCf.getMerchantCode().isEmpty()) {
                getDevicesListSumUp();
            }
        }, 500);


        return view;
    }

    /**
     * Runs the pair (action 0) or unpair (action 1) request on the thread pool with the
     * credentials in sumUpCf. Success and failure both show a message whose callback reloads the
     * device list, so the grid is refreshed after either outcome. On unpair, the success text also
     * adds a reminder to disconnect the device in SumUp's own settings.
     */
    private void pairUnpairSumupDevice(SumupDevice device, int action) {
        new SumupPairUnpairDeviceWorker(new SumupDeviceActionHandler() {
            @Override
            public void complete(HttpResponse httpResponse) {
                MessageController.generateMessage(getContext(), DialogType.SUCCESS, "Dispositivo " + (action==0?" associato ":" disassociato ") + " correttamente!" +
                        (action==1?"\nRicordati di disconnettere il dispositivo dalle configurazioni sumup":""), v -> {
                    getDevicesListSumUp();
                });
            }

            @Override
            public void error(HttpResponse httpResponse) {
                MessageController.generateMessage(getContext(), DialogType.ERROR, "Code >> " + httpResponse.getHttpCode() + " | Message >> " + httpResponse.getMessage(), v -> {
                    getDevicesListSumUp();
                });
            }
        }, sumUpCf, device, action, MainLogger.getInstance(getContext())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Tap handler for every device card. After confirmation it unpairs the device read from the
     * card's tag, so each card must carry its SumupDevice as its tag. An exception from the cast
     * or from starting the request becomes a warning message.
     */
    private final View.OnClickListener clickDevice = view -> {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTitle(R.string.warning);
        confirmDialog.setSubtitle("Proseguendo, il dispositivo verrà disassociato dal tuo account.\nProseguire ?");
        confirmDialog.setPositiveButton(R.string.yesnext, v12 -> {
            try {
                // 1 = disassocia
                pairUnpairSumupDevice((SumupDevice) view.getTag(), 1);
            } catch (Exception e) {
                MessageController.generateMessage(getContext(), DialogType.WARNING, "Si è verificato un errore " + e.getMessage());
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();
    };

    /**
     * Carica la lista di dispositivi sumup legati all'esercizio
     */
    public void getDevicesListSumUp() {
        // Runs on the thread pool with sumUpCf's credentials; on success the grid is redrawn from
        // the returned list.
        new SumupDevicesWorker(getContext(), sumUpCf, new SumupDevicesListHandler() {
            @Override
            public void complete(List<SumupDevice> devicesList) {
                creaCardDevicesSumUp(devicesList);
            }

            @Override
            public void error(HttpResponse httpResponse) {
                // A 504 gateway timeout also reveals the hint text, which stays visible until a
                // later successful load hides it; every error shows the HTTP code and message.
                if(httpResponse.getHttpCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                    txtMessageDispositiviSumup.setVisibility(View.VISIBLE);
                }
                MessageController.generateMessage(getContext(), DialogType.ERROR, "Code >> " + httpResponse.getHttpCode() + " | Message >> " + httpResponse.getMessage(), null);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Disegna la lista di dispositivi sumup nella griglia
     *
     * @param devicesList : Lista di dispositivi
     */
    private void creaCardDevicesSumUp(List<SumupDevice> devicesList) {
        // The grid is cleared first so each reload replaces the cards instead of appending to
        // them, and it is laid out four cards per row; an empty list leaves it empty.
        gridDispositiviSumup.removeAllViews();
        gridDispositiviSumup.setColumnCount(4);
        for(SumupDevice device : devicesList){
            gridDispositiviSumup.addView(new SumUpDeviceLayout(getContext(), device, clickDevice));
        }
        txtMessageDispositiviSumup.setVisibility(View.GONE);
    }

    protected void bindView(View root){
        editApiKeySumup = root.findViewById(R.id.editApiKeySumup);
        editMerchantCodeSumup = root.findViewById(R.id.editMerchantCodeSumup);
        btPairSumUp = root.findViewById(R.id.btPairSumUp);
        btAggiornaDispositiviSumup = root.findViewById(R.id.btAggiornaDispositiviSumup);
        txtMessageDispositiviSumup = root.findViewById(R.id.txtMessageDispositiviSumup);
        gridDispositiviSumup = root.findViewById(R.id.gridDispositiviSumup);
    }

    @Override
    public SumUpCf save(ModelloPos modelloPos, String nomePos, int defaultPos) {
        try {
            // The id comes from sumUpCf, which is 0 for a new configuration, so saving updates the
            // existing record when one was passed in.
            int id = sumUpCf.getId();
            // Values are read from the text fields, not from sumUpCf, so text typed after the last
            // refresh is still saved.
            String apiKeySumup = editApiKeySumup.getText().toString().trim();
            String merchantCode = editMerchantCodeSumup.getText().toString().trim();

            if (StringUtils.isEmpty(apiKeySumup))
                throw new MessageException("E' necessario configurare una Api Key SumUp Solo!", DialogType.WARNING);

            if (StringUtils.isEmpty(merchantCode))
                throw new MessageException("E' necessario configurare un Merchant Code SumUp Solo!", DialogType.WARNING);

            return new SumUpCf(id, modelloPos, nomePos, apiKeySumup, merchantCode,defaultPos);

        } catch (MessageException exception) {
            // On a failed check the message is shown and the method returns null, signalling that
            // nothing was saved.
            MessageController.generateMessage(getContext(), exception.getDialogType(), exception.getMessage());
        } catch (Exception e) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + e.getMessage());
        }

        return null;
    }
}

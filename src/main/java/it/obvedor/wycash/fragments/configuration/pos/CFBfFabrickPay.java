/*
 * Configuration tab for a Fabrick soft-POS that reuses the CFSoftPos layout. It turns the merchant
 * field into an Api-Key input and adds registration and reset of that key. A registration runs in
 * RegisterApiKey, which stores the returned authCode as the register button's tag. save,
 * updateValue and requestConfirmCloseMessage all read that tag as the current registration.
 * updateValue fills the widgets from the stored configuration. save validates the widgets and
 * builds a new BfFBPayCf, or returns null after showing a message.
 */
package it.obvedor.wycash.fragments.configuration.pos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import it.brasabex.eletronicpayment.fabrick.Platform;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.SoftPosController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.BfFBPayCf;
import it.obvedor.wycash.models.pos.SoftPosCF;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.MessageException;

import java.net.HttpURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class CFBfFabrickPay extends CFSoftPos<BfFBPayCf> {
    /**
     * Set when the user confirms a key reset. After that, save takes the key typed in the field
     * rather than the stored one.
     */
    public boolean reset;

    public CFBfFabrickPay(BfFBPayCf epay) {
        super(epay);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        textMerchant.setText("Api-Key");
        llCodeNeg.setVisibility(View.GONE);
        // Registration is refused while the field is locked, which happens when a key is already
        // stored or registered, or while the field is empty.
        btRegisterKey.setOnClickListener(v -> {
            if (!edtMerchantCode.isEnabled() || edtMerchantCode.getText().toString().isEmpty()) {
                MessageController.generateMessage(getContext(), DialogType.WARNING, "Api-Key non valida!");
                return;
            }
            new RegisterApiKey(getContext(), edtMerchantCode.getText().toString()).execute();
        });
        btResetKey.setOnClickListener(v -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di voler ressettare l'api-key?\nSarà necessario rigenerare e reinserire una nuova api-key!");
            // Confirming a reset clears the key field and the tag holding the auth code, then
            // unlocks both widgets so a new key can be typed and registered.
            confirmDialog.setPositiveButton(R.string.yes, v1 -> {
                reset = true;
                btRegisterKey.setTag("");
                edtMerchantCode.setText("");
                btRegisterKey.setEnabled(true);
                edtMerchantCode.setEnabled(true);
            });
            confirmDialog.setNegativeButton("Annulla", null);
            confirmDialog.show();
        });
        return view;
    }

    @Override
    protected void updateValue() {
        // Sets the tag to "" before the null check. This way save and requestConfirmCloseMessage
        // always find a String tag, even for a new configuration.
        btRegisterKey.setTag("");
        btResetKey.setVisibility(View.GONE);
        if (softPosCF == null) return;
        spnTipoStart.setSelection(softPosCF.getTypePayment().ordinal());
        spnCopieSoft.setSelection(softPosCF.getCopie());
        btAssociaDisp.setTag(softPosCF.getNameAssoced());
        btAssociaDisp.setText(softPosCF.getNameAssoced() == null ? "Nessuno" : softPosCF.getNameAssoced());
        spinTipoConnViva.setSelection(Math.max(0, softPosCF.getTypeConnection().ordinal()));
        ipAssDispositivo.setText(softPosCF.getIp());
        // The field shows only a masked form of the stored key, so save must not read the real key
        // back from it.
        edtMerchantCode.setText(Utils.maskMiddle(softPosCF.getApiKey(), 4, 5));
        // The key can be edited only when none is stored. Registering again requires a reset
        // first.
        edtMerchantCode.setEnabled(softPosCF.getApiKey().isEmpty());
        btRegisterKey.setTag(softPosCF.getAuthCode());
        // The register button is enabled only while no auth code is stored.
        btRegisterKey.setEnabled(softPosCF.getAuthCode().isEmpty());
        btResetKey.setVisibility(View.VISIBLE);
    }

    @Override
    public BfFBPayCf save(ModelloPos modelPos, String descrizionePos, int iconId) {
        try {
            int id = (softPosCF == null) ? 0 : softPosCF.getId();
            int indexSpinnerCopie = spnCopieSoft.getSelectedItemPosition();
            int tipoAvvio = spnTipoStart.getSelectedItemPosition();
            String nomeDispositivo = (btAssociaDisp.getTag() != null) ? btAssociaDisp.getTag().toString() : null;
            int tipoConnesione = spinTipoConnViva.getSelectedItemPosition();
            String ipDispositivo = ipAssDispositivo.getText().toString().trim();
            // For an existing configuration the field holds only the masked key, so the real key
            // comes from the stored one unless a reset cleared it or none was stored.
            String apiKey = (softPosCF != null && !reset && !softPosCF.getApiKey().isEmpty()) ? softPosCF.getApiKey() : edtMerchantCode.getText().toString();
            // The tag is the auth code, either from a registration in this session or from the
            // stored configuration.
            String regKey = (String) btRegisterKey.getTag();

            // Any start type other than index 0 needs a target device. Bluetooth needs an
            // associated device name and Wi-Fi needs an IP. For example, type 1 with Bluetooth and
            // no device shows a warning and returns null.
            if (tipoAvvio != 0) {
                if (tipoConnesione == SoftPosCF.TypeConnection.BLUETOOTH.ordinal() && StringUtils.isEmpty(nomeDispositivo))
                    throw new MessageException("E' necessario associare un dispositivo per il pagamento!", DialogType.WARNING);
                if (tipoConnesione == SoftPosCF.TypeConnection.WI_FI.ordinal() && StringUtils.isEmpty(ipDispositivo))
                    throw new MessageException("E' necessario inserire un ip per il pagamento !", DialogType.WARNING);
            }

            // Every start type except index 2 needs both a key and a completed registration.
            if (tipoAvvio != 2) {
                if (apiKey.isEmpty())
                    throw new MessageException("Si prega di inserire Api-Key valida!", DialogType.WARNING);
                if (regKey.isEmpty())
                    throw new MessageException("Si prega di inserire di registrare Api-key!", DialogType.WARNING);

                // If the key differs from the stored one (ignoring case), resetPersonification is
                // called on the Fabrick controller before the new configuration is returned.
                if (softPosCF != null && !apiKey.equalsIgnoreCase(softPosCF.getApiKey()))
                    SoftPosController.getFabrickController().resetPersonification();
            }
            return new BfFBPayCf(getContext(), id, modelPos, descrizionePos, nomeDispositivo, tipoAvvio, indexSpinnerCopie, tipoConnesione, ipDispositivo, apiKey, regKey, iconId);
        } catch (MessageException e) {
            // Validation failures show their own message and type. Any other exception is shown as
            // an error. Both paths fall through to return null.
            MessageController.generateMessage(getContext(), e.getDialogType(), e.getMessage());
        } catch (Exception e) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + e.getMessage());
        }
        return null;
    }

    @Override
    public String requestConfirmCloseMessage() {
        // Asks for confirmation when a registration made in this session would be lost. That is
        // the case for a new configuration with a non-empty tag, or a stored one whose tag differs
        // from its auth code. For example, stored "A" and tag "B" after re-registering gives this
        // message.
        if ((softPosCF == null && !btRegisterKey.getTag().toString().isEmpty()) || (softPosCF != null && !btRegisterKey.getTag().toString().isEmpty() && !softPosCF.getAuthCode().equals(btRegisterKey.getTag().toString())))
            return "Sei sicuro di voler annullare il salvataggio dei dati?\nProcedendo sarà necessario rigenerare l'api key!";
        return super.requestConfirmCloseMessage();
    }

    /**
     * Registers the API key off the UI thread, with a progress dialog shown meanwhile. The outcome
     * updates the register button's tag and the lock state of the key field and button.
     */
    class RegisterApiKey extends AsyncTask<Void, Void, HttpResponse> {
        private final Context mContext;
        private final String apiKey;
        private CustomProgressDialog pd;

        public RegisterApiKey(Context mContext, String apiKey) {
            this.mContext = mContext;
            this.apiKey = apiKey;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected HttpResponse doInBackground(Void... params) {
            try {
                // The device id and the platform are sent with the key. The platform is WYCASH or
                // WENDY, depending on WycashModels.isWycash().
                return SoftPosController.getFabrickController().registerApiKey(apiKey, Utils.getDeviceId(mContext), WycashModels.isWycash() ? Platform.WYCASH : Platform.WENDY);
            } catch (JSONException e) {
                // A JSON failure becomes a response with code -2 and a message. onPostExecute then
                // reports it through its first error branch.
                return new HttpResponse(-2, "Si è verificata un'eccezzione : " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(HttpResponse item) {
            try {
                if (pd.isShowing()) pd.dismiss();
                // Both 200 and 201 count as success. Errors are reported from the most specific
                // source first: the response message, then a JSON "message", then a 401 hint, then
                // the bare code.
                if (item.getHttpCode() != HttpURLConnection.HTTP_OK && item.getHttpCode() != HttpURLConnection.HTTP_CREATED) {
                    if (item.getMessage() != null)
                        MessageController.generateMessage(mContext, DialogType.ERROR, item.getMessage());
                    else if (item.getJsonObject().has("message"))
                        MessageController.generateMessage(mContext, DialogType.ERROR, "Si è verificato un errore!\n" + item.getJsonObject().getString("message"));
                    else if (item.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                        MessageController.generateMessage(mContext, DialogType.ERROR, "Verificare che l'Api-key sia valida!");
                    else
                        MessageController.generateMessage(mContext, DialogType.ERROR, "Si è verificato un errore :" + item.getHttpCode());
                } else {
                    // getString throws if the body has no authCode. That exception is caught
                    // below, shown to the user and logged.
                    String authCode = item.getJsonObject().getString("authCode");
                    btRegisterKey.setTag(authCode);
                    // A non-empty auth code locks both the key field and the register button. An
                    // empty one leaves them usable for another attempt.
                    btRegisterKey.setEnabled(authCode.isEmpty());
                    edtMerchantCode.setEnabled(authCode.isEmpty());
                    if (!authCode.isEmpty())
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, "Api-key registrata correttamente.");
                }
            } catch (Exception e) {
                MessageController.generateMessage(mContext, DialogType.ERROR, "Si è verificato un errore : " + e.getMessage());
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}

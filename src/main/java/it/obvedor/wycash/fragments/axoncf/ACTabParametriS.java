/*
 * Shows and edits the S parameters of an Axon device: two drawer-opening choices and three amount
 * limits. Reading goes through confAxon.launchReadAxon. Its callback splits the slash-separated
 * reply, stores an AxonParametriS, fills the form and sets firstLoad. Saving and change detection
 * depend on that first successful read: before it, launchSave does nothing, getAxonParametriS
 * returns null and isModified answers false. Writing builds one slash-separated row from the form
 * and, on success, reads the device again so the form shows what was stored.
 */
package it.obvedor.wycash.fragments.axoncf;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.interfaces.axon.IAxonRead;
import it.obvedor.wycash.interfaces.axon.IConfAxon;
import it.obvedor.wycash.models.axon.AxonParametriS;
import it.obvedor.wycash.models.modelli.ModelPrinter;

import java.util.ArrayList;
import java.util.List;

public class ACTabParametriS extends Fragment implements IFragmentModified {
  private final IConfAxon confAxon;
  private final ModelPrinter modelloFiscale;

  /**
   * Values from the last successful read. It stays null until then and is the reference isModified
   * compares the form against.
   */
  private AxonParametriS axonParametriS;
  private String[] baseFields;

  private AppCompatSpinner spnAperturaCassetto;
  private AppCompatSpinner spnAperturaCassettoScontrino;
  private EditDecimalText edtImponibileVendita;
  private EditDecimalText edtTotaleScontrino;
  private EditDecimalText edtGiornaliero;
  private AppCompatTextView txtLastLettura;
  private AppCompatButton btInvia;
  private AppCompatButton btLeggi;
  private AppCompatButton btReset;

  /**
   * isBind is set once bind has looked up the views, and firstLoad once a read has filled
   * axonParametriS. Together they gate the methods that touch the form or the stored values.
   */
  private boolean isBind;
  private boolean firstLoad;

  public ACTabParametriS(IConfAxon confAxon, ModelPrinter modelloFiscale) {
    this.confAxon = confAxon;
    this.modelloFiscale = modelloFiscale;
    isBind = false;
    firstLoad = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.ac_tab_parametri_s, container, false);

    bind(v);

    btInvia.setOnClickListener(view -> launchSave());

    btLeggi.setOnClickListener(view -> launchLettura(new CustomProgressDialog(getContext())));

    // Reset restores the form from the last read values. Before any read, populateParametriS finds
    // axonParametriS null and does nothing.
    btReset.setOnClickListener(view -> populateParametriS());

    return v;
  }

  private void launchSave() {
    // Without a prior read getAxonParametriS would return null, so nothing is sent.
    if (!firstLoad) {
      return;
    }
    // On result 0 a success message is shown whose action re-reads the device without a progress
    // dialog. On any other result the device message is shown as an error with no action.
    confAxon.launchWriteAxon(
        AxonOpType.PARAMETRIS,
        (result, message) ->
            MessageController.generateMessage(
                getContext(), confAxon.getCassiere(),
                result != 0 ? DialogType.ERROR : DialogType.SUCCESS,
                result == 0 ? "Parametri S aggiornati!" : message,
                result != 0 ? null : (view1) -> launchLettura(null)),
        new ArrayList<>(List.of(createRowToSend())));
  }

  /**
   * Builds the 35-field payload, each field followed by '/', leaving every field empty except 0,
   * 2, 4 and 5. Field 0 is 33 zeros with the two drawer choices written as digit characters at
   * positions 11 and 12. Fields 2, 4 and 5 carry the amounts with two decimals.
   */
  private String createRowToSend() {
    StringBuilder result = new StringBuilder();
    StringBuilder row;

    AxonParametriS axonParametriS = getAxonParametriS();

    for (int i = 0; i < 35; i++) {

      switch (i) {
        case 0:
          row = new StringBuilder("000000000000000000000000000000000");
          row.setCharAt(11, Character.forDigit(axonParametriS.getAperturaCassetto1(), 11));
          row.setCharAt(12, Character.forDigit(axonParametriS.getAperturaCassetto2(), 12));
          break;
        case 2:
          // %.2f follows the default locale, so a comma separator is turned into a dot: 1234.5 in
          // an Italian locale gives "1234,50" and then "1234.50".
          row = new StringBuilder(String.format("%.2f", axonParametriS.getImponibileReparto()).replace(",", "."));
          break;
        case 4:
          row = new StringBuilder(String.format("%.2f", axonParametriS.getTotScontrino()).replace(",", "."));
          break;
        case 5:
          row = new StringBuilder(String.format("%.2f", axonParametriS.getTotGiornaliero()).replace(",", "."));
          break;
        default:
          row = new StringBuilder();
          break;
      }
      result.append(row).append("/");
    }
    return result.toString();
  }

  private void launchLettura(CustomProgressDialog progressDialog) {
    confAxon.launchReadAxon(
        AxonOpType.PARAMETRIS, progressDialog, true, new IAxonRead() {

          @Override
          public void readComplete(ArrayList<AxonMicrelecReplyPacketData> list) {
            // Only the first reply packet is used. The reply carries the values three fields later
            // than the outgoing row: the drawer digits are at positions 11 and 12 of field 3, and
            // the amounts are in fields 5, 7 and 8.
            AxonMicrelecReplyPacketData res = list.get(0);
            String rawString = res.getReceivedString();

            baseFields = rawString.split("/");

            axonParametriS =
                new AxonParametriS(
                    Utils.zeroIfNullOrEmptyToInt(String.valueOf(baseFields[3].charAt(11))),
                    Utils.zeroIfNullOrEmptyToInt(String.valueOf(baseFields[3].charAt(12))),
                    Double.parseDouble(baseFields[5]),
                    Double.parseDouble(baseFields[7]),
                    Double.parseDouble(baseFields[8]));

            populateParametriS();
            txtLastLettura.setText(
                "Ultima lettura : "
                    + DateController.getInstance(getContext()).todayCurrentPattern());
            // Set last, so launchSave, isModified and getAxonParametriS only work once the form
            // has been filled.
            firstLoad = true;
          }

          @Override
          public void errorRead() {
            clearView();
          }
        });
  }

  private void bind(View v) {
    spnAperturaCassetto = v.findViewById(R.id.spnAperturaCassetto);
    spnAperturaCassettoScontrino = v.findViewById(R.id.spnAperturaCassettoScontrino);
    edtImponibileVendita = v.findViewById(R.id.edtImponibileVendita);
    edtTotaleScontrino = v.findViewById(R.id.edtTotaleScontrino);
    edtGiornaliero = v.findViewById(R.id.edtGiornaliero);
    txtLastLettura = v.findViewById(R.id.txtLastLettura);
    btInvia = v.findViewById(R.id.btInvia);
    btLeggi = v.findViewById(R.id.btLeggi);
    btReset = v.findViewById(R.id.btReset);
    isBind = true;
  }

  @Override
  public void clearView() {
    // No Implementation
  }

  @Override
  public boolean isModified() {
    // Compares the last read values with the current form; what counts as equal is decided by
    // AxonParametriS.equals.
    if (isBind && firstLoad) {
      return !axonParametriS.equals(getAxonParametriS());
    }
    return false;
  }

  public void populateParametriS() {
    if (isBind && axonParametriS != null) {
      spnAperturaCassetto.setSelection(axonParametriS.getAperturaCassetto1());
      spnAperturaCassettoScontrino.setSelection(axonParametriS.getAperturaCassetto2());
      edtImponibileVendita.setText(Utils.decimalFormat(axonParametriS.getImponibileReparto()));
      edtTotaleScontrino.setText(Utils.decimalFormat(axonParametriS.getTotScontrino()));
      edtGiornaliero.setText(Utils.decimalFormat(axonParametriS.getTotGiornaliero()));
    }
  }

  @Override
  public void setClosed() {
  }

  @Override
  public void reLaunch() {
    // Waits 200 ms before re-reading, and skips the read if the fragment has no context by then.
    new Handler().postDelayed(() -> {
        if (getContext() != null)
            launchLettura(new CustomProgressDialog(getContext()));
    }, 200);
  }

  /**
   * Reads the current form into a new AxonParametriS, using spinner positions as drawer values and
   * 0 for empty amount fields. It returns null before the first read.
   */
  private AxonParametriS getAxonParametriS() {
    if (isBind && firstLoad) {
      double impVendita = Utils.zeroIfNullOrEmpty(edtImponibileVendita.getText().toString());
      double totScontrino = Utils.zeroIfNullOrEmpty(edtTotaleScontrino.getText().toString());
      double totGiornaliero = Utils.zeroIfNullOrEmpty(edtGiornaliero.getText().toString());

      // For this printer model each amount is capped at 9999999.99, so 12000000 becomes
      // 9999999.99.
      if (modelloFiscale.isServiceFiscale()) {
        impVendita = Math.min(impVendita, 9999999.99);
        totScontrino = Math.min(totScontrino, 9999999.99);
        totGiornaliero = Math.min(totGiornaliero, 9999999.99);
      }

      return new AxonParametriS(
          spnAperturaCassetto.getSelectedItemPosition(), // Apertura Cassetto 1
          spnAperturaCassettoScontrino.getSelectedItemPosition(), // Apertura Cassetto 2
          impVendita,
          totScontrino,
          totGiornaliero);
    }
    return null;
  }
}

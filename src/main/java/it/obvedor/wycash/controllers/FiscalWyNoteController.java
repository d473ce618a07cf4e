/*
 * Turns a restaurant table's open bill into a completed fiscal sale. printScontrinoFiscale loads
 * the table, room, cashier, total and movements, locks the bill with updateMutext, then inserts a
 * Venban with its rows and builds an ItemStampaFiscale. For Axon fiscal models it returns the
 * printer command array, and the caller must later call save with the printer's JSON result, or
 * noSave, to finish or roll back. Other models are saved at once with receipt number 1. The
 * itemStampaFiscale field carries the sale between these calls, so the same controller instance
 * must be used and printScontrinoFiscale must run first.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.ItemRequestFiscal;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FiscalWyNoteController {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final Configuration configuration;
    /**
     * Set by printScontrinoFiscale and read by save and noSave.
     */
    private ItemStampaFiscale itemStampaFiscale;


    public FiscalWyNoteController(Context mContext) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.configuration = WycashApplication.getCf(mContext);
    }

    public JSONArray printScontrinoFiscale(ItemRequestFiscal requestFiscal) {
        Tavolo t = dbHandler.getTavoloById(requestFiscal.getIdTavolo());
        Sala sala = dbHandler.getSalaById(requestFiscal.getIdSala());

        Cassiere cas = dbHandler.getCassiere(requestFiscal.getCassiereAssociato(), null);

        double totTavolo = dbHandler.getTotaleTavolo(requestFiscal.getIdTavolo(), requestFiscal.getIdSala(), requestFiscal.getnConto());

        TreeNode list = dbHandler.getMovimentBy(requestFiscal.getIdTavolo(), requestFiscal.getIdSala(), requestFiscal.getnConto());

        int nextNumberVenban = dbHandler.getLastVenbanNumber();

        // The bill is locked from here on. Every exit path unlocks it, either directly or later
        // through save or noSave.
        dbHandler.updateMutext(true, t, requestFiscal.getnConto());
        list = WycashController.raggruppaMovimenti(list, configuration.isStampaRaggruppatoStampante(), !configuration.isStampaVariantiFiscale());

        double qty = 0;
        double scontato = 0;

        // qty counts only sale rows and "RE" rows, while scontato sums the discounted price times
        // qty over all rows. For example, rows of 2 at 3.5 and 1 at 4 give a scontato of 11.
        for (MovimentoRisto movimento : (ArrayList<MovimentoRisto>) list.toValueList()) {
            if (movimento.isRowVendita() || movimento.getTipo().equalsIgnoreCase("RE")) {
                qty += movimento.getQty();
            }

            scontato += movimento.getPrezzoScontato() * movimento.getQty();
        }

        FormaPagamento f = requestFiscal.getFormaPagamento();

        double cash = 0.0, credit = 0.0, bmpEnte = 0.0;

        int payType;

        VenbanPayments c = null;
        boolean compli=false;

        // Maps the payment id to payType and puts the whole table total into one bucket. For
        // example, -2 gives payType 2 with credit set to the total. -5 behaves like -4 but sets
        // compli. Any other id gets payType 11 and a custom payment for the full total.
        switch (f.getId()) {
            case -1:
                payType = 1;
                cash = totTavolo;
                break;
            case -2:
                payType = 2;
                credit = totTavolo;
                break;
            case -3:
                payType = 3;
                bmpEnte = totTavolo;
                break;
            case -4:
                payType = 4;
                bmpEnte = totTavolo;
                break;
            case -5:
                compli=true;
                payType = 4;
                bmpEnte = totTavolo;
                break;
            default:
                payType = 11;
                c = new VenbanPayments(0, 0, f.getDescrizione(), f.getCodiceEcr(), f.getTipo(), 1, totTavolo, f.getTaglioMinimo());
                break;
        }

        Venban venban = new Venban(nextNumberVenban, 0, 0, payType, cash, credit, 0.0, bmpEnte, 0.0, 0.0,
                0.0, 0.0, 0.0, 0.0, cas.getId(), DateController.internToday(), "", DateController.internToday(),
                DateController.internToday(), qty, totTavolo,(requestFiscal.getnConto()),  0, "SC", "", scontato, 0, 0, requestFiscal.getIdTavolo(),
                requestFiscal.getIdSala(), 0, "", 0, 0.0, 0, new ArrayList<>(), compli,
                "T",0);

        // Inserted without an id; the returned id is needed before the custom payment and rows can
        // reference this sale.
        long idVenban = dbHandler.newVenban(venban);

        // newVenban returns -1 on failure. The table bill is then only unlocked and an empty array
        // is returned.
        if (idVenban != -1L) {
            venban.setId(idVenban);
            // The custom payment gets the new sale id only after the insert, and updateVenbanById
            // then persists it.
            if (c != null) {
                c.setIdVenban(idVenban);
                venban.getCustomPayments().add(c);
            }

            dbHandler.updateVenbanById(venban);

            TreeNode<VenbanRow> venbanRow = WycashController.getVenbanRow(mContext, t, idVenban, list);

            // When no rows can be built, the new sale is deleted and the bill unlocked, so no sale
            // without rows remains.
            if(venbanRow == null){
                dbHandler.deleteVenbanBy(venban);
                dbHandler.updateMutext(false, t, requestFiscal.getnConto());
                return new JSONArray();
            }

            HashMap<String, ElectronicPaymentStructure> electronic_payment = new HashMap<>();

            if(requestFiscal.getElettronicPaymentResponse()!=null) {
                // A card payment response is attached under the key "CARTE" only when present.
                electronic_payment.put("CARTE", ElectronicPaymentStructure.Instance(true, requestFiscal.getElettronicPaymentResponse()));
            }

            itemStampaFiscale = new ItemStampaFiscale(cas, t, sala, requestFiscal.getnConto(), cash, credit, 0, 0, 0, bmpEnte, 0, totTavolo, venban, "", electronic_payment, null, venbanRow, 0, null, null, null, null, null, null, 0, OperationTavolo.SUBTOTAL, "", MovTypeConto.ALL, null, VenTypeAcconto.NOTHING);

            ModelPrinter model = configuration.getModelloEcr();

            // Returns the commands without saving, and the bill stays locked until the caller
            // calls save or noSave with the outcome.
            if (model.isAxonFiscal()) {
                AxonPrinter printer = new AxonPrinter(mContext, model);
                return printer.traduceFiscalCommand(itemStampaFiscale);
            }

            // Models other than Axon skip printing here and complete the sale at once, then fall
            // through to return an empty array.
            save(1, t, requestFiscal.getnConto());
        } else {
            dbHandler.updateMutext(false, t, requestFiscal.getnConto());
        }

        return new JSONArray();
    }

    /**
     * Rolls back the printed sale by deleting it, then unlocks the bill using the table and bill
     * number stored on the sale.
     */
    public void noSave() {
        dbHandler.deleteVenbanBy(itemStampaFiscale.getVenban());
        dbHandler.updateMutext(false, dbHandler.getTavoloById(itemStampaFiscale.getVenban().getIdTavolo()), itemStampaFiscale.getVenban().getNConto());
    }

    /**
     * Copies the printer's serial number and Z report onto the sale when present and marks it
     * printed. The receipt number comes from numeroOperazione, or 1 when missing. Any read error
     * is logged and falls back to number 1.
     */
    public boolean save(JSONObject result, Tavolo t, int nConto) {
        try {
            if (result.has("matricolaEcr")) {
                itemStampaFiscale.getVenban().setMatricola(result.getString("matricolaEcr"));
            }

            if (result.has("zReport")) {
                itemStampaFiscale.getVenban().setzClosure(result.getInt("zReport"));
            }

            itemStampaFiscale.getVenban().setFiscaleStampato(true);

            return save(result.has("numeroOperazione") ? result.getInt("numeroOperazione") : 1, t, nConto);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return save(1, t, nConto);
        }
    }

    /**
     * A scontrinoNumber of 0 keeps the sale's current number. The steps run in order: update the
     * ticket, mark the sale completed as "SC", update stock from the stored rows, persist, clear
     * the table's movements for the bill, recheck the table state, and unlock. Any exception calls
     * noSave, which deletes the sale and unlocks the bill.
     */
    public boolean save(int scontrinoNumber, Tavolo t, int nConto) {
        try {

            if (scontrinoNumber != 0) {
                itemStampaFiscale.getVenban().setNumero(scontrinoNumber);
            }

            ComandeController.UpdateTicket(this.mContext, configuration, t);
            itemStampaFiscale.getVenban().setCompleted(true);

            itemStampaFiscale.getVenban().setTipoMovimento("SC");

            WycashController.AggiornaScorte(dbHandler, dbHandler.getVenbanRowsByVenbanId(itemStampaFiscale.getVenban().getId(),false));

            dbHandler.updateVenbanById(itemStampaFiscale.getVenban());
            dbHandler.ereaseMovimentiRistoFromTavoloAndSala(t.getId(), t.getIdSala(), nConto, false);
            dbHandler.checkStatoTavolo(t);
            dbHandler.updateMutext(false, t, nConto);

            return true;
        } catch (Exception e) {
            noSave();
            return false;
        }
    }

    public String getIpConfiguration() {
        return configuration.getModelloEcr().getIp();
    }
}

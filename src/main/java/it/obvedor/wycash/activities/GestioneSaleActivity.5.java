package it.obvedor.wycash.activities;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import java.math.BigDecimal;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.LegendaDialog;
import it.obvedor.wycash.dialogs.booking.ElencoPrenotazioniDialog;
import it.obvedor.wycash.evalue.CreateAsportoType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.SaleButton;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;

public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {

    private SaleButton backButton, asportoButton, wydeliveryButton;
    private QuickAction functionsQuickAction;
    private CreateAsportoType createAsporto;

    /**
     * Logica di trasferimento di un ordine WyDelivery in asporto
     * 1. crea il tavolo asporto
     * 2. scorre gli elementi dell'ordine e li inserisce nella tabella MovimentoRisto
     * 3. associa eventuali sconti e spese di consegna a livello di ordine al tavolo
     * 4. apre la pagina del tavolo
     *
     * @param ordine ordine WyDelivery da trasferire
     */
    private void GeneraContoWydelivery(OrdineWydelivery ordine) {
        MainLogger.getInstance(this).writeLog("GESTIONE SALE - GENERO ASPORTO A PARTIRE DALL'ORDINE DELIVERY #" + ordine.getId());

        // The table type is "D" only when getTipoConsegna() is 0 and "A" for any other value. The
        // label is "ORDINE #" plus the order id, and the order id is also passed to the table. The
        // delivery date and time are joined with a space before conversion.
        int idTavolo = dbHandler.newTavoloAsporto(new Tavolo(0, 0, 0, 0, "ORDINE #" + ordine.getId(),
                ordine.getTipoConsegna() == 0 ? "D" : "A",
                ordine.getNomeConsegna() + " " + ordine.getCognomeConsegna(),
                DateController.internationalDateTime(ordine.getDataConsegna() + " " + ordine.getOraConsegna()), 0,
                null, ordine.getId(), 1, Tavolo.create1Conto()));

        // Only a positive id counts as a created table. Any other value skips every insert and
        // ends at the error message below.
        if (idTavolo > 0) {
            //ottengo listino dedicato alle piattaforme
            int idListino = configuration.getIdListinoPiattaforme();
            Prodotto prodottoTrovato;
            for (OrdineBodyWydelivery item : ordine.getProdotti()) {
                long idProdottoCorrente = item.getIdProdotto();

                //ottengo il prodotto (e la sua aliquota iva)
                prodottoTrovato = dbHandler.getProduct(new GetById(idProdottoCorrente));
                // A product missing from the local catalogue is only logged. Its row and all its
                // variants are left out, so the table total can be lower than the order total.
                if (prodottoTrovato != null) {
                    MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO DEL PRODOTTO " + idProdottoCorrente + " - " + item.getDescrizioneProdotto());
                    //inserisco il movimento
                    MovimentoRisto movimentoRisto = new MovimentoRisto(
                            prodottoTrovato.getId(),
                            prodottoTrovato.getIdIva(),
                            item.getIdListino(),
                            cassiere.getId(),
                            0,
                            0,
                            0,
                            idTavolo,
                            0,
                            "P",
                            prodottoTrovato.getDescrizione(),
                            dbHandler.getBarcodeByProductId(prodottoTrovato.getId()),
                            0.0,
                            item.getQty(),
                            item.getPrezzoSingolo(),
                            item.getPrezzoSingolo(),
                            Precision.round(item.getQty() * item.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                            DateController.internToday(),
                            DateController.internToday(),
                            "",
                            1,
                            1,
                            1,
                            "",
                            0,
                            "",
                            0, 0, 0);
                    long idMovimento = dbHandler.newMovimentoRisto(movimentoRisto);
                    // Variants are written only when the parent insert did not return -1.
                    if (!item.getVarianti().isEmpty() && idMovimento != -1) {
                        for (OrdineVarianteWydelivery variante : item.getVarianti()) {
                            // A variant row copies the parent's product and VAT ids but uses the
                            // platform price list. Its type is "V". Unit price and total are both
                            // rounded to 2 decimals, e.g. 2 × 0.50 = 1.00.
                            MovimentoRisto movimentoVariante = new MovimentoRisto(
                                    movimentoRisto.getIdProdotto(),
                                    movimentoRisto.getIdIva(),
                                    idListino, //listino piattaforme
                                    cassiere.getId(),
                                    0,
                                    movimentoRisto.getId(),
                                    0,
                                    idTavolo,
                                    0,
                                    "V",
                                    variante.getDescrizioneVarianteLessOrPlus(),
                                    "",
                                    0.0,
                                    variante.getQty(),
                                    Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                                    Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                                    Precision.round(variante.getQty() * variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                                    DateController.internToday(),
                                    DateController.internToday(),
                                    "",
                                    1,
                                    1,
                                    1,
                                    "",
                                    0,
                                    "",
                                    0, 0, 0);
                            dbHandler.newMovimentoRisto(movimentoVariante);
                        }
                    }
                } else {
                    MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO - PRODOTTO NON TROVATO " + idProdottoCorrente + " - " + item.getDescrizioneProdotto());
                }
            }
            //aggiungo eventuale sconto a livello di ordine
            if(ordine.getImportoScontoServizio()!=0
                    && ordine.getScontoPercentualeServizio()!=0){
                MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO SCONTO "+ordine.getScontoPercentualeServizio()+" % DI EURO "+ordine.getImportoScontoServizio());
                //id prodotto -1 per lo sconto
                MovimentoRisto movimentoRisto = new MovimentoRisto(
                        -1,
                        dbHandler.getLastIdIvaFromMovimentiRisto(idTavolo,0),
                        idListino, //listino piattaforme
                        cassiere.getId(),
                        0,
                        0,
                        0,
                        idTavolo,
                        0,
                        "SC",
                        "SCONTO "+ordine.getScontoPercentualeServizio()+" %",
                        "",
                        0.0,
                        1.0,
                        -ordine.getImportoScontoServizio(),
                        -ordine.getImportoScontoServizio(),
                        -ordine.getImportoScontoServizio(),
                        DateController.internToday(),
                        DateController.internToday(),
                        "",
                        1,
                        1,
                        1,
                        "",
                        0,
                        "",
                        0, 0, 0);
                dbHandler.newMovimentoRisto(movimentoRisto);
            }
            //aggiungo eventuale sconto coupon a livello di ordine
            if(ordine.getImportoScontoCoupon()!=0
                    && !ordine.getCodiceCoupon().isEmpty()){
                MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO SCONTO COUPON "+ordine.getCodiceCoupon()+" DI EURO "+ordine.getImportoScontoCoupon());
                //id prodotto -1 per lo sconto
                MovimentoRisto movimentoRisto = new MovimentoRisto(
                        -1,
                        dbHandler.getLastIdIvaFromMovimentiRisto(idTavolo,0),
                        idListino, //listino piattaforme
                        cassiere.getId(),
                        0,
                        0,
                        0,
                        idTavolo,
                        0,
                        "SC",
                        "SCONTO COUPON "+ordine.getCodiceCoupon(),
                        "",
                        0.0,
                        1.0,
                        -ordine.getImportoScontoCoupon(),
                        -ordine.getImportoScontoCoupon(),
                        -ordine.getImportoScontoCoupon(),
                        DateController.internToday(),
                        DateController.internToday(),
                        "",
                        1,
                        1,
                        1,
                        "",
                        0,
                        "",
                        0, 0, 0);
                dbHandler.newMovimentoRisto(movimentoRisto);
            }
            //aggiungo eventuale costo di consegna a livello di ordine
            if(ordine.getImportoConsegna()!=0){
                MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO SPESE DI CONSEGNA "+ordine.getImportoConsegna());
                //id prodotto 0 per le spese di consegna
                MovimentoRisto movimentoRisto = new MovimentoRisto(
                        0,
                        dbHandler.getLastIdIvaFromMovimentiRisto(idTavolo,0),
                        idListino, //listino piattaforme
                        cassiere.getId(),
                        0,
                        0,
                        0,
                        idTavolo,
                        0,
                        "P",
                        "CONSEGNA A DOMICILIO",
                        "",
                        0.0,
                        1.0,
                        ordine.getImportoConsegna(),
                        ordine.getImportoConsegna(),
                        Precision.round(ordine.getImportoConsegna(), 2, BigDecimal.ROUND_HALF_UP),
                        DateController.internToday(),
                        DateController.internToday(),
                        "",
                        1,
                        1,
                        1,
                        "",
                        0,
                        "",
                        0, 0, 0);
                dbHandler.newMovimentoRisto(movimentoRisto);
            }
            // The table is read back from the database before it is opened. If it is null, nothing
            // opens and no error is shown.
            Tavolo tavoloEditabile = dbHandler.getTavoloById(idTavolo);
            if (tavoloEditabile != null) {
                //chiamo la pagina del tavolo
                startActivity(createIntent(TavoloActivity.class, tavoloEditabile));
                // Closing this activity keeps Back from returning to the room view.
                finish(); //chiudo la sala
            }
            // This return is what keeps a successful creation from showing the error message.
            return;
        }
        //il tavolo non è stato creato
        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si \u00e8 verificato un errore. Riprovare.", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every branch falls through to return true, so all menu items are consumed, including
        // unmatched ones.
        int id = menuItem.getItemId();
        if (id == R.id.action_logout) {
            goToLogIn();
        } else if (id == R.id.action_aggiorna_sala) {
            //setto il tavolo creabile
            createAsporto = CreateAsportoType.NIENTE;
            if (backButton.getTag() instanceof Sala) {
                Sala sala = (Sala) backButton.getTag();
                (new TavoliLoaderWorker((GestioneSaleActivity) this, sala)).execute();
            }
        } else if(id == R.id.action_elenco_prenotazioni) {
            ElencoPrenotazioniDialog elenco = new ElencoPrenotazioniDialog(this, cassiere, getSupportFragmentManager());
            // When a booking is selected, it is deleted first and its table is then opened through
            // checkOpenTavolo.
            elenco.setOnDismissListener(dialogInterface -> {
                if (elenco.getThisBooking() != null) {
                    dbHandler.deleteBookingById(elenco.getThisBooking().getId(),
                            elenco.getThisBooking().getIdTavolo(), elenco.getThisBooking().getIdSala());
                    checkOpenTavolo(dbHandler.getTavoloById(elenco.getThisBooking().getIdTavolo()));
                }
            });
            elenco.show();
        } else if (id == R.id.action_funzioni) {
            boolean checkTavoloAsportoCliccato = (boolean) Utils.LoadPreferences("ASPORTO_CLICK", this, "boolean");
            boolean checkTavoloWyDeliveryCliccato = (boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", this, "boolean");
            // The functions menu opens only when neither the takeaway view nor the WyDelivery view
            // is marked as clicked in the preferences.
            if (!checkTavoloAsportoCliccato && !checkTavoloWyDeliveryCliccato) {
                functionsQuickAction.show(findViewById(R.id.action_funzioni));
                functionsQuickAction.setAnimStyle(5);
            }
        } else if (id == R.id.action_switch) {
            boolean checkTavoloAsportoCliccato = (boolean) Utils.LoadPreferences("ASPORTO_CLICK", this, "boolean");
            boolean checkTavoloWyDeliveryCliccato = (boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", this, "boolean");
            //SWITCH BETWEEN CALENDAR & LIST OF TABLE
            menuItem.setChecked(!menuItem.isChecked());
            Utils.SavePreference("LAST_CALENDAR", menuItem.isChecked(), this);
            //setto il tavolo creabile
            createAsporto = CreateAsportoType.NIENTE;
            //aggiorno la pagina
            if (checkTavoloAsportoCliccato) {
                asportoButton.performClick();
            } else if (checkTavoloWyDeliveryCliccato) {
                wydeliveryButton.performClick();
            }
        } else if (id == R.id.action_filter) {
            filterCalendar();
        } else if (id == R.id.action_legenda_asporto) {
            new LegendaDialog(this, LegendaDialog.TipoLegenda.ASPORTO).show();
        }
        return true;
    }
}

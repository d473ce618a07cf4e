/*
 * Builds a full financial report off the UI thread and hands it back through a callback. The
 * constructor captures the cashier, the report filter and a fidelity filter, and creates one empty
 * ItemCompleteRapportoFinanziario. onPreExecute shows a progress dialog. doInBackground then runs
 * a fixed sequence of DBHandler queries, folding each result cursor into that same report object.
 * onPostExecute passes the dialog and either the filled report or null to
 * ILoadRapportoFinanziario. Which sections are queried depends on the movement search type, two
 * cashier flags, and the activation object's restaurant, pro and fidelity licence checks.
 */
package it.obvedor.wycash.workers.rpfinanziario;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.fragments.stats.RFTabFidelityCard;
import it.obvedor.wycash.interfaces.ILoadRapportoFinanziario;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.filter.FilterRFFidelity;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.models.stats.ItemCompleteRapportoFinanziario;
import it.obvedor.wycash.models.stats.RF_AliquoteIva;
import it.obvedor.wycash.models.stats.RF_FasciaOraria;
import it.obvedor.wycash.models.stats.RF_FormePagamento;
import it.obvedor.wycash.models.stats.RF_GiftCardCassieri;
import it.obvedor.wycash.models.stats.RF_GiftCardGiorni;
import it.obvedor.wycash.models.stats.RF_ItemAcconti;
import it.obvedor.wycash.models.stats.RF_Ristorazione;
import it.obvedor.wycash.models.stats.RF_VenditaCameriere;
import it.obvedor.wycash.models.stats.RF_VenditaCassiere;
import it.obvedor.wycash.models.stats.RF_VendutoGiorni;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.math.BigDecimal;

/**
 * The Boolean result of doInBackground only tells onPostExecute whether to deliver the report or
 * null; no input parameters are used, since everything comes from the constructor.
 */
public class StatWorker extends AsyncTask<Void,Boolean,Boolean> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private final ILoadRapportoFinanziario iLoadRapportoFinanziario;
    private final FilterRapportoFinanziario filterRapportoFinanziario;
    private final ItemCompleteRapportoFinanziario itemRapporto;
    /**
     * Not final because the dialog is created in onPreExecute on the UI thread, after
     * construction, and then handed to the callback in onPostExecute.
     */
    private CustomProgressDialog pd;
    /**
     * Read once at construction. Its isRistorazione, isPro and CheckWyfidelityLicenceActivation
     * checks decide whether the restaurant, waiter and gift card sections are built.
     */
    private final ActivationObject ao;

    /**
     * filterRFFidelity may be null. In that case a fidelity filter is derived from the report
     * filter with the FidelityCard statistic type, so itemRapporto always has a fidelity filter
     * before doInBackground reads it.
     */
    public StatWorker(Context mContext, Cassiere cassiere, FilterRapportoFinanziario filterRapportoFinanziario,
                      FilterRFFidelity filterRFFidelity,
                      ILoadRapportoFinanziario iLoadRapportoFinanziario) {
        this.mContext = mContext;
        // This single handler serves every query in doInBackground.
        dbHandler = DBHandler.getInstance(mContext);

        this.cassiere = cassiere;
        this.itemRapporto = new ItemCompleteRapportoFinanziario();
        this.filterRapportoFinanziario = filterRapportoFinanziario;
        this.iLoadRapportoFinanziario = iLoadRapportoFinanziario;
        this.ao = WycashApplication.getAo(mContext);
        this.itemRapporto.setFilterFidelity(filterRFFidelity == null ?
                new FilterRFFidelity(filterRapportoFinanziario, RFTabFidelityCard.TIPO_STATISTICA.FidelityCard) : filterRFFidelity);
    }

    @Override
    protected void onPreExecute() {
        // Built and shown on the UI thread before the background queries start, using the waiting
        // title and the rf39 message resource.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(mContext.getResources().getString(R.string.rf39));
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Declared outside the try so the finally block can close whichever cursor was open when
        // an exception interrupted the sequence.
        Cursor cursor = null;
        SimpleDateFormat f;
        try {
            // When categories are selected, they are resolved to product ids and stored on the
            // filter first. Every later query then receives the product restriction. This changes
            // the caller's filter object.
            if(!filterRapportoFinanziario.getIdCategorie().isEmpty()) {
                filterRapportoFinanziario.setFilterIdProd(dbHandler.getIdProductsByCategory(filterRapportoFinanziario.getIdCategorie()));
            }

            itemRapporto.setAlberoCat(dbHandler.getCategorie());
            itemRapporto.setRfCategorie(dbHandler.getItemsRFCategorie(filterRapportoFinanziario));
            itemRapporto.setRfProdotti(dbHandler.getItemsRFProdotti(filterRapportoFinanziario));
            itemRapporto.setRfFidelityCard(dbHandler.getItemsRFFidelityCard(itemRapporto.getFilterFidelity()));
            // The set calls overwrite on each row, so the last row wins. An empty cursor leaves
            // the returns fields at their initial values. The euro amount is stored as a positive
            // number whatever its sign in the result.
            cursor = dbHandler.getTotaliResoRapporto(filterRapportoFinanziario);

            while(cursor.moveToNext()){
                itemRapporto.setTotaleEuroReso(Math.abs(cursor.getDouble(0)));
                itemRapporto.setTotaleMovimentiReso(cursor.getInt(1));
            }
            cursor.close();

            // Invoices, direct invoices and credit notes are only loaded when the search is not
            // restricted to management movements.
            if(!filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE)) {
                cursor = dbHandler.getTotaleEuroFattureRapporto(filterRapportoFinanziario);

                while(cursor.moveToNext()){
                    itemRapporto.setNumFatture(cursor.getInt(0));
                    itemRapporto.setTotaleEuroFatture(cursor.getDouble(1));
                }
                cursor.close();

                cursor = dbHandler.getTotaleEuroFattureDiretteRapporto(filterRapportoFinanziario);

                while(cursor.moveToNext()){
                    // Only column 1 of this result is read.
                    itemRapporto.setTotaleEuroFattureDirette(cursor.getDouble(1));
                }
                cursor.close();

                cursor = dbHandler.getTotaleEuroNoteCreditoRapporto(filterRapportoFinanziario);

                while(cursor.moveToNext()){
                    itemRapporto.setNumNoteCredito(cursor.getInt(0));
                    itemRapporto.setTotaleEuroNoteCredito(cursor.getDouble(1));
                }
                cursor.close();
            }

            // Cancelled totals use increment methods, so several rows add up instead of
            // overwriting each other.
            cursor = dbHandler.getTotaliAnnullatiRapporto(filterRapportoFinanziario);

            while(cursor.moveToNext()){
                itemRapporto.incrementeTotaleEuroAnnullato(cursor.getDouble(0));
                itemRapporto.incrementeTotalePezziAnnullato(cursor.getDouble(1));
                itemRapporto.incrementeScontriniAnnullati(cursor.getInt(2));
            }
            cursor.close();

            // Line discounts here and whole-receipt discounts below accumulate into the same
            // discount totals. Each amount is rounded to two decimals half-up and then made
            // positive, for example -3.456 becomes -3.46 and then adds 3.46.
            cursor = dbHandler.getTotaliScontoRigoRapporto(filterRapportoFinanziario);

            while(cursor.moveToNext()){
                itemRapporto.incrementeTotaleEuroSconti(Math.abs(Precision.round(cursor.getDouble(0),2,BigDecimal.ROUND_HALF_UP)));
                itemRapporto.incrementeTotaleMovimentiSconti(cursor.getInt(1));
            }
            cursor.close();

            cursor = dbHandler.getTotaliScontoRapporto(filterRapportoFinanziario);

            while(cursor.moveToNext()){
                itemRapporto.incrementeTotaleEuroSconti(Math.abs(Precision.round(cursor.getDouble(0),2,BigDecimal.ROUND_HALF_UP)));
                itemRapporto.incrementeTotaleMovimentiSconti(cursor.getInt(1));
            }
            cursor.close();

            cursor = dbHandler.getTotaliScontriniRapporto(filterRapportoFinanziario);

            while(cursor.moveToNext()){
                itemRapporto.setTotaleEuroScontrini(cursor.getDouble(0));
                itemRapporto.setTotaleNumeroScontrini(cursor.getInt(1));
            }
            cursor.close();

            // Each row becomes one VAT rate entry, appended in cursor order.
            cursor = dbHandler.getAliquoteRapporto(filterRapportoFinanziario);
            while (cursor.moveToNext()){
                itemRapporto.getRfAliquoteIva().add(new RF_AliquoteIva(cursor.getInt(0),cursor.getString(1),cursor.getDouble(2),cursor.getInt(3)));
            }
            cursor.close();

            // Float accumulators, one per payment column of the payment query. The counters count
            // rows where that method carried a positive amount.
            float tot_contanti = 0, tot_bancomat = 0, tot_carta_credito=0, tot_satispay=0,
                    tot_ticket=0, tot_postepaypal=0, tot_paytag=0, tot_payttablet=0, tot_altro = 0;
            int nScontrini_contanti = 0,nScontrini_bancomat = 0,nScontrini_carta = 0,nScontrini_satyspay=0, nScontrini_ticket=0, nScontrini_postepaypal=0, nScontrini_paytag=0;
            int nScontrini_payttablet = 0, nScontrini_altro = 0;

            // Each row holds one movement's amount per payment method in columns 0 to 9. A column
            // adds to its count only when it is above zero. A split payment of 10 cash and 5 card
            // therefore adds one receipt and 10 to cash, and one receipt and 5 to card.
            cursor = dbHandler.getFormeDiPagamentoRapporto(filterRapportoFinanziario);

            // columns 4 and 8 are both summed into the ticket totals
            while (cursor.moveToNext()) {
                if (cursor.getFloat(0) > 0) {
                    nScontrini_contanti += 1;
                    tot_contanti += cursor.getFloat(0);
                }
                if (cursor.getFloat(1) > 0) {
                    nScontrini_bancomat += 1;
                    tot_bancomat+= cursor.getFloat(1);
                }
                if (cursor.getFloat(2) > 0){
                    nScontrini_carta += 1;
                    tot_carta_credito+= cursor.getFloat(2);
                }
                if (cursor.getFloat(3) > 0) {
                    nScontrini_satyspay += 1;
                    tot_satispay+= cursor.getFloat(3);
                }
                if (cursor.getFloat(4) > 0) {
                    nScontrini_ticket += 1;
                    tot_ticket+= cursor.getFloat(4);
                }
                if (cursor.getFloat(5) > 0) {
                    nScontrini_postepaypal += 1;
                    tot_postepaypal+= cursor.getFloat(5);
                }
                if (cursor.getFloat(6) > 0) {
                    nScontrini_paytag += 1;
                    tot_paytag+= cursor.getFloat(6);
                }
                if (cursor.getFloat(7) > 0) {
                    nScontrini_payttablet += 1;
                    tot_payttablet+= cursor.getFloat(7);
                }
                if (cursor.getFloat(8) > 0) {
                    nScontrini_ticket += 1;
                    tot_ticket+= cursor.getFloat(8);
                }
                if (cursor.getFloat(9) > 0) {
                    // Column 9 feeds the "Altro" totals, which are only shown under the cashier
                    // flag checked further down.
                    nScontrini_altro += 1;
                    tot_altro+= cursor.getFloat(9);
                }
            }
            cursor.close();

            // The first four entries are always appended in this fixed order with localized
            // labels, even when their totals are zero.
            ArrayList<RF_FormePagamento> rfFormePagamentos = itemRapporto.getRfFormePagamento();
            rfFormePagamentos.add(new RF_FormePagamento(mContext.getResources().getString(R.string.p1),tot_contanti,nScontrini_contanti));
            rfFormePagamentos.add(new RF_FormePagamento(mContext.getResources().getString(R.string.p2),tot_bancomat,nScontrini_bancomat));
            rfFormePagamentos.add(new RF_FormePagamento(mContext.getResources().getString(R.string.p3),tot_carta_credito,nScontrini_carta));
            rfFormePagamentos.add(new RF_FormePagamento(mContext.getResources().getString(R.string.p4),tot_satispay,nScontrini_satyspay));

            // Extra methods are listed only when the cashier's flag allows it. Each configured
            // payment form with internal code 5 to 8 is paired with its accumulator and labelled
            // with its own description. Forms with other codes add nothing.
            if(cassiere.getFlagAltro()) {
                ArrayList<FormaPagamento> listaPagamenti = dbHandler.getFormePagamento();
                if (listaPagamenti != null) {
                    for (FormaPagamento fp : listaPagamenti) {
                        switch (fp.getCodiceInterno()) {
                            case 5:
                                itemRapporto.getRfFormePagamento().add(new RF_FormePagamento(fp.getDescrizione(), tot_ticket, nScontrini_ticket));
                                break;
                            case 6:
                                itemRapporto.getRfFormePagamento().add(new RF_FormePagamento(fp.getDescrizione(), tot_postepaypal, nScontrini_postepaypal));
                                break;
                            case 7:
                                itemRapporto.getRfFormePagamento().add(new RF_FormePagamento(fp.getDescrizione(), tot_paytag, nScontrini_paytag));
                                break;
                            case 8:
                                itemRapporto.getRfFormePagamento().add(new RF_FormePagamento(fp.getDescrizione(), tot_payttablet, nScontrini_payttablet));
                        }
                    }
                }
            }

            // Secondary payment forms are appended with the amount from column 1 and a receipt
            // count fixed at 0.
            cursor = dbHandler.getFormeDiPagamentoSecondarieRapporto(filterRapportoFinanziario);

            while (cursor.moveToNext()) {
                itemRapporto.getRfFormePagamento().add(new RF_FormePagamento(cursor.getString(0), cursor.getFloat(1), 0));
            }
            cursor.close();

            // The "Altro" entry needs both the cashier's management movement flag and a search
            // type other than SCONTRINO. Its label is a literal, not a resource string.
            if(cassiere.getFlagVisualizzaMovimentiGestionali()) {
                if (!filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO)) {
                    itemRapporto.getRfFormePagamento().add(new RF_FormePagamento("Altro", tot_altro, nScontrini_altro));
                }
            }

            // The invoice payment breakdown runs only outside management movement searches and
            // when getOraFine() is 0. Each row's column 0 id is looked up through
            // getPagamentiFtpaBy to obtain the description shown.
            if(!filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE) &&
                    filterRapportoFinanziario.getOraFine() == 0) {
                cursor = dbHandler.getTotalePagamentiFatturaRapport(filterRapportoFinanziario);

                while (cursor.moveToNext()) {
                    PagamentoFTPA pagamentoFTPA = dbHandler.getPagamentiFtpaBy(cursor.getInt(0));
                    itemRapporto.getRfFormePagamentoFattura().add(new RF_FormePagamento(pagamentoFTPA.getDescrizione(),
                            cursor.getFloat(1),
                            cursor.getInt(2)));
                }
                cursor.close();
            }

            if(!filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE)) {

                // Cash movements are loaded by start date, end date and report type. Their total
                // is built by adding each movement's valore; a null list leaves the total
                // unchanged.
                itemRapporto.setMovimentiCassa(dbHandler.getMovimentiCassaByDate(filterRapportoFinanziario.getTmpInizio(),
                        filterRapportoFinanziario.getTmpFine(), filterRapportoFinanziario.getTypeOfRapporto()));

                if (itemRapporto.getMovimentiCassa() != null) {
                    for (MovimentiCassa mc : itemRapporto.getMovimentiCassa()) {
                        itemRapporto.incrementeTotaleMovimentiCassa(mc.getValore());
                    }
                }
            }

            cursor = dbHandler.getTotalePezziRapporto(filterRapportoFinanziario);

            while (cursor.moveToNext()) {
                itemRapporto.setTotalePezzi(cursor.getDouble(0));
            }
            cursor.close();

            // These two values are the denominators for the per-cashier and restaurant percentages
            // below. Column 0 is the billable total and column 1 the sent total; the last row read
            // wins.
            double totale_send_fat = 0.0, totale_attivo_fatturazione = 0.0;

            cursor = dbHandler.getTotaleSCFFTRapporto(filterRapportoFinanziario);
            while (cursor.moveToNext()) {
                totale_send_fat = cursor.getDouble(1);
                totale_attivo_fatturazione = cursor.getDouble(0);
            }
            cursor.close();

            cursor = dbHandler.getVenditaCassieriRapporto(filterRapportoFinanziario);

            // Percentages are each cashier's share of the two totals, rounded to two decimals. For
            // example, 250 billable out of 1000 gives 25.0. The average receipt is column 3
            // divided by the receipt count in column 4, for example 300 / 12 = 25.0.
            while (cursor.moveToNext()){
                double percentuale_totale_fatturabile = Precision.round(((cursor.getDouble(2)/totale_attivo_fatturazione) * 100),2,BigDecimal.ROUND_HALF_UP);
                double percentuale_totale_send_fat = Precision.round(((cursor.getDouble(3)/totale_send_fat) * 100),2,BigDecimal.ROUND_HALF_UP);
                double media_valore_scontrino = Precision.round(cursor.getDouble(3)/cursor.getInt(4),2,BigDecimal.ROUND_HALF_UP);
                itemRapporto.getRfVenditaCassieri().add(new RF_VenditaCassiere(cursor.getInt(0),
                        cursor.getString(1),
                        Precision.round(cursor.getDouble(2),3,BigDecimal.ROUND_HALF_UP),
                        percentuale_totale_fatturabile,
                        cursor.getDouble(3),
                        percentuale_totale_send_fat,
                        media_valore_scontrino,
                        cursor.getInt(4)));
            }
            cursor.close();

            // The restaurant section runs only when the activation object reports restaurant mode.
            if(ao.isRistorazione()) {
                cursor = dbHandler.getVenditaRistorazioneRapporto(filterRapportoFinanziario);

                double perc_val_tot;
                while (cursor.moveToNext()) {

                    // Each row's share of the sent total from the SCFFT query, for example 50 out
                    // of 400 gives 12.5.
                    perc_val_tot = Precision.round((cursor.getDouble(0) / totale_send_fat) * 100,2,BigDecimal.ROUND_HALF_UP);

                    itemRapporto.getRfRistorazione().add(new RF_Ristorazione(cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getFloat(0), cursor.getInt(4), perc_val_tot, cursor.getDouble(5)));
                }

                // Cover charges are merged into restaurant rows already loaded, matched on columns
                // 0, 4 and 3. This is skipped when no rows exist or the filter is by category. The
                // cursor from the loop above is closed only on this path or the pro path.
                if(!itemRapporto.getRfRistorazione().isEmpty() && !filterRapportoFinanziario.filterByCat()){
                    cursor.close();

                    cursor = dbHandler.getVenditaCopertoRistorazioneRapporto(filterRapportoFinanziario);

                    while (cursor.moveToNext()){
                        RF_Ristorazione ristorazioneCurrent = itemRapporto.getRistorazioneById(cursor.getLong(0),
                                cursor.getString(4),
                                cursor.getLong(3));
                        ristorazioneCurrent.setNumCoperti(cursor.getInt(1));
                        ristorazioneCurrent.setTotaleCoperti(cursor.getDouble(2));
                    }
                }

                // Waiter sales require the pro licence on top of restaurant mode.
                if(ao.isPro()) {
                    cursor.close();

                    cursor = dbHandler.getVenditaCameriereRapporto(filterRapportoFinanziario);
                    while (cursor.moveToNext()) {
                        itemRapporto.getRfVenditaCamerieri().add(new RF_VenditaCameriere(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3)));
                    }
                    cursor.close();

                    if (!itemRapporto.getRfVenditaCamerieri().isEmpty()) {

                        // Cover data per waiter is added only without a category filter. Rows
                        // whose waiter id is not among the loaded waiters are ignored by the null
                        // check. The cover pieces also raise the waiter's sold pieces.
                        if (!filterRapportoFinanziario.filterByCat()) {
                            cursor = dbHandler.getCopertiCameriereRapporto(filterRapportoFinanziario);

                            while (cursor.moveToNext()) {
                                RF_VenditaCameriere venditaCameriereCurrent = itemRapporto.getVenditaCameriereById(cursor.getInt(0));
                                if (venditaCameriereCurrent != null) {
                                    venditaCameriereCurrent.setPzCoperto(cursor.getDouble(1));
                                    venditaCameriereCurrent.setTotCoperto(cursor.getDouble(2));
                                    venditaCameriereCurrent.updatePezziVenduti(cursor.getDouble(1));
                                }
                            }
                            cursor.close();
                        }

                        // Called with false, this query gives the waiters' piece and value totals.
                        // The call with true, made only without a category filter, gives cover
                        // count and value, and that cover value is also added to the waiters'
                        // value total.
                        cursor = dbHandler.getTotaliCamerieriRapporto(filterRapportoFinanziario, false);
                        while (cursor.moveToNext()) {
                            itemRapporto.setTotalePezziCamerieri(cursor.getDouble(0));
                            itemRapporto.setTotaleValoreCamerieri(cursor.getDouble(1));
                        }

                        if (!filterRapportoFinanziario.filterByCat()) {
                            cursor.close();
                            cursor = dbHandler.getTotaliCamerieriRapporto(filterRapportoFinanziario, true);
                            while (cursor.moveToNext()) {
                                itemRapporto.setTotaleCopertiCamerieri(cursor.getDouble(0));
                                itemRapporto.setTotaleValoreCopertiCameriere(cursor.getDouble(1));
                                itemRapporto.addTotaleValoreCamerieri(cursor.getDouble(1));
                            }
                        }
                    }
                }
            }

            // Closes the cursor last assigned in the restaurant branch, which some of its paths
            // leave open.
            cursor.close();

            cursor = dbHandler.getVenditaOraRapporto(filterRapportoFinanziario);
            while (cursor.moveToNext()){
                // Each hourly band is labelled by prefixing "Ore " to the hour string in column 1.
                itemRapporto.getRfFasceOrarie().add(new RF_FasciaOraria("Ore "+cursor.getString(1), cursor.getFloat(0),cursor.getInt(2)));
            }
            cursor.close();

            SimpleDateFormat currentPattern = DateController.getInstance(mContext).getCurrentPatternData();
            // The daily breakdown runs when the start and end strings differ (ignoring case) or
            // the report type is 1. Dates are parsed with the international pattern and
            // reformatted in the device's current pattern. A parse failure throws into the catch
            // and fails the whole report.
            if(!filterRapportoFinanziario.getTmpInizio().equalsIgnoreCase(filterRapportoFinanziario.getTmpFine()) || filterRapportoFinanziario.getTypeOfRapporto() == 1 ) {
                cursor = dbHandler.getVendutoGiornoRapporto(filterRapportoFinanziario);
                f = DateController.getInternationalPattern();
                Date dataString;
                while (cursor.moveToNext()) {
                    dataString = f.parse(cursor.getString(1));
                    itemRapporto.getRfVendutoGiorni().add(new RF_VendutoGiorni(currentPattern.format(dataString), cursor.getFloat(0), cursor.getInt(2)));
                }
                cursor.close();
            }

            // Gift card and prepaid statistics need the fidelity licence. Their date column is
            // parsed with getInternationalPatternData, not the pattern used for daily sales.
            if(ao.CheckWyfidelityLicenceActivation()){
                f = DateController.getInternationalPatternData();

                cursor = dbHandler.getVendutoGiftGiorniRapporto(filterRapportoFinanziario);
                Date dataString;
                while (cursor.moveToNext()){
                    dataString = f.parse(cursor.getString(0));
                    itemRapporto.getRfGiftCardGiorni().add(new RF_GiftCardGiorni(currentPattern.format(dataString),cursor.getFloat(1),cursor.getFloat(3),cursor.getInt(2),cursor.getInt(4)));
                }
                cursor.close();

                cursor = dbHandler.getVendutoGiftCassieriRapporto(filterRapportoFinanziario);
                while (cursor.moveToNext()){
                    // Columns are read out of order on purpose: amounts come from columns 2 and 4
                    // and counts from 3 and 5, matching the constructor's parameter order. The
                    // prepaid per-cashier block below uses the same mapping.
                    itemRapporto.getRfGiftCardCassieri().add(new RF_GiftCardCassieri(cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getFloat(2),
                            cursor.getFloat(4),
                            cursor.getInt(3),
                            cursor.getInt(5)));
                }
                cursor.close();

                cursor = dbHandler.getVendutoPrepagateGiorniRapporto(filterRapportoFinanziario);
                while (cursor.moveToNext()){
                    dataString = f.parse(cursor.getString(0));
                    itemRapporto.getRfPrepagateGiorni().add(new RF_GiftCardGiorni(currentPattern.format(dataString),cursor.getFloat(1),cursor.getFloat(3),cursor.getInt(2),cursor.getInt(4)));
                }
                cursor.close();

                cursor = dbHandler.getVendutoPrepagateCassieriRapporto(filterRapportoFinanziario);
                while (cursor.moveToNext()){
                    itemRapporto.getRfPrepagateCassieri().add(new RF_GiftCardCassieri(cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getFloat(2),
                            cursor.getFloat(4),
                            cursor.getInt(3),
                            cursor.getInt(5)));
                }
                cursor.close();
            }

            // Deposits are set, not appended, so only the last row's three values are kept.
            cursor = dbHandler.getAccontiRapporto(filterRapportoFinanziario);

            while (cursor.moveToNext()) {
                itemRapporto.setRfItemAcconti(new RF_ItemAcconti(cursor.getDouble(0), cursor.getDouble(1), cursor.getDouble(2)));
            }
            cursor.close();

            return true;
        } catch (Exception e) {
            // Any failure is logged with the cashier and the exception message, then written to
            // the debug logger. The method returns false, and onPostExecute then sends null.
            MainLogger.getInstance(mContext).writeLog(cassiere,"CRASH - Caricamento Rapporto finanziario : "+e.getMessage());
            DebugLogger.getInstance().writeException(e);
            return false;
        } finally {
            // Closes the cursor that was open when the exception struck. On success it closes the
            // last cursor a second time.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the UI thread. The callback receives the dialog created in onPreExecute together
        // with the report, or null when doInBackground failed.
        iLoadRapportoFinanziario.completeOperation(pd,aBoolean?itemRapporto:null);
    }
}

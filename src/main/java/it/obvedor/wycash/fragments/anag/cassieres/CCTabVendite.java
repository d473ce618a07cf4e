/*
 * Builds the sales-permission tab of the cashier editor. It copies a Cassiere's flags into a grid
 * of switches and hides the switches that the activation and configuration rule out. It also keeps
 * a master "select all" checkbox in step with the rest of the switches. Each switch's state is
 * exposed as 1 or 0 through a getter, so the screen that owns the tab can read the choices back.
 * Toggling shift management or advance management is forwarded to the function-keys tab so both
 * tabs stay consistent.
 */
package it.obvedor.wycash.fragments.anag.cassieres;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;

public class CCTabVendite extends Fragment {
    /**
     * View fields are bound in onCreateView, so they and every getter that reads them can be used
     * only once the view exists.
     */
    private SwitchView contanti, carta, credito, assegni, altro, addCommento, gestioneTurni, chiusuraContanti, chiusuraGiftCard, chiusuraPrepagata, satisPay;
    private SwitchView creditoSegueFattura;
    private SwitchView svuotaTavolo, dividiTavolo, spostaTavolo, unisciTavolo, prenotaTavolo, svuotaTuttiTavoli, consultaPrenotazione;
    private SwitchView eliminaRigo, modificaRigo, scontoRigo, incrementaQty, decrementoQty, addVariante, removeVariante, saltaCoperto, variantiImporto0, checkDivConto, checkGestioneAcconto,
            checkCreaAcconto, checkModificaAcconto, checkEliminaAcconto, checkAccontiScaduti, modificaMovTrasmesso, checkChiusuraCarte, checkAccontiDataScadenza;
    /**
     * Master checkbox: clicking it copies its state onto the switches below, and clicking any
     * other switch recomputes it through allCheked.
     */
    private AppCompatCheckBox allVenditePagamento;
    /**
     * Parameter grids whose column count is set from WycashModels.columCf() when the view is
     * built.
     */
    private GridLayout gridParmTavolo, gridParmRigoVendita, gridParamPagamento;
    private LinearLayout linearTavoloPermessi, linearAccontoPermessi;

    /**
     * Source of the initial switch states; when null, the switches keep their layout defaults and
     * the master checkbox is not synced at load.
     */
    private final Cassiere modCassiere;
    private final ActivationObject activationObject;
    private final Configuration configuration;
    /**
     * Receives shift and advance toggles; a null value marks a tab the system rebuilt without
     * data, which onCreate removes.
     */
    private final CCTabTastiFunzione ccTabTastiFunzione;

    public CCTabVendite(Cassiere cassiere, ActivationObject object, Configuration configuration, CCTabTastiFunzione ccTabTastiFunzione) {
        this.modCassiere = cassiere;
        this.activationObject = object;
        this.configuration = configuration;
        this.ccTabTastiFunzione = ccTabTastiFunzione;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabVendite() {
        this(null, null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A tab recreated through the no-argument constructor has no function-keys tab, so it
        // takes itself out of the fragment manager instead of showing empty permissions.
        if (ccTabTastiFunzione == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.cc_vendite_fragment, container, false);

        linearTavoloPermessi = v.findViewById(R.id.linearTavoloPermessi);
        linearAccontoPermessi = v.findViewById(R.id.linearAccontoPermessi);
        gridParmTavolo = v.findViewById(R.id.gridParmTavolo);
        gridParmRigoVendita = v.findViewById(R.id.gridParmRigoVendita);
        gridParamPagamento = v.findViewById(R.id.gridParamPagamento);
        contanti = v.findViewById(R.id.checkContanti);
        carta = v.findViewById(R.id.checkCarte);
        credito = v.findViewById(R.id.checkCredito);
        altro = v.findViewById(R.id.checkAltro);
        assegni = v.findViewById(R.id.checkAssegni);
        eliminaRigo = v.findViewById(R.id.checkEliminaRigo);
        modificaRigo = v.findViewById(R.id.checkModificaRigo);
        scontoRigo = v.findViewById(R.id.checkScontoRigo);
        incrementaQty = v.findViewById(R.id.checkIncrementaQty);
        decrementoQty = v.findViewById(R.id.checkDecrementaQty);
        addVariante = v.findViewById(R.id.checkAddVariante);
        removeVariante = v.findViewById(R.id.checkRemoveVariante);
        addCommento = v.findViewById(R.id.checkAddCommento);
        svuotaTavolo = v.findViewById(R.id.checkSvuotaTavolo);
        dividiTavolo = v.findViewById(R.id.checkDividiTavolo);
        spostaTavolo = v.findViewById(R.id.checkSpostaTavolo);
        unisciTavolo = v.findViewById(R.id.checkUnisciTavolo);
        prenotaTavolo = v.findViewById(R.id.checkPrenotaTavolo);
        svuotaTuttiTavoli = v.findViewById(R.id.checkSvuotaTuttiTavoli);
        consultaPrenotazione = v.findViewById(R.id.checkConsultaPrenotazioni);
        allVenditePagamento = v.findViewById(R.id.checkSelezionaFormePagamento);
        gestioneTurni = v.findViewById(R.id.checkGestioneTurni);
        creditoSegueFattura = v.findViewById(R.id.checkCreditoSegueFattura);
        modificaMovTrasmesso = v.findViewById(R.id.checkModificaMovimentato);
        chiusuraContanti = v.findViewById(R.id.checkChiusuraContanti);
        checkChiusuraCarte = v.findViewById(R.id.checkChiusuraCarte);
        chiusuraGiftCard = v.findViewById(R.id.checkGiftCard);
        chiusuraPrepagata = v.findViewById(R.id.checkPrepagata);
        satisPay = v.findViewById(R.id.checkSatisPay);
        saltaCoperto = v.findViewById(R.id.checkSaltaInserimentoCoperto);
        variantiImporto0 = v.findViewById(R.id.checkVarianteImportoAZero);
        checkDivConto = v.findViewById(R.id.checkDivConto);
        checkCreaAcconto = v.findViewById(R.id.checkCreaAcconto);
        checkModificaAcconto = v.findViewById(R.id.checkModificaAcconto);
        checkEliminaAcconto = v.findViewById(R.id.checkEliminaAcconto);
        checkGestioneAcconto = v.findViewById(R.id.checkGestioneAcconto);
        checkAccontiScaduti = v.findViewById(R.id.checkUtilizzaAccontoScaduto);
        checkAccontiDataScadenza = v.findViewById(R.id.checkModificaDataAcconti);

        // The same column count is used for all three grids, so their columns line up.
        gridParmTavolo.setColumnCount(WycashModels.columCf());
        gridParmRigoVendita.setColumnCount(WycashModels.columCf());
        gridParamPagamento.setColumnCount(WycashModels.columCf());

        creditoSegueFattura.setVisibility(configuration.isXml70() ? View.VISIBLE : View.GONE);


        if (modCassiere != null) {
            contanti.setChecked(modCassiere.getFlagContanti());
            carta.setChecked(modCassiere.getFlagCarte());
            credito.setChecked(modCassiere.getFlagCredito());
            assegni.setChecked(modCassiere.getFlagAssegni());
            altro.setChecked(modCassiere.getFlagAltro());
            creditoSegueFattura.setChecked(configuration.isXml70() && modCassiere.getFlagCreditoSegueFattura());
            eliminaRigo.setChecked(modCassiere.getFlagEliminaRigo());
            modificaRigo.setChecked(modCassiere.getFlagModificaRigo());
            scontoRigo.setChecked(modCassiere.getFlagScontoRigo());
            incrementaQty.setChecked(modCassiere.getFlagIncrementaQty());
            decrementoQty.setChecked(modCassiere.getFlagDecrementaQty());
            addVariante.setChecked(modCassiere.getFlagAddVariante());
            removeVariante.setChecked(modCassiere.getFlagRemoveVariante());
            addCommento.setChecked(modCassiere.getFlagAddCommento());
            gestioneTurni.setChecked(modCassiere.getFlagGestioneTurni());
            svuotaTavolo.setChecked(modCassiere.getFlagSvuotaTavolo());
            dividiTavolo.setChecked(modCassiere.getFlagDividiTavolo());
            spostaTavolo.setChecked(modCassiere.getFlagSpostaTavolo());
            unisciTavolo.setChecked(modCassiere.getFlagUnisciTavolo());
            prenotaTavolo.setChecked(modCassiere.getFlagPrenotaTavolo());
            svuotaTuttiTavoli.setChecked(modCassiere.getFlagSvuotaTuttiTavoli());
            consultaPrenotazione.setChecked(modCassiere.getFlagConsultaPrenotazioni());
            modificaMovTrasmesso.setChecked(modCassiere.getFlagModificaMovimentoTrasmesso());
            chiusuraContanti.setChecked(modCassiere.getFlagAbilitaChiusuraContanti());
            checkChiusuraCarte.setChecked(modCassiere.getFlagAbilitaChiusuraCarte());
            chiusuraGiftCard.setChecked(modCassiere.getFlagPagamentoGiftCard());
            satisPay.setChecked(modCassiere.getSatisPay());
            chiusuraPrepagata.setChecked(modCassiere.isFlagPagamentoPrepagata());
            saltaCoperto.setChecked(modCassiere.getFlagSaltaCoperto());
            variantiImporto0.setChecked(modCassiere.getFlagVariantiImportoZero());
            checkDivConto.setChecked(modCassiere.getFlagAbilitaDivConto());
            checkCreaAcconto.setChecked(modCassiere.getFlagCreaAcconto());
            checkModificaAcconto.setChecked(modCassiere.getFlagModificaAcconto());
            checkEliminaAcconto.setChecked(modCassiere.getFlagEliminaAcconto());
            checkAccontiScaduti.setChecked(modCassiere.getFlagUsaAccontiScaduti());
            checkGestioneAcconto.setChecked(modCassiere.getFlagGestioneAcconto());
            checkAccontiDataScadenza.setChecked(modCassiere.getFlagModificaDataAcconti());

            // The modificaRigo listener is only attached further down, so the rule that a movement
            // change needs row editing is applied here by hand. The dependent switch is left off
            // and disabled.
            if (!modificaRigo.isChecked()) {
                modificaMovTrasmesso.setEnabled(false);
                modificaMovTrasmesso.setChecked(false);
            }

            // Runs after every flag is loaded. For example, a cashier with all flags set except
            // contanti starts with the master checkbox unchecked.
            allVenditePagamento.setChecked(allCheked());
        }
        // Called even without a cashier, so the advance sub-permissions start enabled or disabled
        // to match whatever state checkGestioneAcconto was loaded with.
        enablePermessiAcconto();

        // SatisPay is hidden by default and shown below if either SatisPay configuration flag is
        // set.
        satisPay.setVisibility(View.GONE);

        if (configuration.haveSatisPayArgentea() || configuration.haveSatisPay()) {
            satisPay.setVisibility(View.VISIBLE);
        }

        //Listener

        View.OnClickListener checkListener = view -> {

            // Master click: every switch takes the master's new state. creditoSegueFattura only
            // turns on when isXml70 holds, and checkGestioneAcconto never turns on in a lite
            // activation. modificaRigo is set before modificaMovTrasmesso, and
            // checkGestioneAcconto before its sub-permissions, so the dependent switches get their
            // value written last.
            if (view.getId() == R.id.checkSelezionaFormePagamento) {
                creditoSegueFattura.setChecked(configuration.isXml70() && allVenditePagamento.isChecked());
                contanti.setChecked(allVenditePagamento.isChecked());
                carta.setChecked(allVenditePagamento.isChecked());
                credito.setChecked(allVenditePagamento.isChecked());
                altro.setChecked(allVenditePagamento.isChecked());
                assegni.setChecked(allVenditePagamento.isChecked());
                eliminaRigo.setChecked(allVenditePagamento.isChecked());
                modificaRigo.setChecked(allVenditePagamento.isChecked());
                scontoRigo.setChecked(allVenditePagamento.isChecked());
                incrementaQty.setChecked(allVenditePagamento.isChecked());
                decrementoQty.setChecked(allVenditePagamento.isChecked());
                addVariante.setChecked(allVenditePagamento.isChecked());
                removeVariante.setChecked(allVenditePagamento.isChecked());
                addCommento.setChecked(allVenditePagamento.isChecked());
                svuotaTavolo.setChecked(allVenditePagamento.isChecked());
                dividiTavolo.setChecked(allVenditePagamento.isChecked());
                spostaTavolo.setChecked(allVenditePagamento.isChecked());
                unisciTavolo.setChecked(allVenditePagamento.isChecked());
                prenotaTavolo.setChecked(allVenditePagamento.isChecked());
                svuotaTuttiTavoli.setChecked(allVenditePagamento.isChecked());
                consultaPrenotazione.setChecked(allVenditePagamento.isChecked());
                gestioneTurni.setChecked(allVenditePagamento.isChecked());
                modificaMovTrasmesso.setChecked(allVenditePagamento.isChecked());
                chiusuraContanti.setChecked(allVenditePagamento.isChecked());
                checkChiusuraCarte.setChecked(allVenditePagamento.isChecked());
                chiusuraGiftCard.setChecked(allVenditePagamento.isChecked());
                chiusuraPrepagata.setChecked(allVenditePagamento.isChecked());
                satisPay.setChecked(allVenditePagamento.isChecked());
                saltaCoperto.setChecked(allVenditePagamento.isChecked());
                variantiImporto0.setChecked(allVenditePagamento.isChecked());
                checkDivConto.setChecked(allVenditePagamento.isChecked());
                checkGestioneAcconto.setChecked(!activationObject.isLite() && allVenditePagamento.isChecked());
                checkCreaAcconto.setChecked(allVenditePagamento.isChecked());
                checkModificaAcconto.setChecked(allVenditePagamento.isChecked());
                checkEliminaAcconto.setChecked(allVenditePagamento.isChecked());
                checkAccontiScaduti.setChecked(allVenditePagamento.isChecked());
                checkAccontiDataScadenza.setChecked(allVenditePagamento.isChecked());
            } else
                allVenditePagamento.setChecked(allCheked());
        };


        // Every switch and the master checkbox share one click listener, which branches on the
        // view id. Click listeners react only to user taps, so the setChecked calls inside the
        // listener do not loop back into it.
        contanti.setOnClickListener(checkListener);
        carta.setOnClickListener(checkListener);
        assegni.setOnClickListener(checkListener);
        credito.setOnClickListener(checkListener);
        altro.setOnClickListener(checkListener);
        eliminaRigo.setOnClickListener(checkListener);
        modificaRigo.setOnClickListener(checkListener);
        scontoRigo.setOnClickListener(checkListener);
        incrementaQty.setOnClickListener(checkListener);
        decrementoQty.setOnClickListener(checkListener);
        addVariante.setOnClickListener(checkListener);
        removeVariante.setOnClickListener(checkListener);
        addCommento.setOnClickListener(checkListener);
        svuotaTavolo.setOnClickListener(checkListener);
        dividiTavolo.setOnClickListener(checkListener);
        spostaTavolo.setOnClickListener(checkListener);
        unisciTavolo.setOnClickListener(checkListener);
        prenotaTavolo.setOnClickListener(checkListener);
        svuotaTuttiTavoli.setOnClickListener(checkListener);
        consultaPrenotazione.setOnClickListener(checkListener);
        allVenditePagamento.setOnClickListener(checkListener);
        gestioneTurni.setOnClickListener(checkListener);
        creditoSegueFattura.setOnClickListener(checkListener);
        modificaMovTrasmesso.setOnClickListener(checkListener);
        chiusuraContanti.setOnClickListener(checkListener);
        checkChiusuraCarte.setOnClickListener(checkListener);
        chiusuraGiftCard.setOnClickListener(checkListener);
        chiusuraPrepagata.setOnClickListener(checkListener);
        satisPay.setOnClickListener(checkListener);
        saltaCoperto.setOnClickListener(checkListener);
        variantiImporto0.setOnClickListener(checkListener);
        checkDivConto.setOnClickListener(checkListener);
        checkGestioneAcconto.setOnClickListener(checkListener);
        checkEliminaAcconto.setOnClickListener(checkListener);
        checkAccontiScaduti.setOnClickListener(checkListener);
        checkCreaAcconto.setOnClickListener(checkListener);
        checkModificaAcconto.setOnClickListener(checkListener);
        checkAccontiDataScadenza.setOnClickListener(checkListener);

        // Shift management is mirrored into the function-keys tab whether the change comes from a
        // tap or from the master toggle, as long as that tab exists.
        gestioneTurni.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ccTabTastiFunzione != null) ccTabTastiFunzione.updateGestioneTurni(isChecked);
        });

        // Turning row editing off disables and clears the movement switch. Turning it back on only
        // re-enables the movement switch and leaves it unchecked.
        modificaRigo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            modificaMovTrasmesso.setEnabled(isChecked);
            if (!isChecked) {
                modificaMovTrasmesso.setChecked(false);
            }
        });

        // Advance management gates its sub-permissions: their enabled state is recomputed and the
        // function-keys tab is told about the change.
        checkGestioneAcconto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            enablePermessiAcconto();
            if (ccTabTastiFunzione != null) ccTabTastiFunzione.updateGestioneAcconti(isChecked);
        });

        //termine listener


        if (activationObject.isRetail() || activationObject.isLite()) {
            // Retail and lite activations hide the shift, variant, comment, table, advance and
            // movement controls. Hiding keeps their checked state, and allCheked and the master
            // toggle still include them.
            gestioneTurni.setVisibility(View.GONE);
            addVariante.setVisibility(View.GONE);
            removeVariante.setVisibility(View.GONE);
            addCommento.setVisibility(View.GONE);
            linearTavoloPermessi.setVisibility(View.GONE);
            linearAccontoPermessi.setVisibility(View.GONE);
            modificaMovTrasmesso.setVisibility(View.GONE);
        }

        // Without the licence check passing, the gift card and prepaid payment switches are
        // hidden.
        if (!activationObject.CheckWyfidelityLicenceActivation()) {
            chiusuraGiftCard.setVisibility(View.GONE);
            chiusuraPrepagata.setVisibility(View.GONE);
        }

        // Lite activations force advance management off. This runs after the listeners are
        // attached, so any change notification from the switch reaches enablePermessiAcconto and
        // the function-keys tab. allCheked exempts this flag in lite, so the master can still be
        // fully checked.
        if (activationObject.isLite()) {
            checkGestioneAcconto.setChecked(false);
        }

        // Runs last on each grid, after every child's visibility has been decided above.
        WycashController.RemoveFunctionByGrid(gridParmTavolo);
        WycashController.RemoveFunctionByGrid(gridParmRigoVendita);
        WycashController.RemoveFunctionByGrid(gridParamPagamento);

        return v;
    }

    /**
     * True only when all switches are checked, with two exceptions. creditoSegueFattura also
     * counts as satisfied while it is GONE, and checkGestioneAcconto is ignored in a lite
     * activation. For example, a lite activation with everything else checked and advance
     * management off yields true.
     */
    private boolean allCheked() {
        return svuotaTavolo.isChecked() && dividiTavolo.isChecked() && spostaTavolo.isChecked()
                && unisciTavolo.isChecked() && prenotaTavolo.isChecked() && svuotaTuttiTavoli.isChecked()
                && consultaPrenotazione.isChecked() && altro.isChecked() && assegni.isChecked()
                && credito.isChecked() && carta.isChecked() && contanti.isChecked() && eliminaRigo.isChecked()
                && modificaRigo.isChecked() && scontoRigo.isChecked() && incrementaQty.isChecked()
                && decrementoQty.isChecked() && addVariante.isChecked() && removeVariante.isChecked()
                && addCommento.isChecked() && gestioneTurni.isChecked() && (creditoSegueFattura.isChecked() || (creditoSegueFattura.getVisibility() == View.GONE)) &&
                modificaMovTrasmesso.isChecked() && chiusuraContanti.isChecked() && checkChiusuraCarte.isChecked() &&
                chiusuraGiftCard.isChecked() && satisPay.isChecked() && chiusuraPrepagata.isChecked() && saltaCoperto.isChecked()
                && variantiImporto0.isChecked() && checkDivConto.isChecked() && (activationObject.isLite() || checkGestioneAcconto.isChecked()) && checkCreaAcconto.isChecked() &&
                checkModificaAcconto.isChecked() && checkEliminaAcconto.isChecked() && checkAccontiScaduti.isChecked() && checkAccontiDataScadenza.isChecked();
    }

    //Getter
    public int getCheckCreditoSegueFattura() {
        // Returns 0 whenever isXml70 is false, even if the hidden switch were checked. This
        // matches the visibility rule set in onCreateView.
        return (configuration.isXml70() && creditoSegueFattura.isChecked()) ? 1 : 0;
    }

    public int getCheckContanti() {
        // Each getter turns a switch's checked state into 1 or 0. Switches that are hidden or
        // disabled still report their stored value.
        return contanti.isChecked() ? 1 : 0;
    }

    public int getCheckCarta() {
        return carta.isChecked() ? 1 : 0;
    }

    public int getCheckCredito() {
        return credito.isChecked() ? 1 : 0;
    }

    public int getCheckAltro() {
        return altro.isChecked() ? 1 : 0;
    }

    public int getCheckAssegni() {
        return assegni.isChecked() ? 1 : 0;
    }

    public int getCheckEliminaRigo() {
        return eliminaRigo.isChecked() ? 1 : 0;
    }

    public int getCheckModificaRigo() {
        // When this returns 0, getCheckModificaMovimentoTrasmesso also returns 0, because the
        // row-editing listener and the load step both clear the movement switch.
        return modificaRigo.isChecked() ? 1 : 0;
    }

    public int getCheckScontoRigoi() {
        // Reports the row discount switch as 1 or 0, like the getters around it.
        return scontoRigo.isChecked() ? 1 : 0;
    }

    public int getCheckIncrementaQty() {
        return incrementaQty.isChecked() ? 1 : 0;
    }

    public int getCheckDecrementoQty() {
        return decrementoQty.isChecked() ? 1 : 0;
    }

    public int getCheckAddVariante() {
        return addVariante.isChecked() ? 1 : 0;
    }

    public int getCheckRemoveVariante() {
        return removeVariante.isChecked() ? 1 : 0;
    }

    public int getCheckAddCommento() {
        return addCommento.isChecked() ? 1 : 0;
    }

    public int getCheckSvuotaTavolo() {
        return svuotaTavolo.isChecked() ? 1 : 0;
    }

    public int getCheckDividiTavolo() {
        return dividiTavolo.isChecked() ? 1 : 0;
    }

    public int getCheckSpostaTavolo() {
        return spostaTavolo.isChecked() ? 1 : 0;
    }

    public int getCheckUnisciTavolo() {
        return unisciTavolo.isChecked() ? 1 : 0;
    }

    public int getCheckPrenotaTavolo() {
        return prenotaTavolo.isChecked() ? 1 : 0;
    }

    public int getCheckSvuotaTuttiTavoli() {
        return svuotaTuttiTavoli.isChecked() ? 1 : 0;
    }

    public int getCheckConsultaPrenotazione() {
        return consultaPrenotazione.isChecked() ? 1 : 0;
    }

    public int getCheckGestioneTurni() {
        // Reports the same shift-management state that the checked-change listener forwards to the
        // function-keys tab.
        return gestioneTurni.isChecked() ? 1 : 0;
    }

    public int getCheckModificaMovimentoTrasmesso() {
        // Can only be 1 while row editing is checked, since turning row editing off clears this
        // switch.
        return modificaMovTrasmesso.isChecked() ? 1 : 0;
    }

    public int getCheckChiusuraContanti() {
        return chiusuraContanti.isChecked() ? 1 : 0;
    }

    public int getCheckChiusuraCarte() {
        return checkChiusuraCarte.isChecked() ? 1 : 0;
    }

    public int getCheckPagamentoGiftCard() {
        // Reads the gift card switch even when the missing licence hides it, so a value loaded
        // from the cashier is still returned.
        return chiusuraGiftCard.isChecked() ? 1 : 0;
    }

    public int getCheckPagamentoPrepagata() {
        return chiusuraPrepagata.isChecked() ? 1 : 0;
    }

    public int getCheckPagamentoSatisPay() {
        // Returns the stored SatisPay state even when neither SatisPay configuration flag made the
        // switch visible.
        return satisPay.isChecked() ? 1 : 0;
    }

    public int getCheckSaltaCoperto() {
        return saltaCoperto.isChecked() ? 1 : 0;
    }

    public int getCheckVariantiImportoZero() {
        return variantiImporto0.isChecked() ? 1 : 0;
    }

    public int getCheckDivConto() {
        return checkDivConto.isChecked() ? 1 : 0;
    }

    public int getCheckCreaAcconto() {
        // The advance sub-permission getters return the checked state even while the switch is
        // disabled, because enablePermessiAcconto only changes enabled state.
        return checkCreaAcconto.isChecked() ? 1 : 0;
    }

    public int getCheckModificaAcconto() {
        return checkModificaAcconto.isChecked() ? 1 : 0;
    }

    public int getCheckEliminaAcconto() {
        return checkEliminaAcconto.isChecked() ? 1 : 0;
    }

    public int getCheckGestioneAcconto() {
        // Always 0 in a lite activation once the view is built, because onCreateView clears this
        // switch there.
        return checkGestioneAcconto.isChecked() ? 1 : 0;
    }

    public int getCheckAccontiScaduti() {
        return checkAccontiScaduti.isChecked() ? 1 : 0;
    }

    public int getCheckAccontiDataScadenza() {
        // Like the other advance sub-permissions, this keeps its last value while advance
        // management is off.
        return checkAccontiDataScadenza.isChecked() ? 1 : 0;
    }

    public void enablePermessiAcconto() {
        // The five advance sub-permissions follow the advance-management switch for their enabled
        // state only. Their checked values are kept, so turning advance management back on
        // restores them as they were. This is called at load time and from the checked-change
        // listener on checkGestioneAcconto.
        boolean gestioneAccontoEnable = checkGestioneAcconto.isChecked();

        checkCreaAcconto.setEnabled(gestioneAccontoEnable);
        checkEliminaAcconto.setEnabled(gestioneAccontoEnable);
        checkModificaAcconto.setEnabled(gestioneAccontoEnable);
        checkAccontiScaduti.setEnabled(gestioneAccontoEnable);
        checkAccontiDataScadenza.setEnabled(gestioneAccontoEnable);
    }
}

/*
 * Shows one cashier's permission flags for fidelity cards, card profiles, gift cards, prepaid
 * cards, card blocking and card transfer as on/off switches, and reports each switch back as 1 or
 * 0. It is built with a Cassiere and an ActivationObject. onCreate drops the tab when the
 * ActivationObject is missing, and onCreateView inflates the layout, binds every view, hides the
 * licensed sections, wires one shared click listener, then copies the cashier's flags into the
 * switches. A "select all" checkbox and allCheked keep each other in step through that listener.
 * The int getters are read by outside code and give 0 for any switch whose view has not been bound
 * yet.
 */
package it.obvedor.wycash.fragments.anag.cassieres;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;

public class CCTabCardWyFidelity extends Fragment {

    /**
     * Every switch stays null until onCreateView binds it, which is why each getter checks for
     * null first. The fields are never cleared afterwards, so after the view is destroyed the
     * getters keep reading the last bound views.
     */
    private SwitchView swtCreaFidelity, swtModificaFidelity, swtEliminaFidelity, swtModificaPunti,
            swtFunzioniFidelity, swtCreaProfilo,
            swtModificaProfilo, swtEliminaProfilo, swtCreaGiftCard, swtModificaGiftCard,swtGeneraPdfFidelity,
            swtEliminaGiftCard, swtRistampaGiftCard, swtBloccaRicerca, swtUsaGiftCardScaduta,swtGeneraPdfGift,
           swtConsultaMovFidelity,swtConsultaMovGift,swtRilascioPdfFidelity,swtRilascioPdfGift,
            swtBloccaRicercaFidelity,swtCreaPrepagata,swtModificaPrepagata,swtEliminaPrepagata,swtRistampaPrepagata,
    swtBloccaRicercaPrepagata,swtUsaPrepagataScaduta,swtGeneraPdfPrepagata,swtConsultaMovPrepagata,
            swtRilascioPdfPrepagata, swtRicaricaPrepagata,swtBloccaCarte, swtTrasferisciCard;

    /**
     * The cashier whose flags seed the switches. When it is null the switches keep whatever state
     * the layout gives them, and checkALL is not synced when the view is built.
     */
    private final Cassiere modCassiere;
    /**
     * Only its licence check is used here, in onCreateView and allCheked. It is null only through
     * the no-argument constructor.
     */
    private final ActivationObject mActivationObject;
    /**
     * The "select all" checkbox. Ticking it sets every switch, and any switch click recomputes it.
     */
    private AppCompatCheckBox checkALL;

    /**
     * The four grids all take their column count from WycashModels.columCf().
     */
    private GridLayout gridProfili,gridFidelity,gridGiftCard,gridParmPrepagata;

    /**
     * Both references are kept as given, so the caller decides whether modCassiere is null.
     */
    public CCTabCardWyFidelity(Cassiere modCassiere, ActivationObject obj) {
        this.modCassiere = modCassiere;
        this.mActivationObject = obj;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabCardWyFidelity() {
        this(null, null);
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Both onCreateView and allCheked dereference mActivationObject, so a tab rebuilt without
        // its data is removed here rather than being left to use a null licence object.
        if (mActivationObject == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because a fragment returns its view and lets the framework attach
        // it to the container.
        View view = inflater.inflate(R.layout.cc_wyfidelity_fragment, container, false);

        gridProfili= view.findViewById(R.id.gridProfili);
        gridFidelity= view.findViewById(R.id.gridFidelity);
        gridGiftCard=view.findViewById(R.id.gridGiftCard);
        gridParmPrepagata=view.findViewById(R.id.gridParmPrepagata);

        swtCreaFidelity = view.findViewById(R.id.swtCreaFidelity);
        swtModificaFidelity = view.findViewById(R.id.swtModificaFidelity);
        swtEliminaFidelity = view.findViewById(R.id.swtEliminaFidelity);
        swtModificaPunti = view.findViewById(R.id.swtModificaPunti);
        swtFunzioniFidelity = view.findViewById(R.id.swtFunzioniFidelity);
        swtGeneraPdfFidelity=view.findViewById(R.id.swtGeneraPdfFidelity);
        // Field names and layout ids differ for the search switches (swtRicercaFidelity here,
        // swtRicercaGift and swtRicercaPrepagata below), so search by id when editing the layout.
        swtBloccaRicercaFidelity=view.findViewById(R.id.swtRicercaFidelity);
        swtConsultaMovFidelity=view.findViewById(R.id.swtConsultaMovFidelity);
        swtRilascioPdfFidelity=view.findViewById(R.id.swtRilascioPdfFidelity);

        swtCreaProfilo = view.findViewById(R.id.swtCreaProfilo);
        swtModificaProfilo = view.findViewById(R.id.swtModificaProfilo);
        swtEliminaProfilo = view.findViewById(R.id.swtEliminaProfilo);

        swtCreaGiftCard = view.findViewById(R.id.swtCreaGiftCard);
        swtModificaGiftCard = view.findViewById(R.id.swtModificaGiftCard);
        swtEliminaGiftCard = view.findViewById(R.id.swtEliminaGiftCard);
        swtRistampaGiftCard = view.findViewById(R.id.swtRistampaGift);
        swtBloccaRicerca = view.findViewById(R.id.swtRicercaGift);
        swtUsaGiftCardScaduta = view.findViewById(R.id.swtGiftCardScaduta);
        swtGeneraPdfGift=view.findViewById(R.id.swtGeneraPdfGift);
        swtConsultaMovGift=view.findViewById(R.id.swtConsultaMovGift);
        swtRilascioPdfGift=view.findViewById(R.id.swtRilascioPdfGift);

        swtCreaPrepagata=view.findViewById(R.id.swtCreaPrepagata);
        swtModificaPrepagata=view.findViewById(R.id.swtModificaPrepagata);
        swtEliminaPrepagata=view.findViewById(R.id.swtEliminaPrepagata);
        swtRistampaPrepagata=view.findViewById(R.id.swtRistampaPrepagata);
        swtBloccaRicercaPrepagata=view.findViewById(R.id.swtRicercaPrepagata);
        swtUsaPrepagataScaduta=view.findViewById(R.id.swtPrepagataScaduta);
        swtGeneraPdfPrepagata=view.findViewById(R.id.swtGeneraPdfPrepagata);
        swtConsultaMovPrepagata=view.findViewById(R.id.swtConsultaMovPrepagata);
        swtRilascioPdfPrepagata=view.findViewById(R.id.swtRilascioPdfPrepagata);
        swtRicaricaPrepagata=view.findViewById(R.id.swtRicaricaPrepagata);
        swtBloccaCarte = view.findViewById(R.id.swtBloccaCarte);
        swtTrasferisciCard = view.findViewById(R.id.swtTrasferisci);
        // The shared listener tells this checkbox apart from the switches only by the id
        // chkFidelity, so the id must stay unique to it.
        checkALL = view.findViewById(R.id.chkFidelity);

        // The same column count is applied to all four grids, so they lay out their switches in
        // matching columns.
        gridProfili.setColumnCount(WycashModels.columCf());
        gridFidelity.setColumnCount(WycashModels.columCf());
        gridGiftCard.setColumnCount(WycashModels.columCf());
        gridParmPrepagata.setColumnCount(WycashModels.columCf());

        LinearLayout ll_profili= view.findViewById(R.id.llProfilo);
        LinearLayout llgiftCards= view.findViewById(R.id.llGiftCard);
        LinearLayout llprepagate= view.findViewById(R.id.llPrepagate);

        // Without the licence this hides the profile, gift card and prepaid containers plus six
        // fidelity switches, leaving create, edit and delete fidelity. Hidden switches still hold
        // a state: checkALL and modCassiere still set them, and their getters still report it.
        if (!mActivationObject.CheckWyfidelityLicenceActivation()){
            ll_profili.setVisibility(View.GONE);
            llgiftCards.setVisibility(View.GONE);
            llprepagate.setVisibility(View.GONE);
            swtModificaPunti.setVisibility(View.GONE);
            swtBloccaRicercaFidelity.setVisibility(View.GONE);
            swtConsultaMovFidelity.setVisibility(View.GONE);
            swtGeneraPdfFidelity.setVisibility(View.GONE);
            swtRilascioPdfFidelity.setVisibility(View.GONE);
            swtFunzioniFidelity.setVisibility(View.GONE);
        }

        // A single listener serves the checkbox and all 33 switches. A checkbox click pushes its
        // state into every switch, visible or hidden. A switch click recomputes the checkbox
        // instead. Example: everything is on and the user turns off swtCreaProfilo, so allCheked
        // returns false and checkALL becomes unticked.
        View.OnClickListener clickListener = view1 -> {
            if (view1.getId() == R.id.chkFidelity) {
                // The cast holds because the branch runs only for the id bound to checkALL, which
                // is an AppCompatCheckBox.
                boolean check = ((AppCompatCheckBox) view1).isChecked();
                swtCreaFidelity.setChecked(check);
                swtModificaFidelity.setChecked(check);
                swtEliminaFidelity.setChecked(check);
                swtModificaPunti.setChecked(check);
                swtFunzioniFidelity.setChecked(check);
                swtCreaProfilo.setChecked(check);
                swtModificaProfilo.setChecked(check);
                swtEliminaProfilo.setChecked(check);
                swtCreaGiftCard.setChecked(check);
                swtModificaGiftCard.setChecked(check);
                swtEliminaGiftCard.setChecked(check);
                swtRistampaGiftCard.setChecked(check);
                swtBloccaRicerca.setChecked(check);
                swtUsaGiftCardScaduta.setChecked(check);
                swtGeneraPdfGift.setChecked(check);
                swtGeneraPdfFidelity.setChecked(check);
                swtBloccaRicercaFidelity.setChecked(check);
                swtConsultaMovFidelity.setChecked(check);
                swtConsultaMovGift.setChecked(check);
                swtRilascioPdfFidelity.setChecked(check);
                swtRilascioPdfGift.setChecked(check);
                swtCreaPrepagata.setChecked(check);
                swtModificaPrepagata.setChecked(check);
                swtEliminaPrepagata.setChecked(check);
                swtRistampaPrepagata.setChecked(check);
                swtBloccaRicercaPrepagata.setChecked(check);
                swtUsaPrepagataScaduta.setChecked(check);
                swtGeneraPdfPrepagata.setChecked(check);
                swtConsultaMovPrepagata.setChecked(check);
                swtRilascioPdfPrepagata.setChecked(check);
                swtRicaricaPrepagata.setChecked(check);
                swtBloccaCarte.setChecked(check);
                swtTrasferisciCard.setChecked(check);
            }else {
                // Runs for any switch click, so checkALL is recomputed from the whole set rather
                // than from the one switch that changed.
                checkALL.setChecked(allCheked());
            }
        };

        // Without this registration, ticking the checkbox would not propagate to the switches.
        checkALL.setOnClickListener(clickListener);

        // A switch left out of these registrations would still toggle, but checkALL would not
        // update when it changes.
        swtCreaFidelity.setOnClickListener(clickListener);
        swtModificaFidelity.setOnClickListener(clickListener);
        swtEliminaFidelity.setOnClickListener(clickListener);
        swtModificaPunti.setOnClickListener(clickListener);
        swtFunzioniFidelity.setOnClickListener(clickListener);
        swtGeneraPdfFidelity.setOnClickListener(clickListener);
        swtBloccaRicercaFidelity.setOnClickListener(clickListener);
        swtConsultaMovFidelity.setOnClickListener(clickListener);
        swtRilascioPdfFidelity.setOnClickListener(clickListener);

        swtCreaProfilo.setOnClickListener(clickListener);
        swtModificaProfilo.setOnClickListener(clickListener);
        swtEliminaProfilo.setOnClickListener(clickListener);

        swtCreaGiftCard.setOnClickListener(clickListener);
        swtModificaGiftCard.setOnClickListener(clickListener);
        swtEliminaGiftCard.setOnClickListener(clickListener);
        swtRistampaGiftCard.setOnClickListener(clickListener);
        swtBloccaRicerca.setOnClickListener(clickListener);
        swtUsaGiftCardScaduta.setOnClickListener(clickListener);
        swtGeneraPdfGift.setOnClickListener(clickListener);
        swtConsultaMovGift.setOnClickListener(clickListener);
        swtRilascioPdfGift.setOnClickListener(clickListener);

        swtCreaPrepagata.setOnClickListener(clickListener);
        swtModificaPrepagata.setOnClickListener(clickListener);
        swtEliminaPrepagata.setOnClickListener(clickListener);
        swtRistampaPrepagata.setOnClickListener(clickListener);
        swtBloccaRicercaPrepagata.setOnClickListener(clickListener);
        swtUsaPrepagataScaduta.setOnClickListener(clickListener);
        swtGeneraPdfPrepagata.setOnClickListener(clickListener);
        swtConsultaMovPrepagata.setOnClickListener(clickListener);
        swtRilascioPdfPrepagata.setOnClickListener(clickListener);
        swtRicaricaPrepagata.setOnClickListener(clickListener);
        swtBloccaCarte.setOnClickListener(clickListener);
        swtTrasferisciCard.setOnClickListener(clickListener);

        // Flags are copied only after the listener is attached, and each switch maps to its own
        // Cassiere getter. The prepaid flags come from is-prefixed getters, the rest from
        // get-prefixed ones.
        if (modCassiere!= null) {
            swtCreaFidelity.setChecked(modCassiere.getFlagCreaFidelity());
            swtModificaFidelity.setChecked(modCassiere.getFlagModificaFidelity());
            swtEliminaFidelity.setChecked(modCassiere.getFlagEliminaFidelity());
            swtModificaPunti.setChecked(modCassiere.getFlagModificaPunti());
            swtFunzioniFidelity.setChecked(modCassiere.getFlagFunzioniFidelity());

            swtGeneraPdfFidelity.setChecked(modCassiere.getFlagGeneraPdfFidelityCard());
            swtBloccaRicercaFidelity.setChecked(modCassiere.getFlagBloccaRicercaFidelity());
            swtConsultaMovFidelity.setChecked(modCassiere.getFlagConsultaMovimentiFidelity());
            swtRilascioPdfFidelity.setChecked(modCassiere.getFlagRilascioPdfFidelity());

            swtCreaProfilo.setChecked(modCassiere.getFlagCreaProfiloCard());
            swtModificaProfilo.setChecked(modCassiere.getFlagModificaProfiloCard());
            swtEliminaProfilo.setChecked(modCassiere.getFlagEliminaProfiliCard());

            swtCreaGiftCard.setChecked(modCassiere.getFlagCreaGiftCard());
            swtModificaGiftCard.setChecked(modCassiere.getFlagModificaGiftCard());
            swtEliminaGiftCard.setChecked(modCassiere.getFlagEliminaGiftCard());
            swtRistampaGiftCard.setChecked(modCassiere.getFlagRistampaGift());
            swtBloccaRicerca.setChecked(modCassiere.getFlagBloccaRicercaGiftCard());
            swtUsaGiftCardScaduta.setChecked(modCassiere.getFlagGiftCardScaduta());
            swtGeneraPdfGift.setChecked(modCassiere.getFlagGeneraPdfGiftCard());
            swtConsultaMovGift.setChecked(modCassiere.getFlagConsultaMovimentiGift());
            swtRilascioPdfGift.setChecked(modCassiere.getFlagRilascioPdfGift());

            swtCreaPrepagata.setChecked(modCassiere.isFlagCreaPrepagata());
            swtModificaPrepagata.setChecked(modCassiere.isFlagModificaPrepagata());
            swtEliminaPrepagata.setChecked(modCassiere.isFlagEliminaPrepagata());
            swtRistampaPrepagata.setChecked(modCassiere.isFlagRistampaPrepagata());
            swtBloccaRicercaPrepagata.setChecked(modCassiere.isFlagBloccaRicercaPrepagata());
            swtUsaPrepagataScaduta.setChecked(modCassiere.isFlagUsaPrepagataScaduta());
            swtGeneraPdfPrepagata.setChecked(modCassiere.isFlagGeneraPdfPrepagata());
            swtConsultaMovPrepagata.setChecked(modCassiere.isFlagConsultaMovimentiPrepagata());
            swtRilascioPdfPrepagata.setChecked(modCassiere.isFlagRilascioPdfPrepagata());
            swtRicaricaPrepagata.setChecked(modCassiere.isFlagRicaricaPrepagata());

            swtBloccaCarte.setChecked(modCassiere.getFlagBloccaCard());
            swtTrasferisciCard.setChecked(modCassiere.getFlagTrasferisciCard());

            // Synced once after every flag is loaded, so the checkbox starts ticked only when
            // allCheked holds for the loaded set.
            checkALL.setChecked(allCheked());
        }


        // Each grid is handed to WycashController.RemoveFunctionByGrid only after its switches are
        // bound, wired and loaded. gridGiftCard is passed twice and gridProfili is not passed.
        WycashController.RemoveFunctionByGrid(gridParmPrepagata);
        WycashController.RemoveFunctionByGrid(gridGiftCard);
        WycashController.RemoveFunctionByGrid(gridGiftCard);
        WycashController.RemoveFunctionByGrid(gridFidelity);
        return view;
    }

    /**
     * Because && binds tighter than ||, the result needs the three basic fidelity switches, and
     * then either no licence or all of the other 30 switches. Example: without the licence,
     * create, edit and delete fidelity on gives true even if every hidden switch is off. With the
     * licence, one prepaid switch off gives false. It must run only after onCreateView binds the
     * switches, and with mActivationObject set.
     */
    private boolean allCheked() {
        return swtCreaFidelity.isChecked() && swtModificaFidelity.isChecked() && swtEliminaFidelity.isChecked()
                && (!mActivationObject.CheckWyfidelityLicenceActivation() || swtModificaPunti.isChecked() && swtFunzioniFidelity.isChecked() && swtCreaProfilo.isChecked()
                && swtModificaProfilo.isChecked() && swtEliminaProfilo.isChecked()
                && swtCreaGiftCard.isChecked() && swtModificaGiftCard.isChecked() && swtEliminaGiftCard.isChecked()
                && swtRistampaGiftCard.isChecked() && swtBloccaRicerca.isChecked() && swtUsaGiftCardScaduta.isChecked()
                && swtGeneraPdfFidelity.isChecked() && swtGeneraPdfGift.isChecked() && swtBloccaRicercaFidelity.isChecked()
                && swtConsultaMovFidelity.isChecked() && swtConsultaMovGift.isChecked() && swtRilascioPdfFidelity.isChecked() && swtRilascioPdfGift.isChecked()
                && swtCreaPrepagata.isChecked() && swtModificaPrepagata.isChecked() && swtEliminaPrepagata.isChecked()
                && swtRistampaPrepagata.isChecked() && swtBloccaRicercaPrepagata.isChecked() && swtUsaPrepagataScaduta.isChecked()
                && swtGeneraPdfPrepagata.isChecked() && swtConsultaMovPrepagata.isChecked() && swtRilascioPdfPrepagata.isChecked()
                && swtRicaricaPrepagata.isChecked()
                && swtBloccaCarte.isChecked() && swtTrasferisciCard.isChecked());
    }


    /**
     * Maps the switch to 1 when checked and 0 when unchecked. It also gives 0 when the switch is
     * null, so before onCreateView an unset flag and an unchecked one look the same. Every getter
     * below follows this pattern for its own switch.
     */
    public int getCreaFidelity() {
        if(swtCreaFidelity!=null){
            if (swtCreaFidelity.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getModificaFidelity() {
       if(swtModificaFidelity!=null){
            if (swtModificaFidelity.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getEliminaFidelity() {
       if(swtEliminaFidelity!=null){
            if (swtEliminaFidelity.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

     /**
      * When the licence is missing this switch is hidden, but it still returns its checked state,
      * for example 1 if the cashier's flag was loaded as set.
      */
     public int getModificaPunti() {
        if(swtModificaPunti!=null){
            if (swtModificaPunti.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getFunzioniFidelity() {
        if(swtFunzioniFidelity!=null){
            if (swtFunzioniFidelity.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getCreaProfilo() {
        if(swtCreaProfilo!=null){
            if (swtCreaProfilo.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getModificaProfilo() {
        if(swtModificaProfilo!=null){
            if (swtModificaProfilo.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getEliminaProfilo() {
        if(swtEliminaProfilo!=null){
            if (swtEliminaProfilo.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getCreaGiftCard() {
        if(swtCreaGiftCard!=null){
            if (swtCreaGiftCard.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getModificaGiftCard() {
        if(swtModificaGiftCard!=null){
            if (swtModificaGiftCard.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getEliminaGiftCard() {
        if(swtEliminaGiftCard!=null){
            if (swtEliminaGiftCard.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getRistampaGiftCard() {
        if(swtRistampaGiftCard!=null){
            if (swtRistampaGiftCard.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Despite the generic name, this reads the gift card search switch bound to id swtRicercaGift,
     * not the fidelity one, which getBloccaRicercaFidelity reads.
     */
    public int getBloccaRicerca() {
        if(swtBloccaRicerca!=null){
            if (swtBloccaRicerca.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getUsaGiftCardScaduta() {
        if(swtUsaGiftCardScaduta!=null){
            if (swtUsaGiftCardScaduta.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getGeneraPdfFidelity() {
        if(swtGeneraPdfFidelity!=null){
            if (swtGeneraPdfFidelity.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Reads swtGeneraPdfGift, bound to the layout id of the same name.
     */
    public int getGeneraPdfGiftCard() {
        if(swtGeneraPdfGift!=null){
            if (swtGeneraPdfGift.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getBloccaRicercaFidelity() {
        if(swtBloccaRicercaFidelity!=null){
            if (swtBloccaRicercaFidelity.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Reads swtConsultaMovGift even though the method name says Consultazione, unlike the other
     * movement getters.
     */
    public int getConsultazioneMovGift() {
        if(swtConsultaMovGift!=null){
            if (swtConsultaMovGift.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getConsultaMovFidelity() {
        if(swtConsultaMovFidelity!=null){
            if (swtConsultaMovFidelity.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Reads swtRilascioPdfFidelity. The name order differs from the field name, but the mapping is
     * one to one.
     */
    public int getPdfFidelityARilascio() {
        if(swtRilascioPdfFidelity!=null){
            if (swtRilascioPdfFidelity.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Reads swtRilascioPdfGift, the gift card counterpart of getPdfFidelityARilascio.
     */
    public int getPdfGiftARilascio() {
        if(swtRilascioPdfGift!=null){
            if (swtRilascioPdfGift.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * The Swt-prefixed getters cover the prepaid switches, which are seeded from the Cassiere's
     * is-prefixed flags.
     */
    public int getSwtCreaPrepagata() {
        if(swtCreaPrepagata!=null){
            if (swtCreaPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getSwtModificaPrepagata() {
        if(swtModificaPrepagata!=null){
            if (swtModificaPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getSwtEliminaPrepagata() {
        if(swtEliminaPrepagata!=null){
            if (swtEliminaPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getSwtRistampaPrepagata() {
        if(swtRistampaPrepagata!=null){
            if (swtRistampaPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getSwtBloccaRicercaPrepagata() {
        if(swtBloccaRicercaPrepagata!=null){
            if (swtBloccaRicercaPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Reads swtUsaPrepagataScaduta, bound to layout id swtPrepagataScaduta.
     */
    public int getSwtUsaPrepagataScaduta() {
        if(swtUsaPrepagataScaduta!=null){
            if (swtUsaPrepagataScaduta.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getSwtGeneraPdfPrepagata() {
        if(swtGeneraPdfPrepagata!=null){
            if (swtGeneraPdfPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getSwtConsultaMovPrepagata() {
        if(swtConsultaMovPrepagata!=null){
            if (swtConsultaMovPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    public int getSwtRilascioPdfPrepagata() {
        if(swtRilascioPdfPrepagata!=null){
            if (swtRilascioPdfPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Reads swtRicaricaPrepagata, the last prepaid switch, which allCheked requires only when the
     * licence is active.
     */
    public int getSwtRicaricaPrepagata() {
        if(swtRicaricaPrepagata!=null){
            if (swtRicaricaPrepagata.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Reads swtBloccaCarte, which the licence gate in onCreateView does not hide, so it stays
     * visible with or without the licence.
     */
    public int getSwtBloccaCard() {
        if(swtBloccaCarte!=null){
            if (swtBloccaCarte.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Reads swtTrasferisciCard, bound to layout id swtTrasferisci. Like swtBloccaCarte it is
     * seeded from a get-prefixed Cassiere flag and is not hidden by the licence gate.
     */
    public int getSwtTrasferisciCard() {
        if(swtTrasferisciCard!=null){
            if (swtTrasferisciCard.isChecked())
                return 1;
            else
                return 0;
        }else
            return 0;
    }
}

/*
 * Each constant describes one choice dialog. getChooseOp builds its option list, where each
 * ChooseModel pairs a value from another enum with a label and an icon, and getTitle gives the
 * dialog heading. The value of the selected ChooseModel tells the caller which branch was picked,
 * so the value types differ from constant to constant. The Context is read only in the restore
 * cases, and the cashier only for ACCONTO.
 */
package it.obvedor.wycash.evalue;

import android.content.Context;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.models.ChooseModel;
import it.obvedor.wycash.models.ItemRemoteBackup;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public enum ChooseOp {
    CARDTYPE, SCDIGITALE, STATISTICHE, REPRINT_SCDIGITALE, SATISPAY_MODE, RISPRISTINO_DATI, RISPRISTINO_IMG, ACCONTO;

    /**
     * Every constant has a case, and each case adds at least one option, so the list is never
     * empty; a constant added without a case would return an empty list.
     */
    public ArrayList<ChooseModel<?>> getChooseOp(Context context, Cassiere cassiere) {
        ArrayList<ChooseModel<?>> lista = new ArrayList<>();
        switch (this) {
            case CARDTYPE:
                lista.add(new ChooseModel<>(FidelityProfilo.FidelityType.GIFT_CARD, "Gift card", R.drawable.ic_gift));
                lista.add(new ChooseModel<>(FidelityProfilo.FidelityType.PREPAGATE, "Prepagate", R.drawable.ic_prepagata));
                break;
            case STATISTICHE:
                lista.add(new ChooseModel<>(StatisticaType.PERIODO, "Per periodo", R.drawable.ic_date_span));
                lista.add(new ChooseModel<>(StatisticaType.ULTIMA_CHIUSURA, "Dall'ultima chiusura", R.drawable.ic_line_stats));
                break;
            case SCDIGITALE:
                lista.add(new ChooseModel<>(ScDigitaleSendType.EMAIL, "Email", R.drawable.ic_email));
                lista.add(new ChooseModel<>(ScDigitaleSendType.QRCODE, "Qrcode", R.drawable.ic_qrcode));
                break;
            // Same options as SCDIGITALE, plus a paper option carrying NONE.
            case REPRINT_SCDIGITALE:
                lista.add(new ChooseModel<>(ScDigitaleSendType.EMAIL, "Email", R.drawable.ic_email));
                lista.add(new ChooseModel<>(ScDigitaleSendType.QRCODE, "Qrcode", R.drawable.ic_qrcode));
                lista.add(new ChooseModel<>(ScDigitaleSendType.NONE, "Cartaceo", R.drawable.ic_invoice));
                break;
            case SATISPAY_MODE:
                lista.add(new ChooseModel<>(SatisPayType.LISTA_PAGAMENTI, "Lista", R.drawable.ic_menu_mov));
                lista.add(new ChooseModel<>(SatisPayType.QRCODE, "Qrcode", R.drawable.ic_qrcode));
                break;
            case RISPRISTINO_DATI:
            case RISPRISTINO_IMG:
                lista.add(new ChooseModel<>(ItemRemoteBackup.RecoveryWhere.LOCAL, "Backup locale", R.drawable.ic_database));
                // The cloud option appears only when activation data exists and its backup licence
                // check passes; a null result leaves only the local option.
                ActivationObject ao = WycashApplication.getAo(context);
                if (ao != null && ao.CheckWybackupLicenceActivation())
                    lista.add(new ChooseModel<>(ItemRemoteBackup.RecoveryWhere.CLOUD, "Backup remoto", R.drawable.ic_tasks));
                break;
            case ACCONTO:
                lista.add(new ChooseModel<>(AccontoType.VISUALIZZA, "Elenco", R.drawable.ic_u88));
                // cassiere must be non-null here. The create option depends on the cashier's flag,
                // while the list option is always offered.
                if(cassiere.getFlagCreaAcconto())
                    lista.add(new ChooseModel<>(AccontoType.AGGIUNGI, "Crea", R.drawable.ic_fab_piu));
                break;
        }
        return lista;
    }

    public String getTitle() {
        switch (this) {
            case CARDTYPE:
                return "Tipologia card";
            case SCDIGITALE:
                return "Scontrino digitale";
            case STATISTICHE:
                return "Statistiche";
            case REPRINT_SCDIGITALE:
                return "Ristampa scontrino";
            case SATISPAY_MODE:
                return "Paga SatisPay";
            case RISPRISTINO_DATI:
                return "Ripristino dati";
            case RISPRISTINO_IMG:
                return "Ripristino immagini";
            case ACCONTO:
                return "Operazioni sospeso";
            // Every constant has its own case, so this empty title is reached only by a constant
            // added without one.
            default:
                return "";
        }
    }
}

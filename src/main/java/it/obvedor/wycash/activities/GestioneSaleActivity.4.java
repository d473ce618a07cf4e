package it.obvedor.wycash.activities;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.DividiTavoloDialog;
import it.obvedor.wycash.dialogs.InfoTavoloDialog;
import it.obvedor.wycash.dialogs.LegendaDialog;
import it.obvedor.wycash.dialogs.PrecontoDialog;
import it.obvedor.wycash.dialogs.booking.ElencoPrenotazioniTavoloDialog;
import it.obvedor.wycash.dialogs.booking.NewOrEditPrenotazioneDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.estore.OrdiniWydeliveryDialog;
import it.obvedor.wycash.evalue.CreateAsportoType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.gui.SaleButton;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.stampe.IStampaComanda;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaComanda;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.StampaPrecontoWorker;
import it.obvedor.wycash.workers.printer.tavolo.comande.PrintComandaWorker;
import java.util.ArrayList;

/**
 * Current table operation picked from the menu, read by operationTavolo: 8 preconto, 1 svuota, 6
 * info, 4 prenota, 3 unisci, 2 dividi, 5 sposta. Any other value, including 0, makes a tap open
 * the table.
 */
public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {

    private CreateAsportoType createAsporto;

    private int FUNCTIONS = 0;

    /**
     * Step of the two-tap operations (unisci, sposta): 1 means the next tap picks the source
     * table, 2 means it picks the destination.
     */
    private int click = 0;

    /**
     * Any negative value means no status filter, and updateStatoMenuFilter shows the icon in
     * WhiteSmoke.
     */
    private int tavoloFilter = -1;

    /**
     * The source and destination chosen across the two taps are kept in these fields until the
     * unisci or sposta step runs.
     */
    private Tavolo tavoloSorgente;

    private Tavolo tavoloDestinazione;

    private SaleButton backButton;

    private Menu optionMenu;

    /**
     * Il metodo permette di eseguire la stampa della comanda
     * <br/>
     * Contestualmente viene controllato lo stato del tavolo per aggiornare la corretta grafica
     *
     * @param context Contesto corrente dell'activity
     * @param tavolo  Tavolo corrente
     */
    private void launchComandaWorker(Context context, Tavolo tavolo, ArrayList<StpComanda> comandaSet) {
        Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
        OrdineWydelivery wydelivery = tavolo.getIdOrdineWydelivery() > 0 ? dbHandler.getOrdineWydeliveryById(tavolo.getIdOrdineWydelivery()) : null;
        ItemStampaComanda item = new ItemStampaComanda(cassiere, tavolo, dbHandler.getSalaById(tavolo.getIdSala()), 1, MovTypeConto.ALL, wydelivery, new IStampaComanda() {
            // Runs after every outcome dialog, success or error, so the table state is checked
            // again and the tables of the sala are reloaded.
            final View.OnClickListener handler = v -> {
                dbHandler.checkStatoTavolo(tavolo);
                new TavoliLoaderWorker(context, sala).execute();
            };

            /**
             * Attiva o meno l'aggiornamento dello stampato per la comanda corrente in base al tipo di tavolo
             * @param messagge messaggio di default da mostrare più indicazioni se si verifica un errore durante l'aggiornamento del flag di stampa
             */
            private void updateStatoComanda(String messagge) {
                // True only when the table and sala ids are both non-zero and the turn setting for
                // printing comande is on.
                boolean isSalaOrTavolo = tavolo.getId() != 0 && tavolo.getIdSala() != 0 && configuration.getStampaComandaTurni();
                if (dbHandler.updateStampatoComandaByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), isSalaOrTavolo)) {
                    MessageController.generateMessage(context, cassiere, DialogType.SUCCESS, messagge.trim(), handler);
                } else {
                    MessageController.generateMessage(context, cassiere, DialogType.SUCCESS, messagge.trim() + "\nSi è verificato un errore durante l'aggiornamento", handler);
                }
            }

            @Override
            public void completeOperation(boolean printResult, String message) {
                // On a false printResult the printed flag of the comanda is updated before the
                // message is shown. Both branches show a SUCCESS dialog.
                if (printResult) {
                    MessageController.generateMessage(context, cassiere, DialogType.SUCCESS, message.trim(), handler);
                } else
                    updateStatoComanda(message.trim());
            }

            @Override
            public void errorOperation(String e) {
                ConfirmDialog confirm = new ConfirmDialog(context, "Attenzione", e + "\nVuoi riprovare ?");
                confirm.setPositiveButton("Riprova", v -> launchComandaWorker(context, tavolo));
                confirm.setNegativeButton("Continua", handler);
                confirm.show();
            }

            @Override
            public void someErrorOperation(String e, ArrayList<StpComanda> stampErrorSet) {
                ConfirmDialog confirm = new ConfirmDialog(context, "Attenzione", e + "\nVuoi riprovare ?");
                // The retry sends only stampErrorSet, the comande that failed, so ones already
                // printed are not sent again.
                confirm.setPositiveButton("Riprova", v -> launchComandaWorker(context, tavolo, stampErrorSet));
                confirm.setNegativeButton("Continua", handler);
                confirm.show();
            }
        }, false, comandaSet);
        new PrintComandaWorker(context, item).execute();
    }

    /**
     * Metodo che implementa lo svuotamento del tavolo corrente.
     * <br />
     *
     * @param tavolo Tavolo di cui bisogna svuotare i movimenti
     */
    private void SvuotaTavolo(Tavolo tavolo) {
        ConfirmDialog dialog = new ConfirmDialog(GestioneSaleActivity.this,
                "Attenzione",
                "Svuotare i movimenti del tavolo " + tavolo.getDescrizione() + "?");
        dialog.setPositiveButton("Si", v -> {
            boolean resultSvuotaTavolo;
            int idTavolo = tavolo.getId(), idSorgente = 0;
            // Qualora il tavolo non risulta unito ad un altro
            if (tavolo.getIdUnitoDestinatario() == 0) {
                resultSvuotaTavolo = dbHandler.svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala());
            } else {
                resultSvuotaTavolo = dbHandler.svuotaTavoloAndSetLiberoUnito(tavolo.getIdUnitoDestinatario(), tavolo.getIdUnitoSorgente(), tavolo.getIdSala());
                idTavolo = tavolo.getIdUnitoDestinatario();
                idSorgente = tavolo.getIdUnitoSorgente();
            }
            if (resultSvuotaTavolo) {
                dbHandler.deleteOnCompleteContoRomana(tavolo, 0);
                dbHandler.resetDescTavolo(idTavolo);
                dbHandler.resetDescTavolo(idSorgente);
                // The operation mode is cleared only on success. After a failure FUNCTIONS is left
                // as it was.
                FUNCTIONS = 0;
                // Tables are reloaded only when the back button holds a Sala. Otherwise nothing is
                // refreshed.
                if (backButton.getTag() instanceof Sala) {
                    Sala sala = (Sala) backButton.getTag();
                    new TavoliLoaderWorker(this, sala).execute();
                }
            } else {
                MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        });
        dialog.setNegativeButton("Annulla", null);
        dialog.show();
    }

    /**
     * Il metodo permette di visualizzare le informazioni sul tavolo selezionato
     *
     * @param tavolo Tavolo di cui bisogna visualizzare le informazioni
     */
    private void InfoTavolo(Tavolo tavolo) {
        // Mode 6 stays active while the booking list is open and is cleared when it is dismissed.
        FUNCTIONS = 6;
        // Tavolo prenotato: mostro l'elenco delle prenotazioni
        if (tavolo.getStatoTavolo() == 4) {
            ElencoPrenotazioniTavoloDialog infoTavolo = new ElencoPrenotazioniTavoloDialog(GestioneSaleActivity.this, tavolo, dbHandler.getSalaById(tavolo.getIdSala()), cassiere, getSupportFragmentManager());
            infoTavolo.show();
            infoTavolo.setOnDismissListener(dialog -> {
                FUNCTIONS = 0;
                // A booking picked in the list is deleted and its table is then opened through
                // checkOpenTavolo.
                if (infoTavolo.getThisBooking() != null) {
                    dbHandler.deleteBookingById(infoTavolo.getThisBooking().getId(), infoTavolo.getThisBooking().getIdTavolo(), infoTavolo.getThisBooking().getIdSala());
                    checkOpenTavolo(dbHandler.getTavoloById(infoTavolo.getThisBooking().getIdTavolo()));
                }
            });
        } else {
            FUNCTIONS = 0;
            InfoTavoloDialog infoTavolo = new InfoTavoloDialog(GestioneSaleActivity.this, tavolo, dbHandler.getSalaById(tavolo.getIdSala()));
            infoTavolo.show();
        }
    }

    /**
     * Il metodo permette di prenotare il tavolo corrente
     *
     * @param tavolo Tavolo di cui si vuole effettuare l'operazione di prenotazione
     */
    private void PrenotaTavolo(Tavolo tavolo) {
        FUNCTIONS = 0;
        // Booking is allowed only on a table with exactly one conto. A divided table gets a
        // warning instead.
        if (tavolo.numConti() == 1) {
            Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
            NewOrEditPrenotazioneDialog booking = new NewOrEditPrenotazioneDialog(this, tavolo, sala, cassiere, null, getSupportFragmentManager());
            booking.setOnDismissListener(d -> new TavoliLoaderWorker(this, sala).execute());
            booking.show();
        } else {
            MessageController.generateMessage(this, cassiere, DialogType.WARNING, "L'oerazione non può essere effettuata su un tavolo diviso");
        }
    }

    /**
     * Il metodo permette di effettuare l'operazione di preconto in base ai conti radionati al tavolo selezionato
     *
     * @param tavolo Tavolo di cui si vuole eseguire l'operazione di preconto
     */
    private void PrecontoTavolo(Tavolo tavolo) {
        /* Controllo che sul tavolo ci sia qualcosa movimentato e che non sia diviso in più conti */
        if (tavolo.getStatoTavolo() != 0
                && tavolo.getStatoTavolo() != 4
                && dbHandler.containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala())
                && tavolo.numConti() <= 1) {
            // Shared by both print paths. It ignores success and always sets the current conto to
            // stato 2. Stato 2 is the state that unisci refuses as being in preconto.
            IOperation operation = (success, message) -> {
                tavolo.getCurrentConto().setStato(2);
                dbHandler.updateStatoContoTavolo(tavolo.getCurrentContoStato(), tavolo.getId(), tavolo.getCurrentConto().getConto());
                if (backButton.getTag() instanceof Sala) {
                    DebugLogger.getInstance().write("AUTOMATIC UPDATE SALA", "UPDATE STATUS TAVOLI");
                    new TavoliLoaderWorker(this, (Sala) backButton.getTag()).execute();
                }
            };
            Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
            // Controllo se mostrare le opzioni di preconto prima della stampa
            if (configuration.getPrecontoShowOp()) {
                PrecontoDialog dialog = new PrecontoDialog(GestioneSaleActivity.this, configuration, cassiere, tavolo.getCurrentConto().getConto(), tavolo, sala, ao);
                dialog.setOnDismissListener(dialog1 -> {
                    // A null preconto means the dialog was closed without confirming, so nothing
                    // is printed and the conto state is unchanged.
                    if (dialog.getStampaPreconto() != null)
                        new StampaPrecontoWorker(this, configuration.getModelloPreconto(), dialog.getStampaPreconto(), operation).execute();
                });
                dialog.show();
            } else {
                ItemStampaPreconto item = new ItemStampaPreconto(cassiere, tavolo, sala, tavolo.getCurrentConto().getConto(), dbHandler.getCopertiFromTavoloAndSala(tavolo),
                        configuration.getPrecontoCopie(), configuration.getPrecontoRaggruppa(), dbHandler.getMovimentBy(tavolo));
                new StampaPrecontoWorker(this, configuration.getModelloPreconto(), item, operation).execute();
            }
        } else {
            FUNCTIONS = 0;
            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile effettuare l'operazione di preconto sul tavolo selezionato.\n", null);
        }
    }

    /**
     * Il metodo permette di dividere il tavolo corrente tenendo a mente il numero di conti attualmente collegati al tavolo
     *
     * @param tavolo Tavolo di cui si vuole eseguire l'operazione di divisione
     */
    private void DividiTavolo(Tavolo tavolo) {
        // Division is allowed only on states 0 and 4. Any other state counts as already having
        // movements.
        if (tavolo.getStatoTavolo() != 0 && tavolo.getStatoTavolo() != 4) {
            FUNCTIONS = 0;
            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile effettuare l'operazione di divisione tavolo.\nIl tavolo selezionato risulta già movimentato.", null);
        } else {
            DividiTavoloDialog dividi = new DividiTavoloDialog(GestioneSaleActivity.this, tavolo);
            dividi.setOnDismissListener(dialog -> {
                FUNCTIONS = 0;
                if (backButton.getTag() instanceof Sala) {
                    DebugLogger.getInstance().write("AUTOMATIC UPDATE SALA", "UPDATE STATUS TAVOLI");
                    new TavoliLoaderWorker(this, (Sala) backButton.getTag()).execute();
                }
            });
            dividi.show();
        }
    }

    /**
     * Metodo che esegue l'operazione scelta tramite menù sull'entità tavolo selezionato
     *
     * @param tavolo Tavolo selezionato
     */
    private void operationTavolo(Tavolo tavolo) {
        /* Operazione di preconto */
        if (FUNCTIONS == 8) {
            PrecontoTavolo(tavolo);
        }/* Operazione di svuotamento */
        else if (FUNCTIONS == 1) {
            SvuotaTavolo(tavolo);
        }/* Operazione di info */
        else if (FUNCTIONS == 6) {
            InfoTavolo(tavolo);
        }/* Operazione di prenotazione */
        else if (FUNCTIONS == 4) {
            PrenotaTavolo(tavolo);
        }/* Operazione di unire tavolo */
        else if (FUNCTIONS == 3) {
            // The tapped table is accepted only if it is not joined on either side. This also
            // holds for the destination on the second tap.
            if (tavolo.getIdUnitoSorgente() == 0 && tavolo.getIdUnitoDestinatario() == 0) {
                if (click == 1) {
                    tavoloSorgente = tavolo;
                    // Stato 2 is a table in preconto and cannot be joined.
                    if (tavoloSorgente.getStatoTavolo() != 2) {
                        if (tavoloSorgente.getIdUnitoDestinatario() == 0) {
                            genereteToolTip("Seleziona il tavolo di destinazione").show();
                            // Moves to the second step. The next tap on a table is taken as the
                            // destination.
                            click = 2;
                        } else
                            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Il tavolo selezionato è già unito ", dismiss -> resetFunctionSala());
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", dismiss -> resetFunctionSala());
                } else if (click == 2) {
                    tavoloDestinazione = tavolo;
                    // The source is checked again because it was read on the first tap.
                    if (tavoloSorgente.getStatoTavolo() != 2) {
                        if (tavoloDestinazione.getStatoTavolo() != 2) {
                            if (tavoloSorgente.getIdUnitoDestinatario() == 0) {
                                if (tavoloDestinazione.getIdUnitoDestinatario() == 0) {
                                    // Ids are compared, not object references, so tapping the same
                                    // table twice is refused.
                                    if (tavoloSorgente.getId() != tavoloDestinazione.getId()) {
                                        new UnisciTavoloWorker(GestioneSaleActivity.this).execute();
                                    } else
                                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile unire il tavolo con se stesso", dismiss -> resetFunctionSala());
                                } else
                                    MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Il tavolo selezionato è già unito ", dismiss -> resetFunctionSala());
                            } else
                                MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Il tavolo selezionato è già unito ", dismiss -> resetFunctionSala());
                        } else
                            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", dismiss -> resetFunctionSala());
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", dismiss -> resetFunctionSala());
                }
            } else
                MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile eseguire l'operazione su un tavolo già unito ad un altro.", dismiss -> resetFunctionSala());
            /* Operazione di dividi tavolo */
        } else if (FUNCTIONS == 2) {
            DividiTavolo(tavolo);
            /* Operazione di sposta */
        } else if (FUNCTIONS == 5) {
            if (click == 1) {
                // Only a table with movements that is not the destination of a join can be moved.
                if (tavolo.getIdUnitoDestinatario() == 0) {
                    if (dbHandler.containMovimentiTavolo(tavolo)) {
                        tavoloSorgente = tavolo;
                        genereteToolTip("Seleziona il tavolo di destinazione").show();
                        click = 2;
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile Spostare un tavolo vuoto! ", dismiss -> resetFunctionSala());
                } else
                    MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile Spostare un tavolo unito!", dismiss -> resetFunctionSala());
            } else if (click == 2) {
                tavoloDestinazione = tavolo;
                if (tavoloDestinazione.getIdUnitoDestinatario() == 0) {
                    if (tavoloDestinazione.getId() != tavoloSorgente.getId()) {
                        ConfirmDialog dialog = new ConfirmDialog(GestioneSaleActivity.this,
                                "Attenzione",
                                "Spostare il tavolo " + tavoloSorgente.getDescrizione() + " su " + tavoloDestinazione.getDescrizione() + "?");
                        // The move runs only after confirmation. Cancelling resets the sala
                        // operation like the error paths do.
                        dialog.setPositiveButton(R.string.yes, v -> new SpostaTavoloWorker(GestioneSaleActivity.this).execute());
                        dialog.setNegativeButton(R.string.no, v -> resetFunctionSala());
                        dialog.show();
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile spostare un tavolo su se stesso", dismiss -> resetFunctionSala());
                } else
                    MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile Spostare un tavolo unito ", dismiss -> resetFunctionSala());
            }
        } else
            checkOpenTavolo(tavolo);
    }

    /**
     * Il metodo imposta il filtro sullo stato dei tavoli e aggiorna il colore dell'icona del filtro nel menù
     */
    public void updateStatoMenuFilter(int type) {
        tavoloFilter = type;
        ImageView statoSala = ((FrameLayout) optionMenu.findItem(R.id.filterTavoli).getActionView()).findViewById(R.id.idStatoTavolo);
        // A negative type clears the filter colour. Otherwise the icon takes the colour of that
        // table status.
        if (type < 0) {
            statoSala.setColorFilter(getResources().getColor(R.color.WhiteSmoke, null));
        } else
            statoSala.setColorFilter(getResources().getColor(Tavolo.translateTableStatusColor(type), null));
    }

    /**
     * Il metodo permette di generare il menù delle opzioni della gestione sale
     *
     * @param menu Menu delle opzioni dell'activity
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored first because updateStatoMenuFilter, called below, reads the filter item from
        // optionMenu.
        optionMenu = menu;
        getMenuInflater().inflate(R.menu.menu_gestione_sale, menu);
        menu.findItem(R.id.action_elenco_prenotazioni).setVisible(cassiere.getFlagConsultaPrenotazioni());
        MenuItem item = menu.findItem(R.id.item_delivery_notification);
        item.getActionView().setOnClickListener(v -> {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
            OrdiniWydeliveryDialog dialog = new OrdiniWydeliveryDialog(this, cassiere, null);
            dialog.setOnDismissListener(dialog1 -> {
                // A null selection means the dialog was closed with no order chosen. In every case
                // the notification item is hidden again on dismiss.
                if (dialog.getSelectedOrdineEstore() != null) {
                    if (dialog.isGeneraWydelivery()) {
                        GeneraContoWydelivery(dialog.getSelectedOrdineEstore());
                    } else if (dialog.isVaiContoWydelivery()) {
                        // The table is looked up by the order id. If no table is linked to the
                        // order, an error is shown and the activity stays open.
                        Tavolo tavolo = dbHandler.getTavoloByIdOrdineWydelivery(dialog.getSelectedOrdineEstore().getId());
                        if (tavolo != null) {
                            tavolo.setOrdineWydelivery(dialog.getSelectedOrdineEstore());
                            startActivity(createIntent(TavoloActivity.class, tavolo));
                            // The activity is closed after starting TavoloActivity, so going back
                            // does not return to this screen.
                            this.finish();
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    }
                }
                item.setVisible(false);
            });
            dialog.show();
        });
        // The delivery notification starts hidden. Other code has to make it visible.
        item.setVisible(false);
        // A Java switch on a null enum throws, so createAsporto must be set before the menu is
        // created. CREASPORTO and SOLOASPORTO force LAST_CALENDAR to true before it is read below.
        switch (createAsporto) {
            case CREASPORTO:
            case SOLOASPORTO:
                Utils.SavePreference("LAST_CALENDAR", true, this);
                break;
            default:
                break;
        }
        // In portrait the switch is never checked, whatever LAST_CALENDAR holds.
        optionMenu.findItem(R.id.action_switch).setChecked(!WycashModels.isPotrait() && (Boolean) Utils.LoadPreferences("LAST_CALENDAR", this, "boolean", Boolean.valueOf(false)));
        // Applies the current filter again, since the menu and its filter icon are rebuilt here.
        updateStatoMenuFilter(tavoloFilter);
        boolean fromAsporto = (Boolean) Utils.LoadPreferences("ASPORTO_CLICK", this, "boolean");
        boolean fromWydelivery = (Boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", this, "boolean");
        // The action bar load gets true only when neither the asporto flag nor the wydelivery flag
        // is set.
        actionBarLoad(!fromAsporto && !fromWydelivery);
        // The icon follows the checked state just set, so the two must stay in this order.
        optionMenu.findItem(R.id.action_switch).setIcon(getDrawable(optionMenu.findItem(R.id.action_switch).isChecked() ? R.drawable.ic_switch_sale : R.drawable.ic_switch_calendar));
        optionMenu.findItem(R.id.filterTavoli).getActionView().setOnClickListener(v -> new LegendaDialog(this, LegendaDialog.TipoLegenda.SALE, view -> {
            // The tag of the chosen legend view holds the status code as an Integer. The tables
            // are then reloaded with the new filter.
            updateStatoMenuFilter((Integer) view.getTag());
            if (backButton.getTag() instanceof Sala) {
                Sala sala = (Sala) backButton.getTag();
                new TavoliLoaderWorker(GestioneSaleActivity.this, sala).execute();
            }
        }).show());
        return true;
    }
}

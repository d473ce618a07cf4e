/*
 * Lets the user look up fidelity cards by text, pick one from the result list and then use, edit,
 * block, inspect or print it, or create a new card. A background search task queries the database
 * and installs a list adapter whose click callback stores the chosen card in selectedFidelity and
 * reveals the action bar. A single click listener, switching on the view id, serves every action
 * button; most of them first check that a card is selected. Which buttons appear depends on the
 * cashier's permission flags, the licence state and removeEditCreate. The chosen card is exposed
 * through getSelectedFidelity: closing clears it before dismissing, while applying leaves it set.
 */
package it.obvedor.wycash.dialogs.card;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import it.brasabex.kozenmonitor.SubLcdHelper;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.FidelityCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.GestionePuntiFidelityDialog;
import it.obvedor.wycash.dialogs.MovimentiFidelityDialog;
import it.obvedor.wycash.dialogs.MovimentiRighiFidelityDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditFidelityCardDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.StampaSituazionePuntiWorker;

import java.util.ArrayList;

public class FidelityCardDialog extends BasicDialog {

	/**
	 * Message code that drives the self-rescheduling read loop in handler.
	 */
	public static final int CODE_MSG_600 = 600;

	private ImageButton btClose, btCreaFidelity,btApplicaFidelity, btSearch, btSearch600;
	private AppCompatButton btEditFidelity, btStampaPunti, btMovimenti, btMovimentiArticolo, btPunti, btBlocca;
	private FlexboxLayout llButtonHandler;
	/**
	 * Card the dialog acts on, set by a list click or by the create/edit dialogs; null means
	 * nothing is chosen, and the action buttons then show a prompt instead.
	 */
	private Fidelity selectedFidelity;
	private RecyclerView listFidelity;
	private final Cassiere cassiere;
	private final DBHandler dbHandler;
	private final ActivationObject ao;
	private AppCompatEditText fidelitySearch;
	/**
	 * Each CODE_MSG_600 message reads data through the SubLcdHelper singleton, then queues the
	 * same message again 100 ms later, so once started the loop repeats about ten times a second.
	 * Removing pending copies before re-sending keeps at most one queued message, so extra sends
	 * cannot multiply the loop. Returning false lets the Handler go on to its own handleMessage as
	 * well.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == CODE_MSG_600) {
				SubLcdHelper.getInstance().readData();
				handler.removeMessages(CODE_MSG_600);
				handler.sendEmptyMessageDelayed(CODE_MSG_600, 100);
			}
			return false;
		}
	});
	/**
	 * When true, create and edit are hidden in onCreate, and the points, movements, edit and block
	 * buttons are hidden again on every list selection.
	 */
	private boolean removeEditCreate;

	/**
	 * The database handler and activation object are fetched once here and shared by the click
	 * handlers and the search task; removeEditCreate starts false unless the three-argument
	 * constructor sets it.
	 */
	public FidelityCardDialog(Context context, Cassiere cassiere) {
		super(context);
		this.cassiere = cassiere;
		this.dbHandler = DBHandler.getInstance(context);
		this.ao = WycashApplication.getAo(context);
		this.removeEditCreate = false;
	}

	public FidelityCardDialog(Context context, Cassiere cassiere, boolean removeEditCreate) {
		this(context, cassiere);
		this.removeEditCreate = removeEditCreate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lines below dereference the view fields assigned in bindView, which must be set by
		// this point.
		super.onCreate(savedInstanceState, R.layout.dialog_fidelity_card);
		// The action bar stays hidden until a list row is clicked; the search task's click
		// callback makes it visible.
		llButtonHandler.setVisibility(View.GONE);
		listFidelity.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
		listFidelity.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
		btSearch600.setVisibility(View.GONE);
		// Searching only on the ENTER key-down event prevents a second search for the key-up
		// event. Returning false leaves the key unconsumed, so the field still receives it.
		fidelitySearch.setOnKeyListener((v, keyCode, event) -> {
			if(event.getAction() == KeyEvent.ACTION_DOWN)
				if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					new SearchFidelityWorker(getMContext(), new FilterCardBasic(fidelitySearch.getText().toString(), null, null)).execute();
			return false;
		});

		View.OnClickListener handlerListener = v -> {
			switch (v.getId()) {
				// With no selection or a locked card the dialog shows a message and stays open;
				// otherwise it dismisses with selectedFidelity still set for getSelectedFidelity.
				case R.id.apply_fidelity_dialog:
					if (selectedFidelity == null) {
						MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una Fidelity Card dalla lista", null);
						return;
					} else if (selectedFidelity.isLocked()) {
						MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La scheda è bloccata.\nNon è possibile utilizzarla.", null);
						return;
					} else
						dismiss();
					break;
				case R.id.btSearch:
					new SearchFidelityWorker(getMContext(),
							new FilterCardBasic(fidelitySearch.getText().toString(), null, null))
							.execute();
					break;
				case R.id.close_fidelity_dialog:
					// Clearing the selection first makes getSelectedFidelity return null after a
					// plain close.
					selectedFidelity = null;
					dismiss();
					break;
				case R.id.btModifica:
					if (selectedFidelity == null)
						MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una Fidelity Card dalla lista", null);
					else {
						// When the edit dialog closes, the list is refreshed. If that dialog's
						// static selected card is non-null and unlocked, it becomes the selection
						// and this dialog closes; otherwise this dialog stays open on the old
						// selection.
						NewOrEditFidelityCardDialog.display(((FragmentActivity) getMContext()).getSupportFragmentManager(),
								cassiere,
								selectedFidelity,
								dialogInterface -> {
									listFidelity.getAdapter().notifyDataSetChanged();
									if(NewOrEditFidelityCardDialog.getSelectedFidelityCard() != null && !NewOrEditFidelityCardDialog.getSelectedFidelityCard().isLocked()) {
										btBlocca.setText(NewOrEditFidelityCardDialog.getSelectedFidelityCard().isLocked() ? "Sblocca" : "Blocca");
										selectedFidelity = NewOrEditFidelityCardDialog.getSelectedFidelityCard();
										dismiss();
									}
								});
					}
					break;
				case R.id.btPunti:
					if (selectedFidelity == null)
						MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una Fidelity Card dalla lista", null);
					else {
						GestionePuntiFidelityDialog dialog = new GestionePuntiFidelityDialog(getMContext(), selectedFidelity, cassiere);
						// Points may change inside the points dialog, so the list is redrawn when
						// it closes.
						dialog.setOnDismissListener(dialogInterface -> listFidelity.getAdapter().notifyDataSetChanged());
						dialog.show();
					}
					break;
				case R.id.btStampaPunti:
					if (selectedFidelity == null)
						MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una Fidelity Card dalla lista", null);
					else
						new StampaSituazionePuntiWorker(getMContext(), selectedFidelity, cassiere, false).execute();
					break;
				case R.id.new_fidelity_card:
					// The selection is cleared first, so a cancelled creation, which leaves the
					// edit dialog's selected card null, keeps this dialog open with nothing
					// selected.
					selectedFidelity = null;
					NewOrEditFidelityCardDialog.display(((FragmentActivity) getMContext()).getSupportFragmentManager(),
							cassiere,
							dialogInterface -> {
								if(NewOrEditFidelityCardDialog.getSelectedFidelityCard() != null) {
									selectedFidelity = NewOrEditFidelityCardDialog.getSelectedFidelityCard();
									// With the cashier's PDF flag and an active fidelity licence,
									// the new card goes through the card-format dialog and this
									// dialog closes only when that one does; otherwise it closes
									// at once.
									if(cassiere.getFlagRilascioPdfFidelity() && ao.CheckWyfidelityLicenceActivation()) {
										//Genera il pdf della formattazione per le CARD Direttamente
										GenerateFormatCardDialog formatCardDialog = new GenerateFormatCardDialog(getMContext(), ao, selectedFidelity);
										formatCardDialog.setOnDismissListener(dialog1 -> dismiss());
										formatCardDialog.show();
									} else
										dismiss();
								}
							});
					break;
				case R.id.btMovimenti:
					if (selectedFidelity == null)
						MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una  Fidelity Card dalla lista", null);
					else
						new MovimentiFidelityDialog(getMContext(), ao, cassiere, selectedFidelity).show();
					break;
				case R.id.btMovimentiPerArticolo:
					if (selectedFidelity == null)
						MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una  Fidelity Card dalla lista", null);
					else
						new MovimentiRighiFidelityDialog(getMContext(), cassiere, selectedFidelity).show();
					break;
				case R.id.btBlocca:
					// With no selection this button does nothing, with no prompt, unlike the other
					// actions.
					if(selectedFidelity != null) {
						// Prompt wording and the positive label follow the current lock state. On
						// confirm the flag is flipped, saved through newOrdEditFidelity, and the
						// button label and list are refreshed to match.
						ConfirmDialog confirmDialog = new ConfirmDialog(getMContext() , "Attenzione" ,"Sei sicuro di voler " + (selectedFidelity.isLocked() ? "sbloccare" : "bloccare") +" la card selezionata?");
						confirmDialog.setPositiveButton(selectedFidelity.isLocked() ? "Sblocca" : "Blocca", v1 -> {
							selectedFidelity.setLocked(!selectedFidelity.isLocked());
							dbHandler.newOrdEditFidelity(selectedFidelity);
							btBlocca.setText(selectedFidelity.isLocked() ? "Sblocca" : "Blocca");
							listFidelity.getAdapter().notifyDataSetChanged();
						});
						confirmDialog.setNegativeButton("Annulla", null);
						confirmDialog.show();
					}
					break;
			}
		};

		btClose.setOnClickListener(handlerListener); 		//CHIUDI
		btCreaFidelity.setOnClickListener(handlerListener);	//NUOVO
		btSearch.setOnClickListener(handlerListener);		//RICERCA
		btEditFidelity.setOnClickListener(handlerListener); //MODIFICA
		btApplicaFidelity.setOnClickListener(handlerListener);	//UTILIZZA
		btMovimenti.setOnClickListener(handlerListener);	//MOVIMENTI
		btPunti.setOnClickListener(handlerListener);		//GESTIONE PUNTI
		btStampaPunti.setOnClickListener(handlerListener);
		btMovimentiArticolo.setOnClickListener(handlerListener);
		btBlocca.setOnClickListener(handlerListener);
		// Each permission flag hides its own button, and removeEditCreate then hides create and
		// edit whatever the flags say.
		if (!cassiere.getFlagCreaFidelity())
			btCreaFidelity.setVisibility(View.GONE); //Disabilito pulsante per creare nuova Fidelity
		if(!cassiere.getFlagModificaFidelity())
			btEditFidelity.setVisibility(View.GONE);
		if(!cassiere.getFlagBloccaCard())
			btBlocca.setVisibility(View.GONE);
		if(removeEditCreate) {
			btCreaFidelity.setVisibility(View.GONE);
			btEditFidelity.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindView() {
		// onCreate, the click handlers and the search task use these fields without null checks.
		btClose = findViewById(R.id.close_fidelity_dialog);
		btCreaFidelity = findViewById(R.id.new_fidelity_card);
		btApplicaFidelity = findViewById(R.id.apply_fidelity_dialog);
		btEditFidelity = findViewById(R.id.btModifica);
		btStampaPunti = findViewById(R.id.btStampaPunti);
		btSearch = findViewById(R.id.btSearch);
		btSearch600 = findViewById(R.id.btSearch600);
		btBlocca = findViewById(R.id.btBlocca);
		btMovimenti = findViewById(R.id.btMovimenti);
		btMovimentiArticolo = findViewById(R.id.btMovimentiPerArticolo);
		btPunti = findViewById(R.id.btPunti);
		llButtonHandler = findViewById(R.id.llButtonHandler);
		listFidelity = findViewById(R.id.listFidelity);
		fidelitySearch = findViewById(R.id.fidelitySearch);
	}

	public Fidelity getSelectedFidelity() {
		return selectedFidelity;
	}



	/**
	 * Shows a progress dialog on the UI thread, queries the cards on a background thread, then
	 * builds the list adapter back on the UI thread in onPostExecute.
	 */
	private class SearchFidelityWorker extends AsyncTask<Void, Boolean, Boolean> {
		private final Context mContext;
		private final FilterCardBasic filterFidelity;
		private CustomProgressDialog pd;
		private ArrayList<Fidelity> fidelities;

		public SearchFidelityWorker(Context context, FilterCardBasic filterFidelity) {
			mContext = context;
			this.filterFidelity = filterFidelity;
		}

		@Override
		protected void onPreExecute(){
			pd = new CustomProgressDialog(mContext);
			pd.setTitle(mContext.getResources().getString(R.string.waiting));
			pd.setMessage(mContext.getResources().getString(R.string.dfid_2));
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// The second argument is true only when the activation is pro and the cashier's
				// search-block flag is set. A null result returns false, and so does any exception
				// after it is logged; either way onPostExecute shows the generic error.
				fidelities = dbHandler.getAllFidelities(filterFidelity, ao.isPro() && cassiere.getFlagBloccaRicercaFidelity(), false);
				return fidelities != null;
			} catch (Exception e) {
				DebugLogger.getInstance().writeException(e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isOK){
			// The progress dialog is closed before any result message is shown.
			if(pd.isShowing())
				pd.dismiss();

			if(isOK){
				// Runs on each row click: it takes the adapter's selected item, shows the action
				// bar and then sets button visibility in three steps. The second and third steps
				// only hide buttons, so any of them can override the first. Example: a points card
				// with an active licence but removeEditCreate true has points shown by the type
				// check, then hidden by the last block.
				View.OnClickListener handleClickButton = view -> {
					if(listFidelity == null || listFidelity.getAdapter() == null)
						return;
					selectedFidelity = ((FidelityCustomAdapter)listFidelity.getAdapter()).getItemSelected();
					llButtonHandler.setVisibility(View.VISIBLE);
					// Percentage and fixed-discount cards have no points, so the points management
					// and points printing buttons are hidden for them.
					if (selectedFidelity.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC) || selectedFidelity.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO)) {
						btPunti.setVisibility(View.GONE);
						btStampaPunti.setVisibility(View.GONE);
					} else {
						btPunti.setVisibility(View.VISIBLE);
						btStampaPunti.setVisibility(View.VISIBLE);
					}
					if(!ao.CheckWyfidelityLicenceActivation()){
						btPunti.setVisibility(View.GONE);
						btStampaPunti.setVisibility(View.GONE);
						btMovimenti.setVisibility(View.GONE);
						btMovimentiArticolo.setVisibility(View.GONE);
					}
					if(removeEditCreate) {
						btPunti.setVisibility(View.GONE);
						btStampaPunti.setVisibility(View.GONE);
						btMovimenti.setVisibility(View.GONE);
						btMovimentiArticolo.setVisibility(View.GONE);
						btEditFidelity.setVisibility(View.GONE);
						btBlocca.setVisibility(View.GONE);
					}
					// The block button label follows the clicked card, so the confirmation prompt
					// matches its current state.
					btBlocca.setText(selectedFidelity.isLocked() ? "Sblocca" : "Blocca");
				};

				// An empty result still installs an adapter, so earlier results are cleared while
				// the warning is shown.
				if(fidelities.isEmpty())
					MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nessuna fidelity card trovata!", null);

				// The licence state is passed to the adapter as well as being used for the button
				// visibility above.
				FidelityCustomAdapter fidelityCustomAdapter = new FidelityCustomAdapter(mContext, fidelities, handleClickButton, ao.CheckWyfidelityLicenceActivation());
				listFidelity.setAdapter(fidelityCustomAdapter);
			} else {
				MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, mContext.getResources().getString(R.string.generic_error), null);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		// The dialog takes 14/15 of the screen width, capped on non-wide screens
		lp.width = (width / 15) * 14;
		if(!WycashModels.isWideScreen() && lp.width > 1224)
			lp.width = 1224;
		this.getWindow().setAttributes(lp);
		super.onStart();
	}
}

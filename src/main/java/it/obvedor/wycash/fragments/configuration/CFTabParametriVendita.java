/*
 * Shows a configuration tab of sale parameters. Its switches and spinners are filled from a
 * Configuration, and getters read them back as plain ints. onCreateView binds the widgets, sets
 * their visibility from the ActivationObject and starts LoaderTask. The task loads the price lists
 * and a cashier-password check from DBHandler on a background thread, then fills the price-list
 * spinner, the two swipe spinners and the remaining widgets on the UI thread. The getters report
 * the current widget state, so they match the configuration only after the loader has run.
 */
package it.obvedor.wycash.fragments.configuration;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RowFunction;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class CFTabParametriVendita extends Fragment {
	private SwitchView swtVisualizzaPreferiti;
	private SwitchView swtBarcodeCodiciBilancia;
	private SwitchView swtRaggruppaProdotti;
	private SwitchView swtLogFScotrino;
	private SwitchView swtLogFMvG;
	private SwitchView swtLogFPreconto;
	private SwitchView swtLogFComanda;
	private SwitchView swtVenditaReparto;
	private SwitchView swtDoppiaCopiaNft;
	private SwitchView swtCheckApeso;
	private LinearLayout llLogOff;
	private AppCompatEditText txtLimitaImportoPrezzoLibero;
	private AppCompatSpinner spinnerListinoVenditaDefault;
	private AppCompatSpinner spinnerKeyboardMode;
	private AppCompatSpinner spnSwapLeft;
	private AppCompatSpinner spnSwapRight;
	/**
	 * Filled by LoaderTask on its background thread and read by getListinoDefault. It stays null
	 * until the loader has run.
	 */
	private ArrayList<Listino> listini;
	private ArrayAdapter<String> adapterListini;
	private final Configuration configuration;
	private final ActivationObject ao;
	/**
	 * Taken in onCreate, before onCreateView starts the loader that queries it in the background.
	 */
	private DBHandler dbHandler;

	public CFTabParametriVendita(Configuration configuration,ActivationObject ao) {
		this.configuration = configuration;
		this.ao = ao;
	}

	/**
	 * Used only by the system when it rebuilds the screen: such a tab has none of its data and
	 * removes itself, so the screen's new tab takes its place.
	 */
	public CFTabParametriVendita() {
		this(null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a configuration the tab removes itself, but the rest of onCreate still runs, so
		// dbHandler is set either way.
		if (configuration == null)
			getParentFragmentManager().beginTransaction().remove(this).commit();
		dbHandler=DBHandler.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.cf_vendita_fragment, container, false);
		bindView(rootView);
		// The order-ticket logoff switch starts hidden. The loader shows it again only for a
		// restaurant activation after a successful load.
		swtLogFComanda.setVisibility(View.GONE);
		// The scale-barcode switch appears only when the activation is not the lite one.
		swtBarcodeCodiciBilancia.setVisibility(!ao.isLite()?View.VISIBLE:View.GONE);
		new LoaderTask(getActivity()).execute();
		return rootView;
	}

	protected void bindView(View rootView) {
		swtDoppiaCopiaNft=rootView.findViewById(R.id.swtDoppiaCopiaNft);
		spnSwapRight=rootView.findViewById(R.id.spnSwapRight);
		spnSwapLeft=rootView.findViewById(R.id.spnSwapLeft);
		swtRaggruppaProdotti=rootView.findViewById(R.id.swtRaggruppaProdotti);
		txtLimitaImportoPrezzoLibero = rootView.findViewById(R.id.txtImportoMassimo);
		swtVisualizzaPreferiti = rootView.findViewById(R.id.spinnerVisualizzaPreferiti);
		spinnerListinoVenditaDefault = rootView.findViewById(R.id.spinnerListinoVenditaDefault);
		swtBarcodeCodiciBilancia = rootView.findViewById(R.id.spinnerBarcodeCodiciBilancia);
		spinnerKeyboardMode = rootView.findViewById(R.id.spinnerTastierinoNumerico);
		llLogOff = rootView.findViewById(R.id.llLogOff);
		swtLogFScotrino = rootView.findViewById(R.id.swtLogfScontrino);
		swtVenditaReparto = rootView.findViewById(R.id.swtVenditaReparto);
		swtLogFMvG = rootView.findViewById(R.id.swtLogfMovG);
		swtLogFPreconto = rootView.findViewById(R.id.swtLogfPreconto);
		swtLogFComanda = rootView.findViewById(R.id.swtLogfComanda);
		swtCheckApeso = rootView.findViewById(R.id.spinnerCheckApeso);
	}

	/**
	 * Trims the edit text and converts it with Utils.zeroIfNullOrEmpty rather than parsing it
	 * here.
	 */
	public double getLimiteImportoPrezzoLibero() {
		return Utils.zeroIfNullOrEmpty(txtLimitaImportoPrezzoLibero.getText().toString().trim());
	}

	/**
	 * The loader selects this spinner by the configured KeyboardMode ordinal, so the returned
	 * position round-trips only while the spinner's entries keep the enum's order.
	 */
	public int getKeyBoardMode() {
		return spinnerKeyboardMode.getSelectedItemPosition();
	}

	/**
	 * Each switch getter returns 1 when checked and 0 otherwise, as an int flag.
	 */
	public int getVisualizzaPreferiti() {
		return swtVisualizzaPreferiti.isChecked() ? 1 : 0;
	}

	/**
	 * Maps the spinner position back to a price-list id. The position is -1 when nothing is
	 * selected, and the list is null before loading, so in those cases the configured id is
	 * returned (or 0 without a configuration). Example: lists with ids 4, 7 and 9 and position 1
	 * give 7.
	 */
	public int getListinoDefault() {
		int position = spinnerListinoVenditaDefault.getSelectedItemPosition();
		if (listini == null || position < 0 || position >= listini.size()) {
			return configuration != null ? configuration.getIdListinoVendita() : 0;
		}
		return listini.get(position).getId();
	}

	public int getLetturaCodiciBilancia() {
		return swtBarcodeCodiciBilancia.isChecked() ? 1 : 0;
	}

	public int getRaggruppaProdottiInVendita() {
		return swtRaggruppaProdotti.isChecked() ? 1 : 0;
	}

	public ArrayList<Listino> getListini() {
		return listini;
	}

	public int getLogFScotrino() {
		return swtLogFScotrino.isChecked() ? 1 : 0;
	}

	public int getLogFMvG() {
		return swtLogFMvG.isChecked() ? 1 : 0;
	}

	public int getLogFPreconto() {
		return swtLogFPreconto.isChecked() ? 1 : 0;
	}

	public int getLogFComanda() {
		return swtLogFComanda.isChecked() ? 1 : 0;
	}

	public int getDoppioScontrinoConNft() {
		return swtDoppiaCopiaNft.isChecked()?1:0;
	}

	public int getCheckAPeso() {
		return swtCheckApeso.isChecked()?1:0;
	}

	public int getVenditaAReparto() {
		return swtVenditaReparto.isChecked()?1:0;
	}

	/**
	 * Returns a position in RowFunction.getAllFunctionsBy(ao.isRistorazione()), not an action id,
	 * so a caller must map it through that same list.
	 */
	public int getSwipeLeft() {
		return spnSwapLeft.getSelectedItemPosition();
	}

	public int getSwipeRight() {
		return spnSwapRight.getSelectedItemPosition();
	}

	public int getIvaAsporto() {
		return 0;
	}

	/**
	 * Queries the database off the UI thread and applies the results on the UI thread. It writes
	 * the fragment's listini and adapterListini fields directly.
	 */
	private class LoaderTask extends AsyncTask<Void, Boolean, Boolean> {
		/**
		 * Index of the configured price list in listini. It stays 0 when no list matches.
		 */
		private int selectionSpinnerListino = 0;
		private final Context mContext;
		private String warningMessage="";
		private boolean oneCashierWithPassword;

		public LoaderTask(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// Later decides whether the logoff section is shown.
				oneCashierWithPassword = dbHandler.checkOneCassiereWithPassword();
				listini = dbHandler.getAllListini(false);
				// Only a non-empty list counts as success; a null or empty list falls through to
				// the warning.
				if(listini != null && !listini.isEmpty()) {
					adapterListini = new ArrayAdapter<>(mContext, R.layout.item_spinner);
					int contatoreListini = 0;
					for (Listino listino : listini) {
						adapterListini.add(listino.getDescrizione());
						// Example: configured id 7 with lists of ids 4, 7 and 9 gives index 1. If
						// several lists shared the id, the last one would win.
						if (configuration != null && configuration.getIdListinoVendita() == listino.getId()) {
							selectionSpinnerListino = contatoreListini;
						}
						contatoreListini++;
					}
					return true;
				}

				warningMessage="Creare almeno un listino";
				return false;
			} catch (Exception e) {
				DebugLogger.getInstance().writeException(e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				if (listini != null) {
					spinnerListinoVenditaDefault.setAdapter(adapterListini);
				}
				if (ao.isRistorazione()) {
					swtLogFComanda.setVisibility(View.VISIBLE);
				}
				// The final selection is set further down from selectionSpinnerListino.
				spinnerListinoVenditaDefault.setSelection(0);
				int selectedRight;
				int selectedLeft;
				int i = 0;
				ArrayList<RowFunction> functions = RowFunction.getAllFunctionsBy(ao.isRistorazione());
				// The defaults are the positions of QTY_L and QTY_P, or 0 when either is absent
				// (indexOf gives -1). Example: functions [A, QTY_L, QTY_P] give left 1 and right 2
				// unless the loop finds the configured actions.
				selectedLeft = Math.max(0, functions.indexOf(RowFunction.QTY_L));
				selectedRight = Math.max(0, functions.indexOf(RowFunction.QTY_P));
				String[] actions = new String[functions.size()];
				for (RowFunction function : functions) {
					actions[i] = function.getName();
					// Matching is by action id. A configured action missing from this list leaves
					// the default index.
					if (function.getActionId()==configuration.getSwipeRight().getActionId()){
						selectedRight=i;
					}
					if (function.getActionId()==configuration.getSwipeLeft().getActionId()){
						selectedLeft=i;
					}
					i++;
				}
				// One adapter serves both swipe spinners, so they offer the same actions in the
				// same order.
				ArrayAdapter<String> adapterSwap = new ArrayAdapter<>(mContext, R.layout.item_spinner, actions);
				spnSwapLeft.setAdapter(adapterSwap);
				spnSwapRight.setAdapter(adapterSwap);
				spnSwapLeft.setSelection(selectedLeft);
				spnSwapRight.setSelection(selectedRight);

				txtLimitaImportoPrezzoLibero.setText(String.valueOf(configuration.getLimiteImportoPrezzoLibero()));
				spinnerKeyboardMode.setSelection((configuration.getKeyboardMode().ordinal()));
				swtVisualizzaPreferiti.setChecked(configuration.isVisualizzaPreferiti());
				swtBarcodeCodiciBilancia.setChecked(configuration.isBarcodeCodiciBilancia());
				swtRaggruppaProdotti.setChecked(configuration.getRaggruppaProdottiInVendita());
				spinnerListinoVenditaDefault.setSelection(selectionSpinnerListino);
				swtLogFScotrino.setChecked(configuration.isLogoffScontrino());
				swtLogFPreconto.setChecked(configuration.isLogoffPreconto());
				swtLogFMvG.setChecked(configuration.isLogoffMovGestionale());
				swtLogFComanda.setChecked(configuration.isLogoffComanda());
				swtDoppiaCopiaNft.setChecked(configuration.isDoppiaCopiaScontrinoNft());
				swtCheckApeso.setChecked(configuration.getCheckProdottiAPeso());
				swtVenditaReparto.setChecked(configuration.getVenditaAReparto());
				// The logoff switches are shown only when the load found a cashier with a
				// password.
				llLogOff.setVisibility(oneCashierWithPassword ? View.VISIBLE : View.GONE);
			}else {
				// On failure no widget is filled, so the getters return the widgets' initial
				// state. An unfilled price-list spinner reports position -1, so getListinoDefault
				// falls back to the configured id.
				MessageController.generateMessage(CFTabParametriVendita.this.getContext(),null,DialogType.WARNING,warningMessage,null);
			}
		}
	}
}

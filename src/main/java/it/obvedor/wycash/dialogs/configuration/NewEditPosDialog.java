/*
 * Edits an existing POS configuration, or creates a new one when the third constructor argument is
 * null. The model chosen in the spinner decides which child fragment, held as iCreate, sits in the
 * fragment container, and that fragment builds the configuration when save is pressed. Before
 * delegating, saving enforces one entry per model for four models and a non-empty description. The
 * caller reads getAbstractPosCF after dismissal: it holds the saved configuration, or null when
 * the dialog was closed or saving failed.
 */
package it.obvedor.wycash.dialogs.configuration;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.SoftPosController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.configuration.pos.CFBfFabrickPay;
import it.obvedor.wycash.fragments.configuration.pos.CFPTabArgentea;
import it.obvedor.wycash.fragments.configuration.pos.CFPTabDOJO;
import it.obvedor.wycash.fragments.configuration.pos.CFPTabE17;
import it.obvedor.wycash.fragments.configuration.pos.CFPTabSumUp;
import it.obvedor.wycash.fragments.configuration.pos.CFViva;
import it.obvedor.wycash.interfaces.IPosCreate;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.models.pos.BfFBPayCf;
import it.obvedor.wycash.models.pos.DojoCF;
import it.obvedor.wycash.models.pos.EPay17;
import it.obvedor.wycash.models.pos.SumUpCf;
import it.obvedor.wycash.models.pos.VivaCf;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.MessageException;

import java.util.ArrayList;
import java.util.List;

public class NewEditPosDialog extends DialogFragmentCustom
{
	private static final String TAG = "dialog_pos_conf";
	/**
	 * The configuration being edited, or null for a new one; it is also the entry excluded from
	 * the one-per-model check.
	 */
	private final AbstractPosCF abstractPosCF;
	private final ActivationObject ao;
	private final ArrayList<AbstractPosCF> listPos;
	private AppCompatSpinner spnModelloPos;
	private AppCompatEditText edtDescPos;

	private ImageButton btSave;
	private AppCompatTextView txtTitle;
	private ImageButton btClose;
	private SwitchView visualizzaSuWyNote;
	private AbstractPosCF newAbstractPosCF;
	private IPosCreate<?> iCreate;

	public NewEditPosDialog(ActivationObject ao, List<AbstractPosCF> listPos, AbstractPosCF abstractPosCF)
	{
		this.abstractPosCF = abstractPosCF;
		this.ao = ao;
		// The list passed in must be an ArrayList or null, otherwise this cast throws
		// ClassCastException.
		this.listPos = (ArrayList<AbstractPosCF>) listPos;
	}

	/**
	 * Used only by the system when it rebuilds the activity; such a dialog has no activation and
	 * closes at once.
	 */
	public NewEditPosDialog()
	{
		this(null, null, null);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		// A rebuilt dialog does not restore its model tab, which cannot be rebuilt without the data.
		super.onCreate(ao != null ? savedInstanceState : null);
		if (ao == null)
			dismiss();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Without an activation no view is built; the dialog has already been dismissed in
		// onCreate.
		if (ao == null)
			return null;
		View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_pos_configuration);
		bindView(v);
		// The model list depends on whether the activation has WyPay and is Pro; the same call is
		// repeated below to find the index when editing, so both must use the same flag.
		spnModelloPos.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, ModelloPos.valuesString(this.ao.checkWyPay() && this.ao.isPro())));
		spnModelloPos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Spinner entries are model descriptions, mapped back to a ModelloPos and used to
				// swap the child tab.
				ModelloPos modello = ModelloPos.fromName((String) adapterView.getAdapter().getItem(i));
				updateFragmentView(modello);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});
		View.OnClickListener listener = v1 ->
		{
			// Cleared on each click, so a close or a failed save leaves getAbstractPosCF returning
			// null.
			newAbstractPosCF = null;
			int id = v1.getId();
			if (id == R.id.btSave)
			{
				try
				{
					ModelloPos newModello = ModelloPos.fromName(spnModelloPos.getSelectedItem().toString());
					String descPos = edtDescPos.getText().toString();
					// Only these four models are limited to one configuration in listPos; other
					// models are not checked.
					if (newModello.equals(ModelloPos.SUMUP_SOLO)
							|| newModello.equals(ModelloPos.ARGENTEA_LANE3000)
							|| newModello.equals(ModelloPos.VIVA)
							|| newModello.equals(ModelloPos.BF_PAY))
					{
						// Any other entry of the same model blocks the save, saved or not yet (id 0).
						// When editing, the entry itself (the list's own object) is excluded.
						if (Utils.findItem(listPos, newPos -> newPos.getModelloPos().equals(newModello) && newPos != abstractPosCF) >= 0)
							throw new MessageException("Non è possibile avere più di una configurazione per modello", DialogType.WARNING);
					}

					if (descPos.isEmpty())
						throw new MessageException("Inserire una descrizione valida", DialogType.WARNING);

					// The tab builds and returns the configuration, with the WyNote flag passed as
					// 1 or 0; iCreate is only set once the spinner listener has run
					// updateFragmentView.
					newAbstractPosCF = iCreate.save(newModello, descPos, visualizzaSuWyNote.isChecked() ? 1 : 0);

					// Only when an existing BF_PAY entry is saved again as BF_PAY is the Fabrick
					// personification reset.
					if(abstractPosCF != null && abstractPosCF.getModelloPos().equals(ModelloPos.BF_PAY) && newAbstractPosCF.getModelloPos().equals(ModelloPos.BF_PAY))
						SoftPosController.getFabrickController().resetPersonification();

					// A null result from the tab keeps the dialog open.
					if (newAbstractPosCF != null)
						dismiss();
				} catch (MessageException e)
				{
					// Validation messages are shown to the user with their own dialog type; any
					// other exception is only logged, and the dialog stays open in both cases.
					MessageController.generateMessage(getContext(), e.getDialogType(), e.getMessage(), null);
				}
				catch (Exception e)
				{
					DebugLogger.getInstance().writeException(e);
				}
			}
			else if (id == R.id.btClose)
			{
				// A tab with a non-empty close message asks for confirmation first; Annulla leaves
				// the dialog open and Conferma dismisses it.
				if (!iCreate.requestConfirmCloseMessage().isEmpty())
				{
					ConfirmDialog dialog = new ConfirmDialog(getContext(), "Attenzione");
					dialog.setSubtitle(iCreate.requestConfirmCloseMessage());
					dialog.setPositiveButton("Conferma", view -> dismiss());
					dialog.setNegativeButton("Annulla", null);
					dialog.show();
				} else dismiss();
			}
		};
		btSave.setOnClickListener(listener);
		btClose.setOnClickListener(listener);
		if (abstractPosCF != null)
		{
			txtTitle.setText("Modifica configurazione pos");
			edtDescPos.setText(abstractPosCF.getDescrizione());
			// Looks the existing model's description up in the same list the adapter was built
			// from, to select its row.
			spnModelloPos.setSelection(ModelloPos.valuesString(this.ao.checkWyPay() && this.ao.isPro()).indexOf(abstractPosCF.getModelloPos().getDescrizione()));
			visualizzaSuWyNote.setChecked(abstractPosCF.getVisualizzaPosWyNote() == 1);
		}

		return v;
	}

	public AbstractPosCF getAbstractPosCF()
	{
		return newAbstractPosCF;
	}

	private void updateFragmentView(ModelloPos modelloPos)
	{
		// The old tab is removed and the new one added in one transaction, so the container holds
		// one tab at a time.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		if (iCreate != null)
			fragmentTransaction.remove(iCreate);

		switch (modelloPos)
		{
			case ARGENTEA_LANE3000:
				// Each tab gets the edited configuration only when its class matches the chosen
				// model, otherwise null; e.g. editing a SumUpCf and switching to VIVA gives CFViva
				// null.
				iCreate = new CFPTabArgentea(abstractPosCF instanceof ArgenteaCF ? (ArgenteaCF) abstractPosCF : null);
				break;
			case PROTOCOLLO_17:
				iCreate = new CFPTabE17(abstractPosCF instanceof EPay17 ? (EPay17) abstractPosCF : null);
				break;
			case SUMUP_SOLO:
				iCreate = new CFPTabSumUp(abstractPosCF instanceof SumUpCf ? (SumUpCf) abstractPosCF : null);
				break;
			case VIVA:
				iCreate = new CFViva(abstractPosCF instanceof VivaCf ? (VivaCf) abstractPosCF : null);
				break;
			case BF_PAY:
				iCreate = new CFBfFabrickPay(abstractPosCF instanceof BfFBPayCf ? (BfFBPayCf) abstractPosCF : null);
				break;
			case DOJO:
				iCreate = new CFPTabDOJO(abstractPosCF instanceof DojoCF ? (DojoCF) abstractPosCF : null);
				break;
			default:
				// For any other model nothing is committed, so the shown tab and iCreate stay as
				// they were.
				return;
		}

		fragmentTransaction.add(R.id.fragmentContainerView, iCreate).commit();
	}

	@Override
	protected void bindView(View v)
	{
		spnModelloPos = v.findViewById(R.id.spnModelloPos);
		edtDescPos = v.findViewById(R.id.edtDescPos);
		btSave = v.findViewById(R.id.btSave);
		txtTitle = v.findViewById(R.id.txtTitle);
		btClose = v.findViewById(R.id.btClose);
		visualizzaSuWyNote = v.findViewById(R.id.flagVisualizzaSuOrderOrWyNote);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Dialog dialog = getDialog();

		if (dialog != null)
		{
			// Full screen width, with height wrapping the content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		}
	}

	@Override
	public void show(@NonNull FragmentManager manager)
	{
		// Always shown under the fixed tag dialog_pos_conf.
		super.show(manager, TAG);
	}

}

/*
 * Presents a list of Dojo terminals in a RecyclerView and returns the one the user taps through
 * getTerminalDojo, or null if the dialog is closed. The generic list layout is adapted: its
 * message text is hidden, its title is set, and the terminal row layout is added once more above
 * the list as a bold header. The adapter is created in a posted runnable, and row clicks read the
 * selection back from it. Window size and animation are set in onStart, with a fixed 750 dp width
 * outside portrait.
 */
package it.obvedor.wycash.dialogs.configuration;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterTerminaliDojo;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.WycashModels;

import java.util.ArrayList;

public class ChooseTerminalDojoDialog extends BasicDialog
{
	/**
	 * Reads the selection from the adapter at click time; the adapter field is only assigned in
	 * the runnable posted from onCreate, and rows only exist once that adapter is set.
	 */
	private final View.OnClickListener handlerRow = view ->
	{
		terminalDojo = this.adapter.getItemSelected();
		dismiss();
	};

	private final ArrayList<TerminalDojo> list;
	private AppCompatTextView txtTitle;
	private AdapterTerminaliDojo adapter;
	private RecyclerView recyclerView;
	private LinearLayout llHeader;

	private TerminalDojo terminalDojo;

	public ChooseTerminalDojoDialog(@NonNull Context context, ArrayList<TerminalDojo> list)
	{
		super(context);
		this.list = list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.dialog_basic_list);
		txtTitle.setText("Seleziona terminale Dojo");
		recyclerView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
		// The terminal row layout is attached to llHeader (third argument true); the text views
		// directly under its ll1 are then shown bold in WhiteSmoke so the header stands apart from
		// the rows.
		LayoutInflater.from(getContext()).inflate(R.layout.item_terminali_dojo, llHeader, true);
		LinearLayout ll = llHeader.findViewById(R.id.ll1);
		for (int i = 0; i < ll.getChildCount(); i++)
			if (ll.getChildAt(i) instanceof AppCompatTextView)
			{
				((AppCompatTextView) ll.getChildAt(i)).setTextColor(getResources().getColor(R.color.WhiteSmoke));
				((AppCompatTextView) ll.getChildAt(i)).setTypeface(null, Typeface.BOLD);
			}

		View.OnClickListener closeView = view ->
		{
			// Closing clears any earlier choice, so getTerminalDojo returns null.
			terminalDojo = null;
			dismiss();
		};
		findViewById(R.id.btClose).setOnClickListener(closeView);
		recyclerView.post(() ->
		{
			adapter = new AdapterTerminaliDojo(getContext(), list, handlerRow);
			recyclerView.setAdapter(adapter);
		});
	}

	@Override
	protected void bindView()
	{
		findViewById(R.id.txtMessage).setVisibility(View.GONE);
		recyclerView = findViewById(R.id.listView);
		txtTitle = findViewById(R.id.txtTitle);
		llHeader = findViewById(R.id.llHeader);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (getWindow() != null)
		{
			// In portrait the dialog spans the screen width; otherwise it is 750 dp converted to
			// pixels. Height follows the content.
			getWindow().setLayout(WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(750), ViewGroup.LayoutParams.WRAP_CONTENT);
			getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		}
	}

	public TerminalDojo getTerminalDojo()
	{
		return terminalDojo;
	}
}

/*
 * Shows a dialog listing the choices that a ChooseOp supplies for the given Cassiere, each as a
 * clickable ItemChooseLayout, and records the value of the one tapped. The rows and the close
 * button share one click handler, which stores the result and dismisses. After dismissal the
 * caller reads getTipoOperazione, which is null when the dialog was closed instead of a row being
 * tapped.
 */
package it.obvedor.wycash.dialogs.choose;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.gui.ItemChooseLayout;
import it.obvedor.wycash.models.ChooseModel;
import it.obvedor.wycash.models.users.Cassiere;

public class ChooseOpDialog<T> extends BasicDialog {

	private final ChooseOp chooseOp;
	private LinearLayout llAddOp;
	private ImageButton buttonClose;
	private T tipoOperazione;
	private Cassiere cassiere;

	final View.OnClickListener clickHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Cleared first so that any click other than a row, such as the close button, leaves a
			// null result.
			tipoOperazione = null;
			if(view instanceof ItemChooseLayout)
			{
				ChooseModel chooseModel = ((ItemChooseLayout) view).getChooseModel();
				// Unchecked cast to T, so the ChooseOp must supply values of the type the caller
				// declared for this dialog.
				tipoOperazione = (T) chooseModel.getValueChoose();
			}
			dismiss();
		}
	};

	public ChooseOpDialog(@NonNull Context context, ChooseOp chooseOp)
	{
		super(context);
		this.chooseOp = chooseOp;
	}

	public ChooseOpDialog(@NonNull Context context, ChooseOp chooseOp, Cassiere c)
	{
		this(context, chooseOp);
		cassiere = c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.dialog_show_operation_card);
		// The fields used here are set by bindView, so they must be bound by the time
		// super.onCreate returns.
		buttonClose.setOnClickListener(clickHandler);
		// Rows are built in a runnable posted to the container's queue, so they are added after
		// onCreate has returned; with the two-argument constructor cassiere stays null and that
		// null reaches getChooseOp.
		llAddOp.post(() ->
		{
			for(ChooseModel m : this.chooseOp.getChooseOp(getMContext(), cassiere))
			{
				ItemChooseLayout layout = new ItemChooseLayout(getMContext(), m);
				layout.setOnClickListener(clickHandler);
				llAddOp.addView(layout);
			}
		});
	}

	public T getTipoOperazione()
	{
		return tipoOperazione;
	}

	@Override
	protected void bindView()
	{
		buttonClose = findViewById(R.id.btClose);
		llAddOp = findViewById(R.id.llAddOp);
		AppCompatTextView txt = findViewById(R.id.titleChoose);
		txt.setText(chooseOp.getTitle());
	}
}

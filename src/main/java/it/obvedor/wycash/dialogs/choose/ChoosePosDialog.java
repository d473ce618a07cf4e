/*
 * Lets the user pick one of the given POS configurations from a grid of ViewCfPos tiles that share
 * one listener with the close button. getSelected returns the tapped configuration after
 * dismissal, or null when the dialog was closed.
 */
package it.obvedor.wycash.dialogs.choose;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.gridlayout.widget.GridLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.gui.pos.ViewCfPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;

import java.util.List;

/**
 * Classe per la gestione della scelta di un pos tra quelli censiti
 */
public class ChoosePosDialog extends BasicDialog
{
	private final List<AbstractPosCF> listPos;
	private ImageButton close;
	private GridLayout gridpos;
	private AbstractPosCF selected;

	public ChoosePosDialog(@NonNull Context context, List<AbstractPosCF> listPos)
	{
		super(context);
		this.listPos = listPos;
	}

	@Override
	protected void bindView()
	{
		gridpos = findViewById(R.id.gridPos);
		close = findViewById(R.id.close);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.dialog_pos_choose);
		View.OnClickListener listener = headerTmp ->
		{
			// Reset on every click, so only a tile click leaves a non-null selection.
			selected = null;
			if (headerTmp instanceof ViewCfPos)
			{
				selected = ((ViewCfPos) headerTmp).getPos();
			}
			dismiss();
		};
		close.setOnClickListener(listener);
		// Delayed by 100 ms so the grid width is read after it has had time to be laid out; each
		// tile gets the column width less 20, e.g. a 1000 px grid with 4 columns gives 1000 / 4 -
		// 20 = 230.
		gridpos.postDelayed(() ->
		{
			int position = gridpos.getWidth() / gridpos.getColumnCount() - 20;

			for (AbstractPosCF pos : listPos)
			{
				gridpos.addView(new ViewCfPos(getContext(), pos, position, listener));
			}
		}, 100);

	}

	public AbstractPosCF getSelected()
	{
		return selected;
	}
}

/*
 * Lists option strings either as radio buttons for a single choice or as check boxes for several,
 * with a cancel button and one or two confirm buttons. Each option's view id equals its index in
 * operations, and itemSelected maps keys to those ids or flags. In single mode key 0 holds the
 * checked index, while getItemsSelected fills index-to-0/1 entries in multi mode. Button texts
 * from setConfirm and setConfirm2 are applied only in onCreate, but the listeners are read at
 * click time. Every button click dismisses the dialog, and cancel also sets the selection to null.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiSelectionCustomDialog extends BasicDialog implements View.OnClickListener {
    private LinearLayout llCheckBox, llOperationCheck;
    private AppCompatTextView lbSubTitle;
    private AppCompatTextView lbTitle;
    private ImageButton btAnnulla;
    private AppCompatButton btConferma, btConferma2;
    private RadioGroup radioGroup;
    private ArrayList<RadioButton> operationsRadio;
    private ArrayList<AppCompatCheckBox> operationsCheck;
    /**
     * Null before onCreate and after cancel, and getItemsSelected returns it as is.
     */
    private HashMap<Integer, Integer> itemSelected;
    private final String title, subTitle;
    private final String[] operations;
    private String txtConfirm, txtConfirm2;
    private View.OnClickListener confirmListner, confirm2Listner;
    private final boolean activeMultiSelection;
    /**
     * Null means every check box starts checked.
     */
    private ArrayList<String> operationsToCheck;

    public MultiSelectionCustomDialog(Context context, String title, String subTitle, String[] operations, boolean activeMultiSelection) {
        super(context);
        this.operations = operations;
        this.title = title;
        this.subTitle = subTitle;
        this.activeMultiSelection = activeMultiSelection;
        this.operationsToCheck = null;
    }

    public MultiSelectionCustomDialog(Context context, String title, String subTitle, String[] operations) {
        this(context, title, subTitle, operations, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used below are assigned only in bindView.
        super.onCreate(savedInstanceState, R.layout.dialog_operation);
        if (txtConfirm != null && !txtConfirm.isEmpty())
            btConferma.setText(txtConfirm);
        btConferma2.setVisibility(View.GONE);
        if (txtConfirm2 != null && !txtConfirm2.isEmpty()) {
            btConferma2.setVisibility(View.VISIBLE);
            btConferma2.setText(txtConfirm2);
        }
        itemSelected = new HashMap<>();
        lbTitle.setText(title);
        // Ids start at 0 and rise by one per option, so an id is the option's index in operations.
        int id = 0;

        if (subTitle != null && !subTitle.isEmpty())
            lbSubTitle.setText(subTitle);
        else
            lbSubTitle.setVisibility(View.GONE);
        btAnnulla.setOnClickListener(this);
        btConferma.setOnClickListener(this);
        btConferma2.setOnClickListener(this);
        if (activeMultiSelection) {
            radioGroup.setVisibility(View.GONE);
            operationsCheck = new ArrayList<>();
            for (String val : operations) {
                AppCompatCheckBox radioButton = new AppCompatCheckBox(getMContext());
                radioButton.setText(val);
                radioButton.setTag(val);
                radioButton.setId(id);
                // For example, with options A and B and operationsToCheck holding only A, A starts
                // checked and B unchecked. With a null list both start checked.
                radioButton.setChecked(operationsToCheck == null || operationsToCheck.contains(val));
                llCheckBox.addView(radioButton);
                operationsCheck.add(radioButton);

                id++;
            }
        } else {
            llOperationCheck.setVisibility(View.GONE);
            operationsRadio = new ArrayList<>();
            for (String val : operations) {
                RadioButton radioButton = new RadioButton(getMContext());
                radioButton.setText(val);
                radioButton.setId(id);
                operationsRadio.add(radioButton);
                radioGroup.addView(radioButton);
                id++;
            }
            // The listener is registered before check(0), so selecting the first option at start
            // already stores 0 under key 0.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> itemSelected.put(0, checkedId));
            radioGroup.check(0);
        }
    }

    /**
     * Ignored in single-selection mode. Before onCreate it only sets the initial state, and
     * afterwards it also rechecks the existing boxes by matching each box's tag, which holds its
     * option text.
     */
    public void updateCheckd(ArrayList<String> itemToCheck) {
        if (activeMultiSelection) {
            this.operationsToCheck = itemToCheck;
            if (operationsCheck != null) {
                for(AppCompatCheckBox option : operationsCheck){
                    option.setChecked(itemToCheck.contains(option.getTag()));
                }
            }
        }
    }

    @Override
    protected void bindView() {
        lbSubTitle = (AppCompatTextView) findViewById(R.id.lbSubTitle);
        lbTitle = (AppCompatTextView) findViewById(R.id.lbTitle);
        btAnnulla = (ImageButton) findViewById(R.id.btAnnulla);
        btConferma = (AppCompatButton) findViewById(R.id.btConferma);
        btConferma2 = (AppCompatButton) findViewById(R.id.btConferma2);
        radioGroup = (RadioGroup) findViewById(R.id.radioOperation);
        llCheckBox = (LinearLayout) findViewById(R.id.llCheckBox);
        llOperationCheck = (LinearLayout) findViewById(R.id.llOperationCheck);
    }

    public void setConfirm(String txtConfirm, View.OnClickListener listener) {
        this.txtConfirm = txtConfirm;
        this.confirmListner = listener;
    }

    public void setConfirm2(String txtConfirm, View.OnClickListener listener) {
        this.txtConfirm2 = txtConfirm;
        this.confirm2Listner = listener;
    }

    /**
     * In multi mode the map is rebuilt from the boxes on each call. For example, three boxes with
     * only the second checked give {0=0, 1=1, 2=0}.
     */
    public HashMap<Integer, Integer> getItemsSelected() {
        if (activeMultiSelection && itemSelected != null) {
            for (AppCompatCheckBox checkBox : operationsCheck) {
                if (checkBox.isChecked())
                    itemSelected.put(checkBox.getId(), 1);
                else
                    itemSelected.put(checkBox.getId(), 0);
            }
        }
        return itemSelected;
    }

    /**
     * Every branch falls through to dismiss, so confirm listeners run while the dialog is still
     * open and can still read getItemsSelected. Cancel clears the selection before closing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAnnulla:
                itemSelected = null;
                break;
            case R.id.btConferma:
                if (confirmListner != null)
                    confirmListner.onClick(v);
                break;
            case R.id.btConferma2:
                if (confirm2Listner != null)
                    confirm2Listner.onClick(v);
                break;
        }
        dismiss();
    }
}

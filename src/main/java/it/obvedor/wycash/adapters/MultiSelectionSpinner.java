/*
 * A spinner that opens a dialog of checkboxes for choosing several items instead of a dropdown,
 * and shows the chosen items joined by ", " as its single displayed entry. Labels live in _items
 * and their checked state in the parallel mSelection array. setItems must run before a click or
 * the index- and list-based setSelection calls, since those read mSelection directly. The internal
 * one-entry ArrayAdapter is refilled after changes so the closed spinner shows the current text.
 */
package it.obvedor.wycash.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Item labels, null until setItems is called.
     */
    String[] _items = null;
    /**
     * Parallel to _items: mSelection[i] is true when _items[i] is checked.
     */
    boolean[] mSelection = null;

    /**
     * Always holds at most one entry, the text shown by the closed spinner.
     */
    ArrayAdapter<String> simple_adapter;
    private DialogInterface.OnDismissListener onDismissListener;

    public MultiSelectionSpinner(Context context) {
        super(context);

        // Calls super.setAdapter directly because this class's own setAdapter override throws.
        super.setAdapter(simple_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item));
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAdapter(simple_adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item));
    }

    /**
     * The dialog calls this on each checkbox toggle, with which as the row index; the displayed
     * text is rebuilt at once.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (mSelection != null && which < mSelection.length) {
            mSelection[which] = isChecked;

            simple_adapter.clear();
            simple_adapter.add(buildSelectedItemString());
        } else {
            // Also reached before setItems, when mSelection is still null.
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    @Override 
    public boolean performClick() {
        // A new dialog is built on every click, starting from the current mSelection so earlier
        // choices appear checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(_items, mSelection, this);
        if (onDismissListener!=null)
            builder.setOnDismissListener(onDismissListener);
        builder.show();

        // Returning true marks the click as handled, so the default dropdown never opens.
        return true;
    }
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Rejects outside adapters so the displayed text stays under this class's control.
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Resets every item to unchecked, but displays the first item rather than an empty string
     * until a selection change. Example: ["A","B"] shows "A" with nothing checked.
     */
    public void setItems(String[] items) {
        _items = items;
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        if(_items.length>0) {
            simple_adapter.add(_items[0]);
        }
        Arrays.fill(mSelection, false);
    }

    public void setItems(List<String> items) {
        _items = items.toArray(new String[items.size()]);
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        if(_items.length>0) {
            simple_adapter.add(_items[0]);
        }
        Arrays.fill(mSelection, false);
    }

    /**
     * Adds checks to the current selection without clearing it; matching is case-sensitive, and
     * every equal label is checked.
     */
    public void setSelection(String[] selection) {
        if(_items!=null) {
            for (String cell : selection) {
                for (int j = 0; j < _items.length; ++j) {
                    if (_items[j].equals(cell)) {
                        mSelection[j] = true;
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole selection, matching labels case-insensitively. Example: items
     * ["Red","Blue"] with selection ["red"] gives mSelection [true,false] and the display "Red".
     */
    public void setSelection(List<String> selection) {
        Arrays.fill(mSelection, false);
        if(_items!=null) {
            for (String sel : selection) {
                for (int j = 0; j < _items.length; ++j) {
                    if (_items[j].equalsIgnoreCase(sel)) {
                        mSelection[j] = true;
                    }
                }
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    @Override
    public void setSelection(int index) {
        // Clearing happens before the range check, so an invalid index leaves nothing checked when
        // the exception is thrown.
        for (int i = 0; i < mSelection.length; i++) {
            mSelection[i] = false;
        }
        if (index >= 0 && index < mSelection.length) {
            mSelection[index] = true;
        } else {
            throw new IllegalArgumentException("Index " + index + " is out of bounds.");
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    public void setSelection(ArrayList<Integer> selectedIndicies) {
        setSelection(selectedIndicies.toArray(new Integer[0]));
    }

    /**
     * Indices are checked one at a time, so an out-of-range index throws after earlier valid ones
     * were already checked.
     */
    public void setSelection(Integer[] selectedIndicies) {
        Arrays.fill(mSelection, false);
        for (Integer index : selectedIndicies) {
            if (index >= 0 && index < mSelection.length) {
                mSelection[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index + " is out of bounds.");
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    /**
     * Labels come back in item order, not in the order they were checked.
     */
    public List<String> getSelectedStrings() {
        List<String> selection = new LinkedList<>();
        if(_items!=null) {
            for (int i = 0; i < _items.length; ++i) {
                if (mSelection[i]) {
                    selection.add(_items[i]);
                }
            }
        }
        return selection;
    }

    public ArrayList<Integer> getSelectedIndicies() {
        ArrayList<Integer> selection = new ArrayList<>();
        if(_items!=null) {
            for (int i = 0; i < _items.length; ++i) {
                if (mSelection[i]) {
                    selection.add(i);
                }
            }
        }
        return selection;
    }

    public int countSelected() {
        return getSelectedIndicies().size();
    }

    /**
     * Example: items A, B and C with A and C checked give "A, C"; with nothing checked the result
     * is "".
     */
    private String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        if(_items!=null) {
            for (int i = 0; i < _items.length; ++i) {
                if (mSelection[i]) {
                    if (foundOne) {
                        sb.append(", ");
                    }
                    foundOne = true;

                    sb.append(_items[i]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Produces the same text as the spinner's displayed entry.
     */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        if(_items!=null) {
            for (int i = 0; i < _items.length; ++i) {
                if (mSelection[i]) {
                    if (foundOne) {
                        sb.append(", ");
                    }
                    foundOne = true;
                    sb.append(_items[i]);
                }
            }
        }
        return sb.toString();
    }
}

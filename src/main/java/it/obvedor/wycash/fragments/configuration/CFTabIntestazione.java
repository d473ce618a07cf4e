/*
 * Shows editable header and footer text rows and loads their stored values from the database.
 * onCreateView binds every field first, then starts LoaderTask. The task reads one Intestazione on
 * a background thread. onPostExecute then copies its rows into the fields, puts each cursor at the
 * end of its trimmed text, and links the fields into a single focus cycle. The public getters read
 * back whatever is typed at call time, trimmed and upper-cased, so a caller can collect all values
 * to save them.
 */
package it.obvedor.wycash.fragments.configuration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.cf.Intestazione;

import java.util.Locale;

public class CFTabIntestazione extends Fragment {

    /**
     * Seven header rows, filled from Intestazione.getRow1..getRow7 and read back through
     * getInte1..getInte7; they stay null until bindView runs.
     */
    private AppCompatEditText inte1;
    private AppCompatEditText inte2;
    private AppCompatEditText inte3;
    private AppCompatEditText inte4;
    private AppCompatEditText inte5;
    private AppCompatEditText inte6;
    private AppCompatEditText inte7;

    /**
     * The pie, pienf and piepr groups have five rows each, and each row is filled from and read
     * back through the getter with its own name.
     */
    private AppCompatEditText pie1;
    private AppCompatEditText pie2;
    private AppCompatEditText pie3;
    private AppCompatEditText pie4;
    private AppCompatEditText pie5;

    private AppCompatEditText pienf1;
    private AppCompatEditText pienf2;
    private AppCompatEditText pienf3;
    private AppCompatEditText pienf4;
    private AppCompatEditText pienf5;

    private AppCompatEditText piepr1;
    private AppCompatEditText piepr2;
    private AppCompatEditText piepr3;
    private AppCompatEditText piepr4;
    private AppCompatEditText piepr5;

    /**
     * Database singleton, set in onCreate; LoaderTask needs it when onCreateView starts the task.
     */
    private DBHandler dbHandler;

    /**
     * Written by LoaderTask.doInBackground on a worker thread and read in onPostExecute on the UI
     * thread; it stays null when the database returns no record.
     */
    private Intestazione intestazione;

    /**
     * COSTRUTTORE. The system also rebuilds the screen with it: such a tab removes itself, so the
     * screen's new tab takes its place.
     */
    public CFTabIntestazione() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit() only schedules the removal, so the rest of onCreate still runs and dbHandler is
        // set even for an instance that is about to be removed.
        if (savedInstanceState != null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragment = inflater.inflate(R.layout.cf_intestazioni_fragment, container, false);
        // Must come before execute(): onPostExecute writes into these fields and would fail on
        // null references if the task finished first.
        bindView(fragment);
        // The fields stay at their layout defaults until the task's onPostExecute runs, so a
        // getter called before then returns that default text.
        new LoaderTask().execute();
        return fragment;
    }

    /**
     * Each cast assumes the layout declares that id as an AppCompatEditText. An id missing from
     * cf_intestazioni_fragment leaves the field null, and both onPostExecute and the matching
     * getter would then fail on it.
     */
    void bindView(View fragment){
        inte1 = (AppCompatEditText) fragment.findViewById(R.id.txtIntestazione1);
        inte2 = (AppCompatEditText) fragment.findViewById(R.id.txtIntestazione2);
        inte3 = (AppCompatEditText) fragment.findViewById(R.id.txtIntestazione3);
        inte4 = (AppCompatEditText) fragment.findViewById(R.id.txtIntestazione4);
        inte5 = (AppCompatEditText) fragment.findViewById(R.id.txtIntestazione5);
        inte6 = (AppCompatEditText) fragment.findViewById(R.id.txtIntestazione6);
        inte7 = (AppCompatEditText) fragment.findViewById(R.id.txtIntestazione7);

        pie1 = (AppCompatEditText) fragment.findViewById(R.id.txtpie1);
        pie2 = (AppCompatEditText) fragment.findViewById(R.id.txtpie2);
        pie3 = (AppCompatEditText) fragment.findViewById(R.id.txtpie3);
        pie4 = (AppCompatEditText) fragment.findViewById(R.id.txtpie4);
        pie5 = (AppCompatEditText) fragment.findViewById(R.id.txtpie5);

        pienf1 = (AppCompatEditText) fragment.findViewById(R.id.txtpienf1);
        pienf2 = (AppCompatEditText) fragment.findViewById(R.id.txtpienf2);
        pienf3 = (AppCompatEditText) fragment.findViewById(R.id.txtpienf3);
        pienf4 = (AppCompatEditText) fragment.findViewById(R.id.txtpienf4);
        pienf5 = (AppCompatEditText) fragment.findViewById(R.id.txtpienf5);

        piepr1 = (AppCompatEditText) fragment.findViewById(R.id.txtpiepr1);
        piepr2 = (AppCompatEditText) fragment.findViewById(R.id.txtpiepr2);
        piepr3 = (AppCompatEditText) fragment.findViewById(R.id.txtpiepr3);
        piepr4 = (AppCompatEditText) fragment.findViewById(R.id.txtpiepr4);
        piepr5 = (AppCompatEditText) fragment.findViewById(R.id.txtpiepr5);

    }

    /**
     * All 22 getters follow this pattern and require bindView to have run. The text loses its
     * leading and trailing blanks and is upper-cased with the device locale, so "  via roma "
     * becomes "VIA ROMA", and an empty field gives "". Because the result depends on the locale,
     * the same input can upper-case differently on devices set to different languages.
     */
    public String getInte1() { return inte1.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getInte2() { return inte2.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getInte3() { return inte3.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getInte4() { return inte4.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getInte5() { return inte5.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getInte6() { return inte6.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getInte7() { return inte7.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpie1() { return pie1.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpie2() { return pie2.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpie3() { return pie3.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpie4() { return pie4.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpie5() { return pie5.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpienf1() { return pienf1.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpienf2() { return pienf2.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpienf3() { return pienf3.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpienf4() { return pienf4.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpienf5() { return pienf5.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpiepr1() { return piepr1.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpiepr2() { return piepr2.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpiepr3() { return piepr3.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpiepr4() { return piepr4.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    public String getpiepr5() { return piepr5.getText().toString().trim().toUpperCase(Locale.getDefault()); }

    /**
     * Loads the stored header off the UI thread and then fills and wires up the fields. A new
     * instance is started on each onCreateView.
     */
    private class LoaderTask extends AsyncTask<Void, Void, Void> {

        /**
         * COSTRUTTORE
         */
        public LoaderTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The database read runs here so it does not block the UI thread; the result goes into
            // the outer field rather than through the task's result type.
            intestazione = dbHandler.getIntestazione();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // With no stored record the fields keep their layout text. The cursor and focus setup
            // below still runs in both cases.
            if (intestazione != null) {
                inte1.setText(intestazione.getRow1());
                inte2.setText(intestazione.getRow2());
                inte3.setText(intestazione.getRow3());
                inte4.setText(intestazione.getRow4());
                inte5.setText(intestazione.getRow5());
                inte6.setText(intestazione.getRow6());
                inte7.setText(intestazione.getRow7());
                pie1.setText(intestazione.getPie1());
                pie2.setText(intestazione.getPie2());
                pie3.setText(intestazione.getPie3());
                pie4.setText(intestazione.getPie4());
                pie5.setText(intestazione.getPie5());
                pienf1.setText(intestazione.getPienf1());
                pienf2.setText(intestazione.getPienf2());
                pienf3.setText(intestazione.getPienf3());
                pienf4.setText(intestazione.getPienf4());
                pienf5.setText(intestazione.getPienf5());
                piepr1.setText(intestazione.getPiepr1());
                piepr2.setText(intestazione.getPiepr2());
                piepr3.setText(intestazione.getPiepr3());
                piepr4.setText(intestazione.getPiepr4());
                piepr5.setText(intestazione.getPiepr5());

            }

            // The cursor goes to the length of the trimmed text. For text with no leading blanks
            // this lands just after the last non-blank character: "VIA ROMA  " has 10 characters,
            // and the cursor is set to 8. The index can never exceed the full length, so
            // setSelection gets a valid position.
            inte1.setSelection(inte1.getText().toString().trim().length());
            // Each field names the next one as its down-focus target. The chain runs through
            // inte1..inte7, then pie1..pie5, pienf1..pienf5 and piepr1..piepr5.
            inte1.setNextFocusDownId(inte2.getId());
            inte2.setSelection(inte2.getText().toString().trim().length());
            inte2.setNextFocusDownId(inte3.getId());
            inte3.setSelection(inte3.getText().toString().trim().length());
            inte3.setNextFocusDownId(inte4.getId());
            inte4.setSelection(inte4.getText().toString().trim().length());
            inte4.setNextFocusDownId(inte5.getId());
            inte5.setSelection(inte5.getText().toString().trim().length());
            inte5.setNextFocusDownId(inte6.getId());
            inte6.setSelection(inte6.getText().toString().trim().length());
            inte6.setNextFocusDownId(inte7.getId());
            inte7.setSelection(inte7.getText().toString().trim().length());
            inte7.setNextFocusDownId(pie1.getId());

            pie1.setSelection(pie1.getText().toString().trim().length());
            pie1.setNextFocusDownId(pie2.getId());
            pie2.setSelection(pie2.getText().toString().trim().length());
            pie2.setNextFocusDownId(pie3.getId());
            pie3.setSelection(pie3.getText().toString().trim().length());
            pie3.setNextFocusDownId(pie4.getId());
            pie4.setSelection(pie4.getText().toString().trim().length());
            pie4.setNextFocusDownId(pie5.getId());
            pie5.setSelection(pie5.getText().toString().trim().length());
            pie5.setNextFocusDownId(pienf1.getId());

            pienf1.setSelection(pienf1.getText().toString().trim().length());
            pienf1.setNextFocusDownId(pienf2.getId());
            pienf2.setSelection(pienf2.getText().toString().trim().length());
            pienf2.setNextFocusDownId(pienf3.getId());
            pienf3.setSelection(pienf3.getText().toString().trim().length());
            pienf3.setNextFocusDownId(pienf4.getId());
            pienf4.setSelection(pienf4.getText().toString().trim().length());
            pienf4.setNextFocusDownId(pienf5.getId());
            pienf5.setSelection(pienf5.getText().toString().trim().length());
            pienf5.setNextFocusDownId(piepr1.getId());

            piepr1.setSelection(piepr1.getText().toString().trim().length());
            piepr1.setNextFocusDownId(piepr2.getId());
            piepr2.setSelection(piepr2.getText().toString().trim().length());
            piepr2.setNextFocusDownId(piepr3.getId());
            piepr3.setSelection(piepr3.getText().toString().trim().length());
            piepr3.setNextFocusDownId(piepr4.getId());
            piepr4.setSelection(piepr4.getText().toString().trim().length());
            piepr4.setNextFocusDownId(piepr5.getId());
            piepr5.setSelection(piepr5.getText().toString().trim().length());
            // Closes the chain: moving down from the last footer row returns to the first header
            // row, so the focus cycle has no end.
            piepr5.setNextFocusDownId(inte1.getId());

        }
    }
}

/*
 * Edits display settings: the product-grid layout model, the button display style, the click
 * sound, and a set of colour tiles. Each change to the model or style spinner rebuilds a preview
 * grid of sample product buttons. Saved values are applied in inialize, which is posted 100 ms
 * after the view is created and reads the Configuration, or falls back to colours from the
 * database when there is none. Colour tiles open a colour chooser on tap and are read back through
 * getConfigurazioneColoris. The click sound is stored in preferences, not in the Configuration.
 */
package it.obvedor.wycash.fragments.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.SoundManager;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ChooseColorDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.RicercaColoriType;
import it.obvedor.wycash.gui.ConfColoriView;
import it.obvedor.wycash.gui.ProductLinear;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.products.PulsanteGui;

import java.util.ArrayList;
import java.util.Random;

public class CFTabVisualizzazione extends Fragment {

    private GridLayout gridAnteprima, gridConfColori;
    private AppCompatSpinner spinnerModelloVisualizzazione, spinnerPulsanteVisualizzazione, spnClickSound;
    private AppCompatButton btRipristina, clickTestSound;
    /**
     * Labels for the button-style spinner, loaded once per view and reused whenever that spinner's
     * adapter is rebuilt.
     */
    private String [] entrisVis;
    private ArrayAdapter<String> arrayAdapter;
    private DBHandler dbHandler;
    private final Configuration configuration;
    /**
     * Last colour picked in the chooser, passed to the next chooser dialog; it starts at 0 and is
     * updated only when a non-zero colour is picked.
     */
    private int lastColorSelect;
    private final ActivationObject ao;
    private LinearLayout llConfColoriBanco,llPulsanteVisualizzazione;
    /**
     * Stays false until inialize, so selection events fired while the spinner first lays out do
     * not write to the saved sound preference.
     */
    private boolean clickSoundRestored;

    public CFTabVisualizzazione(Configuration configuration, ActivationObject ao) {
        this.configuration = configuration;
        this.ao = ao;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabVisualizzazione() {
        this(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        // The database handler is fetched even on an instance that has just scheduled its own
        // removal.
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cf_visualizzazione_fragment, container, false);
        bindView(rootView);
        // The model spinner has positions 0, 1 and 2; position 2 hides the button-style row and
        // changes the preview sizing.
        spinnerModelloVisualizzazione.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_spinner,
                getActivity().getResources().getStringArray(R.array.spinnerMatriceArticolo)));

        entrisVis = getActivity().getResources().getStringArray(R.array.spinnerPulsanteVisualizzazione);
        llPulsanteVisualizzazione.setVisibility(View.INVISIBLE);
        spinnerModelloVisualizzazione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 and 1 rebuild the style spinner's adapter. A new adapter resets the
                // selection, so the current position is read first and restored: with style 1
                // selected, vis is 1 and setSelection(1) puts it back.
                switch(i){
                    case 0:
                    case 1: {
                        int vis = getPulsanteVisualizzazione();
                        arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, entrisVis);
                        spinnerPulsanteVisualizzazione.setAdapter(arrayAdapter);
                        spinnerPulsanteVisualizzazione.setSelection(vis);
                        llPulsanteVisualizzazione.setVisibility(View.VISIBLE);
                        break;
                    }
                    default:{
                        llPulsanteVisualizzazione.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
                // The preview is rebuilt on every model selection, including the one caused by
                // inialize restoring the saved model.
                generateAnteprima();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        clickTestSound.setOnClickListener(v -> {
            // Position 0 means no sound, so the test plays only for positions above 0, mapped to a
            // sound by SoundManager.getClickSoundByCf.
            if(spnClickSound.getSelectedItemPosition() > 0) SoundManager.getInstance().playClick(SoundManager.getClickSoundByCf(spnClickSound.getSelectedItemPosition()));
        });

        // Reset on every view creation, so a rebuilt view cannot save preferences before inialize
        // runs again.
        clickSoundRestored = false;
        spnClickSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setClickSound(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerPulsanteVisualizzazione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                generateAnteprima();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        btRipristina.setOnClickListener(v -> {

            ConfirmDialog confDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di voler resettare tutti i colori?");
            // Confirming calls updateColore(0) on every tile in the grid; the dialog changes
            // nothing until getConfigurazioneColoris is read.
            confDialog.setPositiveButton("Conferma", v1 -> {
                for(int i = 0; i < gridConfColori.getChildCount(); i++){
                    ((ConfColoriView) gridConfColori.getChildAt(i)).updateColore(0);
                }

            });

            confDialog.setNegativeButton("Annulla", null);
            confDialog.show();
        });

        // The colour section is shown only for lite or pro activations and is removed from layout
        // (GONE) for any other activation.
        llConfColoriBanco.setVisibility(ao.isLite() || ao.isPro() ? View.VISIBLE : View.GONE);

        // The delay lets the first layout pass run, so the grid width that inialize divides for
        // the tile size has been measured.
        rootView.postDelayed(this::inialize, 100);

        return rootView;
    }

    /**
     * Saves the choice to preferences on every selection once inialize restores it, including the
     * one fired by that restore. The Configuration object is not involved. Position 0 hides the test button.
     */
    private void setClickSound(int i) {
        if(i != 0) clickTestSound.setVisibility(View.VISIBLE);
        else clickTestSound.setVisibility(View.GONE);
        if(clickSoundRestored) Utils.SavePreference("SRZ_ACTIVE_SOUND", i, getContext());
    }


    protected void bindView(View view){
        spinnerModelloVisualizzazione = view.findViewById(R.id.spinnerModelloMatriceArticoli);
        spinnerPulsanteVisualizzazione = view.findViewById(R.id.spinnerPulsanteVisualizzazione);
        gridAnteprima = view.findViewById(R.id.gridAnteprima);
        btRipristina = view.findViewById(R.id.btRipristina);
        gridConfColori = view.findViewById(R.id.gridConfColori);
        llConfColoriBanco = view.findViewById(R.id.llConfColoriBanco);
        llPulsanteVisualizzazione = view.findViewById(R.id.llVisualizzazione);
        spnClickSound = view.findViewById(R.id.spnClickSound);
        clickTestSound = view.findViewById(R.id.clickTestSound);
    }

    /**
     * Applies the saved or default state to the spinners and fills the colour grid. It ends by
     * restoring the click sound, which also enables saving it.
     */
    void inialize(){

        // Clearing first keeps tiles from being duplicated if this runs again on the same view.
        gridConfColori.removeAllViews();
        // Portrait mode forces 2 colour columns; otherwise the column count from the layout is
        // kept.
        if(WycashModels.isPotrait()) gridConfColori.setColumnCount(2);

        ArrayList<ConfigurazioneColori> confColoris;

        if(configuration != null){

            arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, entrisVis);
            // Selecting the saved model fires the model listener, which may rebuild the style
            // adapter again.
            spinnerModelloVisualizzazione.setSelection(configuration.getLayoutVisualizzazionePulsanti());
            spinnerPulsanteVisualizzazione.setAdapter(arrayAdapter);

            // Uses the same rule as the model listener: only layout model 2 hides the button-style
            // row.
            if(configuration.getLayoutVisualizzazionePulsanti() != 2){
                llPulsanteVisualizzazione.setVisibility(View.VISIBLE);
            }else llPulsanteVisualizzazione.setVisibility(View.INVISIBLE);

            // The style selection is posted to run on a later loop pass, after the adapter swaps
            // above and those triggered by the model selection.
            spinnerPulsanteVisualizzazione.post(() -> spinnerPulsanteVisualizzazione.setSelection(configuration.getPulsanteVisualizzazione()));

            confColoris = configuration.getConfColori();

        }else {
            // Without a Configuration the model defaults to 2, the style to position 0, and the
            // colour list comes from the database.
            spinnerModelloVisualizzazione.setSelection(2);
            spinnerPulsanteVisualizzazione.setAdapter(arrayAdapter);
            spinnerPulsanteVisualizzazione.setSelection(0);
            llPulsanteVisualizzazione.setVisibility(View.INVISIBLE);
            confColoris = dbHandler.getConfigurazioneColori();
        }

        // One listener serves every tile; it finds the tile's data through the clicked view.
        View.OnClickListener clickListener =  v -> {
            ConfigurazioneColori c = ((ConfColoriView)v).getCfColori();

            ChooseColorDialog chooseColorDialog = new ChooseColorDialog(getContext(), RicercaColoriType.CONF_COLORI,
                    c.getColorbg(), lastColorSelect, new AppCompatButton(getContext()));

            chooseColorDialog.setOnDismissListener(dialog -> {


                // A chooser closed without a pick gives 0, which leaves the tile and
                // lastColorSelect unchanged.
                int colorSelected = chooseColorDialog.getSelectedColor();
                if(colorSelected == 0) return;
                ((ConfColoriView)v).updateColore(colorSelected);

                lastColorSelect = chooseColorDialog.getSelectedColor();
            });

            chooseColorDialog.show();
        };


        // Width per tile is the measured grid width split evenly across the columns: an 800 px
        // grid with 2 columns gives 400 px tiles.
        int width = gridConfColori.getWidth() / gridConfColori.getColumnCount();
        for(ConfigurazioneColori c : confColoris) {
            ConfColoriView confColoriView = new ConfColoriView(getContext(), c, width, clickListener);
            gridConfColori.addView(confColoriView);
        }

        clickSoundRestored = true;
        // If no sound preference exists yet, the spinner goes to 0 (no sound); this selection's
        // event then saves the value, since the flag is already set.
        spnClickSound.setSelection((Integer)Utils.LoadPreferences("SRZ_ACTIVE_SOUND", getContext(), "int", 0));
    }

    /**
     * Picks the card size and column count from the screen type and layout model, then fills two
     * rows with sample products. Example: a non-Wycash, non-wide, landscape screen with model 1
     * gives 100 / 1.3 ≈ 76.9 dp height, a 100 dp width and 5 columns, so 10 products.
     */
    void generateAnteprima(){

        gridAnteprima.removeAllViews();
        gridAnteprima.setColumnCount(4);

        int modelloVisualizzazione = getModelloVisualizzazione();

        // The height stays in dp as a float and is converted when the layout params are built; the
        // width is converted to pixels straight away.
        float heightCard = 100;

        int widgCard = Utils.dpToPx(100);
        if(WycashModels.isPotrait()){
            heightCard = 80;
            widgCard = Utils.dpToPx(80);
        }

        // Wide screens override the portrait values, so a screen that is both wide and portrait
        // uses 137.
        if(WycashModels.isWideScreen()) {
            heightCard=137;
            widgCard=Utils.dpToPx(137);
        }

        if(!WycashModels.isWycash()){
            switch (modelloVisualizzazione) {
                case 0:
                case 1:
                    heightCard /= 1.3f;
                    break;
                default:
                    break;
            }
        }

        switch (modelloVisualizzazione){
            // An unknown model falls through to case 0 and keeps 4 columns. Model 2 uses 5 columns
            // and divides the height by 1.5, so 100 becomes about 66.7 dp.
            default:
            case 0:{
                break;
            }
            case 1:{
                gridAnteprima.setColumnCount(5);
                break;
            }
            case 2:{
                gridAnteprima.setColumnCount(5);
                heightCard /= 1.5f;
                break;
            }
        }

        int colInx = gridAnteprima.getColumnCount();

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(widgCard, Utils.dpToPx(heightCard), 0.0f);

        int dimension = (int) getResources().getDimension(R.dimen.paddingProduct);
        layoutParams.setMargins(dimension, dimension, dimension, dimension);

        // two rows of sample products
        for (int i = 0; i < (colInx * 2); i++){
            gridAnteprima.addView(generateProd(i + 1, getPulsanteVisualizzazione(), layoutParams));
        }
    }

    /**
     * Builds one sample button with a random price; the icon and price label depend on the layout
     * model and on the style passed in seriazioneScontrini.
     */
    private View generateProd(int text, int seriazioneScontrini, TableRow.LayoutParams layoutParams){

        String testo = "TEST PRODOTTO "+text;
        String prezzo = "";

        Random random = new Random();

        int modelloVisualizzazione = getModelloVisualizzazione();
        PulsanteGui pulsanteGui = new PulsanteGui(PulsanteGui.TypeImage.ICONA, PulsanteGui.TypeRif.PROD, 0l, 0l,
                0, "", 0, 0, 2, 2);

        final double margin = 0.74;
        // nextInt(50) + 5 gives a whole base value from 5 to 54, and the shown price is that value
        // × 0.76 / 0.74. For example, 37 gives 28.12 / 0.74 = 38.0.
        double priceWitoutIva = random.nextInt(50) + 5;

        double priceWithIva = priceWitoutIva * 0.76 / margin;

        if(WycashModels.isWycash()) {
            switch (modelloVisualizzazione) {
                case 0:
                case 1:{
                    int total = text;
                    // Every product except the first gets a random icon path numbered from 1 to
                    // 97, so the first tile always keeps the default icon.
                    if (total != 1) pulsanteGui.setSrcImage(("producticons/") + (random.nextInt(97) + 1) + ".png");
                    break;
                }
            }
        }

        switch (modelloVisualizzazione){
            case 0:
            case 1:{
                // A price label appears only for models 0 and 1 with button style 1; every other
                // combination shows an empty price.
                if(seriazioneScontrini == 1) {
                    prezzo = Utils.decimalFormat(priceWithIva) + " €";
                    pulsanteGui.setSizeDesc(2);
                    pulsanteGui.setSizePrezzo(1);
                }
                break;
            }
            case 2:
            default:{
                break;
            }
        }

        // The boolean flag is true only for layout model 2.
        return new ProductLinear(getActivity(), testo, layoutParams,
                prezzo, pulsanteGui, modelloVisualizzazione == 2, false);
    }

    public int getModelloVisualizzazione(){
        // Returns 2 when the view is not bound yet, matching the default that inialize uses when
        // there is no Configuration.
        if(spinnerModelloVisualizzazione != null) return spinnerModelloVisualizzazione.getSelectedItemPosition();
        else return 2;
    }

    public int getPulsanteVisualizzazione(){
        // Unlike getModelloVisualizzazione, this has no null check, so the view must be bound
        // first.
        return spinnerPulsanteVisualizzazione.getSelectedItemPosition();
    }

    /**
     * Returns the colour objects held by the tiles, in grid order, as a new list; it is empty if
     * inialize has not run yet.
     */
    public ArrayList<ConfigurazioneColori> getConfigurazioneColoris(){
        ArrayList<ConfigurazioneColori> coloris = new ArrayList<>();

        for(int i = 0; i < gridConfColori.getChildCount(); i++){
            coloris.add(((ConfColoriView)gridConfColori.getChildAt(i)).getCfColori());
        }
        return coloris;
    }


}

/*
 * Lets the user pick leaf categories and apply button appearance settings to every product in
 * them, or reset those buttons to a default template. The settings are background colour,
 * description and price text colour, and description and price size. Each checkbox shows or hides
 * its section through updateSchermata. Ticking a colour section starts a LoadLastColor task, which
 * loads recently used colours from DBHandler, draws them as tappable swatches and seeds the
 * matching picker. Apply copies the ticked values into the shared pulsanteGui template and starts
 * UpdateColourWorker, which builds a button for each product in the chosen categories and saves
 * it, reading the checkboxes again from its background thread.
 */
package it.obvedor.wycash.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.TextsizeController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaColoriType;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.List;

import top.defaults.colorpicker.ColorPickerView;

public class ChangeTemaForCategory extends BasicDialog {

    private ImageButton close,apply;
    private MultiSelectionSpinner spinnerCategorie;
    private ColorPickerView colorPickerViewBackground,colorPickerViewForeground,colorPickerViewPrezzo;
    private LinearLayout llPrezzoSize,llDimPrezzo;
    private AppCompatButton btReset;
    private GridLayout llLastColorSfondo,llLastColorDesc,llLastColorPrezzo;
    private AppCompatCheckBox chkColoreSfondo,chkColoreDesc,chkColorePrezzo,chkSizeDesc,chkSizePrezzo;
    private LinearLayout llOscuraSfondo,llOscuraDesc,llOscuraPrezzo;
    private AppCompatSpinner spnDescSize,spnSizePrezzo;

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final Configuration configuration;
    private final PulsanteGui pulsanteGui;
    /**
     * Leaf category nodes, in the same order as the labels given to spinnerCategorie. A selected
     * spinner index is therefore an index into this list, which UpdateColourWorker relies on when
     * it resolves category ids.
     */
    private ArrayList<TreeNode<Categoria>> categorie;

    public ChangeTemaForCategory(Context context, Cassiere selectedCassiere) {
        super(context);
        this.cassiere = selectedCassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.configuration = WycashApplication.getCf(context);
        // Template written to products. Apply overwrites only the checked fields on it, while
        // Reset sends a fresh default template.
        this.pulsanteGui = templateDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_change_colour);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        //Update Tag oggetti per identificazione scelta
        chkColoreSfondo.setTag(Oper.BACKGROUND);
        chkColoreDesc.setTag(Oper.COLORDESC);
        chkColorePrezzo.setTag(Oper.COLORPREZZO);
        chkSizePrezzo.setTag(Oper.SIZEPREZZO);
        chkSizeDesc.setTag(Oper.SIZEDESC);

        // A single listener serves close, reset and apply, and tells them apart by view id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.btReset:
                    // Reset asks for confirmation first. It then overwrites every appearance field
                    // of the products' buttons, whatever the checkboxes say.
                    if (spinnerCategorie.getSelectedIndicies().isEmpty()) {
                        //ERRORE
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una categoria valida!", null);
                    } else {
                        //OK ,procedi
                        final ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                        confirmDialog.setTitle("Attenzione");
                        confirmDialog.setSubtitle("Procendendo verrà resettato il tema di tutti i prodotti associate alle categorie selezionate");
                        confirmDialog.setNegativeButton("Annulla",null);
                        confirmDialog.setPositiveButton("Procedi",v1 -> {
                            // A fresh default template is passed here instead of the pulsanteGui
                            // field. Values left in the field by an earlier Apply therefore never
                            // reach a reset, and updateAll=true makes the worker copy all five
                            // fields.
                            UpdateColourWorker updateColourWorker = new UpdateColourWorker(getMContext(),templateDefault(),spinnerCategorie.getSelectedIndicies(),true);
                            updateColourWorker.execute();
                        });
                        confirmDialog.show();
                    }
                    break;
                case R.id.apply:
                    //Controllo, almeno un elemento deve essere spuntato
                    if(spinnerCategorie.getSelectedIndicies().isEmpty()){
                        //ERRORE
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una categoria valida!", null);
                    }else if(!chkColoreDesc.isChecked() && !chkColorePrezzo.isChecked() && !chkColoreSfondo.isChecked() && !chkSizeDesc.isChecked() && !chkSizePrezzo.isChecked()) {
                        //ERRORE
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare almeno un'operazione ", null);
                    }else{
                        //Set new values
                        if(chkColoreDesc.isChecked())
                            pulsanteGui.setForegroundDesc(colorPickerViewForeground.getColor());

                        if(chkColorePrezzo.isChecked())
                            pulsanteGui.setForegroundPrezzo(colorPickerViewPrezzo.getColor());

                        if(chkColoreSfondo.isChecked())
                            pulsanteGui.setBackground(colorPickerViewBackground.getColor());

                        // The size is stored as the spinner position, which is an index into
                        // TextsizeController.fullDimension, and not as a text size value.
                        if(chkSizeDesc.isChecked())
                            pulsanteGui.setSizeDesc(spnDescSize.getSelectedItemPosition());

                        if(chkSizePrezzo.isChecked())
                            pulsanteGui.setSizePrezzo(spnSizePrezzo.getSelectedItemPosition());

                        // The pulsanteGui field is reused across presses, so values set by an
                        // earlier Apply stay in it. With updateAll=false, existing buttons take
                        // only the currently ticked fields. Products without a button receive the
                        // whole template, including those earlier values.
                        UpdateColourWorker updateColourWorker = new UpdateColourWorker(getMContext(),pulsanteGui,spinnerCategorie.getSelectedIndicies(),false);
                        updateColourWorker.execute();
                    }
                    break;
            }
        };

        // The Oper tag set above decides which section this listener updates.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> updateSchermata((Oper) buttonView.getTag(),isChecked);

        //Set CheckBox listener
        chkSizeDesc.setOnCheckedChangeListener(onCheckedChangeListener);
        chkColoreSfondo.setOnCheckedChangeListener(onCheckedChangeListener);
        chkColoreDesc.setOnCheckedChangeListener(onCheckedChangeListener);
        chkColorePrezzo.setOnCheckedChangeListener(onCheckedChangeListener);
        chkSizePrezzo.setOnCheckedChangeListener(onCheckedChangeListener);

        //Set button listener
        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        btReset.setOnClickListener(onClickListener);

        //Set categorie spinner
        categorie = dbHandler.getCategorie().toOnlyLeafList();
        ArrayList<String> categorieDesc = new ArrayList<>();
        for (TreeNode<Categoria> child:categorie){
            categorieDesc.add(child.getPathAsString(Categoria::getDescrizione));
        }

        //IMPOSTO CBX DELLE CATEGORIE
        spinnerCategorie.setItems(categorieDesc);
        spinnerCategorie.setSelection(0);

        // If either configuration value matches, both price size rows are hidden. Otherwise both
        // are shown.
        if(configuration.getLayoutVisualizzazionePulsanti() == 2 || configuration.getPulsanteVisualizzazione() == 0) {
            llPrezzoSize.setVisibility(View.GONE);
            llDimPrezzo.setVisibility(View.GONE);
        }else{
            llPrezzoSize.setVisibility(View.VISIBLE);
            llDimPrezzo.setVisibility(View.VISIBLE);
        }

        //Setup SPINNER
        ArrayAdapter<String> adapterDimensione = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, TextsizeController.fullDimension);
        spnDescSize.setAdapter(adapterDimensione);
        spnSizePrezzo.setAdapter(adapterDimensione);
        //Dimensione predefinita in base all'orientamento
        if(WycashModels.isPotrait()){
             spnDescSize.setSelection(4);
             spnSizePrezzo.setSelection(4);
        }else{
            spnDescSize.setSelection(2);
            spnSizePrezzo.setSelection(2);
        }

        // The checkboxes are not toggled here, so their listeners do not fire. This call puts
        // every section in its unticked state: colour overlays shown, swatch grids invisible and
        // both size spinners disabled.
        for (Oper operazione : Oper.values()) updateSchermata(operazione,false);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        spinnerCategorie = findViewById(R.id.spinnerCategorie);
        colorPickerViewBackground = findViewById(R.id.colorPickerView);
        colorPickerViewForeground = findViewById(R.id.colorPickerViewForeground);
        colorPickerViewPrezzo = findViewById(R.id.colorPickerViewPrezzo);
        llPrezzoSize = findViewById(R.id.llPrezzoDescSize);
        llDimPrezzo = findViewById(R.id.llDimPrezzo);
        btReset = findViewById(R.id.btReset);
        llLastColorSfondo = findViewById(R.id.llLastColorSfondo);
        llLastColorDesc = findViewById(R.id.llLastColorDesc);
        llLastColorPrezzo = findViewById(R.id.llLastColorPrezzo);
        chkColoreSfondo = findViewById(R.id.chkSfondo);
        chkColoreDesc = findViewById(R.id.chkDesc);
        chkColorePrezzo = findViewById(R.id.chkPrezzo);
        chkSizeDesc = findViewById(R.id.chkDescSize);
        chkSizePrezzo = findViewById(R.id.chkPrezzoSIze);
        llOscuraSfondo = findViewById(R.id.llOscuraBack);
        llOscuraDesc = findViewById(R.id.llOscuraDesc);
        llOscuraPrezzo = findViewById(R.id.llOscuraPrezzo);
        spnDescSize = findViewById(R.id.spnSizeDesc);
        spnSizePrezzo = findViewById(R.id.spnSizePrezzo);
    }

    /**
     * The default theme template: icon, no colours, description and price size 4.
     */
    private static PulsanteGui templateDefault() {
        return new PulsanteGui(PulsanteGui.TypeImage.ICONA, PulsanteGui.TypeRif.PROD,0L,0L,0,"",0,0,4,4);
    }

    /**
     * For a colour operation, unticking sets the swatch grid to INVISIBLE, so it keeps its space,
     * and shows the overlay. Ticking shows the grid and starts a new query. Size operations only
     * enable or disable their spinner.
     */
    private void updateSchermata(Oper operazione, boolean isChecked) {
        switch (operazione){
            case BACKGROUND:
                if(!isChecked){
                    //Visualizzo lo schermo
                    llLastColorSfondo.setVisibility(View.INVISIBLE);
                    llOscuraSfondo.setVisibility(View.VISIBLE);
                }else{
                    //Avvio la query per caricare gli ultimi colori selezionati
                    final LoadLastColor lastColor = new LoadLastColor(operazione);
                    lastColor.execute();
                    //Aggiorno la grafica
                    llLastColorSfondo.setVisibility(View.VISIBLE);
                    llOscuraSfondo.setVisibility(View.GONE);
                }
                break;
            case COLORDESC:
                if(!isChecked){
                    //Visualizzo lo schermo
                    llLastColorDesc.setVisibility(View.INVISIBLE);
                    llOscuraDesc.setVisibility(View.VISIBLE);
                }else{
                    //Avvio la query per caricare gli ultimi colori selezionati
                    final LoadLastColor lastColorDesc = new LoadLastColor(operazione);
                    lastColorDesc.execute();
                    //Aggiorno la grafica
                    llLastColorDesc.setVisibility(View.VISIBLE);
                    llOscuraDesc.setVisibility(View.GONE);
                }
                break;
            case COLORPREZZO:
                if(!isChecked){
                    //Visualizzo lo schermo
                    llLastColorPrezzo.setVisibility(View.INVISIBLE);
                    llOscuraPrezzo.setVisibility(View.VISIBLE);
                }else{
                    //Avvio la query per caricare gli ultimi colori selezionati
                    final LoadLastColor lastColorPrezzo = new LoadLastColor(operazione);
                    lastColorPrezzo.execute();
                    //Aggiorno la grafica
                    llLastColorPrezzo.setVisibility(View.VISIBLE);
                    llOscuraPrezzo.setVisibility(View.GONE);
                }
                break;
            case SIZEDESC:
                //Abilito il cbx
                spnDescSize.setEnabled(isChecked);
                break;
            case SIZEPREZZO:
                //Abilito il cbx
                spnSizePrezzo.setEnabled(isChecked);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Loads, off the UI thread, the last colours used for one colour section. It then rebuilds
     * that section's grid with one card per colour, and tapping a card sets the section's picker
     * to the card's colour.
     */
    class LoadLastColor extends AsyncTask<Void,Void,Boolean> {

        private final RicercaColoriType type;
        /**
         * This stays 0 when nothing is loaded, so the picker is then given 0, which as an ARGB int
         * is fully transparent black.
         */
        private int lastColor = 0;
        private final GridLayout llLastColor;
        private final ColorPickerView colorPickerView;
        private ArrayList<Integer> arrayColor;
        private final View.OnClickListener cardClick = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                colorPickerView.setInitialColor((Integer) v.getTag());
            }
        };

        /**
         * The default branch falls into BACKGROUND, so any other Oper is handled as the background
         * section. updateSchermata only creates this task for the three colour operations.
         */
        public LoadLastColor(Oper operazione) {
            switch (operazione){
                default:
                case BACKGROUND:
                    type = RicercaColoriType.PRODOTTO_BACKGROUND;
                    llLastColor = llLastColorSfondo;
                    colorPickerView = colorPickerViewBackground;
                    break;
                case COLORDESC:
                    type = RicercaColoriType.PRODOTTO_TEXT_DESCRIZIONE;
                    llLastColor = llLastColorDesc;
                    colorPickerView = colorPickerViewForeground;
                    break;
                case COLORPREZZO:
                    type = RicercaColoriType.PRODOTTO_TEXT_PREZZO;
                    colorPickerView = colorPickerViewPrezzo;
                    llLastColor = llLastColorPrezzo;
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            //Aggiorno la grafica con i colori caricati
            if(aBoolean){
                llLastColor.removeAllViews();
                // The side length is the grid width split evenly across its columns, minus 10 for
                // the 5-pixel margins on each side. For example, a 600-pixel grid with 6 columns
                // gives 600/6-10 = 90-pixel squares.
                int lato =(llLastColor.getWidth() / llLastColor.getColumnCount())-10;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(lato, lato, 0f);
                param.setMargins(5,5,5,5);
                for (Integer color:arrayColor) {
                    // The picker starts on the first non-zero colour in the loaded order, because
                    // later colours are ignored once lastColor is set.
                    if(lastColor == 0) lastColor = color;//Recupero il primo colore
                    CardView newCard = new CardView(getMContext());
                    newCard.setElevation(3f);
                    newCard.setTag(color);
                    newCard.setOnClickListener(cardClick);
                    newCard.setCardBackgroundColor(color);
                    newCard.setLayoutParams(param);
                    llLastColor.addView(newCard);
                }
            }
            //Se ci sono i colori, allora vuol dire che viene recuperato il primo sulla cella
            colorPickerView.setInitialColor(lastColor);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            //Carico gli ultimi colori usati per l'operazione
            arrayColor = dbHandler.getLastColor(type);
            return arrayColor != null && !arrayColor.isEmpty();
        }
    }

    /**
     * Applies a template to the products of the selected categories, reporting progress in a line
     * progress dialog. It returns false on the first exception.
     */
    private class UpdateColourWorker extends AsyncTask<Void, Integer, Boolean> {

        private final Context mContext;
        private final boolean updateAll;
        private final PulsanteGui pulsanteGui;
        private CustomProgressDialog pd;
        /**
         * Positions in the categorie list, as returned by the category spinner.
         */
        private final List<Integer> indiciCategorieSelezionate ;
        private String message;

        public UpdateColourWorker(Context mContext, PulsanteGui pulsanteGui, List<Integer> indiciCategorieSelezionate, boolean updateAll) {
            this.mContext = mContext;
            this.pulsanteGui = pulsanteGui;
            this.updateAll = updateAll;
            this.indiciCategorieSelezionate = indiciCategorieSelezionate;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Operazione in corso");
            pd.setMessage("Applico tema ai pulsanti ...");
            pd.setProgressType(CustomProgressDialog.ProgressType.LINE);
            pd.show();
        }

        /**
         * message is set on the background thread just before each publishProgress, so the dialog
         * shows the product being processed.
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            pd.setProgress(values[0]);
            pd.setMessage(message);
        }

        @Override
        public Boolean doInBackground(Void... params) {

            try{

                for (int indexCategoria: indiciCategorieSelezionate){

                    int idCategoria = categorie.get(indexCategoria).getValue().getId();

                    //Cerco i prodotti della categoria
                    publishProgress(0);
                    ArrayList<Prodotto> prodotti = dbHandler.getProducts(new GetByCategoryAndBookMarks(idCategoria,"",false));
                    // A null product list skips the category without counting as a failure.
                    if(prodotti != null){

                        //Progress indicator
                        int max = prodotti.size();
                        int i = 0;// indice del prodotto su cui si sta lavorando
                        //Caricamento categoria
                        Categoria categoria = dbHandler.getCategoriaById(idCategoria);

                        //Eliminazione degli articolo della cateogria dall'hashmap Articoli
                        WycashApplication.removeProductsBy(categoria);

                        //Imposto il massimo della progress bar
                        ((Activity)this.mContext).runOnUiThread(() -> pd.setMax(max));

                        for (Prodotto articolo:prodotti) {
                            //Progress + message
                            this.message = "Categoria : "+categoria.getDescrizione()+"\nAggiornamento tema prodotto "+articolo.getCodice()+"...";
                            // Progress is published before each product is handled. With 10
                            // products, the last value sent is 9, not 10.
                            publishProgress(i);

                            PulsanteGui newPulsante ;
                            // A product with no button gets a new one built from its id and the
                            // whole template. Every field then comes from the template, whatever
                            // the checkboxes say.
                            if(articolo.getPulsanteGui() == null) {
                                //Crea nuovo pulsante
                                newPulsante = new PulsanteGui(articolo.getId(),this.pulsanteGui);
                                //Aggiorno anche l'oggetto prodotto
                                articolo.setPulsanteGui(newPulsante);
                            }
                            else {
                                // A product that already has a button gets a copy of it. Only the
                                // ticked fields are overwritten, or all of them on reset, and the
                                // checkboxes are read from this background thread.
                                newPulsante = new PulsanteGui(articolo.getId(),articolo.getPulsanteGui());

                                if(updateAll || chkColoreSfondo.isChecked())
                                    newPulsante.setBackground(this.pulsanteGui.getBackground());

                                if(updateAll || chkColoreDesc.isChecked())
                                    newPulsante.setForegroundDesc(this.pulsanteGui.getForegroundDesc());

                                if(updateAll || chkColorePrezzo.isChecked())
                                    newPulsante.setForegroundPrezzo(this.pulsanteGui.getForegroundPrezzo());

                                if(updateAll ||chkSizeDesc.isChecked())
                                    newPulsante.setSizeDesc(this.pulsanteGui.getSizeDesc());


                                if(updateAll || chkSizePrezzo.isChecked())
                                    newPulsante.setSizePrezzo(this.pulsanteGui.getSizePrezzo());
                            }
                            // Each button is saved on its own. An exception later in the loop
                            // leaves earlier products already updated even though the run reports
                            // failure.
                            dbHandler.newUpdateGuiPulsante(newPulsante);

                            //Aggiornamento indice di progresso
                            i++;
                        }
                    }

                }

            }catch (Exception e){
                // Any exception stops the remaining products and categories, and is logged before
                // the error message is shown.
                DebugLogger.getInstance().writeException(e);
                return false;
            }
            //Nessun errore catch
            return true;
        }

        @Override
        public void onPostExecute(Boolean isUpdate) {
            // On success the dialog closes when the message is clicked. On failure it stays open
            // so the user can try again.
            if(pd.isShowing()) pd.dismiss();

            if (isUpdate){
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Tema applicato correttamente ai pulsanti", v -> ChangeTemaForCategory.this.dismiss());
            }else{
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }

        }

    }

    /**
     * Tag values that link each checkbox to its section in updateSchermata and LoadLastColor.
     */
    enum Oper{
        BACKGROUND,
        COLORDESC,
        COLORPREZZO,
        SIZEDESC,
        SIZEPREZZO
    }
}

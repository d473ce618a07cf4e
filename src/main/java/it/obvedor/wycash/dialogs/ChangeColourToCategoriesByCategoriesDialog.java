/*
 * Applies a chosen background and foreground colour to the categories picked from a
 * multi-selection list of leaf categories, and on request also restyles the buttons of the
 * products in those categories. onCreate loads the leaf nodes into categorie in the same order as
 * the spinner labels, so the spinner's selected indices can be used directly as indices into that
 * list. Apply passes the colours, the indices and the checkbox state to UpdateColourWorker, which
 * saves each category and product off the UI thread while updating a progress dialog. On success
 * the dialog closes; on failure it stays open with an error.
 */
package it.obvedor.wycash.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.List;

import top.defaults.colorpicker.ColorPickerView;

public class ChangeColourToCategoriesByCategoriesDialog extends BasicDialog {

    private AppCompatTextView title;
    private ImageButton close,apply;
    private MultiSelectionSpinner spinnerCategorie;
    private ColorPickerView colorPickerViewBackground,colorPickerViewForeground;
    private final Cassiere cassiere;
    /**
     * Index-aligned with the spinner items; UpdateColourWorker reads entries by the spinner's
     * selected indices.
     */
    private ArrayList<TreeNode<Categoria>> categorie;
    private AppCompatCheckBox checkStyle;
    private final DBHandler dbHandler;

    public ChangeColourToCategoriesByCategoriesDialog(Context context,Cassiere cassiere) {
        super(context);
        this.cassiere=cassiere;
        this.dbHandler=DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_change_color_category);
        title.setText("Cambia colore alle categorie");
        // The checkbox is made visible here, and its state decides whether the products of each
        // category are restyled as well.
        checkStyle.setVisibility(View.VISIBLE);
        View.OnClickListener handler=view -> {

            switch (view.getId()){
                case R.id.close:
                    dismiss();
                    break;
                case R.id.apply:
                    // With nothing selected, an info message is shown and the dialog stays open.
                    if (spinnerCategorie.getSelectedIndicies().isEmpty()) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una categoria valida!", null);
                        return;
                    } else {
                        // Both colours are read at the moment Apply is tapped, so later changes in
                        // the pickers do not affect a running worker.
                        int colorePulsanteBackground=colorPickerViewBackground.getColor();
                        int colorePulsanteForeground=colorPickerViewForeground.getColor();

                        new UpdateColourWorker(getMContext(),colorePulsanteBackground,colorePulsanteForeground,spinnerCategorie.getSelectedIndicies(),checkStyle.isChecked()).execute();

                    }
                    break;
            }
        };

        close.setOnClickListener(handler);
        apply.setOnClickListener(handler);

        // Only leaf categories are offered, each labelled with its full path of descriptions.
        categorie=dbHandler.getCategorie().toOnlyLeafList();
        List<String> strings = new ArrayList<>();
        for (TreeNode<Categoria> cat:categorie){
            strings.add(cat.getPathAsString(Categoria::getDescrizione));
        }
        spinnerCategorie.setItems(strings);
        spinnerCategorie.setSelection(0);

    }

    @Override
    protected void bindView() {

        title=findViewById(R.id.textTitleCreaIva);
        close=findViewById(R.id.close);
        apply=findViewById(R.id.apply);
        checkStyle=findViewById(R.id.checkStyle);
        spinnerCategorie=findViewById(R.id.spinnerCategorie);
        colorPickerViewBackground =findViewById(R.id.colorPickerView);
        colorPickerViewForeground =findViewById(R.id.colorPickerViewForeground);

    }

    private class UpdateColourWorker extends AsyncTask<Void,Integer,Boolean>{

        private CustomProgressDialog pd;
        private final Context mContext;
        /**
         * Set on the background thread just before publishProgress, then read by onProgressUpdate
         * to update the progress text.
         */
        private String message;
        private final int backgroundColor;
        private final int foregroundColor;
        private final List<Integer> indiciCategorieSelezionate;
        private final boolean updateProductsStyle;

        public UpdateColourWorker(Context context,int backgroundColor,int foregroundColor, List<Integer> indiciCategorieSelezionate, boolean updateProductsStyle) {
            this.mContext = context;
            this.backgroundColor=backgroundColor;
            this.foregroundColor=foregroundColor;
            this.indiciCategorieSelezionate=indiciCategorieSelezionate;
            this.updateProductsStyle=updateProductsStyle;
        }

        @Override
        public void onPreExecute() {

            pd = new CustomProgressDialog(ChangeColourToCategoriesByCategoriesDialog.this.getMContext());
            pd.setTitle("Operazione in corso");
            pd.setMessage("Applico colore alle categorie ...");
            pd.setProgressType(CustomProgressDialog.ProgressType.LINE);
            pd.show();

        }
        @Override
        public void onProgressUpdate(Integer... prod) {
            // Shows the progress value together with the message field as it stood when the update
            // is handled.
            pd.setProgress(prod[0]);
            pd.setMessage(message);
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            try{

                ((Activity) ChangeColourToCategoriesByCategoriesDialog.this.getMContext()).runOnUiThread(() -> pd.setMax(indiciCategorieSelezionate.size()));
                int i=0;
                for(int posCat:indiciCategorieSelezionate){

                    TreeNode<Categoria> categoriaSelected=categorie.get(posCat);

                    categoriaSelected.getValue().setBackgroundColor(backgroundColor);
                    categoriaSelected.getValue().setForegroundColor(foregroundColor);

                    //Aggiorno categoria
                    dbHandler.newOrUpdateCategoria(categoriaSelected.getValue());

                    // When products are restyled, the progress maximum becomes that category's
                    // product count and restarts at 0 for each category; otherwise progress counts
                    // categories, for example 0, 1, 2 out of 3.
                    if(updateProductsStyle){

                        //Aggiorno i prodotti associati alla categoria
                        publishProgress(0);
                        ArrayList<Prodotto> prodotti= dbHandler.getProducts(new GetByCategoryAndBookMarks(categoriaSelected.getValue().getId(),"",false));

                        if(prodotti!=null){
                            ((Activity) ChangeColourToCategoriesByCategoriesDialog.this.getMContext()).runOnUiThread(() -> pd.setMax(prodotti.size()));
                            int j=0;
                            for(Prodotto prodotto:prodotti){
                                message="Aggiorno stile prodotto "+prodotto.getCodice()+" ...";
                                publishProgress(j);
                                // A product without a button style gets a new icon-type style that
                                // uses the foreground colour for both the description and the
                                // price; an existing style is changed in place. In both cases it
                                // is then saved.
                                if(prodotto.getPulsanteGui()==null){
                                    prodotto.setPulsanteGui(new PulsanteGui(PulsanteGui.TypeImage.ICONA, PulsanteGui.TypeRif.PROD, 0L,prodotto.getId(),backgroundColor,"",foregroundColor,foregroundColor, 4, 3));
                                }else{
                                    prodotto.getPulsanteGui().setBackground(backgroundColor);
                                    prodotto.getPulsanteGui().setForegroundDesc(foregroundColor);
                                    prodotto.getPulsanteGui().setForegroundPrezzo(foregroundColor);
                                }
                                dbHandler.newUpdateGuiPulsante(prodotto.getPulsanteGui());
                                j++;
                            }
                        }
                    }else{
                        // Only the category-counting path builds this message from the category
                        // description.
                        message="Aggiorno stile categoria "+categorie.get(posCat).getValue().getDescrizione()+" ...";
                        publishProgress(i);
                    }
                    i++;
                }

                return true;

            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
                return false;
            }

        }
        @Override
        public void onPostExecute(Boolean ok) {

            // The progress dialog is closed first; only on success is the colour dialog itself
            // dismissed, so after an error the user can retry.
            if(pd.isShowing()){
                pd.dismiss();
            }

            if(ok){
                MessageController.generateMessage(mContext,cassiere,DialogType.SUCCESS,"Colore applicato correttamente alle categorie",null);
                dismiss();
            }else{
                MessageController.generateMessage(mContext,cassiere,DialogType.ERROR,"Si è verificato un errore. Riprovare.",null);
            }
        }
    }
}

/*
 * Edits the advertising slides and the secondary display settings for the configuration screen.
 * After the view is posted, LoaderTask reads the slide list from DBHandler in the background. It
 * then fills the switch, spinner, hide field and grid buttons from the Configuration's DisplayCf.
 * The user adds, drags, deletes and re-times slides through AdvSlideAdapter and picks each slide's
 * image with the system picker. The host reads the edited flag and the display settings, then
 * calls saveImage, which copies the images and writes the list, returning an empty string on
 * success. The fields edited, position, active and loadFailed are shared between the listeners,
 * the loader and these getters.
 */
package it.obvedor.wycash.fragments.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdvSlideAdapter;
import it.obvedor.wycash.adapters.ItemMoveCallback;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.ImageController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemAdvMonitor;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.DisplayCf;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Implements StartDragListener so adapter rows can start a drag through requestDrag, which hands
 * it to the ItemTouchHelper built in onCreateView.
 */
public class CFTabAdvMonitor extends Fragment implements ItemMoveCallback.StartDragListener<AdvSlideAdapter.ViewHolder> {
    /**
     * Null only when the no-argument constructor ran; onCreate then removes the tab.
     */
    private final Configuration configuration;
    private AdvSlideAdapter adapter;
    private RecyclerView listAdv;
    /**
     * Quadrant picked with the grid buttons (1 to 4, or 0 when none); it is passed as the last
     * value of the DisplayCf returned by getDisplayCf.
     */
    private int position;
    private DBHandler dbHandler;
    /**
     * edited becomes true on any slide, grid, spinner or switch change, including those the loader
     * makes while filling the controls. active is the last value given to updateStateDisable.
     * loadFailed is set when the database read fails.
     */
    private  boolean edited,active,loadFailed;
    /**
     * Request code that onActivityResult matches to recognise the image picker result.
     */
    public static final int PICK_IMAGE = 1;
    private FileManagerController fileManagerController;

    /*Gestione vista*/
    private ItemTouchHelper touchHelper;
    private AppCompatButton btAggiungi, btSetGridOne, btSetGridTwo, btSetGridThree, btSetGridFour;
    private AppCompatTextView txtSlideDim;
    private SwitchView swtGestioneSecondario;
    private LinearLayout llDisableADV, llHide, llQuadrante;
    private FlexboxLayout llGest2Monitor;
    private AppCompatSpinner spnModGest2;
    private EditDecimalText editHide;

    /**
     * Listener shared by the adapter's rows: the image, plus-time and minus-time ids act on the
     * selected slide, and every other id opens the delete confirmation.
     */
    private final View.OnClickListener handler=view -> {
        switch(view.getId()){
            case R.id.imageAdv:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The chooser title states the size the image must have: 800 x 480 on the
                // WYCASH_60_600 model, 1024 x 768 otherwise. The picked image arrives in
                // onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Seleziona immagine ("+(WycashModels.WYCASH_60_600==WycashModels.wycashType()?"800 x 480":"1024 x 768")+" Pixel)"),PICK_IMAGE);
                break;
            case R.id.btpiuTime:
                // The timeout grows by one per press with no upper bound; notifyItemChanged
                // redraws only that row.
                adapter.getSelectedItem().setTimeOut(adapter.getSelectedItem().getTimeOut()+1);
                adapter.notifyItemChanged(adapter.getSelected());
                break;
            case R.id.btMenoTime:
                // The timeout floor is 1: at 1 the minus button does nothing.
                if(adapter.getSelectedItem().getTimeOut()>1) {
                    adapter.getSelectedItem().setTimeOut(adapter.getSelectedItem().getTimeOut() - 1);
                    adapter.notifyItemChanged(adapter.getSelected());
                }
                break;
            default:
                // Delete the selected slide and shift the order of the following ones
                final ConfirmDialog confirmDialog=new ConfirmDialog(getContext(),"Attenzione","Sei sicuro di voler eliminare la slide selezionata ?");
                confirmDialog.setPositiveButton("Sono sicuro",v -> {
                    if(adapter.getSelected()<adapter.getItemCount()){
                        // Example: ordinals 1,2,3,4 with index 1 selected, so items at index 2 and
                        // 3 drop to 2 and 3 and the removal leaves 1,2,3. The guard skips the
                        // shift when the selection is not below the item count.
                        for(int i=adapter.getSelected()+1;i<adapter.getItemCount();i++)
                            adapter.getItem(i).setOrdinamento(adapter.getItem(i).getOrdinamento()-1);
                    }
                    adapter.removeSelected();
                });
                confirmDialog.setNegativeButton("Annulla",null);
                confirmDialog.show();
        }
    };

    /**
     * The configuration is kept for LoaderTask, which reads the switch state and DisplayCf from
     * it.
     */
    public CFTabAdvMonitor(Configuration configuration){
        this.configuration=configuration;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabAdvMonitor() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The removal is only committed here; the rest of this method still runs.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler= DBHandler.getInstance(getActivity());
        edited=false;
        fileManagerController = FileManagerController.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.cf_adv_monitor_fragment, container, false);

        bindView(convertView);

        // The spinner lists the enum values in declaration order, so an item's position equals its
        // ordinal, which the loader relies on in setSelection.
        spnModGest2.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, DisplayCf.TypeVisualizzazione.values()));

        btAggiungi.setOnClickListener(view1 -> {
            // At most 10 slides: a count above 9 means ten are already present.
            if(adapter.getItemCount()>9){
                MessageController.generateMessage(getContext(),null, DialogType.INFO,"Numero massimo di immagine inserite");
                return;
            }
            // A new slide takes the last item's ordinamento plus one, or 1 on an empty list.
            // Example: last ordinal 4 gives 5. It starts with an empty image and a timeout of 5,
            // so saveImage refuses until an image is chosen.
            int ordinamento=0;
            if(!adapter.isEmpty())
                ordinamento=adapter.getItem(adapter.getItemCount()-1).getOrdinamento();
            adapter.addItem(new ItemAdvMonitor("",5,ordinamento+1));
            if(!adapter.isEmpty())
                listAdv.post(() -> listAdv.scrollToPosition(adapter.getItemCount()-1));
            edited=true;
        });
        // The adapter starts empty and is filled by LoaderTask through resetList. The add button
        // reads the field only when clicked, so it is assigned before any click can use it.
        adapter=new AdvSlideAdapter(getContext(),new ArrayList<>(),handler,this);
        listAdv.setAdapter(adapter);
        txtSlideDim.setText(new StringBuilder("Slide (Immagini ").append(WycashModels.WYCASH_60_600==WycashModels.wycashType()?"800 x 480":"1024 x 768").append(" Pixel)").toString());
        // Drag gestures from the rows reach this helper through requestDrag.
        ItemTouchHelper.Callback callback = new ItemMoveCallback<>(adapter, 0);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(listAdv);

        btSetGridOne.setOnClickListener(setGridPos());
        btSetGridTwo.setOnClickListener(setGridPos());
        btSetGridThree.setOnClickListener(setGridPos());
        btSetGridFour.setOnClickListener(setGridPos());

        // Both panels start hidden; they are shown only while the secondary switch is checked,
        // according to the spinner's mode.
        llQuadrante.setVisibility(View.INVISIBLE);
        llHide.setVisibility(View.INVISIBLE);
        spnModGest2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(swtGestioneSecondario.isChecked()){
                    switch (((DisplayCf.TypeVisualizzazione)adapterView.getSelectedItem())){
                        case ADV:
                            llQuadrante.setVisibility(View.INVISIBLE);
                            llHide.setVisibility(View.INVISIBLE);
                            break;
                        case LISTA:
                            llQuadrante.setVisibility(View.INVISIBLE);
                            llHide.setVisibility(View.VISIBLE);
                            break;
                        case COMPATTA:
                            llQuadrante.setVisibility(View.VISIBLE);
                            llHide.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                edited=true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Toggling the switch reapplies the overlay and panel visibility using the stored active
        // value.
        swtGestioneSecondario.setOnCheckedChangeListener((compoundButton, b) -> updateStateDisable(active));

        // Posting starts the loader after the view is attached, so onPostExecute finds every bound
        // view.
        convertView.post(() -> new LoaderTask().execute());
        return convertView;
    }

    /**
     * Looks up the views of the inflated layout; it must run before any listener or adapter is
     * attached in onCreateView.
     */
    private void bindView(View view){
        btAggiungi=view.findViewById(R.id.btAggiungi);
        llDisableADV =view.findViewById(R.id.llDisableADV);
        txtSlideDim=view.findViewById(R.id.txtSlideDim);
        swtGestioneSecondario=view.findViewById(R.id.swtGestioneSecondario);
        llGest2Monitor=view.findViewById(R.id.llGest2Monitor);
        btSetGridOne=view.findViewById(R.id.btSetGridOne);
        btSetGridTwo=view.findViewById(R.id.btSetGridTwo);
        btSetGridThree=view.findViewById(R.id.btSetGridThree);
        btSetGridFour=view.findViewById(R.id.btSetGridFour);
        listAdv=view.findViewById(R.id.listAdv);
        spnModGest2=view.findViewById(R.id.spnModGest2);
        editHide=view.findViewById(R.id.editHide);
        llQuadrante=view.findViewById(R.id.llQuadrante);
        llHide=view.findViewById(R.id.llHide);
    }

    private View.OnClickListener setGridPos(){
        return view1 -> {
            // The grid position comes from the button's own text, its quadrant number 1 to 4
            // (empty text gives 0). Only the pressed button stays activated.
            position=Utils.zeroIfNullOrEmptyToInt(((AppCompatButton)view1).getText().toString());
            btSetGridOne.setActivated(false);
            btSetGridTwo.setActivated(false);
            btSetGridThree.setActivated(false);
            btSetGridFour.setActivated(false);
            view1.setActivated(true);
            edited=true;
        };
    }

    /**
     * Stores active and marks the tab edited even before the view exists; the view work is skipped
     * while llDisableADV is unbound. The disable overlay stays visible unless active is true and
     * the switch is checked. The panels are reset, then shown per the spinner mode as in its
     * listener.
     */
    public void updateStateDisable(final boolean active){
         this.active=active;
         edited=true;
         if(llDisableADV!=null) {
             llDisableADV.setVisibility(active&&swtGestioneSecondario.isChecked()?View.GONE:View.VISIBLE);
             llQuadrante.setVisibility(View.INVISIBLE);
             llHide.setVisibility(View.INVISIBLE);
             if(swtGestioneSecondario.isChecked()){
                 switch (((DisplayCf.TypeVisualizzazione)spnModGest2.getSelectedItem())){
                     case ADV:
                         llQuadrante.setVisibility(View.INVISIBLE);
                         llHide.setVisibility(View.INVISIBLE);
                         break;
                     case LISTA:
                         llQuadrante.setVisibility(View.INVISIBLE);
                         llHide.setVisibility(View.VISIBLE);
                         break;
                     case COMPATTA:
                         llQuadrante.setVisibility(View.VISIBLE);
                         llHide.setVisibility(View.VISIBLE);
                         break;
                 }
             }
         }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK)
            try {
                // Stores the picked content URI string on the selected slide; saveImage later
                // copies it. Any exception here, such as missing data, is logged and reported with
                // an error message.
                adapter.getSelectedItem().setImage(data.getData().toString());
                adapter.notifyItemChanged(adapter.getSelected());
            }catch (Exception e){
                try {
                    DebugLogger.getInstance().writeException(e);
                    MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificato un errore durante il caricamento dell'immagine.");
                }catch (Exception e1){
                    DebugLogger.getInstance().writeException(e1);
                }
            }
    }

    /**
     * Returns "" when all went well or when no view was built, otherwise an error message. The
     * checks run in order: failed load, then any slide without an image (nothing is copied then),
     * then image copies, then the database write.
     */
    public String saveImage(){
        if (adapter != null){
            if(loadFailed)
                return "Errore durante il caricamento delle advertising adv";
            for(ItemAdvMonitor item:adapter.getAdvMonitors()){
                if(item.getSaveImage().isEmpty()){
                    return "Ci sono delle slide senza immagini selezionate!\nInserire un'immagine e riprovare";
                }
            }
            // The target folder depends on the model, and the same value picks the image dimension
            // passed to saveImageDir.
            ImageController.SaveDirImage saveDirImage=WycashModels.WYCASH_60_600==WycashModels.wycashType()? ImageController.SaveDirImage.ADV_MONITOR_600 : ImageController.SaveDirImage.ADV_MONITOR;
            for(ItemAdvMonitor item:adapter.getAdvMonitors()){
                try {
                    // Images already under assets/ or the adv image folder are kept as they are.
                    // Any other picked image is copied into the model's folder as "adv_" plus a
                    // date stamp. If a copy fails, it is logged and an error message is returned
                    // without writing the list to the database.
                    if(!item.getSaveImage().contains("assets/") && !item.getSaveImage().contains(fileManagerController.getImageAdv())){
                        item.setImage(ImageController.saveImageDir(getContext(), item.getSaveImage(), saveDirImage,  ImageController.getDimension(saveDirImage), "adv_"+ DateController.todayFile("yyyyMMddHHmmssSSS"),true));
                    }
                }catch (Exception e) {
                    MainLogger.getInstance(getContext()).writeLog("Error to save image | " + e.getMessage());
                    return "Errore durante il salvataggio delle immagini advertising";
                }
            }
            // The database receives the whole list with the image paths updated by the loop above;
            // a false result becomes an error message.
            if (!dbHandler.saveAdvMonitor(adapter.getAdvMonitors())){
                return "Errore durante il salvataggio delle advertising adv";
            }
        }
        return "";
    }

    @Override
    public void requestDrag(AdvSlideAdapter.ViewHolder viewHolder) {
        // Drags start only once the helper exists and the views are bound.
        if(touchHelper !=null && llDisableADV !=null)
            touchHelper.startDrag(viewHolder);
    }

    /**
     * True only when the adapter exists and holds at least one slide.
     */
    public boolean haveAdv(){
        return adapter!=null&&adapter.getAdvMonitors()!=null&&!adapter.getAdvMonitors().isEmpty();
    }

    public int getDisplaySecondario() {
        // Returns 1 when the switch is checked or the model is WYCASH_60_600 (where the switch is
        // hidden). It returns 0 otherwise or before the view is bound.
        if(swtGestioneSecondario!= null && (swtGestioneSecondario.isChecked()  || WycashModels.WYCASH_60_600 == WycashModels.wycashType()))
            return 1;
        return 0;
    }

    public DisplayCf getDisplayCf() {
        // Built from the controls, with an empty hide field read as 0. Before the view exists, a
        // default with ADV mode and zeros is returned.
        if(swtGestioneSecondario!=null)
            return new DisplayCf(swtGestioneSecondario.isChecked(), (DisplayCf.TypeVisualizzazione)spnModGest2.getSelectedItem(), Utils.zeroIfNullOrEmptyToInt(editHide.getText().toString()), position);
        return new DisplayCf(false, DisplayCf.TypeVisualizzazione.ADV, 0, 0);
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Loads the stored slides off the main thread, then fills the controls and the adapter on it.
     */
    private class LoaderTask extends AsyncTask<Void, Boolean, Boolean> {
        private ArrayList<ItemAdvMonitor> itemAdvMonitors;

        public LoaderTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Any exception from the read is logged and turned into a false result instead of
                // reaching the caller.
                itemAdvMonitors = dbHandler.getAdvMonitor();
                return true;
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean){
            // The settings below are applied whether or not the slide read succeeded; the switch
            // and grid row are hidden on WYCASH_60_600.
            swtGestioneSecondario.setChecked(CFTabAdvMonitor.this.configuration.getGestioneDisplaySecondario());
            swtGestioneSecondario.setVisibility(WycashModels.WYCASH_60_600==WycashModels.wycashType()?View.GONE:View.VISIBLE);
            llGest2Monitor.setVisibility(WycashModels.WYCASH_60_600==WycashModels.wycashType()?View.GONE:View.VISIBLE);

            DisplayCf displayCf=configuration.getDisplayCf();
            spnModGest2.setSelection(displayCf.getTypeVisualizzazione().ordinal());
            editHide.setText(String.valueOf(displayCf.getTimeToHide()));
            // performClick runs the setGridPos listener, which highlights that button and sets
            // position from its text. Values outside 1 to 4 click nothing, so position is then
            // assigned directly to keep the stored value.
            switch (displayCf.getPosView()){
                case 1:
                    btSetGridOne.performClick();
                    break;
                case 2:
                    btSetGridTwo.performClick();
                    break;
                case 3:
                    btSetGridThree.performClick();
                    break;
                case 4:
                    btSetGridFour.performClick();
                    break;
            }
            position = displayCf.getPosView();

            // On success the list replaces the adapter's empty one. On failure the list stays
            // empty and loadFailed makes saveImage return an error instead of writing.
            if(aBoolean)
                adapter.resetList(itemAdvMonitors);
            else
                loadFailed=true;
        }
    }


}

/*
 * Edits how the product's button looks: background and text colors, text sizes, and an icon or a
 * gallery image, all held in one PulsanteGui. After every change, reloadAnteprima rebuilds a
 * preview button in tableAnteprima. The PulsanteGui starts as the product's own or as a default;
 * dialogs write into it when dismissed, gallery picks go through onActivityResult and updateImage,
 * and the reuse button loads the last saved theme from preferences. setEnableLayout shows or hides
 * the overlay and the buttons that the configured layout uses, and deactivating resets the button.
 * The caller reads getPulsanteGui, getPathNewImage and isImageEqualOld when saving.
 */
package it.obvedor.wycash.fragments.anag.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ImageController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.ChooseColorDialog;
import it.obvedor.wycash.dialogs.ChooseIconProduct;
import it.obvedor.wycash.dialogs.ChooseTextSizeDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaColoriType;
import it.obvedor.wycash.gui.ProductLinear;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.utils.DebugLogger;

public class APTabLayout extends Fragment {
    private LinearLayout llOscura;
    private TableRow tableAnteprima;
    private AppCompatButton btIcon;
    private AppCompatButton btDimensione;
    private AppCompatButton btColorForegroundDesc;
    private AppCompatButton btColorForegroundPrezzo;
    private AppCompatButton btColorBackground;

    private AppCompatButton btImage;
    private AppCompatButton btReset;
    private AppCompatButton btRiproponi;

    /**
     * Read for the button layout, column count and price display, which decide both the preview
     * and which buttons are shown.
     */
    private Configuration configuration;
    private final Prodotto oldProd;
    private PulsanteGui pulsanteGui;
    /**
     * pathOldImage keeps the starting image path and pathNewImage the current one; isImageEqualOld
     * compares them.
     */
    private String pathNewImage;
    private String pathOldImage;

    /**
     * Request code for the gallery pick; onActivityResult ignores any other code.
     */
    public static final int PICK_IMAGE = 1;

    private String nameProduct;
    /**
     * Set at the end of onCreateView; until then setEnableLayout only records the state, because
     * the views do not exist yet.
     */
    private boolean created;
    private boolean stateActive;

    public APTabLayout() {
        this(null, false);
    }

    public APTabLayout(Prodotto prodotto, boolean stateActive) {
        oldProd = prodotto;
        this.stateActive = stateActive;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a rebuilt tab can restore the flag in onCreate.
        outState.putBoolean("stateActive", stateActive);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a tab the system rebuilt has a saved state. It holds none of the product's data and
        // removes itself, so the screen's new tab takes its place.
        if (savedInstanceState != null) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
            // The flag is restored even though the tab is being removed; the saved value wins over
            // the constructor's.
            stateActive = savedInstanceState.getBoolean("stateActive", stateActive);
        }
        configuration = WycashApplication.getCf(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout;
        // The wide-screen layout is chosen from WycashModels.isWideScreen.
        layout = WycashModels.isWideScreen() ? R.layout.ap_layout_fragment500 : R.layout.ap_layout_fragment;
        View rootView = inflater.inflate(layout, container, false);

        llOscura = rootView.findViewById(R.id.llOscura);

        tableAnteprima = rootView.findViewById(R.id.tableAnteprima);

        // A null image path becomes "", and both paths start equal, so isImageEqualOld is true
        // until another image is picked.
        if (oldProd != null && oldProd.getPulsanteGui() != null) {
            pulsanteGui = oldProd.getPulsanteGui();
            pathNewImage = pulsanteGui.getSrcImage() != null ? pulsanteGui.getSrcImage() : "";
            pathOldImage = pathNewImage;
            nameProduct = oldProd.getDescPulsante();
        } else {
            // The same defaults that resetLayout uses.
            pulsanteGui = new PulsanteGui(PulsanteGui.TypeImage.ICONA, PulsanteGui.TypeRif.PROD, 0L, 0L, 0, "", 0, 0, 4, 4);
            pathNewImage = "";
            pathOldImage = "";
            // Without a product, the preview shows a fixed placeholder name.
            nameProduct = oldProd != null ? oldProd.getDescPulsante() : "TEST PRODOTTO";
        }
        btIcon = rootView.findViewById(R.id.btIcon);
        btColorBackground = rootView.findViewById(R.id.btColorBackground);
        btColorForegroundDesc = rootView.findViewById(R.id.btColorForegroundDesc);
        btColorForegroundPrezzo = rootView.findViewById(R.id.btColorForegroundPrezzo);
        btDimensione = rootView.findViewById(R.id.btDimensioni);
        btImage = rootView.findViewById(R.id.btImg);
        btRiproponi = rootView.findViewById(R.id.btRiproponi);
        btReset = rootView.findViewById(R.id.btReset);
        // Loading with a fallback of -1 means no last description size has been saved yet, so
        // there is no theme to reuse and that button is hidden.
        if((int) Utils.LoadPreferences("ultima_dim_desc", getContext(), "int", -1) == -1){
            btRiproponi.setVisibility(View.GONE);
        }

        if(!WycashModels.isWycash()){
            btIcon.setVisibility(View.GONE);
        }

        // One listener serves all eight buttons and dispatches on the clicked view's id.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btReset:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "Attezione", "Sei sicuro di voler azzerare l'impostazioni?");
                    confirmDialog.setPositiveButton("Conferma", view -> {
                        resetLayout();
                        reloadAnteprima(true);
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
                case R.id.btColorBackground: {
                    // reloadAnteprima(false) builds a preview without adding it to the table, and
                    // that preview is handed to the dialog. A selected color of 0 counts as no
                    // choice and leaves the current color unchanged.
                    ChooseColorDialog c = new ChooseColorDialog(getActivity(), RicercaColoriType.PRODOTTO_BACKGROUND, pulsanteGui.getBackground(), reloadAnteprima(false));
                    c.setOnDismissListener(dialog -> {
                        if (c.getSelectedColor() == 0)
                            return;
                        pulsanteGui.setBackground(c.getSelectedColor());
                        reloadAnteprima(true);
                    });
                    c.show();
                    break;
                }
                case R.id.btColorForegroundDesc: {
                    ChooseColorDialog c = new ChooseColorDialog(getContext(), RicercaColoriType.PRODOTTO_TEXT_DESCRIZIONE, pulsanteGui.getForegroundDesc(), reloadAnteprima(false));
                    c.setOnDismissListener(dialog -> {
                        if (c.getSelectedColor() == 0)
                            return;
                        pulsanteGui.setForegroundDesc(c.getSelectedColor());
                        reloadAnteprima(true);
                    });
                    c.show();
                    break;
                }
                case R.id.btColorForegroundPrezzo: {
                    ChooseColorDialog c = new ChooseColorDialog(getContext(), RicercaColoriType.PRODOTTO_TEXT_PREZZO, pulsanteGui.getForegroundPrezzo(), reloadAnteprima(false));
                    c.setOnDismissListener(dialog -> {
                        if (c.getSelectedColor() == 0)
                            return;

                        pulsanteGui.setForegroundPrezzo(c.getSelectedColor());
                        reloadAnteprima(true);
                    });
                    c.show();
                    break;
                }
                case R.id.btDimensioni:
                    // The current price size is passed only when the button layout is not 2 and
                    // the price display setting is not 0; otherwise -1 is passed. For example,
                    // layout 2 gives -1.
                    int r = (configuration.getLayoutVisualizzazionePulsanti() != 2 && configuration.getPulsanteVisualizzazione() != 0) ? pulsanteGui.getSizePrezzo() : -1;
                    ChooseTextSizeDialog csd = new ChooseTextSizeDialog(getContext(), r, pulsanteGui.getSizeDesc());
                    csd.setOnDismissListener(dialog -> {
                        // When the dialog was closed without an update, both sizes stay as they
                        // were.
                        if (!csd.isUpdate())
                            return;
                        pulsanteGui.setSizeDesc(csd.getDescSelected());
                        pulsanteGui.setSizePrezzo(csd.getPrezzoSelected());
                        reloadAnteprima(true);
                    });
                    csd.show();
                    break;
                case R.id.btIcon:
                    ChooseIconProduct iconDialog = new ChooseIconProduct(getActivity());
                    iconDialog.setOnDismissListener(dialog -> {
                        if (iconDialog.getImageSelected() != null) {
                            try {
                                // Clears the bitmap left by a gallery pick in updateImage, so the
                                // button switches back to the chosen icon.
                                pulsanteGui.setTmpBitmap(null);
                                pathNewImage = iconDialog.getImageSelected();
                                pulsanteGui.setSrcImage(iconDialog.getImageSelected());
                                pulsanteGui.setTypeImage(PulsanteGui.TypeImage.ICONA);
                                reloadAnteprima(true);
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }
                    });
                    iconDialog.show();
                    break;
                case R.id.btImg:
                    Intent gallery_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    gallery_intent.setType("image/*");
                    // The picked image arrives in onActivityResult under PICK_IMAGE.
                    startActivityForResult(Intent.createChooser(gallery_intent, "Seleziona immagine"), PICK_IMAGE);
                    break;
                case R.id.btRiproponi:
                    confirmDialog = new ConfirmDialog(getActivity(), "Attezione", "Sei sicuro di voler copiare l'ultimo tema salvato ? ");
                    confirmDialog.setPositiveButton("Conferma", view -> {
                        pulsanteGui.setBackground((int) Utils.LoadPreferences("last_background", getContext(), "int"));
                        pulsanteGui.setForegroundDesc((int) Utils.LoadPreferences("last_color_desc", getContext(), "int"));
                        pulsanteGui.setForegroundPrezzo((int) Utils.LoadPreferences("last_color_prezzo", getContext(), "int"));
                        pulsanteGui.setSizeDesc((int) Utils.LoadPreferences("ultima_dim_desc", getContext(), "int"));
                        pulsanteGui.setSizePrezzo((int) Utils.LoadPreferences("ultima_dim_prezzo", getContext(), "int"));

                        reloadAnteprima(true);
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
            }
        };
        btReset.setOnClickListener(listener);
        btColorForegroundPrezzo.setOnClickListener(listener);
        btColorForegroundDesc.setOnClickListener(listener);
        btColorBackground.setOnClickListener(listener);
        btDimensione.setOnClickListener(listener);
        btIcon.setOnClickListener(listener);
        btImage.setOnClickListener(listener);
        btRiproponi.setOnClickListener(listener);
        // Set before the delayed call below, so that setEnableLayout can touch the views.
        created = true;
        // The delay gives the first layout pass time to run, so the parent table's width read in
        // reloadAnteprima is no longer 0.
        new Handler().postDelayed(() -> {
            setEnableLayout(stateActive);
            reloadAnteprima(true);
        }, 100);
        return rootView;
    }

    /**
     * With show true, the table is cleared and the new preview is added; with false, a preview is
     * only built and returned for a dialog.
     */
    private ProductLinear reloadAnteprima(boolean show) {
        if (show)
            tableAnteprima.removeAllViews();

        int layout = configuration.getLayoutVisualizzazionePulsanti();
        int nColumn = configuration.getCollumPulsanti();

        // A sample price of 10.5, formatted by Utils.decimalFormat, is shown only for layouts 0
        // and 1 with price display 1; otherwise the price text is empty.
        String price = ((layout == 0 || layout == 1) && configuration.getPulsanteVisualizzazione() == 1) ? "" + Utils.decimalFormat(10.5) + " €" : "";
        // The preview is sized from the parent table's width and the configured column count, and
        // is flagged when the layout is 2.
        ProductLinear linear = new ProductLinear(getContext(), nameProduct, price, pulsanteGui, layout == 2, ((TableLayout) tableAnteprima.getParent()).getWidth(), nColumn);

        if (show)
            tableAnteprima.addView(linear);

        return linear;
    }

    /**
     * pathOldImage is left alone, so after resetting a button that had an image, isImageEqualOld
     * reports false.
     */
    private void resetLayout() {
        pathNewImage = "";
        pulsanteGui = new PulsanteGui(PulsanteGui.TypeImage.ICONA, PulsanteGui.TypeRif.PROD, 0L, 0L, 0, "", 0, 0, 4, 4);
    }

    public void setEnableLayout(boolean state) {
        stateActive = state;
        if (!created)
            return;

        if (state) {
            // Layout 2 hides the image, icon and price color buttons; price display 0 hides only
            // the price color button.
            if (configuration.getLayoutVisualizzazionePulsanti() == 2) {
                btImage.setVisibility(View.GONE);
                btIcon.setVisibility(View.GONE);
                btColorForegroundPrezzo.setVisibility(View.GONE);
            } else if (configuration.getPulsanteVisualizzazione() == 0) {
                btColorForegroundPrezzo.setVisibility(View.GONE);
            }
            llOscura.setVisibility(View.GONE);
        } else {
            // Deactivating discards every change made so far, including a picked image.
            resetLayout();
            llOscura.setVisibility(View.VISIBLE);
        }
        reloadAnteprima(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap bm = ImageController.loadImage(data.getData(), getContext());
                // Width divided by height. A 300 x 400 image gives 0.75 and raises the orientation
                // warning; a wide image below the minimum size raises the size warning instead.
                float ratio = (float) bm.getWidth() / (float) bm.getHeight();
                final ConfirmDialog dd = new ConfirmDialog(getContext(), "Attenzione");
                dd.setPositiveButton("Continua", view -> {
                    try {
                        // Only after the user confirms is the image applied, using the picked URI
                        // as a string.
                        updateImage(data.getData().toString());
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                });
                dd.setNegativeButton("Annulla", null);
                if (ratio < 1.0) {
                    dd.setSubtitle("L'immagine che si sta tendando di caricare non rispetta il fomato landscape.\n" +
                            "Questo influenza la corretta visualizzazioen sull'app.\n" +
                            "Proseguire comunque il caricamento?");
                    dd.show();
                } else if (bm.getWidth() < ImageController.SIZE_WIDHT_IMG || bm.getHeight() < ImageController.SIZE_HEIGHT_IMG) {
                    dd.setSubtitle("L'immagine che si sta tentando di caricare non rispetta le dimensioni minime di 256 X 187 px.\n" +
                            "Questo influenza la corretta visualizzazione sull'app.\n" +
                            "Proseguire comunque il caricamento ?");
                    dd.show();
                } else {
                    // An image that passes both checks is applied with no dialog.
                    updateImage(data.getData().toString());
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // Reached when the image cannot be loaded or measured; an error message is shown
                // and the button is left unchanged.
                MessageController.generateMessage(getContext(), null, DialogType.ERROR, getActivity().getResources().getString(R.string.dl_46), null);
            }
        }
    }

    /**
     * Stores the path first, so a failure while building the bitmap still changes getPathNewImage.
     * The type switches to GALLERIA, the background becomes a fixed light grey, and the preview is
     * redrawn in every case.
     */
    void updateImage(String path) {
        pathNewImage = path;
        try {
            pulsanteGui.setTmpBitmap(ImageController.workImageButton(getContext(), pathNewImage));
            pulsanteGui.setTypeImage(PulsanteGui.TypeImage.GALLERIA);
            pulsanteGui.setBackground(Color.parseColor("#EDEDED"));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        reloadAnteprima(true);
    }

    public String getPathNewImage() {
        return pathNewImage;
    }

    public boolean isImageEqualOld() {
        // The comparison ignores case, and pathOldImage is never null once the view has been
        // created.
        return pathOldImage.equalsIgnoreCase(pathNewImage);
    }

    /**
     * Redraws the preview at once with the new name.
     */
    public void updateNameProduct(String name) {
        nameProduct = name;
        reloadAnteprima(true);
    }

    /**
     * Every call zeroes id and idAssociato on the same object the tab keeps editing.
     */
    public PulsanteGui getPulsanteGui() {
        pulsanteGui.setIdAssociato(0);
        pulsanteGui.setId(0);
        return pulsanteGui;
    }
}

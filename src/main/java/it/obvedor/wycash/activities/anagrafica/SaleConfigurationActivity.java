/*
 * Lets the user lay out the tables of one dining room on screen and save that layout with the room
 * record. The room arrives as a serialized intent extra. LoaderStarter reads its tables from the
 * database off the UI thread, matches each to its saved CFTavolo and adds a TavoloLayout view for
 * every configured one. A long press selects a table, which can then be dragged, resized or copied
 * with the toolbar buttons. Moves and new placements are checked against the layout bounds and the
 * other tables by canTStayHere. The save menu item writes the CFTavolo list and the background
 * image back through DBHandler, and only if every table has a configuration.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.controllers.ImageController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ConfSalaDialog;
import it.obvedor.wycash.dialogs.ParametriEditSalaDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.TavoloLayout;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.risto.CFSala;
import it.obvedor.wycash.models.risto.CFTavolo;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class SaleConfigurationActivity extends BasicActivity {
    //CODE
    public static final int PICK_IMAGE = 1;

    //UTILS
    private ArrayList<Tavolo> tavoli;
    /**
     * The room being edited, taken from the intent extra; every edit is applied to its CFSala
     * until it is saved.
     */
    private Sala sala;
    private DBHandler dbHandler;
    /**
     * Background image path known when the screen opened, compared at save time to decide whether
     * a newly picked image has to be copied into app storage.
     */
    private String imagePathOld;

    //DATA
    private int _yDelta;
    private int _xDelta;

    /**
     * Size and font scale given to the next table placed without a configuration, updated after
     * each resize so new tables match the last edited one.
     */
    private int lastDimX, lastDimY;
    private double lastDimFont;
    /**
     * Dimensions held by Copy for Paste and Paste all; a copied width or height of zero is read as
     * "nothing copied".
     */
    private double copiedDimF;
    private int copiedDimY, copiedDimX;
    /**
     * Pixel size of the table area, read once the loader finishes; both are zero until then.
     */
    private int widthLayout, heightLayout;

    //GUI
    private TavoloLayout tavoloSelected;
    private ImageButton btCopy, btPaste, btPasteAll;
    private ImageButton btAddTavolo, btUpVertical, btDownVertical, btUpHorizontal, btDownHorizontal, btDimUp, btDimDown, btRemove, btDownFont, btUpFont;
    private AppCompatTextView txtTavolo;
    private RelativeLayout relativeLayout;

    @Override
    protected void bindView() {
        btUpVertical = findViewById(R.id.btUpVertical);
        btDownVertical = findViewById(R.id.btDownVertical);
        btUpHorizontal = findViewById(R.id.btUpHorizontal);
        btDownFont = findViewById(R.id.btDownFont);
        btUpFont = findViewById(R.id.btUpFont);
        btDownHorizontal = findViewById(R.id.btDownHorizontal);
        btDimDown = findViewById(R.id.btDimDown);
        btDimUp = findViewById(R.id.btDimUp);
        btRemove = findViewById(R.id.btRemove);
        btAddTavolo = findViewById(R.id.btAdd);
        txtTavolo = findViewById(R.id.txtInfoTavolo);
        relativeLayout = findViewById(R.id.llRelative);
        btCopy = findViewById(R.id.btCopy);
        btPaste = findViewById(R.id.btPaste);
        btPasteAll = findViewById(R.id.btPasteAll);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_configura_sale);

        // The room must be present in the intent, because its description is read right away for
        // the toolbar title.
        sala = (Sala) getIntent().getSerializableExtra("SRZ_OBJ_SALA");
        dbHandler = DBHandler.getInstance(this);

        copiedDimX = copiedDimY = 0;
        copiedDimF = 1;
        setToolBar("Configurazione Sala : " + sala.getDescrizione());

        imagePathOld = "";
        // A room with no layout yet gets a default CFSala with an empty image and no tables, so
        // later code can call getCfSala() without a null check.
        if (sala.getCfSala() == null)
            sala.setCfSala(new CFSala(1, 1, 1, 1, 1, 1, "", new ArrayList<>()));
        if (!sala.getCfSala().getImg().isEmpty()) {
            try {
                imagePathOld = sala.getCfSala().getImg();
                loadBackgroundRelative(sala.getCfSala().getImg());
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
        if (thisTavolo != null)
            txtTavolo.setText(String.format("Tavolo : \n %s", thisTavolo.getDescrizioneOriginale()));
        else
            txtTavolo.setText("Seleziona un tavolo.\n");


        // Shared handler for the resize, font and copy/paste buttons; it does nothing until a
        // table has been selected with a long press.
        View.OnClickListener handlerDirectional = (v) -> {
            if (tavoloSelected == null)
                return;
            Tavolo t = (Tavolo) tavoloSelected.getTag();
            switch (v.getId()) {
                case R.id.btUpVertical:
                    // Sizes change in 10-pixel steps and the font scale in 0.2 steps, for example
                    // 150 by 150 becomes 160 by 150 with one Up vertical press.
                    t.getCfTavolo().setDimY(t.getCfTavolo().getDimY() + 10);
                    break;
                case R.id.btDownVertical:
                    t.getCfTavolo().setDimY(t.getCfTavolo().getDimY() - 10);
                    break;
                case R.id.btUpHorizontal:
                    t.getCfTavolo().setDimX(t.getCfTavolo().getDimX() + 10);
                    break;
                case R.id.btDownFont:
                    t.getCfTavolo().setDimF(t.getCfTavolo().getDimF() - 0.2);
                    break;
                case R.id.btUpFont:
                    t.getCfTavolo().setDimF(t.getCfTavolo().getDimF() + 0.2);
                    break;
                case R.id.btDownHorizontal:
                    t.getCfTavolo().setDimX(t.getCfTavolo().getDimX() - 10);
                    break;
                case R.id.btDimUp:
                    t.getCfTavolo().setDimY(t.getCfTavolo().getDimY() + 10);
                    t.getCfTavolo().setDimX(t.getCfTavolo().getDimX() + 10);
                    break;
                case R.id.btDimDown:
                    t.getCfTavolo().setDimY(t.getCfTavolo().getDimY() - 10);
                    t.getCfTavolo().setDimX(t.getCfTavolo().getDimX() - 10);
                    break;
                // Copy keeps all three values and returns early, so the selected view is not
                // redrawn and the last-used size is left as it was.
                case R.id.btCopy:
                    copiedDimX = t.getCfTavolo().getDimX();
                    copiedDimY = t.getCfTavolo().getDimY();
                    copiedDimF = t.getCfTavolo().getDimF();
                    MessageController.genereatePopupMessage(this, "Configurazione copiata!");
                    return;
                case R.id.btPaste:
                    // Paste falls through to the common tail below, so the pasted size also
                    // becomes the size for the next new table.
                    if (copiedDimX != 0 && copiedDimY != 0) {
                        t.getCfTavolo().setDimX(copiedDimX);
                        t.getCfTavolo().setDimY(copiedDimY);
                        t.getCfTavolo().setDimF(copiedDimF);
                        MessageController.genereatePopupMessage(this, "Configurazione incollata!");
                        break;
                    }
                    MessageController.generateMessage(this, DialogType.WARNING, "Nessuna configurazone selezionata");
                    return;
                // Paste all walks the layout's children and overwrites only TavoloLayout views
                // that already have a configuration, once the user confirms.
                case R.id.btPasteAll:
                    if (copiedDimX != 0 && copiedDimY != 0) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(this, "Attenzione", "Sei sicuro di voler incollare la configurazione su tutti i tavoli ?");
                        confirmDialog.setPositiveButton("Conferma", v1 -> {
                            for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                                if (relativeLayout.getChildAt(i) instanceof TavoloLayout && ((TavoloLayout) relativeLayout.getChildAt(i)).getTavolo().getCfTavolo() != null) {
                                    ((TavoloLayout) relativeLayout.getChildAt(i)).getTavolo().getCfTavolo().setDimX(copiedDimX);
                                    ((TavoloLayout) relativeLayout.getChildAt(i)).getTavolo().getCfTavolo().setDimY(copiedDimY);
                                    ((TavoloLayout) relativeLayout.getChildAt(i)).getTavolo().getCfTavolo().setDimF(copiedDimF);
                                    ((TavoloLayout) relativeLayout.getChildAt(i)).updateContent();
                                }
                            }
                            relativeLayout.invalidate();
                            MessageController.genereatePopupMessage(this, "Configurazione incollata");
                        });
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    } else
                        MessageController.generateMessage(this, DialogType.WARNING, "Nessuna configurazone selezionata");
                    return;
            }
            // Remember the edited size so tables added later start from it, then redraw the
            // selected view with its new configuration.
            lastDimX = t.getCfTavolo().getDimX();
            lastDimY = t.getCfTavolo().getDimY();
            lastDimFont = t.getCfTavolo().getDimF();
            tavoloSelected.updateContent();
        };

        // Handles the Add and Remove buttons, which change which tables are in the layout rather
        // than how they look.
        View.OnClickListener addOrRemoveTavolo = v -> {
            switch (v.getId()) {
                case R.id.btAdd:
                    ConfSalaDialog mDialog = new ConfSalaDialog(this, cassiere, sala, tavoli);
                    // When the picker closes, the single selection wins over the multiple
                    // selection; each chosen table is added and selected by a long click.
                    mDialog.setOnDismissListener(dialog -> {
                        if (mDialog.getSelectedTavolo() != null)
                            addTavolo(mDialog.getSelectedTavolo(), true);
                        else if (mDialog.getTavoliSelected() != null && !mDialog.getTavoliSelected().isEmpty()) {
                            for (Tavolo t : mDialog.getTavoliSelected())
                                addTavolo(t, true);
                        }
                    });
                    mDialog.show();
                    break;
                case R.id.btRemove:
                    if (tavoloSelected != null) {
                        // indexOfChild returns -1 if the view is no longer in the layout, and in
                        // that case nothing is removed.
                        int children = relativeLayout.indexOfChild(tavoloSelected);
                        if (children >= 0) {
                            ((Tavolo) tavoloSelected.getTag()).setCfTavolo(null);
                            relativeLayout.removeViewAt(children);
                            tavoloSelected = null;
                            txtTavolo.setText("Seleziona un tavolo.\n ");
                        }
                    } else
                        MessageController.generateMessage(this, DialogType.WARNING, "Selezionare un tavolo prima");
                    break;
            }
        };
        btCopy.setOnClickListener(handlerDirectional);
        btPaste.setOnClickListener(handlerDirectional);
        btPasteAll.setOnClickListener(handlerDirectional);
        btUpVertical.setOnClickListener(handlerDirectional);
        btDownVertical.setOnClickListener(handlerDirectional);
        btUpHorizontal.setOnClickListener(handlerDirectional);
        btDownFont.setOnClickListener(handlerDirectional);
        btUpFont.setOnClickListener(handlerDirectional);
        btDownHorizontal.setOnClickListener(handlerDirectional);
        btDimUp.setOnClickListener(handlerDirectional);
        btDimDown.setOnClickListener(handlerDirectional);
        btRemove.setOnClickListener(addOrRemoveTavolo);
        btAddTavolo.setOnClickListener(addOrRemoveTavolo);

        // The table views are created only when the loader finishes, after the view is ready and
        // its size can be read.
        new LoaderStarter().execute();
    }

    @SuppressWarnings({"UnusedReturnValue", "SameParameterValue"})
    class LoaderStarter extends AsyncTask<Void, Void, Integer> {

        private CustomProgressDialog progressDialog;
        // When true, the database read is skipped and the tables already in memory are redrawn
        // with their current configuration.
        private final boolean withoutLoad;

        public LoaderStarter() {
            this(false);
        }

        @SuppressWarnings("SameParameterValue")
        public LoaderStarter(boolean withoutLoad) {
            this.withoutLoad = withoutLoad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(SaleConfigurationActivity.this);
            progressDialog.setTitle("Caricamento tavoli");
            progressDialog.setMessage("Attendere");
            progressDialog.show();
            // Clearing the views before loading lets the post-execute step add each table again
            // without hitting the duplicate check in addTavolo.
            relativeLayout.removeAllViews();

        }

        @Override
        protected void onPostExecute(Integer response) {
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Only tables that already have a configuration are drawn; the rest stay out until
            // they are added with the Add button.
            for (Tavolo t : tavoli) {
                if (t.getCfTavolo() != null)
                    addTavolo(t, false);
            }
            if (tavoloSelected == null)
                txtTavolo.setText("Seleziona un tavolo.\n ");

            widthLayout = relativeLayout.getWidth();
            heightLayout = relativeLayout.getHeight();
            // With no earlier size, a default square fills one column of the grid: a 1200-pixel
            // layout with 6 columns gives 1200/6 - 8 = 192 pixels.
            if (lastDimX == 0 || lastDimY == 0) {
                lastDimX = widthLayout / WycashModels.columTavoli() - 8;
                lastDimY = lastDimX;
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if(withoutLoad)
                return 0;

            // Runs off the UI thread, so it only touches data and leaves every view for
            // onPostExecute.
            tavoli = dbHandler.getTavoliByIdSala(sala.getId(), true);
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }

            lastDimFont = 1;
            if (sala.getCfSala() != null) {
                // Links each table to its saved configuration by id. Every CFTavolo looked at, up
                // to and including the match, sets the last-used size, so the final values come
                // from the last entry examined.
                for (Tavolo t : tavoli) {
                    for (CFTavolo cft : sala.getCfSala().getCfTavoli()) {
                        lastDimX = cft.getDimX();
                        lastDimY = cft.getDimY();
                        lastDimFont = cft.getDimF();
                        if (t.getId() == cft.getIdTavolo()) {
                            t.setCfTavolo(cft);
                            break;
                        }
                    }
                }
            }
            // Returns -4 when the room has no tables and 0 otherwise; onPostExecute does not read
            // this value.
            return tavoli == null || tavoli.isEmpty() ? -4 : 0;
        }
    }

    @SuppressWarnings("ConstantConditions")
    void addTavolo(Tavolo t, boolean longTouch) {
        // The start point and step are fractions of the default size: with a size of 150 the
        // search starts at 7 and moves 10 pixels at a time.
        int posX = lastDimX / 20, posY = lastDimY / 20;
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            if (((Tavolo) relativeLayout.getChildAt(i).getTag()).getId() == t.getId()) {
                relativeLayout.getChildAt(i).performLongClick();
                return;
            }
        }
        if (t.getCfTavolo() == null)
            for (int j = 0; canTStayHere(posX, posY, lastDimX, lastDimY, t.getId()) && j < 50000; j++) {
                posX += lastDimX / 15;
                if (posX > widthLayout) {
                    posX = lastDimX / 20;
                    posY += lastDimY / 15;
                }
                if (posY > heightLayout)
                    posY = lastDimY / 25;
            }
        if (t.getCfTavolo() == null)
            t.setCfTavolo(new CFTavolo(t.getId(), lastDimX, lastDimY, posX, posY, lastDimFont));

        // The view is built from the table and the room configuration, with the info flag taken
        // from the current cashier.
        TavoloLayout tavoloLayout = new TavoloLayout(this, dbHandler, t, sala.getCfSala(), true, true, cassiere.getFlagShowInfoSale());
        tavoloLayout.selectedTavolo(false);
        relativeLayout.addView(tavoloLayout);
        // Dragging comes from the touch listener and selection from the long-click listener, so a
        // table has to be selected before it can be moved.
        tavoloLayout.setOnTouchListener(new ChoiceTouchListener());
        tavoloLayout.setOnLongClickListener(handlerTavolo);
        if (longTouch)
            tavoloLayout.performLongClick();
    }

    /**
     * Drags the selected table with the finger and stores the new position in its configuration;
     * touches on any other table are not consumed.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener {
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            int posX, posY;
            Tavolo t;

            if (tavoloSelected == null)
                return false;
            else
                t = (Tavolo) tavoloSelected.getTag();

            if (view instanceof TavoloLayout && ((Tavolo) view.getTag()).getId() != t.getId())
                return false;
            else {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Storing the offset between the finger and the top-left corner keeps that
                        // same point under the finger while dragging.
                        _xDelta = X - layoutParams.leftMargin;
                        _yDelta = Y - layoutParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        posX = X - _xDelta;
                        posY = Y - _yDelta;
                        // A blocked position is consumed without moving, so the table stays where
                        // it last fit and the finger can go on from there.
                        if (canTStayHere(posX, posY))
                            return true;
                        layoutParams.leftMargin = X - _xDelta;
                        layoutParams.topMargin = Y - _yDelta;
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        // The position is stored in the configuration as well as the margins,
                        // since canTStayHere and the save action read only the configuration.
                        t.getCfTavolo().setPosX(X - _xDelta);
                        t.getCfTavolo().setPosY(Y - _yDelta);
                        view.setLayoutParams(layoutParams);
                        break;
                }
            }
            relativeLayout.invalidate();
            return true;
        }
    }

    @SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
    private boolean canTStayHere(int posX, int posY) {
        Tavolo t = (Tavolo) tavoloSelected.getTag();
        return canTStayHere(posX, posY, t.getCfTavolo().getDimX(), t.getCfTavolo().getDimY(), t.getId());
    }

    // Returns true when the table cannot be placed here: out of the layout bounds or overlapping another table
    @SuppressWarnings("deprecation")
    private boolean canTStayHere(int posX, int posY, int dimX, int dimY, int idT) {
        // Positions are top-left corners, so the largest allowed x is the layout width minus the
        // table width; while the layout size is still zero every position is refused.
        if (posX < 0 || (posX > widthLayout - dimX) || posY < 0 || (posY > heightLayout - dimY))
            return true;
        int endX, endY;
        endX = posX + dimX;
        endY = posY + dimY;
        Tavolo nt;
        // The table's own view is skipped by id, so moving a table over where it was before is not
        // counted as a collision.
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            nt = (Tavolo) relativeLayout.getChildAt(i).getTag();
            if (nt.getId() == idT)
                continue;
            int localPosX = nt.getCfTavolo().getPosX(), localPosY = nt.getCfTavolo().getPosY();
            int localEndX = localPosX + nt.getCfTavolo().getDimX(), localEndY = localPosY + nt.getCfTavolo().getDimY();

            // Checks whether the new box's start or end falls inside the other table's span on
            // both axes, and then the other way round, which also finds a smaller table lying
            // wholly inside the new one. The bounds are inclusive, so tables whose edges only
            // touch, such as x 100 to 150 and x 150 to 200, count as overlapping.
            if (((posX - localPosX <= nt.getCfTavolo().getDimX()) && (posX - localPosX >= 0)) || ((endX - localPosX <= nt.getCfTavolo().getDimX()) && (endX - localPosX >= 0))) {
                if (((posY - localPosY <= nt.getCfTavolo().getDimY()) && (posY - localPosY >= 0)) || ((endY - localPosY <= nt.getCfTavolo().getDimY()) && (endY - localPosY >= 0)))
                    return true;
            }
            if ((((localPosX - posX) <= dimX) && ((localPosX - posX) >= 0)) || (((localEndX - posX) <= dimX) && ((localEndX - posX) >= 0))) {
                if ((((localPosY - posY) <= dimY) && ((localPosY - posY) >= 0)) || (((localEndY - posY) <= dimY) && ((localEndY - posY) >= 0)))
                    return true;
            }
        }
        return false;
    }

    /**
     * Selects the long-pressed table, deselecting the previous one, and shows its name; returning
     * false reports the long click as not consumed.
     */
    final View.OnLongClickListener handlerTavolo = (view) -> {
        if (tavoloSelected != null)
            tavoloSelected.selectedTavolo(false);
        tavoloSelected = (TavoloLayout) view;
        tavoloSelected.selectedTavolo(true);
        if (tavoloSelected.getTag() != null)
            txtTavolo.setText("Tavolo : \n" + ((Tavolo) tavoloSelected.getTag()).getDescrizioneOriginale());
        return false;
    };

    private void loadImage(String path) {
        // Loads the picked image scaled to the current layout size and makes it the table area's
        // background.
        Bitmap bitmap = ImageController.loadImageWithRes(Uri.parse(path), this, new ImageController.Dimension(widthLayout, heightLayout, ImageController.SaveDirImage.SALE));
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        relativeLayout.setBackground(bitmapDrawable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            try {
                // The picked content Uri is kept as a string in the base image field and is copied
                // into app storage only at save time.
                sala.getCfSala().setBaseImg(data.getData().toString());
                loadImage(sala.getCfSala().getBaseImg());
            } catch (Exception e) {
                try {
                    DebugLogger.getInstance().writeException(e);
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dell'immagine.");
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conf_sale, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving by the toolbar asks for confirmation first, because unsaved changes are
                // held only in memory.
                ConfirmDialog confirmDialog = new ConfirmDialog(this, "Attenione", "Sei sicuro di volere chiudere la schermata?\nContinuando i cambiamenti andranno persi.");
                confirmDialog.setPositiveButton("Continua", (v) -> goBack());
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
                return false;
            case R.id.menu_save:
                ArrayList<CFTavolo> cfTavolos = new ArrayList<>();
                int flgTavoli = 0;
                // Counts the configured tables; if any table is still without a configuration,
                // nothing is written. For example, 9 configured out of 10 shows the warning.
                for (Tavolo t : tavoli) {
                    if (t.getCfTavolo() != null) {
                        cfTavolos.add(t.getCfTavolo());
                        flgTavoli++;
                    }
                }
                if (flgTavoli != tavoli.size()) {
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Si prega di configurare tutti i tavoli");
                    break;
                }
                sala.getCfSala().setCfTavoli(cfTavolos);

                try {
                    // The image is copied into app storage only when its path differs from the one
                    // the screen opened with; the copy is named after the room id.
                    if(imagePathOld == null || !imagePathOld.equalsIgnoreCase(sala.getCfSala().getBaseImg())) {
                        sala.getCfSala().setBaseImg(ImageController.saveImageDir(getApplicationContext(),
                                sala.getCfSala().getBaseImg(),
                                ImageController.SaveDirImage.SALE,
                                new ImageController.Dimension(widthLayout, heightLayout, ImageController.SaveDirImage.SALE),
                                "s" + sala.getId(),
                                true));
                    }
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    // If the copy fails, the room is saved without a background rather than
                    // keeping a path that was not copied.
                    sala.getCfSala().setBaseImg("");
                }

                if (dbHandler.updateSala(sala))
                    MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Sala configurata correttamente", (v) -> goBack());
                else
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore durante il salvataggio");
                return false;
            case R.id.menu_settings:
                QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
                // Set background is offered only when the room has no image; otherwise Remove
                // background takes its place.
                if (sala != null && sala.getCfSala() != null && sala.getCfSala().getImg().isEmpty())
                    quickAction.addActionItem(new ActionItem(1, "Imposta sfondo sala (" + widthLayout + "x" + heightLayout + ")", getResources().getDrawable(R.drawable.ic_plan, null)));
                else
                    quickAction.addActionItem(new ActionItem(2, "Rimuovi sfondo sala", getResources().getDrawable(R.drawable.ic_plan_del, null)));
                quickAction.addActionItem(new ActionItem(3, "Imposta parametri di visualizzazione", getResources().getDrawable(R.drawable.ic_popup, null)));
                quickAction.addActionItem(new ActionItem(4, "Svuota sala", getResources().getDrawable(R.drawable.ic_delete_table, null)));
                if (sala.getCfSala() != null)
                    quickAction.addActionItem(new ActionItem(5, "Cancella configurazione", getResources().getDrawable(R.drawable.ic_delete, null)));

                // The action ids match the items added above: 1 picks an image, 2 removes it, 3
                // edits display parameters, 4 clears the room and 5 deletes the saved layout.
                quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
                    switch (actionId) {
                        case 1:
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Seleziona immagine"), PICK_IMAGE);
                            break;
                        case 2:
                            sala.getCfSala().setBaseImg("");
                            relativeLayout.setBackgroundColor(SaleConfigurationActivity.this.getResources().getColor(R.color.White, null));
                            break;
                        case 3:
                            ParametriEditSalaDialog dialog = new ParametriEditSalaDialog(this, sala);
                            dialog.setOnDismissListener((v) -> {
                                if (dialog.isEdit()) {
                                    // After the parameters change, every view is rebuilt from the
                                    // tables in memory without reading the database again.
                                    relativeLayout.removeAllViews();
                                    tavoloSelected = null;
                                    new LoaderStarter(true).execute();
                                }
                            });
                            dialog.show();
                            break;
                        case 4:
                            // Clearing every configuration leaves the room empty on reload;
                            // nothing is written until the layout is saved.
                            for (Tavolo t : tavoli)
                                t.setCfTavolo(null);
                            tavoloSelected = null;
                            new LoaderStarter(true).execute();
                            break;
                        case 5: {
                            ConfirmDialog confirmDialog1 = new ConfirmDialog(this, "Attenzione", "Sei sicuro di voler eliminare la configurazione delle sala?\nNon potrai più tornare indietro.");
                            confirmDialog1.setPositiveButton("Elimina", v -> {
                                // Deleting the configuration is written to the database at once,
                                // unlike the other actions, and the screen closes on success.
                                sala.setCfSala("");
                                if(dbHandler.updateSala(sala))
                                    MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Configurazione sala rimossa con successo", vv -> goBack());
                                else
                                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore durante il salvataggio");
                            });
                            confirmDialog1.setNegativeButton("Annulla", null);
                            confirmDialog1.show();
                        }
                        break;
                    }
                });
                quickAction.setAnimStyle(QuickAction.ANIM_AUTO);
                quickAction.show(findViewById(R.id.menu_settings));
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /*NAVIGATION MANAGER*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key gets the same confirmation as the toolbar home button and consumes
                // the event, so the activity does not close until the user confirms.
                ConfirmDialog confirmDialog = new ConfirmDialog(this, "Attenione", "Sei sicuro di volere chiudere la schermata?\nContinuando i cambiamenti andranno persi.");
                confirmDialog.setPositiveButton("Continua", (v) -> goBack());
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadBackgroundRelative(String path) {
        // The plain background colour is set first, so it stays when the path is empty or the file
        // cannot be read.
        relativeLayout.setBackgroundColor(getColor(R.color.bgActivity));
        if (path == null || path.isEmpty())
            return;
        // The path is treated as a local file; try-with-resources closes the stream whether or not
        // decoding works.
        try (InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(new File(path)))) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            relativeLayout.setBackground(bitmapDrawable);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(this).writeLog(cassiere, "ERRORE CARICAMENTO BACKGROUND SALA " + Arrays.toString(ex.getStackTrace()));
        }

    }
}

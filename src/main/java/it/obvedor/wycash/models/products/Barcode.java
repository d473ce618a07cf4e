package it.obvedor.wycash.models.products;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.ArrayList;

public class Barcode {


    public static final int WEIGHT_BARCODE = 1;
    public static final int PRICE_BARCODE = 2;
    public static final int PIECE_BARCODE = 3;

    private int id;
    private long idProdotto;
    private String barcode;
    private double qty;
    private ArrayList<Integer> keyCodes;
    private int decimaliPeso;

    public Barcode(String productBarcode) {
        this.barcode = productBarcode;
        keyCodes = new ArrayList<>();
        decimaliPeso = 3;
    }

    public void reset() {
        keyCodes.clear();
        barcode = "";
    }

    public Barcode(int id, long idProdotto, String barcode, double qty) {
        this(barcode);
        setId(id);
        setIdProdotto(idProdotto);
        setQty(qty);

    }
    public static String cleanBarcodeString(String text)
    {
        return text.replace("\"", "")
                .replace("]", "")
                .replace("[", "")
                .replace(")", "")
                .replace("\u0000","")
                .replace("\u0007", "");
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public String getBarcode() {
        return cleanBarcodeString(barcode);
    }

    public ArrayList<Integer> getKeyCodes() {
        return keyCodes;
    }

    public String getBarcodeByKeyCode()
    {
        StringBuilder barcodeKeyCode = new StringBuilder();

        KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for(int keyCode: keyCodes)
        {
            if(keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT ||keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
            {
                continue;
            }
            barcodeKeyCode.append(keys.getDisplayLabel(keyCode));
        }
        return barcodeKeyCode.toString();
    }

    public void setKeyCodes(ArrayList<Integer> attach_key_codes) {
        this.keyCodes = attach_key_codes;
    }

}

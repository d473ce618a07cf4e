import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

/**
 * Makes the placeholder art of buttons that have no word of their own: each listed drawable becomes a
 * small PNG of its solid rounded shape, in the colour its placeholder had, carrying a short word for what
 * it does (taken from the code: the menu item's title, the handler or its message). The placeholder it
 * replaces (XML shape or plain PNG) is read for its colour, then removed. Toolbar action icons are shown
 * at most 32 dp wide, so their words are kept to five letters.
 * Run from the worktree: java src/main/art/MakeArt.java
 */
public class MakeArt {
    static final String[][] ART = {
        // sale screen toolbar (menu_tavolo_activity) and the other toolbars' action items
        {"ic_alert", "Errori"}, {"ic_notify", "Pian."}, {"ic_bell_noti", "Ordini"}, {"ic_gift", "Card"},
        {"ic_search", "Cerca"}, {"ic_sco_euro", "Prezzi"}, {"ic_stampante_w", "Stampa"}, {"ic_cashes", "Cass."},
        {"ic_delivery", "Asp."}, {"ic_retail", "Banco"}, {"ic_switch_sale", "Sale"}, {"ic_settings", "Funz."},
        {"ic_pos", "Cassa"}, {"ic_annulla_op", "Esci"}, {"ic_ok", "Salva"},
        // dining room toolbar (menu_gestione_sale), room tabs, day arrows, back
        {"ic_filter", "Filtro", "cut"}, {"ic_filter_full", "Filtro"}, {"ic_legend", "Leg."},
        {"ic_switch_calendar", "Cal."}, {"ic_prenota", "Pren."}, {"ic_update", "Agg."},
        {"ic_touch", "Banco"}, {"ic_truck", "Asporto"}, {"ic_wy_delivery", "Delivery"},
        {"ic_left_arrow", "Prec"}, {"ic_left_arrow_sel", "Prec"}, {"ic_right_arrow", "Succ"},
        {"ic_right_arrow_sel", "Succ"}, {"ic_base_arrow_back", "Indietro"},
        // sale keypad's image buttons beside C and COPERTO
        {"ic_piumeno", "X"}, {"ic_comanda", "Comanda"}, {"ic_show_down", "Tastiera"},
        // dialogs' and screens' image buttons
        {"ic_check", "OK"}, {"ic_clear", "Chiudi"}, {"ic_delete", "Elimina"}, {"ic_edit", "Modifica"},
        {"ic_piu", "Aggiungi"}, {"ic_fab_piu", "Nuovo"}, {"ic_up", "Su"}, {"ic_down", "Giu"},
        {"ic_arrow_top", "Inizio"}, {"ic_arrow_bottom", "Fine"}, {"ic_filter_clear", "Pulisci"},
        {"ic_move", "Sposta"}, {"ic_addone", "Piu"}, {"ic_removeone", "Meno"}, {"ic_remove_20", "Rimuovi"},
        {"ic_qrcode", "QR"}, {"ic_share", "Condividi"}, {"ic_setup", "Setup"}, {"ic_licence", "Attiva"},
        {"ic_stampante", "Stampa"}, {"ic_palette", "Colore"}, {"ic_sort_edit", "Ordina"},
        {"ic_file_folder", "Cartella"}, {"ic_copy", "Copia"}, {"ic_paste", "Incolla"}, {"ic_paste_all", "Tutti"},
        {"ic_dim_up", "Dim+"}, {"ic_dim_down", "Dim-"}, {"ic_horizontal_up", "Larg+"}, {"ic_horizontal_down", "Larg-"},
        {"ic_vertical_up", "Alt+"}, {"ic_vertical_down", "Alt-"}, {"ic_addtavolo", "Tavolo"},
        {"ic_backspace", "Canc"}, {"ic_pdf", "PDF"}, {"ic_xls", "Excel"}, {"mod_fat_con_me", "Cloud"},
        {"ic_raggruppamento", "Raggruppa"}, {"ic_cliente", "Clienti"}, {"ic_fidelity", "Fidelity"},
        {"ic_menu_mov", "Movimenti"}, {"calendar_remove", "Pulisci"}, {"ic_calendar", "Data"},
        // the payment dialog's function tiles (PaymentFunType)
        {"ic_sco_perc", "Sconto %"}, {"ic_cf", "CF"}, {"ic_note", "Note"}, {"ic_lotteria", "Lotteria"},
        {"ic_digital_receipt", "Digitale"}, {"ic_sign", "Voce"},
    };

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "src/main/res/drawable");
        for (String[] a : ART) {
            Path xml = dir.resolve(a[0] + ".xml"), png = dir.resolve(a[0] + ".png");
            Color fill;
            if (Files.exists(xml)) {
                Matcher m = Pattern.compile("color=\"#([0-9A-Fa-f]{6})\"").matcher(new String(Files.readAllBytes(xml), "UTF-8"));
                fill = m.find() ? new Color(Integer.parseInt(m.group(1), 16)) : Color.GRAY;
            } else if (Files.exists(png)) {
                BufferedImage old = ImageIO.read(png.toFile());
                fill = new Color(old.getRGB(2, old.getHeight() / 2), true); // left of any word
                if (fill.getAlpha() < 128) fill = Color.GRAY; else fill = new Color(fill.getRGB() & 0xFFFFFF);
            } else {
                System.err.println("no placeholder " + a[0]);
                continue;
            }
            write(png.toFile(), fill, a[1], a.length > 2);
            Files.deleteIfExists(xml);
        }
    }

    /**
     * A rounded rectangle of the fill, 24 px high, as wide as its word, the word in black or white; a cut
     * word (for art the code tints whole, as the table filter's icon) is left transparent.
     */
    static void write(File out, Color fill, String word, boolean cut) throws Exception {
        Font font = new Font("DejaVu Sans Condensed", Font.BOLD, 11);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        int h = 24, w = Math.max(h, fm.stringWidth(word) + 6);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(fill);
        g.fillRoundRect(0, 0, w, h, 8, 8);
        double lum = 0.299 * fill.getRed() + 0.587 * fill.getGreen() + 0.114 * fill.getBlue();
        g.setColor(lum > 150 ? Color.BLACK : Color.WHITE);
        if (cut) g.setComposite(AlphaComposite.DstOut);
        g.setFont(font);
        g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        ImageIO.write(img, "png", out);
    }
}

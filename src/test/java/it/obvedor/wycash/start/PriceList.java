package it.obvedor.wycash.start;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.DateController;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The publisher's part (test code): makes the day's tobacco price list as an XLS with jxl (header
 * CODICE, DESCRIZIONE, PREZZO) and publishes it on the price-list host, at the address TobaccoService
 * downloads it from.
 */
final class PriceList {
    private PriceList() {
    }

    /** entries: "CODE PRICE DESCRIPTION; CODE PRICE DESCRIPTION; ...". Returns the address. */
    static String publish(String entries) throws Exception {
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        WritableWorkbook book = Workbook.createWorkbook(xls);
        WritableSheet sheet = book.createSheet("Tariffario", 0);
        sheet.addCell(new Label(0, 0, "CODICE"));
        sheet.addCell(new Label(1, 0, "DESCRIZIONE"));
        sheet.addCell(new Label(2, 0, "PREZZO"));
        int row = 1;
        for (String entry : entries.split(";")) {
            String[] p = entry.trim().split("\\s+", 3);
            sheet.addCell(new Label(0, row, p[0]));
            sheet.addCell(new Label(1, row, p.length > 2 ? p[2] : ""));
            sheet.addCell(new Number(2, row++, Double.parseDouble(p[1])));
        }
        book.write();
        book.close();
        String day = DateController.todayFile("yyyyMMdd");
        String url = HttpRequestMaker.route(String.format("https://www.tabaccai.it/images/XLS/%s/Completo_%s.xls", day, day));
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(xls.toByteArray());
        }
        if (put.getResponseCode() != 201) {
            throw new IllegalStateException("price list not published: " + put.getResponseCode());
        }
        return url;
    }
}

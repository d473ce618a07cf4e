package it.brasabex.library.printerlibrary.axon;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import it.brasabex.library.network.Implement.IDownloadProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the Axon printer masters (socket, serial, on-device service). Only one Axon protocol
 * lives at a time, in the shared axonMicrelecProtocol slot; the subclasses choose the transport.
 */
public abstract class AxonMicrelecPrinterProtocolMaster extends AxonMicrelecLink implements IAxonMicrelecProtocol {

    protected static IAxonMicrelecProtocol axonMicrelecProtocol;

    private InfoDeviceAxon infoDevice;

    @Override
    public void disconnect() {
        infoDevice = null;
        super.disconnect();
    }

    /** Reads model, fiscal core, version, serial and current Z number: "v/". */
    @Override
    public InfoDeviceAxon getInfoDeviceAxon() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        String[] f = writeCommand("v/").getReceivedString().split("/", -1);
        InfoDeviceAxon info = new InfoDeviceAxon(f[4], parseInt(f[5]), "1".equals(f[6]));
        info.setDeviceType(DeviceType.fromCode(parseInt(f[3])));
        info.setSerialNumber(f[7]);
        info.setzClosure(parseInt(f[8]));
        return infoDevice = info;
    }

    private InfoDeviceAxon info() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return infoDevice != null ? infoDevice : getInfoDeviceAxon();
    }

    /** G100 printers are told apart by their info reply; an unreadable reply counts as not G100. */
    @Override
    public boolean getIsG100() {
        try {
            return info().isG100();
        } catch (Exception e) {
            log("AXON INFO - " + e.getMessage());
            return false;
        }
    }

    /** Digital receipts need a fiscal core newer than the old ones. */
    @Override
    public boolean canDoDigital() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return !info().haveOldFiscalCore();
    }

    @Override
    public String getSerialNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return getInfoDeviceAxon().getSerialNumber();
    }

    @Override
    public int getZReportNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return getInfoDeviceAxon().getzClosure();
    }

    /**
     * Reads a digital receipt back from the printer's journal ("D/" with date, Z closure, number and
     * registration code; the reply rows follow field 2) and writes it as a PDF at path, or inside
     * path when it is a folder.
     */
    @Override
    public File downloadPDFSontrino(String path, Date date, int zClosure, int number, String regCode, IDownloadProgress progress) throws Exception {
        try {
            String reply = writeCommand("D/" + new SimpleDateFormat("ddMMyy", Locale.ITALY).format(date) + "/" + zClosure + "/" + number + "/" + regCode + "/").getReceivedString();
            String[] rows = reply.split("/", -1);
            File file = new File(path);
            if (file.isDirectory())
                file = new File(file, regCode + ".pdf");
            progress.downloadStart(rows.length - 3);
            Document document = new Document(new Rectangle(226, 28 + 12 * rows.length), 8, 8, 14, 14);
            try (FileOutputStream out = new FileOutputStream(file)) {
                PdfWriter.getInstance(document, out);
                document.open();
                Font font = FontFactory.getFont(FontFactory.COURIER, 7);
                for (int i = 3; i < rows.length; i++) {
                    document.add(new Paragraph(rows[i].isEmpty() ? " " : rows[i], font));
                    progress.downloadProgress(i - 2);
                }
                document.close();
            }
            return file;
        } catch (Exception e) {
            progress.writeExcption(e);
            throw e;
        }
    }
}

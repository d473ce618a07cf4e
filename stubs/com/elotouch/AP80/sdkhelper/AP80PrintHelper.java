package com.elotouch.AP80.sdkhelper;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Journal;

/**
 * Stand-in for the built-in printer of Kozen/Elo AP80 terminals. Lines are queued and go on the
 * paper roll, kept as the journal files/printers/kozen.txt under the app's files, when the job
 * is started; the QR codes and raw images are noted by what they carry.
 */
public class AP80PrintHelper {

    private static AP80PrintHelper instance;
    private Journal journal;
    private final List<String> queue = new ArrayList<>();

    public static synchronized AP80PrintHelper getInstance() {
        if (instance == null)
            instance = new AP80PrintHelper();
        return instance;
    }

    public synchronized void initPrint(Context context) {
        journal = new Journal(new File(context.getFilesDir(), "printers/kozen.txt"));
    }

    private void check() {
        if (journal == null)
            throw new IllegalStateException("stampante non inizializzata");
    }

    /** Queues a line; alignment 1 centres and 2 right-aligns it on a 44-column roll. */
    public synchronized void printTextWithAttributes(String text, Map<String, Integer> attributes) {
        check();
        Integer align = attributes.get("key_attributes_align");
        int width = 44, pad = Math.max(0, width - text.length());
        if (align != null && align == 1)
            text = " ".repeat(pad / 2) + text;
        else if (align != null && align == 2)
            text = " ".repeat(pad) + text;
        queue.add(text);
    }

    public synchronized void printData(String text, int size, int align, boolean bold, int underline, int paperWidth, int lineSpace) {
        check();
        String body = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        for (String line : body.split("\n", -1))
            queue.add(line);
    }

    public synchronized void printQRCode(String data, int size, int align) {
        check();
        queue.add("[QR " + data + "]");
    }

    public synchronized void sendRawData(byte[] data) {
        check();
        queue.add("[IMMAGINE " + data.length + " byte]");
    }

    public synchronized void printStart() {
        if (journal == null)
            return;
        for (String line : queue)
            journal.print(line);
        queue.clear();
    }

    public synchronized void cutPaper(int mode, int feed) {
        check();
        journal.print("-".repeat(44));
    }
}

/*
 * Runs a background Android service with two listener threads. The first answers UDP discovery
 * broadcasts with the app name, auth code and version. The second accepts TCP connections on port
 * 60994 and hands each one to its own CommunicationThread, which reads one JSON request line,
 * checks its token and check digit, dispatches on the "Header" field to DBHandler queries and
 * printer jobs, then writes one JSON response and closes the socket. The threads share the
 * DBHandler singleton, the activation object and a per-table map of pending fiscal controllers
 * that links the two fiscal request steps. The static isAlive flag and the socket fields tie
 * onCreate to onDestroy.
 */
package it.obvedor.wycash.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.LongSparseArray;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.CipherController;
import it.obvedor.wycash.controllers.FiscalWyNoteController;
import it.obvedor.wycash.controllers.PushNotificationsController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.loggers.TabletServiceLogger;
import it.obvedor.wycash.models.ItemRequestFiscal;
import it.obvedor.wycash.models.MessaggioCameriere;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;
import it.obvedor.wycash.utils.TreeNode;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service whose work runs on its own threads. The main looper is used only for printer
 * jobs that the request handlers post there.
 */
public class TabletService extends Service {
    /**
     * Set true in onCreate and false in onDestroy. Both listener loops test it only between
     * blocking calls, so closing the sockets in onDestroy is what unblocks and ends them.
     */
    public static boolean isAlive = false;

    /**
     * Runs the TCP accept loop. It is kept as a field so onDestroy can interrupt it.
     */
    private Thread thread;
    /**
     * Kept as a field so onDestroy can close it. Closing makes the blocked receive() throw and
     * ends the discovery thread.
     */
    private DatagramSocket datagramSocket;
    /**
     * Runs the UDP discovery loop started in onCreate.
     */
    private Thread threadDiscovery;
    /**
     * Kept as a field so onDestroy can close it. Closing makes the blocked accept() throw and ends
     * the accept thread.
     */
    private ServerSocket serverSocket;
    /**
     * One instance is fetched in onCreate and used by every CommunicationThread at the same time.
     */
    private DBHandler dbHandler;
    /**
     * Pending fiscal controllers keyed by table id. PRINT_FISCALE_WY_REQUEST adds an entry, and
     * COMPLETE_PRINT_FISCALE_WY_REQUEST reads it and removes it. Request threads run in parallel
     * and LongSparseArray is not synchronized, so every access locks on the map itself.
     */
    private LongSparseArray<FiscalWyNoteController> fiscalWyNoteController;
    /**
     * Loaded once in onCreate. It supplies the key for the fiscal encryption and decryption and
     * the isPro checks that add the "Scorte" data.
     */
    private ActivationObject ao;

    /**
     * UDP discovery port used when WycashModels.isWycash() is true.
     */
    private static final int FIND_SERVER_WYCASH = 8899;
    /**
     * UDP discovery port used when WycashModels.isWycash() is false.
     */
    private static final int FIND_SERVER_WENDY = 7799;

    /**
     * Returning null means the service cannot be bound. It only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts both listener threads and returns at once. Nothing here waits for the sockets to
     * bind, so a bind failure shows only in the exception log.
     */
    @Override
    public void onCreate() {
        dbHandler = DBHandler.getInstance(getApplicationContext());
        TabletServiceLogger.getInstance(getApplicationContext()).writeLog("TABLET SERVICE - STARTED");
        // The fiscal map is created before any thread starts, so a request cannot see it as null.
        fiscalWyNoteController = new LongSparseArray<>();
        // Must be true before the threads start, or both while loops would exit at once.
        isAlive = true;
        ao = WycashApplication.getAo(getApplicationContext());
        // Discovery loop: blocks on receive, replies to valid discovery packets, and repeats until
        // isAlive is false or the socket throws.
        threadDiscovery = new Thread(() -> {
            try {
                datagramSocket = new DatagramSocket(WycashModels.isWycash() ? FIND_SERVER_WYCASH : FIND_SERVER_WENDY, InetAddress.getByName("0.0.0.0"));
                datagramSocket.setBroadcast(true);
                while (isAlive) {
                    DebugLogger.getInstance().write("TABLET SERVICE", "Ready to receive broadcast packets!");
                    // A new 15000-byte buffer is made for each packet. A longer datagram is cut to
                    // the buffer size by DatagramPacket.
                    byte[] lMsg = new byte[15000];
                    DatagramPacket dp = new DatagramPacket(lMsg, lMsg.length);
                    datagramSocket.receive(dp);
                    DebugLogger.getInstance().write("TABLET SERVICE", "Discovery packet received from: " + dp.getAddress().getHostAddress());
                    // Logs the whole buffer. The parse below uses only the first dp.getLength()
                    // bytes.
                    DebugLogger.getInstance().write("TABLET SERVICE", "Packet received; data: " + new String(dp.getData()));
                    // Empty datagrams are skipped without a reply.
                    if (dp.getLength() != 0) {
                        try {
                            // The text is decoded with the platform default charset. Input that is
                            // not valid JSON throws, and the catch below logs it.
                            JSONObject jo = new JSONObject(new String(dp.getData(), 0, dp.getLength()));
                            // A reply is sent only when Header is DISCOVERY_MOBI_REQUEST and Token
                            // equals the fixed token, compared case-insensitively. A missing key
                            // makes getString throw, so that packet is logged and dropped.
                            if (jo.getString("Header").equalsIgnoreCase("DISCOVERY_MOBI_REQUEST") && jo.getString("Token").equalsIgnoreCase("29FEDAC847EFCA3DADC8DEAA5BE58")) {
                                // Reads the activation object again for each reply. This local ao
                                // shadows the field of the same name.
                                ActivationObject ao = WycashApplication.getAo(getApplicationContext());
                                JSONObject js = new JSONObject();
                                js.put("Header", "DISCOVERY_MOBI_RESPONSE");
                                js.put("Body", this.getResources().getString(R.string.app_name));
                                js.put("AuthToken", ao.getAuthCode());
                                // Sends the enum ordinal, so clients depend on the declaration
                                // order of the version type enum.
                                js.put("Versione", ao.getVersioneType().ordinal());
                                byte[] sendData = js.toString().getBytes();
                                // The reply is sent unicast to the address and port the request
                                // came from, not broadcast.
                                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, dp.getAddress(), dp.getPort());
                                datagramSocket.send(sendPacket);
                                TabletServiceLogger.getInstance(getApplicationContext()).writeLog("Sent packet to: " + sendPacket.getAddress().getHostAddress());
                            }
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                            TabletServiceLogger.getInstance(getApplicationContext()).writeLog("Sent packet Error: " + e.getMessage());
                        }
                    }
                }

            } catch (IOException e) {
                DebugLogger.getInstance().writeException(e);
            }
        });
        threadDiscovery.start();

        // Accept loop: each accepted client gets a new CommunicationThread on a new thread. There
        // is no pool or limit, so many requests can run against DBHandler at once.
        thread = new Thread(() -> {
            try {
                // Fixed TCP port. If binding fails, the exception is logged below and no TCP
                // requests are served for the life of this instance.
                serverSocket = new ServerSocket(60994);
                Socket clientSocket;
                while (isAlive) {
                    // Blocks until a client connects or until onDestroy closes serverSocket, which
                    // throws and ends the loop.
                    clientSocket = serverSocket.accept();
                    CommunicationThread commThread = new CommunicationThread(clientSocket);
                    new Thread(commThread).start();
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        });
        thread.start();

    }

    /**
     * Stops the listeners, then calls for a restart and logs the stop.
     */
    @Override
    public void onDestroy() {
        try {
            // Cleared first so that a loop woken by the closes below does not go round again.
            isAlive = false;
            // Closing the sockets is what unblocks accept() and receive(). Thread.interrupt alone
            // does not wake a thread blocked in classic java.net socket I/O.
            if (serverSocket != null) serverSocket.close();
            if (datagramSocket != null) datagramSocket.close();
            // The null checks cover a destroy that comes before onCreate set these fields.
            if (threadDiscovery != null) threadDiscovery.interrupt();
            if (thread != null) thread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Calls ActivityController.restartService with this service's logger and this service
        // before the stop is logged.
        ActivityController.restartService(TabletServiceLogger.getInstance(this), this);
        TabletServiceLogger.getInstance(getApplicationContext()).writeLog("TABLET SERVICE STOPPED");
        super.onDestroy();
    }

    /**
     * Posts r to the main looper and returns 0 at once without waiting for r to run. Callers that
     * store the result treat the posted work as a success even if it later fails.
     */
    private Integer runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
        return 0;
    }

    /**
     * Builds the event payload that tells UI subscribers to refresh the tables view. The handler
     * posts it after most requests.
     */
    private JSONObject createNotifyUpdateUITavoli() {
        JSONObject js = new JSONObject();
        try {
            js.put("Action", Parameters.ACTION_EVENT_BUS_NOTIFY_TAVOLI_UI);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return js;
    }

    /**
     * Handles exactly one request on one accepted socket. The run loop ends after the first pass,
     * because both the success path and the exception path set disconnected.
     */
    private class CommunicationThread implements Runnable {
        private final Socket clientSocket;
        /**
         * Becomes true after the response is written or after any exception, so the while loop
         * body runs once.
         */
        private boolean disconnected = false;

        public CommunicationThread(Socket clientSocket) {
            this.clientSocket = clientSocket;
        }

        @Override
        public void run() {
            // Configuration is read once per connection, and every case below uses this snapshot.
            Configuration cf = WycashApplication.getCf(getApplicationContext());
            while (!disconnected) {
                try {
                    // Only the fiscal requests get an encrypted response
                    boolean cryptatedResponse = false;
                    InputStream input = clientSocket.getInputStream();
                    // The request is decoded with the platform default charset, but the response
                    // is written as UTF-8.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    // Blocks until a newline or end of stream. A client that sends no newline
                    // keeps this thread waiting, and end of stream gives null.
                    String readString = reader.readLine();
                    JSONObject response = new JSONObject();
                    // Default result. It stays -6 for a failed auth check, an unknown Header, or
                    // an empty or null line.
                    response.put("Result", -6);
                    if (readString != null && !readString.isEmpty()) {
                        // Parse errors or a missing "Token", "CheckDigit" or "Header" key throw
                        // JSONException. The outer catch handles it, and the client gets no
                        // response.
                        JSONObject jobject = new JSONObject(readString);
                        // Both checks must pass, and both are case-insensitive. The expected check
                        // digit is the MD5 of a fixed string, worked out again for every request.
                        if (jobject.getString("Token").equalsIgnoreCase("29FEDAC847EFCA3DADC8DEAA5BE58") && jobject.getString("CheckDigit").equalsIgnoreCase(Utils.md5FromString("Bjo0QiAjildpR2eXCeUCNIRUqvNUbLqB"))) {
                            TabletServiceLogger.getInstance(getApplicationContext()).writeLog("REQUEST RECEIVED: " + jobject.getString("Header"));
                            // The switch compares Header with exact case, while the refresh check
                            // after it compares without case. A lower-case header therefore
                            // reaches the default branch.
                            switch (jobject.getString("Header")) {
                                // Returns every room and the tables from getTavoliJSON(0). No Body
                                // is needed, and the result is always 0.
                                case "UPDATESALA_REQUEST": {
                                    response.put("Header", "UPDATESALA_RESPONSE");
                                    response.put("Sale", dbHandler.getSaleJSON());
                                    response.put("Tavoli", dbHandler.getTavoliJSON(0));
                                    response.put("Result", 0);
                                    break;
                                }
                                case "UPDATETAVOLI_MOBI_REQUEST": {
                                    // Sala stays 0 when Body is missing, which is the same
                                    // argument UPDATESALA_REQUEST passes to getTavoliJSON.
                                    int sala = 0;
                                    if (jobject.has("Body")) {
                                        sala = jobject.getJSONObject("Body").getInt("Sala");
                                    }
                                    response.put("Header", "UPDATETAVOLI_MOBI_RESPONSE");
                                    response.put("Versione", WycashApplication.getAo(getApplicationContext()).getVersioneType().ordinal());
                                    response.put("Tavoli", dbHandler.getTavoliJSON(sala));
                                    // Movements are queried with table 0, this room and conto 0,
                                    // and sent alongside the tables.
                                    response.put("NewMovimenti", dbHandler.getAllMovimentiOrder(0, sala, 0));
                                    response.put("Result", 0);
                                    break;
                                }
                                case "UPDATETAVOLO_MOBI_REQUEST": {
                                    response.put("Header", "UPDATETAVOLO_MOBI_RESPONSE");
                                    // Without a Body the result is -1 and only Header and Result
                                    // are sent.
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        // Returns the movements of one table's conto and that
                                        // table's turn progress. IdTavolo, IdSala and NConto are
                                        // all required, or getInt throws.
                                        response.put("NewMovimenti", dbHandler.getAllMovimentiOrder(body.getInt("IdTavolo"), body.getInt("IdSala"), body.getInt("NConto")));
                                        response.put("AvanzamentoTurno", dbHandler.getAvanzaTurnoJSON(body.getInt("IdTavolo")));
                                        result = 0;
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                // Prints a turn slip on every comanda printer. It may also mark
                                // the conto as printed and advance the turn.
                                case "PRINTTURNO_MOBI_REQUEST": {
                                    response.put("Header", "PRINTTURNO_MOBI_RESPONSE");
                                    // Starts as -1 and becomes 0 once any printer succeeds or is
                                    // deferred. If every printer fails, it stays -1.
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONArray errors = new JSONArray();
                                        JSONObject body = jobject.getJSONObject("Body");
                                        ArrayList<StpComanda> stp = dbHandler.getStpComande();
                                        ArrayList<StpComanda> stpToRewrite = new ArrayList<>();
                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        Sala s = dbHandler.getSalaById(body.getInt("IdSala"));
                                        Cameriere cameriere = dbHandler.getCameriereById(body.getInt("IdCameriere"));
                                        int nConto = body.getInt("NConto");
                                        int nTurno = body.getInt("NTurno");
                                        boolean avanza = body.getBoolean("Avanza");
                                        // Printers whose isStampaOnBackGround() is true print here
                                        // on the request thread, and their status is kept. The
                                        // rest go to stpToRewrite for the main thread and count as
                                        // status 0.
                                        for (StpComanda comanda : stp) {
                                            if (comanda != null) {
                                                int status = 0;
                                                if (comanda.isStampaOnBackGround()) {
                                                    TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                    status = worker.stampaTurno(cameriere, t, s, nConto, nTurno, avanza).getStatus();
                                                    worker.close();
                                                } else {
                                                    stpToRewrite.add(comanda);
                                                    status = 0;
                                                }
                                                if (status != 0) {
                                                    // Status -4 neither notifies nor adds an error in
                                                    // this case. Any other non-zero status adds
                                                    // "description/status" to errors and raises a local
                                                    // notification. For example, -3 from a printer
                                                    // described as Bar adds "Bar/-3".
                                                    if (status != -4) {
                                                        errors.put(comanda.getDescrizione() + "/" + status);
                                                        String msg = "La stampa del turno " + nTurno + " del TAVOLO " + t.getDescrizione() + " SALA " + s.getDescrizione() + " " + "CAMERIERE " + cameriere.getNominativo() + " sulla stampante " + comanda.getDescrizione() + " non è riuscita. Verificare lo stato della stampante.";
                                                        PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "STAMPA TURNO", msg, false);
                                                        pnc.createLocalPushNotification();
                                                    }
                                                } else {
                                                    // One success is enough. For example, with two
                                                    // printers returning -2 and 0, result is 0 and
                                                    // "Errors" reports the failing one.
                                                    result = 0;
                                                }
                                            }
                                        }
                                        // Deferred printers print later on the main thread, and
                                        // their statuses are ignored. Posting happens even when
                                        // the list is empty.
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            for (StpComanda comanda : stpToRewrite) {
                                                TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                worker.stampaTurno(cameriere, t, s, nConto, nTurno, avanza);
                                                worker.close();
                                            }
                                        });
                                        // The conto is marked printed and the conto state is
                                        // recomputed only when Avanza is true and some printer
                                        // succeeded. The response then carries the refreshed
                                        // movements and turn progress.
                                        if (result == 0 && avanza) {
                                            dbHandler.updateStampatoComandaByTavoloAndSala(t.getId(), s.getId(), nConto, cf.getStampaComandaTurni());
                                            dbHandler.updateStatoContiTavolo(t);
                                            response.put("NewMovimenti", dbHandler.getAllMovimentiOrder(t.getId(), s.getId(), nConto));
                                            response.put("AvanzamentoTurno", dbHandler.getAvanzaTurnoJSON(t.getId()));
                                        }
                                        // Errors are returned only with a successful result. With
                                        // result -1 the client sees only Result.
                                        if (errors.length() > 0 && result == 0) {
                                            response.put("Errors", errors);
                                        }
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                // Reprints the comanda on the printers whose ids are listed in
                                // "IdStpComande", after calling sbloccaComanda.
                                case "RISTAMPACOMANDA_MOBI_REQUEST": {
                                    response.put("Header", "RISTAMPACOMANDA_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONArray errors = new JSONArray();
                                        JSONObject body = jobject.getJSONObject("Body");
                                        ArrayList<StpComanda> stpToRewrite = new ArrayList<>();
                                        ArrayList<StpComanda> stp = dbHandler.getStpComandeById(body.getJSONArray("IdStpComande"));
                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        Sala s = dbHandler.getSalaById(body.getInt("IdSala"));
                                        Cameriere cameriere = dbHandler.getCameriereById(body.getInt("IdCameriere"));
                                        int nConto = body.getInt("NConto");
                                        // The unlock status decides the path. -4 and -2 raise a
                                        // notification and give -20. 0 goes on to print. Any other
                                        // value leaves result -1 and prints nothing.
                                        int sblocca = dbHandler.sbloccaComanda(t.getId(), s.getId(), nConto);
                                        if (sblocca == -4) {
                                            PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "STAMPA COMANDA", "Nessun movimento sincronizzato con la sede.", true);
                                            pnc.createLocalPushNotification();
                                            result = -20;
                                        } else if (sblocca == -2) {
                                            PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "STAMPA COMANDA", "Si è verificato un eccezione durante la ristampa della comanda", true);
                                            pnc.createLocalPushNotification();
                                            result = -20;
                                        } else if (sblocca == 0) {
                                            for (StpComanda comanda : stp) {
                                                if (comanda != null) {
                                                    int status = 0;
                                                    if (comanda.isStampaOnBackGround()) {
                                                        TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                        // Unlike the plain comanda print in PRINTDATA, this
                                                        // call passes true as the sixth argument, and false
                                                        // for the turn flag.
                                                        status = worker.stampaComanda(cameriere, t, s, nConto, null, true, MovTypeConto.ALL, false).getStatus();
                                                        worker.close();
                                                    } else {
                                                        stpToRewrite.add(comanda);
                                                        status = 0;
                                                    }
                                                    // Here errors also records -4 statuses. Only the
                                                    // notification skips -4.
                                                    if (status != 0) {
                                                        errors.put(comanda.getDescrizione() + "/" + status);
                                                        if (status != -4) {
                                                            String msg = "La stampa della comanda TAVOLO " + t.getDescrizione() + " SALA " + s.getDescrizione() + " " + "CAMERIERE " + cameriere.getNominativo() + " sulla stampante " + comanda.getDescrizione() + " non è riuscita.\nVerificare lo stato della stampante.";
                                                            PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "STAMPA COMANDA", msg, true);
                                                            pnc.createLocalPushNotification();
                                                        }
                                                    }
                                                }
                                            }
                                            // Deferred prints run on the main thread. The printed
                                            // flag is then reset with false in the same runnable,
                                            // so the reset runs even when no printer was deferred.
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                for (StpComanda comanda : stpToRewrite) {
                                                    TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                    worker.stampaComanda(cameriere, t, s, nConto, null, true, MovTypeConto.ALL, false);
                                                    worker.close();
                                                }
                                                dbHandler.updateStampatoComandaByTavoloAndSala(t.getId(), s.getId(), nConto, false);
                                            });
                                            // Any unlock value of 0 gives result 0, whatever the
                                            // printer statuses. Failures show up only in "Errors".
                                            result = 0;
                                        }
                                        if (errors.length() > 0 && result == 0) {
                                            response.put("Errors", errors);
                                        }
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                case "PRINTMESSAGE_MOBI_REQUEST": {
                                    response.put("Header", "PRINTMESSAGE_MOBI_RESPONSE");
                                    // Starts at -4, which is also the value sent when Body is
                                    // missing or "StpComande" is empty.
                                    int result = -4;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        byte[] imageBit = null;
                                        if (body.has("imageBit")) {
                                            String encodedString = body.getString("imageBit");
                                            // The optional image arrives as Base64 and is decoded
                                            // with default flags. Malformed input throws
                                            // IllegalArgumentException, and the outer catch
                                            // handles it.
                                            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
                                            imageBit = encodeByte;
                                        }
                                        // Ids are read as long and narrowed to int for the
                                        // DBHandler lookups.
                                        Tavolo t = dbHandler.getTavoloById((int) body.getLong("IdTavolo"));
                                        Sala s = dbHandler.getSalaById((int) body.getLong("IdSala"));
                                        Cameriere cameriere = dbHandler.getCameriereById((int) body.getLong("IdCameriere"));
                                        // Result is overwritten for each entry, so the reply
                                        // reflects only the last one. For example, entries with Id
                                        // 0 saved and Id 5 returning -3 give Result -3.
                                        for (int i = 0; i < body.getJSONArray("StpComande").length(); i++) {
                                            JSONObject js = body.getJSONArray("StpComande").getJSONObject(i);
                                            // An entry with Id 0 names no printer. It posts a
                                            // message event to UI subscribers and stores a
                                            // MessaggioCameriere dated today, and the store result
                                            // gives 0 or -4.
                                            if (js.getLong("Id") == 0) {
                                                JSONObject jsonNewMex = new JSONObject();
                                                JSONObject data = new JSONObject();
                                                jsonNewMex.put("Action", Parameters.ACTION_EVENT_BUS_MESSAGE_CAMERIERE);
                                                data.put("IdCameriere", body.getLong("IdCameriere"));
                                                data.put("Messaggio", body.getString("Messaggio"));
                                                jsonNewMex.put("Data", data);
                                                EventBus.getDefault().post(new RefreshUIEvent(jsonNewMex.toString()));
                                                result = dbHandler.newMessaggioCameriere(new MessaggioCameriere(0, body.getLong("IdCameriere"), body.getString("Messaggio"), DateController.internToday())) ? 0 : -4;
                                                continue;
                                            }

                                            StpComanda stp = dbHandler.getStpComandaById(js.getLong("Id"));
                                            // This case reads the flag from getTypeStampante().
                                            // When it is true, printing is posted to the main
                                            // thread and counts as 0 at once. Otherwise it prints
                                            // here and the printer status becomes the result.
                                            if (stp.getTypeStampante().isStampaOnBackGround()) {
                                                // Copied into a final local because the lambda needs
                                                // an effectively final variable. imageBit is
                                                // assigned after its declaration.
                                                byte[] finalImageBit = imageBit;
                                                runOnMainThread(() -> {
                                                    try {
                                                        TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), stp);
                                                        worker.stampaMessaggio(body.getString("Messaggio"), finalImageBit, cameriere, s, t);
                                                        worker.close();
                                                    } catch (Exception e) {
                                                        DebugLogger.getInstance().writeException(e);
                                                    }
                                                });
                                                result = 0;
                                            } else {
                                                TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), stp);
                                                result = worker.stampaMessaggio(body.getString("Messaggio"), imageBit, cameriere, s, t).getStatus();
                                                worker.close();
                                            }
                                        }

                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                case "SPOSTA_MOBI_REQUEST": {
                                    response.put("Header", "SVUOTA_MOBI_RESPONSE");
                                    int result = -1;
                                    // Records whether DBHandler moved the source table's contents
                                    // onto the destination.
                                    boolean spostaResult = false;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        Tavolo tsource = dbHandler.getTavoloById((int) body.getLong("IdTavoloSorgente"));
                                        Tavolo tdest = dbHandler.getTavoloById((int) body.getLong("IdTavoloDestinatario"));
                                        Cameriere cameriere = dbHandler.getCameriereById((int) body.getLong("IdCameriere"));
                                        ArrayList<StpComanda> stp = new ArrayList<>();
                                        // Printer notices are gathered only when
                                        // isStampaNotificaRistorazione() is on. Otherwise stp
                                        // stays empty and the move is silent.
                                        if (cf.isStampaNotificaRistorazione()) {
                                            // The printer list is built from the source table
                                            // before spostaTavolo runs.
                                            stp = dbHandler.getStpComande(tsource, MovTypeConto.ALL, true);
                                        }
                                        spostaResult = dbHandler.spostaTavolo(tsource, tdest);
                                        if (spostaResult) {
                                            ArrayList<StpComanda> stpToRewrite = new ArrayList<>();
                                            for (StpComanda stampante : stp) {
                                                if (stampante != null) {
                                                    int status = 0;
                                                    // This case reads the flag from getTypeStampante().
                                                    // True means the print is deferred to the main
                                                    // thread. Otherwise it prints here, and a status
                                                    // other than 0 or -4 only raises a notification,
                                                    // since no errors array is returned.
                                                    if (stampante.getTypeStampante().isStampaOnBackGround()) {
                                                        stpToRewrite.add(stampante);
                                                        status = 0;
                                                    } else {
                                                        TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), stampante);
                                                        status = worker.stampaSpostaTavolo(cameriere, tsource, tdest).getStatus();
                                                        worker.close();
                                                    }
                                                    if (status != 0 && status != -4) {
                                                        String msg = "La stampa dello sposta tavolo da : " + tsource.getDescrizione() + " a : " + tdest.getDescrizione() + " " + "CAMERIERE " + cameriere.getNominativo() + " sulla stampante " + stampante.getDescrizione() + " non è riuscita." + "Verificare lo stato della stampante.";
                                                        PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "Sposta tavolo", msg, true);
                                                        pnc.createLocalPushNotification();
                                                    }
                                                }
                                            }
                                            // The description hand-over waits for any deferred
                                            // prints, so those slips still see the source
                                            // description before resetDescTavolo clears it. It is
                                            // copied only to conto 1 of a destination that has
                                            // exactly one conto.
                                            if (stpToRewrite.isEmpty()) {
                                                if (tsource.isEditedDesrizione() && tdest.numConti() == 1) {
                                                    dbHandler.setDescrzioneTavolo(tdest.getConto(1), tsource.getDescrizione());
                                                }
                                                dbHandler.resetDescTavolo(tsource);
                                            } else {
                                                new Handler(Looper.getMainLooper()).post(() -> {
                                                    for (StpComanda stampante : stpToRewrite) {
                                                        TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), stampante);
                                                        worker.stampaSpostaTavolo(cameriere, tsource, tdest);
                                                        worker.close();
                                                    }
                                                    if (tsource.isEditedDesrizione() && tdest.numConti() == 1) {
                                                        dbHandler.setDescrzioneTavolo(tdest.getConto(1), tsource.getDescrizione());
                                                    }
                                                    dbHandler.resetDescTavolo(tsource);
                                                });
                                                // Blocks this request thread for 500 ms per deferred
                                                // printer before replying. For example, 3 printers
                                                // wait 1500 ms. It does not wait for the posted work
                                                // to finish.
                                                Thread.sleep(stpToRewrite.size() * 500L);
                                            }
                                            result = 0;
                                        } else {
                                            // A failed move gives -6 and skips printing and the
                                            // description changes.
                                            result = -6;
                                        }
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                case "UNISCI_MOBI_REQUEST": {
                                    response.put("Header", "UNISCI_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        // Merges the source table into the destination.
                                        // DBHandler's boolean becomes 0 or -6.
                                        result = dbHandler.unisciTavoli(dbHandler.getTavoloById((int) body.getLong("IdTavoloSorgente")), dbHandler.getTavoloById((int) body.getLong("IdTavoloDestinatario"))) ? 0 : -6;
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                case "DIVIDI_MOBI_REQUEST": {
                                    response.put("Header", "DIVIDI_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        // Splits the table's conti through rewriteContiTavolo with
                                        // 0 and true. The boolean becomes 0 or -6.
                                        result = dbHandler.rewriteContiTavolo(body.getInt("IdTavolo"), body.getInt("NConto"), 0, true) ? 0 : -6;
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                case "SVUOTA_MOBI_REQUEST": {
                                    response.put("Header", "SVUOTA_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        boolean svuotaResult = false;
                                        // IdTavoloDestinatario 0 means a single table, cleared
                                        // with IdTavolo. Otherwise the joined pair, destination
                                        // and source, is cleared, and both descriptions and both
                                        // sets of Romana split data are reset.
                                        if (body.getLong("IdTavoloDestinatario") == 0) {
                                            svuotaResult = dbHandler.svuotaTavoloAndSetLibero(body.getInt("IdTavolo"), body.getInt("IdSala"));
                                            dbHandler.deleteOnCompleteContoRomana(dbHandler.getTavoloById(body.getInt("IdTavolo")), 0);
                                        } else {
                                            svuotaResult = dbHandler.svuotaTavoloAndSetLiberoUnito(body.getInt("IdTavoloDestinatario"), body.getInt("IdTavoloSorgente"), body.getInt("IdSala"));
                                            dbHandler.resetDescTavolo(body.getInt("IdTavoloDestinatario"));
                                            dbHandler.resetDescTavolo(body.getInt("IdTavoloSorgente"));
                                            dbHandler.deleteOnCompleteContoRomana(dbHandler.getTavoloById(body.getInt("IdTavoloDestinatario")), 0);
                                            dbHandler.deleteOnCompleteContoRomana(dbHandler.getTavoloById(body.getInt("IdTavoloSorgente")), 0);
                                        }
                                        // Only the svuota call decides the result. The outcomes of
                                        // the reset and delete calls after it are ignored.
                                        result = svuotaResult ? 0 : -6;
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                // Sends the full data set a client needs to work offline. It needs
                                // no Body and always gives Result 0 unless a DBHandler call
                                // throws.
                                case "SYNCDATA_MOBI_REQUEST": {
                                    response.put("Header", "SYNCDATA_MOBI_RESPONSE");
                                    JSONObject j = new JSONObject();
                                    j.put("Sale", dbHandler.getSaleJSON());
                                    j.put("Tavoli", dbHandler.getTavoliJSON(0));
                                    j.put("NewCamerieri", dbHandler.getCamerieriJSon());
                                    j.put("Configurazione", dbHandler.getConfigurazioneWyNote());
                                    j.put("StpComande", dbHandler.getStpComandeJSon());
                                    j.put("Prodotti", dbHandler.getProdottiJSon());
                                    // Stock levels are included only for a pro activation.
                                    if (ao.isPro()) {
                                        j.put("Scorte", dbHandler.getScorteJSon());
                                    }
                                    j.put("Varianti", dbHandler.getVariantiJSon());
                                    j.put("Commenti", dbHandler.getCommentiJSon());
                                    j.put("Categorie", dbHandler.getRaggruppammentiPulsantiJSon());
                                    j.put("PrezziListini", dbHandler.getPrezziJSon());
                                    j.put("VariantiProdotti", dbHandler.getVariantiProdottiJSon());
                                    j.put("Intestazioni", dbHandler.getIntestazioneJSon());
                                    j.put("Listini", dbHandler.getListiniJSon());

                                    j.put("SezioneMenu", dbHandler.getSezioniMenu());
                                    j.put("SezioneMenuProdotti", dbHandler.getSezioniMenuProdotti());
                                    j.put("MenuProdotti", dbHandler.getMenuProdotti());
                                    j.put("ParametriCassieri", dbHandler.getParametriCassieri());
                                    j.put("FormePagamento", dbHandler.getFormePagamentoWyNote());
                                    j.put("PianificazioneListini", dbHandler.getPianificazioneListiniWyNote());
                                    response.put("Data", j);
                                    response.put("Result", 0);
                                    response.put("Versione", WycashApplication.getAo(getApplicationContext()).getVersioneType().ordinal());
                                    break;
                                }
                                // Stores the movements sent by the client, then optionally prints
                                // the comanda and updates the print status. The response carries
                                // the refreshed movements and turn progress.
                                case "PRINTDATA_MOBI_REQUEST": {
                                    response.put("Header", "PRINTDATA_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        JSONArray errors = new JSONArray();
                                        JSONArray newMov = body.getJSONArray("NewMovimenti");
                                        ArrayList<StpComanda> stp = dbHandler.getStpComande();
                                        ArrayList<StpComanda> stpToRewrite = new ArrayList<>();
                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        Sala s = dbHandler.getSalaById(body.getInt("IdSala"));
                                        Cameriere cameriere = dbHandler.getCameriereById(body.getInt("IdCameriere"));
                                        // "Turni" is optional, and null is passed to
                                        // syncAvanzamentoTurni when it is absent.
                                        boolean isTurno = body.has("Turni");
                                        JSONArray avanzamentiTurno = isTurno ? body.getJSONArray("Turni") : null;
                                        int nConto = body.getInt("NConto");
                                        // If resync fails, nothing is printed and result is -6.
                                        // The table state is still checked and the current
                                        // movements are still returned.
                                        boolean syncStatus = dbHandler.resyncMovimentiRemoti(newMov, cf);
                                        if (syncStatus) {
                                            dbHandler.syncAvanzamentoTurni(avanzamentiTurno, t.getId(), nConto);
                                            // With "Print" false the movements are only stored and
                                            // result is 0.
                                            if (body.getBoolean("Print")) {
                                                for (StpComanda comanda : stp) {
                                                    int status = 0;
                                                    if (comanda != null) {
                                                        // Printers flagged isStampaOnBackGround() print here
                                                        // and report a status. Others are deferred. Both
                                                        // non-zero statuses and -4 go into errors, but only
                                                        // non -4 statuses notify.
                                                        if (comanda.isStampaOnBackGround()) {
                                                            TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                            status = worker.stampaComanda(cameriere, t, s, nConto, null, false, MovTypeConto.ALL, cf.getStampaComandaTurni()).getStatus();
                                                            worker.close();
                                                        } else {
                                                            stpToRewrite.add(comanda);
                                                            status = 0;
                                                        }

                                                        if (status != 0) {
                                                            errors.put(comanda.getDescrizione() + "/" + status);
                                                            if (status != -4) {
                                                                String msg = "La stampa della comanda TAVOLO " + t.getDescrizione() + " SALA " + s.getDescrizione() + " " + "CAMERIERE " + cameriere.getNominativo() + " sulla stampante " + comanda.getDescrizione() + " non è riuscita.\nVerificare lo stato della stampante.";
                                                                PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "STAMPA COMANDA", msg, true);
                                                                pnc.createLocalPushNotification();
                                                            }
                                                        }
                                                    }
                                                }
                                                result = 0;
                                            } else {
                                                result = 0;
                                            }
                                        } else {
                                            result = -6;
                                        }
                                        // Print status is written after printing. Deferred
                                        // printers update it from the main thread once they
                                        // finish. Otherwise it is written at once. With "Print"
                                        // false the final flag is false.
                                        if (result == 0) {
                                            if (body.getBoolean("Print")) {
                                                if (!stpToRewrite.isEmpty()) {
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        for (StpComanda comanda : stpToRewrite) {
                                                            TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                            worker.stampaComanda(cameriere, t, s, nConto, null, false, MovTypeConto.ALL, cf.getStampaComandaTurni());
                                                            worker.close();
                                                        }
                                                        dbHandler.updatePrintStatusByTavoloAndSala(t.getId(), s.getId(), nConto, cf.getStampaComandaTurni(), true);
                                                    });
                                                    // Blocks 4000 ms per deferred printer before
                                                    // replying, so 2 deferred printers wait 8 s. The
                                                    // wait is fixed and not tied to print completion.
                                                    Thread.sleep(stpToRewrite.size() * 4000L);
                                                } else {
                                                    dbHandler.updatePrintStatusByTavoloAndSala(t.getId(), s.getId(), nConto, cf.getStampaComandaTurni(), true);
                                                }
                                            } else {
                                                dbHandler.updatePrintStatusByTavoloAndSala(t.getId(), s.getId(), nConto, cf.getStampaComandaTurni(), false);
                                            }
                                            if (errors.length() > 0) {
                                                response.put("Errors", errors);
                                            }
                                        }
                                        // Runs on every path that has a Body, including a failed
                                        // resync.
                                        dbHandler.checkStatoTavolo(t);
                                        response.put("NewMovimenti", dbHandler.getAllMovimentiOrder(t.getId(), s.getId(), nConto));
                                        response.put("AvanzamentoTurno", dbHandler.getAvanzaTurnoJSON(t.getId()));
                                    }
                                    response.put("Result", result);
                                    // goToSale is sent even without a Body. It is 1 for any
                                    // positive getActionAfterPrintComanda() and 0 otherwise.
                                    response.put("goToSale", cf.getActionAfterPrintComanda() > 0 ? 1 : 0);
                                    if (ao.isPro()) {
                                        response.put("Scorte", dbHandler.getScorteJSon());
                                    }
                                    break;
                                }
                                // Prints the comanda for a conto without storing any client
                                // movements first. It then updates the print status and returns
                                // the refreshed movements.
                                case "ONLY_PRINT_COMANDA_REQUEST": {
                                    response.put("Header", "ONLY_PRINT_COMANDA_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONArray errors = new JSONArray();
                                        JSONObject body = jobject.getJSONObject("Body");
                                        ArrayList<StpComanda> stpToRewrite = new ArrayList<>();
                                        ArrayList<StpComanda> stp = dbHandler.getStpComande();
                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        Sala s = dbHandler.getSalaById(body.getInt("IdSala"));
                                        Cameriere cameriere = dbHandler.getCameriereById(body.getInt("IdCameriere"));
                                        int nConto = body.getInt("NConto");
                                        // Each printer is handled as in PRINTDATA_MOBI_REQUEST.
                                        // Printers flagged isStampaOnBackGround() print now, and
                                        // the rest are deferred.
                                        for (StpComanda comanda : stp) {
                                            int status = 0;
                                            if (comanda != null) {
                                                if (comanda.isStampaOnBackGround()) {
                                                    TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                    status = worker.stampaComanda(cameriere, t, s, nConto, null, false, MovTypeConto.ALL, cf.getStampaComandaTurni()).getStatus();
                                                    worker.close();
                                                } else {
                                                    stpToRewrite.add(comanda);
                                                    status = 0;
                                                }
                                                if (status != 0) {
                                                    errors.put(comanda.getDescrizione() + "/" + status);
                                                    if (status != -4) {
                                                        String msg = "La stampa della comanda TAVOLO " + t.getDescrizione() + " SALA " + s.getDescrizione() + " " + "CAMERIERE " + cameriere.getNominativo() + " sulla stampante " + comanda.getDescrizione() + " non è riuscita. Verificare lo stato della stampante.";
                                                        PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "STAMPA COMANDA", msg, true);
                                                        pnc.createLocalPushNotification();
                                                    }
                                                }
                                            }
                                        }
                                        // Result becomes 0 on both branches once a Body is
                                        // present, so printer failures appear only in "Errors".
                                        if (stpToRewrite.isEmpty()) {
                                            result = 0;
                                            dbHandler.updatePrintStatusByTavoloAndSala(t.getId(), s.getId(), nConto, cf.getStampaComandaTurni(), true);
                                        } else {
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                for (StpComanda comanda : stpToRewrite) {
                                                    TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                    worker.stampaComanda(cameriere, t, s, nConto, null, false, MovTypeConto.ALL, cf.getStampaComandaTurni());
                                                    worker.close();
                                                }
                                                dbHandler.updatePrintStatusByTavoloAndSala(t.getId(), s.getId(), nConto, cf.getStampaComandaTurni(), true);
                                            });
                                            // Blocks 8000 ms per deferred printer, for example 16
                                            // s for two, before the table state and movements are
                                            // read for the reply.
                                            Thread.sleep(stpToRewrite.size() * 8000L);
                                            result = 0;
                                        }
                                        if (errors.length() > 0) {
                                            response.put("Errors", errors);
                                        }
                                        dbHandler.checkStatoTavolo(t);
                                        response.put("NewMovimenti", dbHandler.getAllMovimentiOrder(t.getId(), s.getId(), nConto));
                                        response.put("AvanzamentoTurno", dbHandler.getAvanzaTurnoJSON(t.getId()));
                                    }
                                    response.put("Result", result);
                                    response.put("goToSale", cf.getActionAfterPrintComanda() > 0 ? 1 : 0);
                                    break;
                                }
                                // Returns the current stock figure for one Scorta record.
                                case "ONLY_UPDATE_SCORTA_REQUEST": {
                                    response.put("Header", "ONLY_UPDATE_SCORTA_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        // A missing IdScorta becomes -1 for the lookup. A null
                                        // Scorta from that or any unknown id gives -555.
                                        long idScorta = body.has("IdScorta") ? body.getLong("IdScorta") : -1;
                                        Scorta scorta = dbHandler.getScortaById(idScorta);
                                        if (scorta == null) {
                                            result = -555;
                                        } else {
                                            // Available stock is the stored stock minus the
                                            // quantity of that product now in sale, using
                                            // Utils.substract with 3. For example, 10 in stock and
                                            // 2.5 in sale give 7.5.
                                            double scorteAdeguate = Utils.substract(scorta.getScorta(), dbHandler.getTotaleQtyProductInVendita(scorta.getIdProdotto()), 3);
                                            JSONObject scortaJSON = new JSONObject();
                                            scortaJSON.put("Scorta", scorteAdeguate);
                                            scortaJSON.put("ScortaMin", scorta.getScortaMinima());
                                            // The boolean warning flag is sent as 1 or 0.
                                            scortaJSON.put("Avvisa", scorta.getAvvisa() ? 1 : 0);
                                            result = 0;
                                            response.put("Scorta", scortaJSON);
                                        }
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                case "PRINTPRECONTO_MOBI_REQUEST": {
                                    response.put("Header", "PRINTPRECONTO_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        // When OnlyStato is 1, the conto is marked PRECONTO
                                        // without printing. The break leaves the switch, and the
                                        // normal refresh and reply follow.
                                        if (body.has("OnlyStato") && body.getInt("OnlyStato") == 1) {
                                            dbHandler.updateStatoContoTavolo(Tavolo.PRECONTO, body.getInt("IdTavolo"), body.getInt("NConto"));
                                            result = 0;
                                            response.put("Result", result);
                                            break;
                                        }

                                        // The movement tree for the conto is loaded before the
                                        // printer is made and passed into the preconto item.
                                        TreeNode<MovimentoRisto> movimenti = dbHandler.getMovimentBy(body.getInt("IdTavolo"), body.getInt("IdSala"), body.getInt("NConto"));

                                        // When isNotificaPreconto() is on, UI subscribers get an
                                        // event with the table, room and conto of the printed
                                        // preconto.
                                        if (cf.isNotificaPreconto()) {
                                            JSONObject jsonNewPreconto = new JSONObject();
                                            JSONObject data = new JSONObject();
                                            jsonNewPreconto.put("Action", Parameters.ACTION_EVENT_BUS_PRECONTO);
                                            data.put("IdTavolo", body.getLong("IdTavolo"));
                                            data.put("IdSala", body.getInt("IdSala"));
                                            data.put("NConto", body.getInt("NConto"));
                                            jsonNewPreconto.put("Data", data);
                                            EventBus.getDefault().post(new RefreshUIEvent(jsonNewPreconto.toString()));
                                        }

                                        Cameriere cameriere = dbHandler.getCameriereById(body.getInt("IdCameriere"));
                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        Sala s = dbHandler.getSalaById(body.getInt("IdSala"));
                                        int nConto = body.getInt("NConto");
                                        int nContoRomana = body.getInt("ContiRomana");
                                        // Copies and grouping come from the configuration
                                        // snapshot, not from the request.
                                        int copie = cf.getPrecontoCopie();
                                        boolean raggruppa = cf.getPrecontoRaggruppa();
                                        ItemStampaPreconto preconto = new ItemStampaPreconto(cameriere, t, s, nConto, nContoRomana, copie, raggruppa, movimenti);
                                        ModelPrinter modelloPreconto = cf.getModelloPreconto();
                                        // factoryPrinter can return null for the configured model,
                                        // and then result is -1.
                                        AbstractPrinter printer = AbstractPrinter.factoryPrinter(getApplicationContext(), modelloPreconto);
                                        if (printer != null) {
                                            // USB printers are driven from the main thread.
                                            // runOnMainThread returns 0 at once, so the conto is
                                            // marked PRECONTO before that print actually runs.
                                            if (printer.isUsb()) {
                                                result = runOnMainThread(() -> printer.stampaPreconto(preconto));
                                            } else {
                                                result = printer.stampaPreconto(preconto).getStatus();
                                            }
                                        } else {
                                            result = -1;
                                        }
                                        // Status 1000 from the printer counts as success.
                                        if (result == 1000) result = 0;
                                        // The conto becomes PRECONTO only on success. For example,
                                        // 1000 maps to 0 and updates the state, while -3 leaves it
                                        // unchanged.
                                        if (result == 0) {
                                            dbHandler.updateStatoContoTavolo(Tavolo.PRECONTO, body.getInt("IdTavolo"), body.getInt("NConto"));
                                        }
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                // Cancels a whole comanda. It prints cancel slips, then deletes
                                // every movement of the conto and resets the table.
                                case "ANNULLA_MOBI_REQUEST": {
                                    response.put("Header", "ANNULLA_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONArray errors = new JSONArray();
                                        JSONObject body = jobject.getJSONObject("Body");

                                        Cameriere cameriere = dbHandler.getCameriereById(body.getInt("IdCameriere"));
                                        ArrayList<StpComanda> stp;
                                        // Printing is chosen in this order: an explicit "print" of
                                        // 1 selects all printers, any other "print" value selects
                                        // none, and without "print" the waiter's
                                        // getOperazioneAnnulloComandaInt() greater than 0 selects
                                        // all.
                                        if (body.has("print")) {
                                            if (body.getInt("print") == 1) {
                                                stp = dbHandler.getStpComande();
                                            } else {
                                                stp = new ArrayList<>();
                                            }
                                        } else if (cameriere.getOperazioneAnnulloComandaInt() > 0) {
                                            stp = dbHandler.getStpComande();
                                        } else {
                                            stp = new ArrayList<>();
                                        }

                                        ArrayList<StpComanda> stpToRewrite = new ArrayList<>();

                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        Sala s = dbHandler.getSalaById(body.getInt("IdSala"));
                                        int nConto = body.getInt("NConto");
                                        for (StpComanda comanda : stp) {
                                            if (comanda != null) {
                                                int status = 0;
                                                // This case reads the flag from getTypeStampante().
                                                // True defers the slip to the main thread. Otherwise
                                                // it prints here and the status is checked below.
                                                if (comanda.getTypeStampante().isStampaOnBackGround()) {
                                                    stpToRewrite.add(comanda);
                                                    status = 0;
                                                } else {
                                                    TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                    status = worker.stampaAnnulloComanda(cameriere, t, s, nConto, null).getStatus();
                                                    worker.close();
                                                }

                                                if (status != 0) {
                                                    errors.put(comanda.getDescrizione() + "/" + status);
                                                    if (status != -4) {
                                                        String msg = "La stampa dell'annullo comanda TAVOLO " + t.getDescrizione() + " SALA " + s.getDescrizione() + " " + "CAMERIERE " + cameriere.getNominativo() + " sulla stampante " + comanda.getDescrizione() + " non è riuscita. Verificare lo stato della stampante.";
                                                        PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "ANNULLO COMANDA", msg, true);
                                                        pnc.createLocalPushNotification();
                                                    }
                                                }
                                            }
                                        }
                                        // With nothing deferred, deletion happens now. Success
                                        // resets the description and rechecks the state for 0, and
                                        // a failed delete gives -6.
                                        if (stpToRewrite.isEmpty()) {
                                            if (dbHandler.deleteAllMovimentiRistoBy(body.getInt("IdTavolo"), body.getInt("IdSala"), body.getInt("NConto"))) {
                                                dbHandler.resetDescTavolo(body.getLong("IdTavolo"));
                                                dbHandler.checkStatoTavolo(body.getLong("IdTavolo"));
                                                result = 0;
                                            } else {
                                                result = -6;
                                            }
                                        } else {
                                            // With deferred printers, deletion runs on the main
                                            // thread after the slips print. The client gets 0
                                            // without knowing whether the delete worked.
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                for (StpComanda comanda : stpToRewrite) {
                                                    TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                    worker.stampaAnnulloComanda(cameriere, t, s, nConto, null);
                                                    worker.close();
                                                }

                                                // getInt throws the checked JSONException, which a
                                                // Runnable cannot declare, so it is caught inside
                                                // the lambda.
                                                try {
                                                    if (dbHandler.deleteAllMovimentiRistoBy(body.getInt("IdTavolo"), body.getInt("IdSala"), body.getInt("NConto"))) {
                                                        dbHandler.checkStatoTavolo(body.getInt("IdTavolo"));
                                                        dbHandler.resetDescTavolo(body.getInt("IdTavolo"));
                                                    }
                                                } catch (JSONException e) {
                                                    DebugLogger.getInstance().writeException(e);
                                                }
                                            });
                                            // Blocks 500 ms per deferred printer before replying.
                                            // It does not wait for the deletion to finish.
                                            Thread.sleep(stpToRewrite.size() * 500L);
                                            result = 0;
                                        }

                                        if (errors.length() > 0 && result == 0) {
                                            response.put("Errors", errors);
                                        }
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                // Cancels a single movement. Cancel slips are printed only when
                                // that movement was already printed.
                                case "ANNULLAPIETANZA_MOBI_REQUEST": {
                                    response.put("Header", "ANNULLAPIETANZA_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONArray errors = new JSONArray();
                                        JSONObject body = jobject.getJSONObject("Body");
                                        Cameriere cameriere = dbHandler.getCameriereById(body.getInt("IdCameriere"));
                                        ArrayList<StpComanda> stp;
                                        if (body.has("print")) {
                                            if (body.getInt("print") == 1) {
                                                stp = dbHandler.getStpComande();
                                            } else {
                                                stp = new ArrayList<>();
                                            }
                                        } else if (cameriere.getOperazioneAnnulloComandaInt() > 0) {
                                            stp = dbHandler.getStpComande();
                                        } else {
                                            stp = new ArrayList<>();
                                        }
                                        ArrayList<StpComanda> stpToRewrite = new ArrayList<>();
                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        Sala s = dbHandler.getSalaById(body.getInt("IdSala"));
                                        // This case reads "nConto" in lower case, unlike "NConto"
                                        // in the other table requests. A client sending only
                                        // "NConto" makes getInt throw.
                                        int nConto = body.getInt("nConto");
                                        long idMovimento = body.getLong("IdMovimento");
                                        // Cancelling a movement that was never printed sends no
                                        // slip, even when printers were selected.
                                        if (dbHandler.isPrintedMovimentoRisto(idMovimento)) {
                                            for (StpComanda comanda : stp) {
                                                if (comanda != null) {
                                                    int status = 0;
                                                    // Printers flagged isStampaOnBackGround() print now.
                                                    // The rest are deferred, and the movement id is
                                                    // passed twice to stampaAnnulloPietanza.
                                                    if (comanda.isStampaOnBackGround()) {
                                                        TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                        status = worker.stampaAnnulloPietanza(cameriere, t, s, nConto, idMovimento, idMovimento).getStatus();
                                                        worker.close();
                                                    } else {
                                                        stpToRewrite.add(comanda);
                                                        status = 0;
                                                    }

                                                    if (status != 0) {
                                                        errors.put(comanda.getDescrizione() + "/" + status);
                                                        if (status != -4) {
                                                            String msg = "La stampa dell'annullo comanda TAVOLO " + t.getDescrizione() + " SALA " + s.getDescrizione() + " " + "CAMERIERE " + cameriere.getNominativo() + " sulla stampante " + comanda.getDescrizione() + " non è riuscita.\nVerificare lo stato della stampante.";
                                                            PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "ANNULLO COMANDA", msg, true);
                                                            pnc.createLocalPushNotification();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Immediate path: delete the movement, 0 or -6, and
                                        // recheck the table state either way.
                                        if (stpToRewrite.isEmpty()) {
                                            if (dbHandler.deleteMovimentoRisto(idMovimento)) {
                                                result = 0;
                                            } else {
                                                result = -6;
                                            }
                                            dbHandler.checkStatoTavolo(t.getId());
                                        } else {
                                            // Deferred path: the delete and state check run on the
                                            // main thread after the slips. Result is 0 at once and
                                            // there is no sleep.
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                for (StpComanda comanda : stpToRewrite) {
                                                    TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                    worker.stampaAnnulloPietanza(cameriere, t, s, nConto, idMovimento, idMovimento);
                                                    worker.close();
                                                }
                                                dbHandler.deleteMovimentoRisto(idMovimento);
                                                dbHandler.checkStatoTavolo(t.getId());
                                            });
                                            result = 0;
                                        }

                                        if (errors.length() > 0 && result == 0) {
                                            response.put("Errors", errors);
                                        }
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                // Edits a movement's quantity, price and description. It prints a
                                // change slip only when the quantity changes.
                                case "EDITPIETANZA_MOBI_REQUEST": {
                                    response.put("Header", "EDITPIETANZA_MOBI_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONArray errors = new JSONArray();
                                        JSONObject body = jobject.getJSONObject("Body");

                                        Cameriere cameriere = dbHandler.getCameriereById(body.getInt("IdCameriere"));
                                        boolean stamp;
                                        // The print rule matches the cancel cases. An explicit
                                        // "print" of 1 wins, and otherwise it comes from the
                                        // waiter's getOperazioneAnnulloComandaInt().
                                        if (body.has("print")) {
                                            stamp = body.getInt("print") == 1;
                                        } else {
                                            stamp = cameriere.getOperazioneAnnulloComandaInt() > 0;
                                        }
                                        ArrayList<StpComanda> stpToRewrite = new ArrayList<>();
                                        ArrayList<StpComanda> stp = new ArrayList<>();

                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        Sala s = dbHandler.getSalaById(body.getInt("IdSala"));
                                        int nConto = body.getInt("nConto");
                                        long id = body.getLong("IdMovimento");
                                        double newQty = body.getDouble("newQty");
                                        double newPrice = body.getDouble("newPrice");
                                        String newDesc = body.getString("newDesc");
                                        MovimentoRisto movimento = dbHandler.getMovimentoRistoById(id);
                                        double qBefore = movimento.getQty();
                                        // Quantity delta passed to the printers. For example, 2
                                        // before and 3 after gives 1 and prints. A price-only edit
                                        // gives 0 and prints nothing.
                                        double differenza = Utils.substract(newQty, qBefore);
                                        if (stamp && differenza != 0) {
                                            stp = dbHandler.getStpComande();
                                        }
                                        // Both the discounted and the list price are set to
                                        // newPrice, so any earlier discount on this movement is
                                        // replaced.
                                        movimento.setPrezzoScontato(newPrice);
                                        movimento.setPrezzo(newPrice);
                                        movimento.updateQty(newQty);
                                        movimento.setDescrizioneProdotto(newDesc);
                                        // Printing and result 0 happen only when the update is
                                        // stored. Otherwise result stays -1.
                                        boolean res = dbHandler.updateMovimentoRistoById(movimento, true);
                                        if (res) {
                                            for (StpComanda comanda : stp) {
                                                if (comanda != null) {
                                                    int status = 0;
                                                    if (comanda.isStampaOnBackGround()) {
                                                        TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                        status = worker.stampaEditPietanza(cameriere, t, s, nConto, movimento, differenza).getStatus();
                                                        worker.close();
                                                    } else {
                                                        stpToRewrite.add(comanda);
                                                        status = 0;
                                                    }

                                                    if (status != 0) {
                                                        errors.put(comanda.getDescrizione() + "/" + status);
                                                        if (status != -4) {
                                                            String msg = "La stampa dell'annullo comanda TAVOLO " + t.getDescrizione() + " SALA " + s.getDescrizione() + " " + "CAMERIERE " + cameriere.getNominativo() + " sulla stampante " + comanda.getDescrizione() + " non è riuscita.\nVerificare lo stato della stampante.";
                                                            PushNotificationsController pnc = new PushNotificationsController(getApplicationContext(), "ANNULLO COMANDA", msg, true);
                                                            pnc.createLocalPushNotification();
                                                        }
                                                    }
                                                }
                                            }
                                            result = 0;
                                        }
                                        // itemOld refers to the same movimento object, which
                                        // already holds the new values.
                                        MovimentoRisto itemOld = movimento;
                                        // Without deferred printers the table state is rechecked
                                        // now. Otherwise the recheck runs on the main thread after
                                        // the deferred slips.
                                        if (stpToRewrite.isEmpty()) {
                                            dbHandler.checkStatoTavolo(t.getId());
                                        } else {
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                for (StpComanda comanda : stpToRewrite) {
                                                    TermicPrinterWorker worker = new TermicPrinterWorker(getApplicationContext(), comanda);
                                                    worker.stampaEditPietanza(cameriere, t, s, nConto, itemOld, differenza);
                                                    worker.close();
                                                }
                                                dbHandler.checkStatoTavolo(t.getId());
                                            });
                                        }
                                        if (errors.length() > 0 && result == 0) {
                                            response.put("Errors", errors);
                                        }
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                // First fiscal step. The Body is decrypted with decryptStringCS5
                                // and the activation object, and it sets up a
                                // FiscalWyNoteController for the table. The reply is encrypted.
                                case "PRINT_FISCALE_WY_REQUEST": {
                                    cryptatedResponse = true;
                                    response.put("Header", "PRINT_FISCALE_WY_REPONSE");
                                    int result = 0;
                                    if (jobject.has("Body")) {
                                        String json = CipherController.decryptStringCS5(jobject.getString("Body"), ao);
                                        JSONObject bodyJs = new JSONObject(json);
                                        ItemRequestFiscal item = new ItemRequestFiscal(bodyJs);
                                        // Only an ECR model reporting isHydraDado() is served. Any
                                        // other model gives -555.
                                        if (cf.getModelloEcr().isHydraDado()) {
                                            // If the table's conto is already locked as a mutex,
                                            // result is -1 and no controller is stored.
                                            if (!dbHandler.isMutextContoTavolo(item.getIdTavolo(), item.getnConto())) {
                                                // A missing "addToFiscal" counts as true. When it is
                                                // false, the result is 0 with no receipt and no
                                                // stored controller.
                                                if (!bodyJs.has("addToFiscal") || bodyJs.getBoolean("addToFiscal")) {
                                                    FiscalWyNoteController fiscalController = new FiscalWyNoteController(getApplicationContext());
                                                    synchronized (fiscalWyNoteController) {
                                                        // Keyed by table id only. A second request for the
                                                        // same table before completion replaces the first
                                                        // controller.
                                                        fiscalWyNoteController.append(item.getIdTavolo(), fiscalController);
                                                    }
                                                    // Returns the ECR IP configuration and the receipt
                                                    // lines from printScontrinoFiscale for the client to
                                                    // send on.
                                                    response.put("ipEcr", fiscalController.getIpConfiguration());
                                                    result = 0;
                                                    JSONArray scontrino = fiscalController.printScontrinoFiscale(item);
                                                    response.put("scontrino", scontrino);
                                                }
                                            } else {
                                                result = -1;
                                            }
                                        } else {
                                            result = -555;
                                        }
                                    } else {
                                        result = -1;
                                    }
                                    response.put("Result", result);
                                    break;
                                }
                                // Second fiscal step. It reads the controller stored for
                                // "idTavolo", saves or discards the outcome and removes the entry.
                                // The reply is encrypted.
                                case "COMPLETE_PRINT_FISCALE_WY_REQUEST": {
                                    cryptatedResponse = true;
                                    response.put("Header", "COMPLETE_PRINT_FISCALE_WY_REPONSE");
                                    int result = 0;
                                    if (jobject.has("Body")) {
                                        String json = CipherController.decryptStringCS5(jobject.getString("Body"), ao);
                                        JSONObject bodyJs = new JSONObject(json);
                                        JSONObject data = bodyJs.getJSONObject("datiStampa");
                                        FiscalWyNoteController fiscal;
                                        synchronized (fiscalWyNoteController) {
                                            fiscal = fiscalWyNoteController.get(bodyJs.getInt("idTavolo"));
                                        }
                                        // A client Result of 0 saves the fiscal data against the
                                        // table and conto, giving 0 or -20 when the save fails.
                                        // Any other value calls noSave and echoes that value back.
                                        if (data.getInt("Result") == 0) {
                                            result = fiscal.save(data, dbHandler.getTavoloById(bodyJs.getInt("idTavolo")), bodyJs.getInt("nConto")) ? 0 : -20;
                                        } else {
                                            fiscal.noSave();
                                            result = data.getInt("Result");
                                        }
                                        // The entry is removed after both outcomes, so each table
                                        // needs a new first step before it can complete again.
                                        synchronized (fiscalWyNoteController) {
                                            fiscalWyNoteController.remove(bodyJs.getInt("idTavolo"));
                                        }
                                    } else {
                                        result = -1;
                                    }
                                    response.put("Result", result);
                                    break;
                                }

                                case "UPDATE_TAVOLO_NAME_REQUEST": {
                                    response.put("Header", "UPDATE_TAVOLO_NAME_RESPONSE");
                                    int result = -1;
                                    if (jobject.has("Body")) {
                                        JSONObject body = jobject.getJSONObject("Body");
                                        Tavolo t = dbHandler.getTavoloById(body.getInt("IdTavolo"));
                                        // The new name goes to conto 1 of the table, whatever
                                        // conti it has.
                                        dbHandler.setDescrzioneTavolo(t.getConto(1), body.getString("descrizione"));
                                        result = 0;
                                        response.put("Result", result);
                                    } else {
                                        response.put("Result", result);
                                    }
                                    break;
                                }

                                // Unknown header: Result stays at its default -6 and no encryption
                                // is used.
                                default:
                                    cryptatedResponse = false;
                                    response.put("Header", "SOCKET_AUTH_FAILED");
                                    break;
                            }
                        } else {
                            // Wrong token or check digit: Result stays -6. The UI refresh below is
                            // still posted, because the header check does not depend on auth.
                            response.put("Header", "SOCKET_AUTH_FAILED");
                        }
                        // Every header except these read-only ones triggers a UI tables refresh,
                        // including failed auth and unknown headers. This comparison ignores case.
                        if (!(jobject.getString("Header").equalsIgnoreCase("PRINTMESSAGE_MOBI_REQUEST")
                                || jobject.getString("Header").equalsIgnoreCase("RISTAMPACOMANDA_MOBI_REQUEST")
                                || jobject.getString("Header").equalsIgnoreCase("UPDATETAVOLO_MOBI_REQUEST")
                                || jobject.getString("Header").equalsIgnoreCase("SYNCDATA_MOBI_REQUEST")
                                || jobject.getString("Header").equalsIgnoreCase("UPDATESALA_REQUEST")
                                || jobject.getString("Header").equalsIgnoreCase("UPDATETAVOLI_MOBI_REQUEST"))) {
                            EventBus.getDefault().post(new RefreshUIEvent(createNotifyUpdateUITavoli().toString()));
                        }
                    }
                    // Logs the response header with the result, using 0 when Result is absent.
                    TabletServiceLogger.getInstance(getApplicationContext()).writeLog("REQUEST COMPLETE : " + response.getString("Header") + " -  " + response.optInt("Result", 0));
                    OutputStream output = clientSocket.getOutputStream();
                    BufferedOutputStream bw = new BufferedOutputStream(output);
                    // Only the two fiscal cases set cryptatedResponse. The whole JSON text is then
                    // encrypted with encpStringCS5 and the activation object before sending.
                    String responseToSend = cryptatedResponse ? CipherController.encpStringCS5(response.toString(), ao) : response.toString();
                    // No newline is appended. Closing the socket marks the end of the response, so
                    // clients read until end of stream.
                    bw.write(responseToSend.getBytes(StandardCharsets.UTF_8));
                    bw.flush();
                    clientSocket.close();
                    // Ends the loop after the single response.
                    disconnected = true;
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    TabletServiceLogger.getInstance(getApplicationContext()).writeLog("REQUEST EXCEPTION : " + e.getMessage());
                    disconnected = true;
                    // isConnected() reports whether the socket was ever connected, so close is
                    // tried for any accepted socket. A failure to close is only logged.
                    if (clientSocket.isConnected()) {
                        try {
                            clientSocket.close();
                        } catch (IOException ioException) {
                            DebugLogger.getInstance().writeException(ioException);
                        }
                    }
                }
            }
        }
    }

}

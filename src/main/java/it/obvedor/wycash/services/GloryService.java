/*
 * Runs a background Android service that links the app to an automatic cash drawer on the network
 * and turns the XML events the drawer pushes into JSON messages posted on the EventBus. On
 * creation it registers this device, port 50005, as the drawer's event destination in a short
 * open-register-close session. It also starts a heartbeat watchdog thread and a socket listener
 * thread; a third status thread runs only while a denomination check is pending. The listener
 * splits the incoming byte stream at zero bytes and passes each message to eventRecognized, which
 * refreshes lastHeartBeatTime and maps each notification type to an Action/Data payload. The
 * static isAliveAllThread flag, cleared in destroySocket, ends the listener and watchdog loops.
 */
package it.obvedor.wycash.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.CollectResponseNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.EventNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.GlyCashierEventNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.HeartBeatNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.InventoryNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.StatusChangeNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.StatusResponseNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCassetteInventoryOnInsertion;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCassetteInventoryOnRemoval;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventDepositCountMonitor;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventError;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventRemoved;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventRequireVerifyDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventWaitForRemoving;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.GlyEvent;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRegisterEventRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.controllers.PushNotificationsController;
import it.obvedor.wycash.loggers.drawers.GloryEventLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;
import it.obvedor.wycash.workers.drawer.glory.CheckStatusGlory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Because onBind returns null, the service can only be started, not bound; its results leave
 * through EventBus posts of RefreshUIEvent, which carries a JSON string, and through local push
 * notifications.
 */
public class GloryService extends Service {

     /**
      * Expected heartbeat interval read from the drawer configuration; it is compared with
      * elapsedRealtime differences and passed to Thread.sleep, so it is treated as milliseconds,
      * and the watchdog allows heartBeat + 5000 ms of silence.
      */
     private long heartBeat;
     /**
      * Time of the last sign of life, in elapsedRealtime milliseconds. The watchdog sets it when
      * it starts, the listener sets it on each accepted connection, and eventRecognized sets it on
      * heartbeats. It is volatile because the listener thread writes it while the watchdog thread
      * reads it; a value of 0 turns the fault check off.
      */
     private volatile long lastHeartBeatTime = 0;
     /**
      * Connection currently being read. It is replaced on each accept and closed both in the
      * listener's finally block and by destroySocket on the thread that destroys the service,
      * hence volatile.
      */
     private volatile Socket socket = null;
     /**
      * Loop flag of the status thread. Clearing it before interrupting lets the loop end once the
      * interrupted sleep has been caught; the thread body sets it back to true each time it
      * starts.
      */
     private volatile boolean activeStatusThread = true;
     /**
      * Lets CheckStatusGlory run only on the first connection accepted by this service instance;
      * only the listener thread reads or writes it.
      */
     private boolean firstTime = true;

     private GloryConfiguration configuration;

     /**
      * Listening socket on port 50005, opened by the listener thread and closed by destroySocket
      * to release a blocked accept.
      */
     private volatile ServerSocket serverSocket;
     private volatile Thread gloryEventThread, heartBeatThread, threadStatus;

     /**
      * Static, so one stop flag is shared by every instance of the service; onCreate sets it and
      * destroySocket clears it, and both the listener and the watchdog loops test it.
      */
     public static volatile boolean isAliveAllThread;


     @Override
     public IBinder onBind(Intent intent) {
          return null;
     }

     @Override
     public void onCreate() {
         try {
             // Set before the drawer-type check, so the flag is true even when the service returns
             // early without creating any thread or socket.
             isAliveAllThread = true;
             // Nothing else starts unless the configured drawer is a GloryConfiguration; otherwise
             // configuration, the sockets and all three threads stay null, and destroySocket's
             // separate try blocks catch what follows from that.
             if (!(WycashApplication.getCf(getApplicationContext()).getDrawer() instanceof GloryConfiguration)) {
                 return;
             }

             GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE STARTED");

             configuration = (GloryConfiguration) WycashApplication.getCf(getApplicationContext()).getDrawer();
             heartBeat = configuration.getHeartbeat();

             // Client for the drawer at the configured IP address; the registration thread below
             // makes every call through it.
             final GloryCashRegister cashRegister = GloryCashRegister.getIstance(configuration.getIp());

             // One-shot registration thread, kept off the main thread because Android rejects
             // network calls there. It opens a session with the device id and the configured
             // credentials, registers this device's address and port as the event destination,
             // then closes the session. Only the register response is logged; the open-session
             // response is overwritten without being read.
             new Thread() {
                 public void run() {
                     try {
                         GloryResponse response = cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(getApplicationContext()), configuration.getUsername(), configuration.getPassword()));
                         // The port 50005 here must match the ServerSocket the listener opens,
                         // because the drawer sends its events to the address registered in this
                         // request.
                         GloryRegisterEventRequest request = new GloryRegisterEventRequest(Utils.getDeviceId(getApplicationContext()), Utils.getIPAddress(true), 50005, 0, 0);
                         GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE : REQUEST - " +  request.getBodySoap());
                         response = cashRegister.sendData(request);
                         if (response != null) {
                             GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE : RESPONSE - " + response.getFullResponse());
                         } else {
                             GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE : RESPONSE - null" );
                         }
                         // The session is closed whether the register response was null or not; an
                         // exception in any earlier call skips this close and is only logged.
                         cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(getApplicationContext())));
                     } catch (Exception e) {
                         DebugLogger.getInstance().writeException(e);
                         GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE : EXCEPTION " +  e.getMessage());
                     }

                 }
             }.start();

             // Created here but not started; startStatusThread launches it when a roll
             // verification is requested. Each pass posts a STATUS_VERIFICATION action and then
             // sleeps 1,000,000 ms, about 16.7 minutes, so the prompt repeats at that interval
             // until activeStatusThread is cleared and the thread is interrupted.
             threadStatus = new Thread() {
                 @Override
                 public void run() {
                     activeStatusThread = true;
                     while (activeStatusThread) {
                         try {
                             JSONObject object = new JSONObject();
                             JSONObject objectData = new JSONObject();
                             object.put("Action", Parameters.ACTION_EVENT_BUS_STATUS_VERIFICATION);
                             // With org.json, putting a null value removes the key, so this
                             // message carries an empty Data object. That sets it apart from the
                             // verification message built from a StatusResponseNotification, which
                             // holds a denomination array.
                             objectData.put("Denomination", null);
                             object.put("Data", objectData);
                             EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                             // An interrupt during this sleep throws InterruptedException, which
                             // the catch below logs. The while condition then decides: if
                             // activeStatusThread is still true, the loop posts again at once.
                             Thread.sleep(1000000);
                         } catch (Exception e) {
                             DebugLogger.getInstance().writeException(e);
                         }

                     }
                 }
             };

             // Watchdog. Every heartBeat + 5000 ms it checks whether more than that much time has
             // passed since lastHeartBeatTime. Example: with heartBeat 30000 it wakes every 35 s
             // and reports a fault when the silence exceeds 35 s, so a lapse can be noticed up to
             // about 70 s after the last heartbeat. Each fault logs, posts the HEARTBEAT action
             // and raises a notification, and it repeats every period while the silence lasts,
             // because nothing here resets lastHeartBeatTime.
             heartBeatThread = new Thread() {
                 public void run() {
                     try {
                         // Starting the clock here lets a drawer that never connects be reported
                         // after the first grace period; left at 0, the != 0 test would keep the
                         // check off.
                         lastHeartBeatTime = SystemClock.elapsedRealtime();
                         while (isAliveAllThread) {
                             if (((SystemClock.elapsedRealtime() - lastHeartBeatTime) > (heartBeat + 5000)) && lastHeartBeatTime != 0) {
                                 JSONObject object = new JSONObject();
                                 object.put("Action", Parameters.ACTION_EVENT_BUS_GLORY_HEARTBEAT);
                                 object.put("Data", new JSONObject());
                                 GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE HEARTBEAT FAULT");
                                 EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                                 PushNotificationsController p = new PushNotificationsController(getApplicationContext(), "Attenzione", "Mancato collegamento Glory", true);
                                 p.createLocalPushNotification();
                             }
                             // The interrupt from destroySocket ends this sleep with an exception;
                             // the catch lies outside the while loop, so the thread then ends.
                             Thread.sleep(heartBeat + 5000);
                         }
                     } catch (Exception e) {
                         DebugLogger.getInstance().writeException(e);
                         GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE HEARBEAT : EXCEPTION " +  e.getMessage());
                     }
                 }
             };
             heartBeatThread.start();

             // Listener thread. The outer do-while retries opening the server socket: retry goes
             // back to 0 after a successful open, so a normal stop leaves the loop at once. Each
             // IOException adds one, waits 5 s and tries again, so four failed opens in a row
             // (retry 1, 2, 3, 4) end the thread. An IOException raised after a successful open,
             // such as from setSoTimeout or close, also counts as a retry.
             gloryEventThread = new Thread() {
                 public void run() {
                     int retry = 0;
                     do {
                         try {
                             // Binding throws an IOException when the port cannot be taken, for
                             // example while a previous socket still holds it; that is the case
                             // the outer retry loop handles.
                             serverSocket = new ServerSocket(50005);
                             retry = 0;
                             // One connection is served at a time: each pass accepts a client,
                             // reads until that stream ends or fails, closes it, and then waits
                             // for the next one.
                             while (isAliveAllThread) {
                                 try {
                                     GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE START SOCKET");
                                     DebugLogger.getInstance().write("DETAIL ", serverSocket.toString());
                                     // accept blocks. When destroySocket closes serverSocket,
                                     // accept throws, the catch below pauses 5 s, and the loop
                                     // sees the cleared flag and exits.
                                     socket = serverSocket.accept();
                                     DebugLogger.getInstance().write("SERVICE SOCKET GLORY ", "CONNECTION " + socket.toString());
                                     GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE CONNECT SOCKET : " +  socket.toString());
                                     // A new connection counts as a sign of life, so the watchdog
                                     // does not report a fault while the drawer reconnects.
                                     lastHeartBeatTime = SystemClock.elapsedRealtime();
                                     StringBuilder stringBuilder = new StringBuilder();
                                     InputStream dataInputStream = socket.getInputStream();
                                     if (firstTime) {
                                         // Runs once per service instance, on the first accepted
                                         // connection; firstTime is still true when it is passed
                                         // and is cleared right after.
                                         new CheckStatusGlory(getApplicationContext(), configuration, firstTime).execute();
                                         firstTime = false;
                                     }
                                     while (true) {
                                         // A fresh buffer is allocated for each read, sized to the
                                         // socket's current receive buffer size.
                                         byte[] buffer = new byte[socket.getReceiveBufferSize()];
                                         int count;
                                         try {
                                             // A read failure, including one caused by
                                             // destroySocket closing the stream, only breaks out
                                             // to close this connection; the outer loop then
                                             // accepts again or stops.
                                             count = dataInputStream.read(buffer, 0, socket.getReceiveBufferSize());
                                         } catch (Exception e) {
                                             DebugLogger.getInstance().writeException(e);
                                             break;
                                         }
                                         if (count == 0 || count == -1) // EOF or zero data
                                             break;
                                         int lastEOT = 0; // start of the current event in the buffer
                                         // Messages end with a zero byte and may span several
                                         // reads, so the bytes after the last zero stay in
                                         // stringBuilder until a later read completes them.
                                         // Example: the read "AB\0CD" (count 5) sends "AB" at a =
                                         // 2 and sets lastEOT to 3, then at a = 4 keeps "CD"; a
                                         // following read "E\0" sends "CDE".
                                         for (int a = 0; a < count; ++a) {
                                             if (buffer[a] == 0) { // char 0 ends an event
                                                 // Bytes are decoded as US-ASCII, so any byte above
                                                 // 127 becomes a replacement character in the message
                                                 // text.
                                                 stringBuilder.append(new String(buffer, lastEOT, a - lastEOT, StandardCharsets.US_ASCII));
                                                 lastEOT = a + 1;
                                                 // eventRecognized runs on this listener thread, so
                                                 // reading waits while it works, including any join
                                                 // on the status thread. Any exception it throws
                                                 // reaches the catch below, which drops the whole
                                                 // connection after a 5 s pause.
                                                 eventRecognized(stringBuilder.toString());
                                                 stringBuilder = new StringBuilder();
                                             } else if (a == count - 1) { // last byte without char 0
                                                 // The length a - lastEOT + 1 covers positions
                                                 // lastEOT through a inclusive, which keeps the
                                                 // partial tail of the buffer.
                                                 stringBuilder.append(new String(buffer, lastEOT, a - lastEOT + 1, StandardCharsets.US_ASCII));
                                             }
                                         }
                                     }
                                 } catch (Exception e) {
                                     DebugLogger.getInstance().writeException(e);
                                     try {
                                         // The pause keeps the loop from spinning when accept or
                                         // reading fails again and again; the wait also applies
                                         // after a parse error in one event.
                                         Thread.sleep(5000);
                                         GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE ERROR SOCKET");
                                         DebugLogger.getInstance().write("SERVER SOCKET GLORY ERR", serverSocket.toString());
                                     } catch (InterruptedException ex) {
                                         DebugLogger.getInstance().writeException(ex);
                                         GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE HEARBEAT : EXCEPTION " +  ex.getMessage());
                                     }
                                 } finally {
                                     // The volatile field is read once, so the null check and the
                                     // close act on the same reference.
                                     Socket currentSocket = socket;
                                     if (currentSocket != null && !currentSocket.isClosed()) {
                                         try {
                                             currentSocket.close();
                                         } catch (IOException ex) {
                                             DebugLogger.getInstance().writeException(ex);
                                         }
                                     }
                                 }
                             }
                             // Reached only after the stop flag is cleared. If destroySocket has
                             // already closed the server socket, this step is skipped.
                             if (!serverSocket.isClosed()) {
                                 serverSocket.setSoTimeout(1); //for break wait
                                 serverSocket.close();
                             }
                         } catch (IOException e) {
                             DebugLogger.getInstance().writeException(e);
                             GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE : ERROR SOCKET - " +  e.getMessage());
                             retry++;
                             GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE : RETRY OPEN SERVER SOCKET " +  retry +
                                     " - WAIT 5 sec");
                             try {
                                 Thread.sleep(5000);
                             } catch (InterruptedException ex) {
                                 DebugLogger.getInstance().writeException(ex);
                             }
                         }
                     } while (retry != 0 && retry < 4);
                     // Logged when the listener ends, whether after a normal stop (retry 0) or
                     // after the fourth failed open (retry 4).
                     GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE : STOPPED RETRY -" +  retry);
                 }
             };
             gloryEventThread.start();
         } catch (Exception e){
             // A setup failure in onCreate closes any connection already accepted, then logs the
             // error; threads already started keep running.
             try{
                 Socket currentSocket = socket;
                 if (currentSocket != null) {
                     currentSocket.close();
                 }
             } catch (IOException ioex){
                 DebugLogger.getInstance().writeException(ioex);
             }
             DebugLogger.getInstance().writeException(e);
         }
     }

     @Override
     public void onDestroy() {
          // All teardown happens in destroySocket; any exception from it is logged rather than
          // thrown out of onDestroy.
          super.onDestroy();
          try {
               destroySocket();
          } catch (Exception e) {
               DebugLogger.getInstance().writeException(e);
          }
     }

     /**
      * Parses one zero-terminated message and turns it into app events. An empty string is
      * ignored. Line breaks are removed, and when the text holds a second <BbxEventRequest> tag,
      * everything before that tag is dropped. The rest is parsed into a DOM document,
      * EventNotification.getTypeEventNotification picks the notification type, and instanceof
      * checks choose the branch. Most branches post {"Action": ..., "Data": {...}}. Parse errors
      * and InterruptedException from joining the status thread propagate to the listener.
      */
     void eventRecognized(String gloryMessage) throws ParserConfigurationException, IOException, SAXException, InterruptedException {
        if (!gloryMessage.isEmpty()) {
            gloryMessage = gloryMessage.replace("\n", "");
            gloryMessage = gloryMessage.replace("\r","");
            DebugLogger.getInstance().write("Event glory", gloryMessage);

            int firstIndex = gloryMessage.indexOf("<BbxEventRequest>", 0);

            if (firstIndex != -1) {
                // The search starts one character after the first tag, so the first tag itself is
                // not found again.
                int secondIndex = gloryMessage.indexOf("<BbxEventRequest>", firstIndex+1);
                if (secondIndex!=-1) {
                    //heartBeatEvent
                    if (gloryMessage.contains("<HeartBeatEvent>")) {
                        lastHeartBeatTime = SystemClock.elapsedRealtime();
                    }

                    gloryMessage =gloryMessage.substring(secondIndex);
                }
            }

            GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY EVENT RECOGNIZE : " +  gloryMessage);
            InputSource inputSource = new InputSource(new StringReader(gloryMessage));
            // A new factory and builder are made for every message, so no parser state carries
            // over from one event to the next.
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // external entities are never loaded
            documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // If the returned type matches none of the branches below, or is null, no branch runs
            // and the message has no effect beyond the log line above.
            final EventNotification obj = EventNotification.getTypeEventNotification(documentBuilder.parse(inputSource));

            //HeartBeat
            if (obj instanceof HeartBeatNotification) {
                lastHeartBeatTime = SystemClock.elapsedRealtime();
            }
            //Cashier Event
            else if (obj instanceof GlyCashierEventNotification) {
                // Cashier events carry an inner event plus the sender's device id, which several
                // branches copy into Data as DeviceId.
                GlyCashierEventNotification cashierEventNotification = (GlyCashierEventNotification) obj;
                GlyEvent event = cashierEventNotification.getEvent();
                if (event instanceof EventDepositCountMonitor) {
                    // Deposit counts are posted only when the denomination list is present and
                    // non-empty; a null or empty list produces no message.
                    if (((EventDepositCountMonitor) event).getDenominations() != null && !((EventDepositCountMonitor) event).getDenominations().isEmpty()) {
                        JSONObject object = new JSONObject();
                        JSONObject objectData = new JSONObject();
                        try {
                            // If building the JSON fails, the exception is logged and the object
                            // is still posted with whatever keys were set before the failure.
                            object.put("Action", Parameters.ACTION_EVENT_BUS_GLORY_DEPOSIT_MONITOR);
                            objectData.put("Denomination", CassettoController.denominationToJSonArray(((EventDepositCountMonitor) event).getDenominations()));
                            objectData.put("DeviceId", cashierEventNotification.getDevid());
                            object.put("Data", objectData);
                        } catch (JSONException e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        //invia al wycash
                        EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                    }
                } else if (event instanceof EventError) {
                    EventError errorEvent = (EventError) event;
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_ERROR);
                        objectData.put("ErrorCode", errorEvent.getErrorCode());
                        objectData.put("RecoveryUrl", errorEvent.getRecoveryUrl().startsWith("https") ? errorEvent.getRecoveryUrl() : errorEvent.getRecoveryUrl().replace("http", "https"));
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    // The notification is raised even if building the JSON failed, and its text
                    // includes the drawer's error code.
                    PushNotificationsController p = new PushNotificationsController(getApplicationContext(), "Attenzione", "Errore cassetto automatico. Codice errore : " + errorEvent.getErrorCode(), true);
                    p.createLocalPushNotification();
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (event instanceof EventWaitForRemoving) {
                    EventWaitForRemoving removing = (EventWaitForRemoving) event;
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_WAITING_FOR_REMOVE);
                        objectData.put("DevicePositionId", removing.getDevice());
                        objectData.put("DeviceId", cashierEventNotification.getDevid());
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (event instanceof EventRemoved) {
                    EventRemoved removed = (EventRemoved) event;
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        // Both VALIGIA device codes map to one action and BANCONOTE to another.
                        // For any other device no key is set, and the post below sends an empty
                        // JSON object.
                        if (removed.getDevice() == Parameters.EVENT_REMOVED_VALIGIA || removed.getDevice() == Parameters.EVENT_REMOVED_VALIGIA_MONETE) {
                            object.put("Action", Parameters.ACTION_EVENT_BUS_REMOVED_VALIGIA);
                            objectData.put("DevicePositionId", removed.getDevice());
                            objectData.put("DeviceId", cashierEventNotification.getDevid());
                            object.put("Data", objectData);
                        } else if (removed.getDevice() == Parameters.EVENT_REMOVED_BANCONOTE) {
                            object.put("Action", Parameters.ACTION_EVENT_BUS_BANCONOTE_REMOVED);
                            objectData.put("DevicePositionId", removed.getDevice());
                            objectData.put("DeviceId", cashierEventNotification.getDevid());
                            object.put("Data", objectData);
                        }
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (event instanceof EventCassetteInventoryOnRemoval) {
                    EventCassetteInventoryOnRemoval onRemoval = (EventCassetteInventoryOnRemoval) event;
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    // Amount is the sum of pieces × value over all denominations, multiplied in
                    // long after the cast so large counts do not overflow int. Example: 3 pieces
                    // of 500 plus 2 of 1000 give 3500, in the same units as getValue.
                    long digit = 0;
                    try {
                        for (Denomination d : onRemoval.getDenominations()) {
                            digit += ((long) d.getPiece() * d.getValue());
                        }
                        object.put("Action", Parameters.ACTION_EVENT_BUS_REMOVED_VALIGIA_AMOUNT);
                        objectData.put("Amount", digit);
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (event instanceof EventCassetteInventoryOnInsertion) {
                    EventCassetteInventoryOnInsertion onInsertion = (EventCassetteInventoryOnInsertion) event;
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    // Same total as on removal, but posted with the INSERTED amount action when a
                    // cassette is put in.
                    long digit = 0;
                    try {
                        for (Denomination d : onInsertion.getDenominations()) {
                            digit += ((long) d.getPiece() * d.getValue());
                        }
                        object.put("Action", Parameters.ACTION_EVENT_BUS_INSERTED_VALIGIA_AMOUNT);
                        objectData.put("Amount", digit);
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (event instanceof EventRequireVerifyDenomination) {
                    // Verification is asked for here without a denomination list.
                    // startStatusThread begins the periodic prompt unless a status thread is
                    // already running.
                    startStatusThread();
                    PushNotificationsController p = new PushNotificationsController(getApplicationContext(), "Attenzione", "Richiesta verifica rulli", true);
                    p.createLocalPushNotification();
                }
                //StatusChangeNotification
            } else if (obj instanceof StatusChangeNotification) {
                StatusChangeNotification changeNotification = (StatusChangeNotification) obj;
                // Each status value the drawer reports maps to one action; statuses not tested
                // below produce no message.
                if (changeNotification.getStatus() == Parameters.EVENT_STATUS_COMPLETE_AMOUNT) {
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_STATUS_COMPLETE_AMOUNT);
                        // Only the complete-amount status carries a value; the other status
                        // messages send an empty Data object.
                        objectData.put("Amount", changeNotification.getAmount());
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (changeNotification.getStatus() == Parameters.EVENT_STATUS_START_CHANGE_AMOUNT) {
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_START_CHANGE_AMOUNT);
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (changeNotification.getStatus() == Parameters.EVENT_STATUS_CANCEL_AMOUNT) {
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_CANCEL_AMOUNT);
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (changeNotification.getStatus() == Parameters.EVENT_STATUS_CANCEL_AMOUNT) {
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_CANCEL_AMOUNT);
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (changeNotification.getStatus() == Parameters.EVENT_STATUS_IDLE) {
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_STATUS_IDLE);
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (changeNotification.getStatus() == Parameters.EVENT_STATUS_CHANGE_AMOUNT){
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_STATUS_WAITING_CHANGE);
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else if (changeNotification.getStatus() == Parameters.EVENT_STATUS_RESETTING){
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        object.put("Action", Parameters.ACTION_EVENT_BUS_STATUS_RESETTING);
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                }
                //InventoryNotification
            } else if (obj instanceof InventoryNotification) {
                // Inventory results send the drawer's total amount and its SegNo so the receiver
                // can tell which request or segment the total belongs to.
                InventoryNotification inventoryNotification = (InventoryNotification) obj;
                JSONObject object = new JSONObject();
                JSONObject objectData = new JSONObject();
                try {
                    object.put("Action", Parameters.ACTION_EVENT_BUS_INVENTORY_CHECK);
                    objectData.put("TotalInventory", inventoryNotification.getTotalAmountInvetory());
                    objectData.put("SegNo", inventoryNotification.getSegNo());
                    object.put("Data", objectData);
                } catch (JSONException e) {
                    DebugLogger.getInstance().writeException(e);
                }
                //invia al wycash
                EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
            } else if (obj instanceof StatusResponseNotification) {
                StatusResponseNotification statusResponseNotification = (StatusResponseNotification) obj;
                // A non-empty verify list keeps the periodic prompt running and posts the
                // denominations to check. A null or empty list means nothing needs checking, so a
                // running status thread is stopped.
                if (statusResponseNotification.getDenominationsVerify() != null && !statusResponseNotification.getDenominationsVerify().isEmpty()) {
                    JSONObject object = new JSONObject();
                    JSONObject objectData = new JSONObject();
                    try {
                        // startStatusThread itself does nothing when threadStatus is null or
                        // alive, so this guard only spares a call.
                        if (threadStatus == null || !threadStatus.isAlive())
                            startStatusThread();
                        object.put("Action", Parameters.ACTION_EVENT_BUS_STATUS_VERIFICATION);
                        objectData.put("Denomination", CassettoController.denominationToJSonArray(statusResponseNotification.getDenominationsVerify()));
                        object.put("Data", objectData);
                    } catch (JSONException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    PushNotificationsController p = new PushNotificationsController(getApplicationContext(), "Attenzione", "Richiesta verifica rulli", true);
                    p.createLocalPushNotification();
                    //invia al wycash
                    EventBus.getDefault().post(new RefreshUIEvent(object.toString()));
                } else {
                    if (threadStatus != null && threadStatus.isAlive()) {
                        // The flag is cleared before the interrupt so the loop exits instead of
                        // posting again. join blocks this listener thread only briefly, since the
                        // interrupt ends the long sleep.
                        activeStatusThread = false;
                        threadStatus.interrupt();
                        threadStatus.join();
                    }
                }
            } else if (obj instanceof CollectResponseNotification) {
                //se c'è il thread verifica rulli lo interrompe
                if (threadStatus != null && threadStatus.isAlive()) {
                    activeStatusThread = false;
                    threadStatus.interrupt();
                    threadStatus.join();
                }
            }
        }
    }

     /**
      * Starts the verification prompt thread. It returns at once when threadStatus is null or
      * already running. A Thread can be started only once, so after the first thread has finished,
      * a new wrapper thread is started whose run calls the finished thread's run method directly
      * on the new thread. Each restart wraps the previous object, so the call chain grows by one
      * level per restart before reaching the loop, which sets activeStatusThread back to true.
      */
     private void startStatusThread() {
          if (threadStatus == null || threadStatus.isAlive()) {
               return;
          }
          if (threadStatus.getState() != Thread.State.NEW) {
               final Thread finished = threadStatus;
               threadStatus = new Thread() {
                    @Override
                    public void run() {
                         finished.run();
                    }
               };
          }
          threadStatus.start();
     }

     /**
      * Stops everything in order. It clears the shared flag, then closes the server socket to
      * release a blocked accept. Next it closes the connection's streams and the socket to release
      * a blocked read. Last, it waits for the threads to end. Each stage has its own try block, so
      * a failure in one, such as a null field when setup returned early, does not skip the others.
      */
     private void destroySocket() {
          isAliveAllThread = false;
          try {
               // Closing the server socket first makes a pending accept throw at once, so the
               // listener can notice the cleared flag.
               serverSocket.close();
               if (socket != null && !socket.isClosed()) {
                   socket.getInputStream().close();
               }
               if (socket != null && !socket.isClosed()) {
                   socket.getOutputStream().close();
               }
               if (socket != null && !socket.isClosed()) {
                   socket.close();
               }
          } catch (Exception ex) {
               DebugLogger.getInstance().writeException(ex);
          }
          try {
               // The listener is not interrupted. It ends when the closed sockets make accept or
               // read fail, so this join on the caller's thread can wait through its 5 s pause
               // after an accept failure.
               if (gloryEventThread.isAlive())
                    gloryEventThread.join();
          } catch (Exception ex) {
               DebugLogger.getInstance().writeException(ex);
          }
          try {
               if (heartBeatThread.isAlive()) {
                    // Interrupting the watchdog ends its long sleep at once instead of waiting up
                    // to heartBeat + 5000 ms for it to notice the cleared flag.
                    heartBeatThread.interrupt();
                    heartBeatThread.join();
               }
          }catch (Exception ex){
              DebugLogger.getInstance().writeException(ex);
          }
          try {
              if (threadStatus.isAlive()) {
                  // Same stop sequence as in eventRecognized: clear the loop flag, interrupt the
                  // sleep, then wait for the thread to finish.
                  activeStatusThread = false;
                  threadStatus.interrupt();
                  threadStatus.join();
              }
          }catch (Exception ex){
              DebugLogger.getInstance().writeException(ex);
          }

          DebugLogger.getInstance().write("BACKUP SERVICE", "STOPPED");
          GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE STOPPED");
          // After logging the stop, the service hands itself and the event logger to
          // ActivityController.restartService.
          ActivityController.restartService(GloryEventLogger.getInstance(this), this);
          super.onDestroy();
     }
}

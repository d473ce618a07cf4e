package it.obvedor.wycash.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.SplashScreenActivity;
import standin.AxonFiscalDevice;
import standin.CashBox;
import standin.GloryMachine;
import standin.DeviceServer;
import standin.KioskStandIn;
import standin.EscPosPrinterDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.ServerStandIn;

/**
 * The host's part of a run: one session under Robolectric, driven by steps, one a line.
 * <pre>
 * licence retail|restaurant [tier] [module ...]
 *                               (test code) leave the state a successful activation leaves, so
 *                               that a run can begin behind the licence; then start a screen.
 *                               tier: pro (default), basic, lite; modules: wykiosk wypay wymoney
 *                               wystat wycloud wydelivery wybackup[=NN backups] tobacco fattura=N
 * cashier NAME PASSWORD        (test code) add a cashier with that password
 * starttype N                   (test code) the restaurant start type (0 counter, 1 dining room)
 * behindgate                    (test code) the splash screen in front, refused by the device gate,
 *                               goes on as it does past the gate, the user granting what the
 *                               permission screens ask: to the activation screen without a stored
 *                               activation, else to the licence check
 * prepare Class                (test code) run Class.prepare(Context), e.g. sales in the DB
 * start Class [key=value ...]   begin at an activity (it.obvedor.wycash.activities.X or X) with extras;
 *                               value @cassiere[:PWD] is the cashier DBHandler.getCassiere(0, PWD) finds
 *                               (as DoLoginWorker), @banco is Tavolo.createBanco()
 * printer [JOURNAL] [g100]      (test code) the fiscal printer set to an Axon at 127.0.0.1 and its
 *                               stand-in started on port 9101, paper kept in JOURNAL; g100: a G100
 *                               model (firmware version 130), which the app lets program
 * glory PORT|status             the Glory cash machine stand-in on 127.0.0.1:PORT; status: it pushes
 *                               its state to the listener registered for its events
 * service NAME                  run the app's service NAME that the app asked to start (startService),
 *                               as Android would
 * insert ADDRESS|glory CENTS ...  the customer puts pieces (cents) into the cash machine stand-in
 *                               at ADDRESS (the configured ip), or into the Glory stand-in
 * journal                       print the fiscal printer stand-in's paper
 * file PATH                     print a file the app wrote on the external storage (EPP2/MONETICA.INI)
 * display                       print the rows the fiscal printer stand-in's customer display shows
 * monitor [plug]                plug: an HDMI customer display (presentation display) is attached, which
 *                               the app uses from its next start; alone: print what the app shows on it
 *                               and the rows of the VFD display on the serial line (/dev/ttyUSB3)
 * escpos PORT [JOURNAL]         start an ESC/POS printer stand-in (kitchen, pre-bill, management
 *                               printer) on 127.0.0.1:PORT, paper kept in JOURNAL
 * escposjournal [PORT]          print that printer's paper (the last started without PORT)
 * handheld HEADER [BODY]|{JSON}|discovery
 *                               a waiter's handheld (another program): sends TabletService the
 *                               request HEADER with the token and check digit the handheld adds
 *                               (a *FISCALE_WY* body encrypted with the shop's key), or the line
 *                               {JSON} as given, or the UDP discovery; prints the reply
 * query SQL                     print the rows the app's database gives for SQL
 * xls NAME                      print the rows of the newest NAME*.xls in the app's documents (jxl)
 * document NAME                 print the text file NAME in the app's documents (e.g. plu.txt)
 * click ID|TEXT                 click a view by id name or by its text
 * longclick ID|TEXT
 * drag ID|TEXT DX DY            a finger on the view moves by DX DY pixels and lifts (a table moved)
 * type ID|#N TEXT               set the text of a field (#N: the N-th editable field of the window in front)
 * select ID TEXT                choose the entry with that text in a spinner or list, as a tap does
 *                               (ID alertlist: the list of the choice dialog in front)
 * scan TEXT                     a barcode scanner: the keys of TEXT, then ENTER, to the focused field
 * pick DD/MM/YYYY|HH:MM         set the date or time picker dialog in front (then click OK)
 * menu ID                       choose an options menu item (only one the screen shows)
 * drawer ID                     choose a navigation drawer item (only one the screen shows)
 * back                          press back
 * print                         print the texts of the screen in front (activity, dialog or popup)
 * shot FILE.png                 save a screenshot of the screen in front
 * wait MS                       let background work run
 * network on|off                whether Android reports a network that reaches the internet
 * wyorder NOME COGNOME HH:MM CODICExQTY ... [; FIELD=VALUE; ...]   the online shop places a Wydelivery
 *                               order on the server stand-in (catalogue codes sent to it, delivery today
 *                               at HH:MM), with the customer's billing fields (ragione_sociale, piva, ...)
 * services                      the system runs the services the app has asked to start
 * cloud                         print what the server stand-in's platform keeps (catalogue, orders,
 *                               sales, backups)
 * kiosk PORT ORDER CODE*QTY*PRICE ...  (another program) a customer places that order on the
 *                               self-order kiosk stand-in listening on 127.0.0.1:PORT
 * olivetti PORT [JOURNAL]      an Olivetti web-service fiscal printer stand-in on PORT (80: OLIVETTI_WS,
 *                               8080: OLIVETTI_EGO), paper kept in JOURNAL ("journal" prints it)
 * terminal17 PORT [LIMIT]      a Protocol 17 card terminal stand-in on PORT approving up to LIMIT cents
 * satispay accept|refuse        the payer's app accepts or refuses the oldest pending Satispay payment
 * satispay send CENTS NAME      the payer's app sends CENTS to the shop (the Satispay list's payments)
 * softpos [LIMIT]               a soft POS (Viva/BF Pay over Wi-Fi) stand-in on the port the app names, approving up to LIMIT cents
 * cloudpos accept|decline       the cardholder pays or declines the oldest payment waiting at a cloud
 *                               terminal (SumUp Solo, Dojo); cloudpos dojo TID: a Dojo terminal online
 * sdi RC|NS|MC [NOTE]|credits N the exchange system's verdict on the invoices the invoicing service
 *                               stand-in holds without one (delivered, rejected, not delivered), or
 *                               the credits of the merchant's invoicing account
 * pricelist CODE PRICE DESC; ...  the day's tobacco price list (an XLS made with jxl) published on
 *                               the price-list host (the server stand-in) for TobaccoService
 * scale [IP PORT CAPACITY]      a Helmac scale stand-in at IP:PORT holding up to CAPACITY PLUs; alone,
 *                               print the PLUs and keys the scale holds
 * boot                          the device has booted: the app's boot receivers run and Android
 *                               starts the services they ask for
 * </pre>
 * Without a start step the run begins at the launcher activity. When the app ends its process
 * (System.exit, e.g. after a setting that needs a restart), the run goes on as a new process: the
 * app's files and databases are kept, and the launcher activity starts again. The device is a landscape tablet
 * on a working network; unless the setting wycash.server.url is given, the server stand-in is
 * started on a free loopback port and the setting points the app's hosts at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartSession {
    private static final String PKG = "it.obvedor.wycash";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private File paper;
    private final java.util.Map<Integer, KioskStandIn> kiosks = new java.util.HashMap<>();
    private GloryMachine glory;
    private it.brasabex.helmac.ScaleDevice scale;
    private AxonFiscalDevice axon;
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private final java.util.Map<Integer, File> escpos = new java.util.LinkedHashMap<>();
    private final java.util.Map<android.net.Uri, File> gallery = new java.util.HashMap<>(); // the images the gallery app shared

    /** Thrown in place of ending the JVM when the app calls System.exit. */
    static final class ProcessExit extends SecurityException {
    }

    @Test
    public void run() throws Exception {
        Network.online(true);
        it.obvedor.wycash.DataDir.asOnDevice(RuntimeEnvironment.getApplication());
        ServerStandIn server = System.getProperty("wycash.server.url") == null ? Network.serve() : null;
        if (server != null) {
            System.out.println("server stand-in at " + server.url());
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new ProcessExit();
                }
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
        try {
            play();
        } finally {
            System.setSecurityManager(null);
            if (server != null) {
                Network.stop(server);
            }
        }
    }

    private void play() throws Exception {
        String steps = System.getProperty("start.steps", "-");
        BufferedReader in = new BufferedReader("-".equals(steps)
                ? new InputStreamReader(System.in) : new FileReader(steps));
        String line;
        boolean started = false;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            if (!started && !w[0].equals("start") && !w[0].equals("licence") && !w[0].equals("network")
                    && !w[0].equals("cashier") && !w[0].equals("starttype") && !w[0].equals("printer") && !w[0].equals("kiosk")
                    && !w[0].equals("escpos") && !w[0].equals("prepare") && !w[0].equals("terminal17") && !w[0].equals("softpos") && !w[0].equals("olivetti")
                    && !w[0].equals("glory")) {
                launch(launcherIntent());
                started = true;
            }
            try {
                step(w[0], arg);
            } catch (Throwable t) {
                ended(t);
            }
            started |= !stack.isEmpty();
            try {
                settle(300);
            } catch (Throwable t) {
                ended(t);
            }
        }
        if (!started) {
            launch(launcherIntent());
            settle(300);
            print();
        }
    }

    /** A step's failure is printed; the app ending its process starts it again from the launcher. */
    private void ended(Throwable t) throws Exception {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof ProcessExit) {
                System.out.println("~ the app ended its process (System.exit); it starts again from the launcher");
                while (!stack.isEmpty()) {
                    ActivityController<? extends Activity> old = stack.pop();
                    try {
                        old.pause().stop().destroy();
                    } catch (Throwable ignored) {
                        // the old process's screens go with it
                    }
                }
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                    // the intents it started before ending go with it
                }
                ShadowDialog.reset();
                NewProcess.forget();
                // as the new process's Application.onCreate, the app puts its screen on an attached customer display
                ((it.obvedor.wycash.activities.WycashApplication) RuntimeEnvironment.getApplication()).createDisplay();
                launch(launcherIntent());
                settle(300);
                return;
            }
        }
        System.out.println("! " + t);
    }

    private void step(String verb, String arg) throws Exception {
        switch (verb) {
            case "start": {
                String[] p = arg.split("\\s+");
                String name = p[0].contains(".") ? p[0] : PKG + ".activities." + p[0];
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
                for (int i = 1; i < p.length; i++) {
                    String[] kv = p[i].split("=", 2);
                    putExtra(intent, kv[0], kv.length > 1 ? kv[1] : "");
                }
                launch(intent);
                break;
            }
            case "licence": {
                String[] p = arg.split("\\s+");
                BehindLicence.prepare(RuntimeEnvironment.getApplication(), p[0].equals("restaurant"),
                        java.util.Arrays.copyOfRange(p, 1, p.length));
                System.out.println("activation stored (" + arg + ")");
                break;
            }
            case "cashier": {
                String[] p = arg.split("\\s+", 2);
                BehindLicence.cashier(RuntimeEnvironment.getApplication(), p[0], p.length > 1 ? p[1] : "");
                break;
            }
            case "starttype":
                BehindLicence.startType(RuntimeEnvironment.getApplication(), Integer.parseInt(arg));
                break;
            case "prepare": // test code: a static prepare(Context) of the named class, e.g. sales
                Class.forName(arg).getMethod("prepare", Context.class).invoke(null, RuntimeEnvironment.getApplication());
                System.out.println("prepared " + arg);
                break;
            case "printer":
                boolean g100 = arg.endsWith("g100"); // a G100 model (firmware 130) instead of the RT one
                arg = arg.replaceAll("\\s*g100$", "");
                paper = new File(arg.isEmpty() ? "target/axon-journal.txt" : arg);
                Files.deleteIfExists(paper.toPath());
                axon = g100 ? new AxonFiscalDevice(paper, "99MEX012345").asG100(130) : new AxonFiscalDevice(paper, "99MEX012345");
                new DeviceServer(9101, axon);
                BehindLicence.fiscalPrinter(RuntimeEnvironment.getApplication(), "127.0.0.1");
                System.out.println("fiscal printer stand-in on 127.0.0.1:9101, paper in " + paper);
                break;
            case "glory":
                if (arg.equals("status")) {
                    glory.pushStatus();
                    break;
                }
                if (arg.startsWith("bag ") || arg.equals("close")) { // a person takes the notes' bag out, puts an empty one in, closes the unit
                    if (arg.equals("close")) glory.close();
                    else glory.bag(arg.endsWith("out"));
                    break;
                }
                glory = new GloryMachine(Integer.parseInt(arg));
                System.out.println("Glory stand-in on 127.0.0.1:" + glory.getPort());
                break;
            case "service": { // Robolectric only queues what startService asks: run the one named
                Intent s;
                while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                        && !s.getComponent().getClassName().endsWith("." + arg)) {
                }
                if (s == null) {
                    System.out.println("the app started no " + arg);
                    break;
                }
                Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(android.app.Service.class), s).create().startCommand(0, 1);
                System.out.println(arg + " started");
                break;
            }
            case "insert": {
                String[] p = arg.split("\\s+");
                CashBox box = p[0].equals("glory") ? glory.box : CashBox.of(p[0]);
                for (int i = 1; i < p.length; i++) {
                    box.insert(Integer.parseInt(p[i]));
                }
                break;
            }
            case "escpos": {
                String[] p = arg.split("\\s+", 2);
                int port = Integer.parseInt(p[0]);
                File roll = new File(p.length > 1 ? p[1] : "target/escpos-" + port + ".txt");
                Files.deleteIfExists(roll.toPath());
                new DeviceServer(port, new EscPosPrinterDevice(roll, 48));
                escpos.put(port, roll);
                System.out.println("ESC/POS printer stand-in on 127.0.0.1:" + port + ", paper in " + roll);
                break;
            }
            case "escposjournal": {
                File roll = arg.isEmpty() ? escpos.values().stream().reduce((a, b) -> b).orElse(null) : escpos.get(Integer.parseInt(arg));
                System.out.print(roll != null && roll.exists() ? new String(Files.readAllBytes(roll.toPath()), StandardCharsets.UTF_8) : "(no paper)\n");
                break;
            }
            case "handheld": // a waiter's handheld: a request to TabletService, its reply printed
                System.out.println("  " + Handheld.send(RuntimeEnvironment.getApplication(), arg));
                break;
            case "monitor": // plug: an HDMI customer display (a presentation display) is attached; alone: print what it shows
                if (arg.equals("plug")) {
                    // a display on the HDMI port: an external one, which Android offers for presentations
                    org.robolectric.shadows.ShadowDisplayManager.addDisplay("w1024dp-h768dp", android.view.Display.TYPE_EXTERNAL);
                    System.out.println("customer display attached");
                } else {
                    java.lang.reflect.Field shown = it.obvedor.wycash.controllers.DisplayController.class.getDeclaredField("presentationDisplay");
                    shown.setAccessible(true);
                    android.app.Presentation p = (android.app.Presentation) shown.get(it.obvedor.wycash.controllers.DisplayController.getInstance());
                    if (p == null || !p.isShowing()) {
                        System.out.println("(the customer display shows nothing of the app)");
                    } else {
                        printTexts(p.getWindow().getDecorView());
                    }
                    com.posbank.hardware.serial.SerialPort vfd = com.posbank.hardware.serial.SerialPortManager.getOpenPort("/dev/ttyUSB3");
                    if (vfd != null) { // the VFD customer display on the serial line: two rows of 20
                        String rows = new String(vfd.getLastFlushed(), java.nio.charset.Charset.forName("EUC-KR")) + " ".repeat(40);
                        System.out.println("  VFD [" + rows.substring(0, 20) + "] [" + rows.substring(20, 40) + "]");
                    }
                }
                break;
            case "display": // the two rows the fiscal printer's own customer display shows
                System.out.println(axon == null ? "(no printer)" : "  [" + String.join("] [", axon.getDisplay()) + "]");
                break;
            case "document": { // a text file the app wrote in its documents (e.g. plu.txt)
                File doc = new File(it.obvedor.wycash.controllers.FileManagerController.getInstance(RuntimeEnvironment.getApplication()).getDocumentDir(), arg);
                System.out.print(doc.exists() ? new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8) + "\n" : "(no file " + arg + ")\n");
                break;
            }
            case "xls": // the newest Excel file in the app's documents whose name begins with arg, read with jxl
                xls(arg);
                break;
            case "file": // a file the app wrote on the device's external storage (e.g. EPP2/MONETICA.INI)
                System.out.print(new String(Files.readAllBytes(new File(android.os.Environment.getExternalStorageDirectory(), arg).toPath()), StandardCharsets.UTF_8));
                break;
            case "journal":
                System.out.print(paper != null && paper.exists() ? new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8) : "(no paper)\n");
                break;
            case "query":
                try (Cursor c = DBHandler.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(arg, null)) {
                    System.out.println("  " + String.join(" | ", c.getColumnNames()));
                    while (c.moveToNext()) {
                        StringBuilder row = new StringBuilder(" ");
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            row.append(i == 0 ? " " : " | ").append(c.getString(i));
                        }
                        System.out.println(row);
                    }
                }
                break;
            case "click": {
                View found = find(arg);
                View v = clickable(found);
                View other = v.isClickable() || v.hasOnClickListeners() ? null : touchable(frontView(), arg);
                if (touched(other != null ? other : found, other != null ? other : v, arg)) {
                    (other != null ? other : v).performClick(); // a heading that takes no touch: the view with that text that does
                }
                break;
            }
            case "row": { // ROWTEXT > ID|TEXT: in the list row that shows ROWTEXT, a touch on the view ID|TEXT
                String[] p = arg.split("\\s+>\\s+", 2);
                View item = listRow(frontView(), p[0]);
                if (item == null) {
                    throw new IllegalArgumentException("no list row " + p[0]);
                }
                int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(p[1], "id", PKG);
                View v = id != 0 ? item.findViewById(id) : findByText(item, p[1]);
                if (v == null) {
                    throw new IllegalArgumentException("no view " + p[1] + " in the row " + p[0]);
                }
                View target = clickable(v);
                if (touched(v, target, p[1])) {
                    target.performClick();
                }
                break;
            }
            case "longclick": { // as a touch held: the nearest view that takes long presses
                View found = find(arg);
                View v = found;
                while (!v.isLongClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                View target = v.isLongClickable() ? v : clickable(found);
                if (touched(found, target, arg)) {
                    target.performLongClick();
                }
                break;
            }
            case "type": {
                String[] p = arg.split("\\s+", 2);
                View v = p[0].matches("#\\d+") ? field(frontView(), Integer.parseInt(p[0].substring(1)), new int[1]) : find(p[0]);
                EditText f = v instanceof EditText ? null : editable(frontView(), v.getId()); // a list row's label may share the field's id
                ((TextView) (f != null ? f : v)).setText(p.length > 1 ? p[1] : "");
                break;
            }
            case "select": {
                String[] p = arg.split("\\s+", 2);
                Dialog d = frontDialog(); // alertlist: the list of the platform choice dialog in front (a multi-choice spinner's)
                select(p[0].equals("alertlist") && d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                        : findOfType(find(p[0]), android.widget.AdapterView.class), p.length > 1 ? p[1] : ""); // a list, or the one in a widget
                break;
            }
            case "scan": {
                Dialog d = frontDialog();
                android.view.KeyCharacterMap keys = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD);
                List<android.view.KeyEvent> events = new ArrayList<>(java.util.Arrays.asList(keys.getEvents(arg.toCharArray())));
                events.add(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
                events.add(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
                View root = frontView();
                EditText field = root.findFocus() == null ? findOfType(root, EditText.class) : null;
                if (field != null) { // nothing focused: the person taps the first field
                    field.requestFocus();
                }
                for (android.view.KeyEvent e : events) {
                    if (d != null) {
                        d.dispatchKeyEvent(e);
                    } else {
                        current().dispatchKeyEvent(e);
                    }
                }
                break;
            }
            case "menu": {
                android.view.Menu menu = shadowOf(current()).getOptionsMenu();
                androidx.appcompat.widget.Toolbar bar = findOfType(current().getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
                android.view.MenuItem item = (menu != null ? menu : bar != null ? bar.getMenu() : null) == null ? null
                        : (menu != null ? menu : bar.getMenu()).findItem(id(arg));
                if (item == null || !item.isVisible() || !item.isEnabled()) {
                    System.out.println("the screen shows no menu item " + arg);
                    break;
                }
                (menu != null ? menu : bar.getMenu()).performIdentifierAction(id(arg), 0); // the item itself, a checkable one's state kept
                System.out.println("menu item chosen");
                break;
            }
            case "drawer": {
                NavigationView nav = findOfType(current().getWindow().getDecorView(), NavigationView.class);
                android.view.MenuItem item = nav.getMenu().findItem(id(arg));
                if (item == null || !item.isVisible() || !shown(nav.getMenu(), item)) {
                    System.out.println("the drawer shows no item " + arg);
                    break;
                }
                nav.getMenu().performIdentifierAction(id(arg), 0);
                break;
            }
            case "back": {
                Dialog d = frontDialog();
                if (d != null) {
                    d.onBackPressed();
                } else { // the back key, as a device delivers it
                    current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "pick": { // set the date (dd/MM/yyyy) or time (HH:mm) of the picker dialog in front
                String[] p = arg.split("[/:]");
                Dialog d = frontDialog();
                if (d instanceof android.app.TimePickerDialog) {
                    ((android.app.TimePickerDialog) d).updateTime(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
                } else {
                    ((android.app.DatePickerDialog) d).updateDate(Integer.parseInt(p[2]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[0]));
                }
                break;
            }
            case "drag": { // a finger on the view ID|TEXT moves by DX DY pixels and lifts, as the window delivers it
                String[] p = arg.split("\\s+(?=-?\\d+\\s+-?\\d+$)", 2);
                drag(find(p[0]), p[1].split("\\s+"));
                break;
            }
            case "print":
                print();
                break;
            case "shot": {
                View v = frontView();
                Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + arg);
                break;
            }
            case "wait":
                settle(Integer.parseInt(arg));
                break;
            case "behindgate":
                Screens.behindGate((SplashScreenActivity) current());
                break;
            case "kiosk": // another program: an order placed on a self-order kiosk stand-in
                kiosk(arg.split("\\s+"));
                break;
            case "olivetti": { // (a device) an Olivetti web-service fiscal printer stand-in on PORT; "journal" prints its paper
                String[] o = arg.split("\\s+");
                paper = new File(o.length > 1 ? o[1] : "target/olivetti-journal.txt");
                Files.deleteIfExists(paper.toPath());
                new standin.OlivettiDevice(Integer.parseInt(o[0]), paper, "99OLI054321");
                System.out.println("Olivetti fiscal printer stand-in on 127.0.0.1:" + o[0] + ", paper in " + paper);
                break;
            }
            case "terminal17": // (a device) a Protocol 17 card terminal stand-in on PORT, approving up to LIMIT cents
                String[] t = (arg + " 100000").split("\\s+");
                new it.brasabex.eletronicpayment.protocol17.Terminal17(Integer.parseInt(t[0]), Long.parseLong(t[1]));
                System.out.println("Protocol 17 terminal stand-in on 127.0.0.1:" + t[0]);
                break;
            case "satispay": // the payer's app: accept|refuse the pending payment, or send CENTS NAME to the shop
                satispay(arg.split("\\s+"));
                break;
            case "softpos": { // (a device) the soft POS reached over Wi-Fi, on the port the app names, approving up to LIMIT cents
                int port = RuntimeEnvironment.getApplication().getResources().getInteger(it.obvedor.wycash.R.integer.soft_pos);
                new DeviceServer(port, new standin.SoftPosDevice(Long.parseLong((arg + " 100000").trim().split("\\s+")[0])));
                System.out.println("soft POS stand-in on 127.0.0.1:" + port);
                break;
            }
            case "cloudpos": // the cardholder pays (accept) or declines at the cloud terminal (SumUp Solo, Dojo); dojo TID: a Dojo terminal comes online
                System.out.println(arg.startsWith("dojo ") ? standin.CloudPosEndpoints.terminal(arg.substring(5).trim())
                        : standin.CloudPosEndpoints.cardholder(arg.equals("accept")));
                break;
            case "scale": { // a Helmac scale on the network (IP PORT CAPACITY), or what the last one holds
                String[] p = arg.split("\\s+");
                if (p.length == 3) {
                    scale = it.brasabex.helmac.ScaleDevice.at(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                    System.out.println("scale on " + p[0] + ":" + p[1] + " holding " + p[2] + " PLUs");
                } else {
                    scale.getPlus().forEach((n, plu) -> System.out.println("  PLU " + n + " " + plu.getDescrizione1() + " " + plu.getPrezzo() + " " + plu.getTipo()));
                    System.out.println("  keys " + scale.getKeys());
                }
                break;
            }
            case "pricelist": // the publisher puts the day's tobacco price list (an XLS) on its host
                System.out.println("published " + PriceList.publish(arg));
                break;
            case "boot": { // the device has booted: the app's boot receivers run, Android starts the services they ask for
                Application app = RuntimeEnvironment.getApplication();
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                shadowOf(Looper.getMainLooper()).idle();
                runServices();
                break;
            }
            case "network":
                Network.online(arg.equals("on"));
                break;
            case "wyorder": // the online shop places an order on the server stand-in
                System.out.println(Network.placeOrder(arg));
                break;
            case "deeplink": { // another app (Viva) opens the app's link as its callback carries it: mycallbackscheme://result?...
                Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg));
                launch(view.setClassName(PKG, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name));
                break;
            }
            case "bfpay": { // the BF Pay app answers the request the app started for a result: Status=... Amount=CENTS ...
                Intent data = new Intent();
                for (String kv : arg.split("\\s+")) {
                    String[] p = kv.split("=", 2);
                    if (p[0].equals("Amount")) {
                        data.putExtra(p[0], Long.parseLong(p[1]));
                    } else {
                        data.putExtra(p[0], p.length > 1 ? p[1] : "");
                    }
                }
                shadowOf(current()).receiveResult(shadowOf(current()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
                break;
            }
            case "gallery": { // the gallery app answers the image pick the app started for a result with the image FILE, as a media content URI
                android.net.Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(gallery.size() + 1)).build();
                gallery.put(uri, new File(arg));
                android.content.ContentProvider media = new android.content.ContentProvider() { // the media store the gallery shares through
                    public boolean onCreate() { return true; }
                    public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
                        android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.ImageColumns.DATA});
                        c.addRow(new Object[]{gallery.get(u).getAbsolutePath()});
                        return c;
                    }
                    public android.os.ParcelFileDescriptor openFile(android.net.Uri u, String mode) throws java.io.FileNotFoundException {
                        return android.os.ParcelFileDescriptor.open(gallery.get(u), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                    public String getType(android.net.Uri u) { return "image/*"; }
                    public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
                    public int delete(android.net.Uri u, String s, String[] a) { return 0; }
                    public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
                };
                android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
                info.authority = "media";
                media.attachInfo(RuntimeEnvironment.getApplication(), info);
                org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", media);
                shadowOf(current()).receiveResult(shadowOf(current()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
                break;
            }
            case "mails": // the mails the server stand-in's mail endpoint keeps: to, attachments
                for (org.json.JSONObject m : standin.DigitalReceiptEndpoints.mails()) {
                    System.out.println("  " + m.optJSONArray("to") + " " + m.optJSONArray("attachments").length() + " attachment(s)");
                }
                break;
            case "cloud": // what the server stand-in's platform keeps
                System.out.println(standin.CloudEndpoints.latest);
                break;
            case "services": // the system runs the services the app has started (startService)
                runServices();
                break;
            case "sdi":
                System.out.println(Network.post("/sdi", arg));
                break;
            case "vies": // the register of companies takes one: NUMBER COUNTRY CAP PROVINCIA NAME; ADDRESS; CITY
                System.out.println(Network.post("/vies", arg));
                break;
            default:
                System.out.println("unknown step: " + verb);
        }
    }

    private static void satispay(String[] p) throws Exception {
        System.out.println("payer: " + (p[0].equals("send")
                ? standin.SatispayEndpoints.send(Long.parseLong(p[1]), p.length > 2 ? p[2] : "CLIENTE")
                : standin.SatispayEndpoints.payer(p[0].equals("accept"))));
    }

    private void drag(View v, String[] by) {
        v.getRootView().draw(new Canvas(Bitmap.createBitmap(v.getRootView().getWidth(), v.getRootView().getHeight(), Bitmap.Config.ARGB_8888))); // as on the screen: a pager's scroll settles as it draws
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        int dx = Integer.parseInt(by[0]), dy = Integer.parseInt(by[1]);
        long t = android.os.SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The entry of a spinner or list whose text (or item) is text, chosen as a tap chooses it. */
    private static void select(android.widget.AdapterView<?> list, String text) {
        android.widget.Adapter adapter = list.getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View entry = adapter.getView(i, null, list);
            Object item = adapter.getItem(i);
            entries.add(String.valueOf(item));
            if (findByText(entry, text) != null || (item != null && text.equalsIgnoreCase(item.toString().trim()))) {
                if (list instanceof android.widget.Spinner) {
                    list.setSelection(i);
                } else {
                    list.performItemClick(entry, i, adapter.getItemId(i));
                }
                return;
            }
        }
        throw new IllegalArgumentException("no entry " + text + " among " + entries);
    }

    /** Whether a menu item stands in a visible place: at the top or in a visible item's submenu. */
    private static boolean shown(android.view.Menu menu, android.view.MenuItem item) {
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem m = menu.getItem(i);
            if (m == item) {
                return true;
            }
            if (m.isVisible() && m.hasSubMenu() && shown(m.getSubMenu(), item)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the services the app asked to start, as Android would: a running one only gets the start again. */
    private void runServices() throws ClassNotFoundException {
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = s.getComponent().getClassName();
            if (services.containsKey(name)) {
                services.get(name).startCommand(0, 1);
                continue;
            }
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), s).create().startCommand(0, 1));
            System.out.println("service started: " + s.getComponent().getShortClassName());
        }
    }

    /** kiosk PORT ORDER CODE*QTY*PRICE ...: the kiosk on PORT (started on first use) takes the order. */
    private void kiosk(String[] p) throws Exception {
        int port = Integer.parseInt(p[0]);
        KioskStandIn k = kiosks.get(port);
        if (k == null) {
            kiosks.put(port, k = new KioskStandIn(port));
        }
        k.placeOrder(Long.parseLong(p[1]), java.util.Arrays.copyOfRange(p, 2, p.length));
        System.out.println("kiosk on 127.0.0.1:" + port + " holds order " + p[1]);
    }

    private static void xls(String prefix) throws Exception {
        File[] files = new File(it.obvedor.wycash.controllers.FileManagerController.getInstance(RuntimeEnvironment.getApplication())
                .getDocumentDir()).listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".xls"));
        if (files == null || files.length == 0) {
            System.out.println("(no file " + prefix + "*.xls)");
            return;
        }
        File f = java.util.Arrays.stream(files).max(java.util.Comparator.comparingLong(File::lastModified)).get();
        System.out.println(f);
        jxl.Workbook book = jxl.Workbook.getWorkbook(f);
        for (jxl.Sheet sheet : book.getSheets()) {
            System.out.println("  [" + sheet.getName() + "]");
            for (int r = 0; r < sheet.getRows(); r++) {
                StringBuilder row = new StringBuilder(" ");
                for (jxl.Cell c : sheet.getRow(r)) {
                    row.append(" | ").append(c.getContents());
                }
                System.out.println(row);
            }
        }
        book.close();
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value.startsWith("@cassiere")) {
            intent.putExtra(key, DBHandler.getInstance(RuntimeEnvironment.getApplication())
                    .getCassiere(0, value.length() > 10 ? value.substring(10) : ""));
        } else if (value.equals("@banco")) {
            intent.putExtra(key, Tavolo.createBanco());
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d+")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL).get(0);
        return main.setClassName(PKG, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("= " + cls.getSimpleName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        c.setup();
    }

    /** Runs the main looper and background tasks until quiet, following activities started or finished. */
    private void settle(int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (!stack.isEmpty()) {
                    stack.peek().pause().stop();
                }
                launch(next);
                end = System.currentTimeMillis() + ms;
                continue;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    System.out.println("- " + c.get().getClass().getSimpleName() + " finished");
                    boolean front = c == stack.peek();
                    stack.remove(c);
                    (front ? c.pause().stop() : c).destroy();
                    if (front && !stack.isEmpty()) {
                        stack.peek().restart().resume();
                    }
                }
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    private Activity current() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity is showing");
        }
        return stack.peek().get();
    }

    /** The last shown dialog still showing over the activity in front (not one left on a screen below). */
    private Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Activity front = stack.isEmpty() ? null : current();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof android.app.Presentation) && (!(owner instanceof Activity) || owner == front)) { // not the customer display
                return shown.get(i);
            }
        }
        return null;
    }

    private View frontView() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) {
            return p.getContentView().getRootView();
        }
        Dialog d = frontDialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private static int id(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", PKG);
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private View find(String key) {
        View root = frontView();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id", PKG);
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null && key.matches("#\\d+")) { // #N: the N-th field of the window in front, one made in code without an id
            v = field(root, Integer.parseInt(key.substring(1)), new int[1]);
        } else if (v == null) {
            v = findByText(root, key);
        }
        int art = v == null ? RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "drawable", PKG) : 0;
        if (art != 0) { // an icon with no word (a tile of PaymentsDialog's functions): the shown image drawn from it
            v = drawn(root, art);
        }
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (v == null && p != null && p.isShowing() && p.isOutsideTouchable()) {
            p.dismiss(); // a touch outside a popup that closes on it reaches the screen below
            return find(key);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + key);
        }
        View shown = onScreen(v) ? null : onScreen(root, id, key);
        return shown != null ? shown : v; // of views alike (pages of a pager), the one on the screen
    }

    /** Whether v lies on the screen: inside its window and on the page each pager around it shows. */
    private static boolean onScreen(View v) {
        boolean paged = false; // a page the pager shows (or scrolls to) is on the screen
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof androidx.viewpager.widget.ViewPager) {
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) c.getParent();
                if (c.getLeft() != pager.getPaddingLeft() + pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                    return false;
                }
                paged = true;
            }
        }
        return paged || v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** The first view with that id (or text) that lies on the screen, or null. */
    private static View onScreen(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((id != 0 ? v.getId() == id : isText(v, text)) && onScreen(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = onScreen(((ViewGroup) v).getChildAt(i), id, text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** A label inside a clickable parent (a product button) is clicked through that parent. */
    private static View clickable(View v) {
        View c = v; // as a touch: the nearest view that takes clicks (a button, a tab, a check box)
        while (c != null && !c.hasOnClickListeners() && !c.isClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        if (c != null && c.hasOnClickListeners()) {
            return c;
        }
        for (c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                return c; // one that handles its own clicks, as a tab does
            }
        }
        return v;
    }

    /** Whether a touch on v reaches target (v or the parent taking its clicks) enabled; on a device a disabled one does nothing. */
    private static boolean touched(View v, View target, String key) {
        for (View c = v; c != null; c = c != target && c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (!c.isEnabled() && (c == target || c.isClickable())) {
                System.out.println("the view " + key + " is disabled: the touch does nothing");
                return false;
            }
        }
        return true;
    }

    /** The first view with that text that a touch reaches (itself or the parent taking its clicks). */
    private static View touchable(View v, String text) {
        View c = v.getVisibility() == View.VISIBLE && isText(v, text) ? clickable(v) : null;
        if (c != null && (c.isClickable() || c.hasOnClickListeners())) {
            return c;
        }
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = touchable(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static View drawn(View v, int art) {
        if (v instanceof android.widget.ImageView && v.isShown() && ((android.widget.ImageView) v).getDrawable() != null
                && shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == art) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = drawn(((ViewGroup) v).getChildAt(i), art);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static boolean isText(View v, String text) {
        return v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())
                || text.equalsIgnoreCase(String.valueOf(v.getContentDescription()));
    }

    /** The row (an item of a RecyclerView or a list) that shows the text, or null. */
    private static View listRow(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) {
            return null;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View r = g instanceof androidx.recyclerview.widget.RecyclerView || g instanceof android.widget.AdapterView
                    ? (findByText(g.getChildAt(i), text) != null ? g.getChildAt(i) : null) : listRow(g.getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static View findByText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (text.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findByText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static EditText field(View v, int n, int[] seen) { // the n-th shown, enabled EditText of the window, as a person sees them
        if (v instanceof EditText && v.isShown() && v.isEnabled()) {
            return ++seen[0] == n ? (EditText) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText r = field(((ViewGroup) v).getChildAt(i), n, seen);
            if (r != null) {
                return r;
            }
        }
        if (seen[0] < n && v == v.getRootView()) {
            throw new IllegalArgumentException("no field #" + n);
        }
        return null;
    }

    private static EditText editable(View v, int id) { // the shown field with that id
        if (v instanceof EditText && v.getId() == id && v.isShown()) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText r = editable(((ViewGroup) v).getChildAt(i), id);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static <T> T findOfType(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T r = findOfType(((ViewGroup) v).getChildAt(i), type);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private void print() {
        View root = frontView();
        System.out.println("[" + (frontDialog() != null ? "dialog over " : "") + current().getClass().getSimpleName() + "]");
        printTexts(root);
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().trim();
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (!text.isEmpty()) {
                String name = v.getId() > 0 ? safeName(v) : "";
                System.out.println("  " + name + text.replace('\n', ' '));
            }
        }
        if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadData() != null) { // the page it was given
            System.out.println("  " + safeName(v) + shadowOf((android.webkit.WebView) v).getLastLoadData().data.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId()) + ": ";
        } catch (Exception e) {
            return "";
        }
    }
}

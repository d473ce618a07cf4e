package it.obvedor.wycash.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CipherController;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.services.TabletService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The waiter's handheld, another program: sends a request to TabletService as the handheld app
 * does (token and check digit added, the fiscal requests' body encrypted with the shop's key) and
 * gives the reply. TabletService runs once the app has asked Android to start it (BasicActivity,
 * restaurant licence only).
 */
public final class Handheld {
    private static final String TOKEN = "29FEDAC847EFCA3DADC8DEAA5BE58";
    private static ServiceController<TabletService> service;

    private Handheld() {
    }

    /** TabletService, created as Android does once the app has started it; null while it has not. */
    static TabletService service(Application app) {
        if (service == null) {
            for (Intent i : shadowOf(app).getAllStartedServices()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(TabletService.class.getName())) {
                    service = Robolectric.buildService(TabletService.class, i).create();
                    break;
                }
            }
        }
        return service == null ? null : service.get();
    }

    public static void stop() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** HEADER [BODY], or a whole request line in braces, sent as the handheld sends it; returns the reply. */
    public static String send(Application app, String arg) throws Exception {
        if (service(app) == null) {
            return "(TabletService not started)";
        }
        if (arg.equals("discovery")) {
            return discovery();
        }
        String[] p = arg.split("\\s+", 2);
        boolean fiscal = p[0].contains("FISCALE_WY");
        String line = arg;
        if (!arg.startsWith("{")) {
            JSONObject request = new JSONObject().put("Header", p[0]).put("Token", TOKEN)
                    .put("CheckDigit", Utils.md5FromString("Bjo0QiAjildpR2eXCeUCNIRUqvNUbLqB"));
            if (p.length > 1) {
                request.put("Body", fiscal ? CipherController.encpStringCS5(p[1], WycashApplication.getAo(app)) : new JSONObject(p[1]));
            }
            line = request.toString();
        }
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 60994)) {
                socket.setSoTimeout(20000);
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                return fiscal && reply != null && !reply.startsWith("{") ? CipherController.decryptStringCS5(reply, WycashApplication.getAo(app)) : reply;
            } catch (java.net.ConnectException e) {
                if (tries == 20) {
                    throw e;
                }
                Thread.sleep(100); // the service's server thread is still opening its port
            }
        }
    }

    private static String discovery() throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            byte[] data = new JSONObject().put("Header", "DISCOVERY_MOBI_REQUEST").put("Token", TOKEN).toString().getBytes(StandardCharsets.UTF_8);
            int port = WycashModels.isWycash() ? 8899 : 7799;
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
            DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
            socket.receive(reply);
            return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
        }
    }
}

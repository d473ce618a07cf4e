/*
 * Talks to a kiosk over a TCP socket, exchanging one JSON object per line in each direction. A
 * barcode string supplies the kiosk's endpoint, port and order id. getJOrderFromKiosk first
 * obtains a token through getJTokenFromKiosk on its own connection, then sends the order request
 * with that token. Connection attempts time out after 3 seconds, and each method closes its socket
 * in a finally block.
 */
package it.obvedor.wycash.controllers;

import it.obvedor.wycash.models.wykiosk.KioskEndpointRequest;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

public class WykioskController {

    public KioskEndpointRequest getKioskEndpointRequestFromJsonBarcode(String Barcode){
        // The barcode needs at least four "_"-separated fields: field 1 is kept as a string, field
        // 2 parsed as an int and field 3 as a long after stripping CR/LF, so "K_host_9000_42\r\n"
        // gives host, 9000 and 42; field 0 is not read, and fewer fields or non-numeric parts
        // throw.
        String[] keys = Barcode.split("_");
        return new KioskEndpointRequest(
                Long.parseLong(keys[3].replace("\r","").replace("\n","").trim()),
                keys[1],
                Integer.parseInt(keys[2])
        );
    }

    public JSONObject getJTokenFromKiosk(KioskEndpointRequest kioskEndpointRequest) throws Exception {
        Socket socket = new Socket();
        try {
        socket.connect(
                new InetSocketAddress(kioskEndpointRequest.getEndpoint(), kioskEndpointRequest.getPort()),
                3000
        );

        JSONObject jsonObject = new JSONObject();
        // Request type 20 asks for a token; the reply is a single line read back and parsed as
        // JSON.
        jsonObject.put(
                "typeOfRequest",
                20
        );
        jsonObject.put(
                "orderId",
                kioskEndpointRequest.getIdOrdine()
        );

        PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
        writer.println(jsonObject);

        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // Blocks until the kiosk sends a newline-terminated reply, and gives null if the kiosk
        // closes the connection first.
        String receivedData = reader.readLine(); // Leggi la prima linea di testo ricevuta
        DebugLogger.getInstance().write("RECEIVED KIOSK TOKEN", receivedData);

        writer.close();
        reader.close();
        socket.close();

        return new JSONObject(receivedData);
        } finally {
            socket.close();
        }
    }

    public JSONObject getJOrderFromKiosk(KioskEndpointRequest kioskEndpointRequest) throws Exception {
        Socket socket = new Socket();
        try {
        socket.connect(
                new InetSocketAddress(kioskEndpointRequest.getEndpoint(), kioskEndpointRequest.getPort()),
                3000
        );

        // The token comes over a separate connection opened inside getJTokenFromKiosk, while this
        // method's socket stays open for the order request.
        JSONObject jsonToken = getJTokenFromKiosk(kioskEndpointRequest);
        if(jsonToken != null){
            // A StatusCode other than 200 returns the token reply itself, so the caller sees the
            // kiosk's status instead of an order; a missing StatusCode throws.
            if(jsonToken.getInt("StatusCode") == 200) {
                JSONObject jsonObject = new JSONObject();
                // Request type 10 asks for the order and carries the token just received.
                jsonObject.put(
                        "typeOfRequest",
                        10
                );
                jsonObject.put(
                        "orderId",
                        kioskEndpointRequest.getIdOrdine()
                );
                jsonObject.put(
                        "token",
                        jsonToken.getString("token")
                );

                PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
                writer.println(jsonObject);

                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                String receivedData = reader.readLine();
                DebugLogger.getInstance().write("RECEIVED KIOSK STRING", receivedData);
                JSONObject jOrdine = new JSONObject(receivedData);

                writer.close();
                reader.close();
                socket.close();

                return jOrdine;
            }else{
                socket.close();
                return jsonToken;
            }
        }

        socket.close();
        return null;
        } finally {
            socket.close();
        }
    }

}

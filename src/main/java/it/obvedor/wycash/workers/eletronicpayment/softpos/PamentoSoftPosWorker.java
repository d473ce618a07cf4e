/*
 * Sends a payment amount to an external soft POS over a Wi-Fi TCP socket or a Bluetooth RFCOMM
 * socket, chosen by the SoftPosCF connection type. It reads the JSON reply until the peer closes
 * the stream or reading fails, and hands the parsed response to
 * SoftPosController.completeOperation. The connection is closed in finally after every path.
 * Communication errors and other failures become "KO" responses; null is returned only when
 * tryConnect fails.
 */
package it.obvedor.wycash.workers.eletronicpayment.softpos;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.controllers.SoftPosController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.loggers.FabrickLogger;
import it.obvedor.wycash.models.ItemConnection;
import it.obvedor.wycash.models.pos.SoftPosCF;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import org.json.JSONObject;

public class PamentoSoftPosWorker extends AsyncTask<Void, Void, ElettronicPagamentoPosResponse> {

    private final Context mContext;
    private final double value;
    private final CustomProgressDialog customProgressDialog;
    private final SoftPosCF softPosCF;
    private final PosController.PagamentoListner pagamentoListner;
    private final BluetoothDevice bluetoothDevice;
    /**
     * Kept as a field, not a local, so the finally block can close it even when a later step
     * throws.
     */
    private ItemConnection itemConnection;

    public PamentoSoftPosWorker(Context context, SoftPosCF softPosCF, BluetoothDevice bluetoothDevice, double value, CustomProgressDialog customProgressDialog, PosController.PagamentoListner pagamentoListner) {
        this.mContext = context;
        this.value = value;
        this.customProgressDialog = customProgressDialog;
        this.softPosCF = softPosCF;
        this.pagamentoListner = pagamentoListner;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    protected void onPostExecute(ElettronicPagamentoPosResponse result) {
        super.onPostExecute(result);

        // The dialog belongs to the caller and is closed here whatever the outcome.
        if (customProgressDialog != null)
            customProgressDialog.dismiss();

        // A null result only means the connection attempt was refused by tryConnect; other
        // failures arrive as KO responses.
        if (result == null){
            pagamentoListner.ErrorPagamento("Errore durante il pagamento", "", false, false);
            FabrickLogger.getInstance(mContext).writeLog("LANCIATO PAGAMENTO APP ESTERNA RESULT : null");
        }
        else {
            FabrickLogger.getInstance(mContext).writeLog("LANCIATO PAGAMENTO APP ESTERNA RESULT : "+result.getMessage());
            SoftPosController.completeOperation(result, pagamentoListner);
        }

    }

    public ItemConnection createConnection() throws Exception {
        switch (softPosCF.getTypeConnection()){
            case WI_FI:
                Socket socket = new Socket();
                // Connecting may wait 5 seconds. Each read may then block for up to 3 minutes
                // before a timeout, which the read loop swallows.
                socket.connect(new InetSocketAddress(softPosCF.getIp(), mContext.getResources().getInteger(R.integer.soft_pos)), 5000);
                socket.setSoTimeout(180000); // 3min
                return new ItemConnection(socket);
            case BLUETOOTH:
                BluetoothSocket bluetoothSocket =  bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("8e401ac0-fbbc-4110-b3be-f86cfd01da7c"));
                try {
                    bluetoothSocket.connect();
                } catch (IOException e) {
                    // Closes the failed socket before rethrowing, so doInBackground turns the
                    // IOException into a KO response without leaking the socket.
                    try {
                        bluetoothSocket.close();
                    } catch (IOException ignored) {}
                    throw e;
                }
                return new ItemConnection(bluetoothSocket);
            default:
                // Other connection types get an ItemConnection built without a socket; tryConnect
                // alone decides whether to go on.
                return new ItemConnection();
        }
    }


    @Override
    protected ElettronicPagamentoPosResponse doInBackground(Void... params) {

        FabrickLogger.getInstance(mContext).writeLog("LANCIATO PAGAMENTO APP ESTERNA - total : "+value);

        try {

            itemConnection = createConnection();
            if (itemConnection.tryConnect()){
                InputStreamReader streamReader = itemConnection.getInputStreamReader();
                OutputStreamWriter output = itemConnection.getOutputStreamWriter();

                // The request is one JSON line built from the amount. The newline ends it, and
                // flush sends it before the thread blocks on the reply.
                output.write(softPosCF.toJson(value, 1));
                output.write("\n");
                output.flush();

                String response;
                char[] buffer = new char[1024];
                StringBuilder outputBuf = new StringBuilder();
                int nRead;
                try {
                    // The reply has no length or terminator, so reading ends only at end of stream
                    // or on an IOException.
                    while ((nRead = streamReader.read(buffer)) != -1) {
                        outputBuf.append(new String(buffer, 0, nRead));
                    }
                }catch (IOException ignored){}

                response = outputBuf.toString();
                DebugLogger.getInstance().write("SOFT POS RESPONSE", response);

                return new ElettronicPagamentoPosResponse(new JSONObject(response), softPosCF.getCopie());
            } else
                return null;

        }catch (IOException e){
            DebugLogger.getInstance().writeException(e);
            // The KO response carries an empty third field and zero amount and count.
            return new ElettronicPagamentoPosResponse("KO", "Errore durante la comunicazione : " + e.getLocalizedMessage(), "", 0.0, 0);
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            // Despite its text, this message covers any non-IO failure, including a reply that is
            // not valid JSON.
            return new ElettronicPagamentoPosResponse("KO", "Non è stato possibile generare il token di comunicazione.\n" + e.getLocalizedMessage(), "", 0.0, 0);
        }finally {
            // Runs after the return value is computed, so the socket is closed on success, on
            // error and on the null path.
            if(itemConnection != null)
                itemConnection.closeConnection();
        }
    }
}

/*
 * Sends SOAP requests to a Glory cash machine over HTTP and turns each reply into a typed response
 * object. getIstance hands out one shared client per machine address. sendData stamps the current
 * session id on the request, post does the HTTP exchange, and the reply is parsed into a DOM.
 * firstElement then picks the first element of the SOAP Body, and create maps its local name to a
 * response class, with toText keeping the element's XML text alongside. The sessionID field is the
 * state shared between calls: a successful open reply sets it and a close request clears it, so an
 * open must come before any call that is to carry a real session id.
 */
package it.brasabex.gloryandroidmodule;

import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCancelCashInResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCancelChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCashOutResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCloseSessionResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCollectResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryEndCashInResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryInventoryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOpenSessionResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryPowerControlResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResetResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStartCashInResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryUpdateManualDepositResponse;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Client of the Glory cash machine's SOAP service. Each request is POSTed to
 * http://&lt;ip&gt;/axis2/services/BrueBoxService (the ip may carry ":port") with its operation as
 * SOAPAction; the reply's response element becomes the matching GloryResponse. The session id of
 * the last OpenSession reply goes on every later request until CloseSession. A machine that does
 * not answer, or answers with something that is not a reply, gives null.
 */
public class GloryCashRegister {

    /**
     * Failures of a send are logged here at WARNING with the machine address and operation, since
     * sendData itself reports them only as a null result.
     */
    private static final Logger LOG = Logger.getLogger("GloryCashRegister");
    /**
     * The single shared client, read and replaced only under the class lock held by getIstance and
     * resetIstance.
     */
    private static GloryCashRegister istance;

    private final String ip;
    /**
     * Starts as the literal "NULL", which requests carry while no session is open; volatile so an
     * id set by one thread's sendData is seen by a later sender on another thread.
     */
    private volatile String sessionID = "NULL";

    private GloryCashRegister(String ip) {
        this.ip = ip;
    }

    /**
     * The client of the machine at ip; a new one when the ip differs from the current one's.
     */
    public static synchronized GloryCashRegister getIstance(String ip) {
        // The match ignores letter case, so an address differing only in case reuses the current
        // client; any other change builds a fresh client whose session id is back to "NULL", and
        // the old client's session id is no longer used.
        if (istance == null || !istance.ip.equalsIgnoreCase(ip)) {
            istance = new GloryCashRegister(ip);
        }
        return istance;
    }

    /**
     * After this the next getIstance builds a new client even for the same address, so the session
     * id starts again from "NULL".
     */
    public static synchronized void resetIstance() {
        istance = null;
    }

    /**
     * Returns null on a network failure, an unreadable reply or a Body with no element; the only
     * exception it lets out comes from serialising the response element in toText.
     */
    public GloryResponse sendData(GloryRequest request) throws TransformerException {
        // Set before getBodySoap is called below, so whatever body the request builds sees the
        // current session id.
        request.setSessionID(sessionID);
        String reply;
        try {
            reply = post(request.getOperation(), request.getBodySoap());
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Glory " + ip + " " + request.getOperation(), e);
            return null;
        }
        Element response;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness DOM elements carry no local name, and both the lookup of
            // "Body" and the choice of response class below go by local name.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Any external entity or DTD the reply refers to resolves to empty text, so parsing
            // reads nothing beyond the reply itself.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = builder.parse(new InputSource(new StringReader(reply)));
            // The document element is the SOAP Envelope; a reply with no Body child leaves
            // response null and so gives a null result below.
            Element body = GloryXml.child(document.getDocumentElement(), "Body");
            response = body == null ? null : firstElement(body);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Glory " + ip + " reply not readable", e);
            return null;
        }
        if (response == null) return null;
        // The element's local name picks the response class, e.g. an OpenResponse element becomes
        // a GloryOpenSessionResponse; the last argument is the same element serialised back to
        // XML.
        GloryResponse gloryResponse = create(GloryXml.localName(response), response, toText(response));
        // Only an open reply with result 0 replaces the session id; a close request clears it
        // whatever its reply says, but a close that failed in post or in parsing has already
        // returned above and leaves the id as it was.
        if (gloryResponse instanceof GloryOpenSessionResponse && gloryResponse.getResult() == 0) {
            sessionID = ((GloryOpenSessionResponse) gloryResponse).getSessionID();
        } else if (request instanceof GloryCloseSessionRequest) {
            sessionID = "NULL";
        }
        return gloryResponse;
    }

    /**
     * Skips text and whitespace nodes between tags, returning the first element child, or null
     * when there is none.
     */
    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    /**
     * Any name not listed, such as a SOAP Fault element, becomes a plain GloryResponse.
     */
    private static GloryResponse create(String name, Element response, String full) {
        switch (name) {
            case "OpenResponse": return new GloryOpenSessionResponse(response, full);
            case "CloseResponse": return new GloryCloseSessionResponse(response, full);
            case "OccupyResponse": return new GloryOccupyResponse(response, full);
            case "StatusResponse": return new GloryStatusResponse(response, full);
            case "InventoryResponse": return new GloryInventoryResponse(response, full);
            case "ChangeResponse": return new GloryChangeResponse(response, full);
            case "ChangeCancelResponse": return new GloryCancelChangeResponse(response, full);
            case "ResetResponse": return new GloryResetResponse(response, full);
            case "CollectResponse": return new GloryCollectResponse(response, full);
            case "CashoutResponse": return new GloryCashOutResponse(response, full);
            case "StartCashinResponse": return new GloryStartCashInResponse(response, full);
            case "EndCashinResponse": return new GloryEndCashInResponse(response, full);
            case "CashinCancelResponse": return new GloryCancelCashInResponse(response, full);
            case "PowerControlResponse": return new GloryPowerControlResponse(response, full);
            case "UpdateManualDepositTotalResponse": return new GloryUpdateManualDepositResponse(response, full);
            default: return new GloryResponse(response, full);
        }
    }

    /**
     * A new transformer is made for each call; the XML declaration is left out so the text starts
     * at the element's own tag.
     */
    private static String toText(Element element) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(element), new StreamResult(writer));
        return writer.toString();
    }

    private String post(String operation, String body) throws Exception {
        // The ip goes straight into the URL, so either a bare host or a host with ":port" works.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ip + "/axis2/services/BrueBoxService").openConnection();
        // A machine that cannot be reached fails here after 10 seconds, which sendData turns into
        // a null result.
        connection.setConnectTimeout(10000);
        // A change operation lasts until the customer has paid.
        connection.setReadTimeout(0);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", operation);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and above are read from the error stream, so a fault's body still
        // reaches the parser; the null check covers a response that has no body, leaving the reply
        // empty.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) reply.write(buffer, 0, n);
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The meaning of a reply's result code.
     */
    public static String traduceResponse(int result) {
        // Codes that have no case here, such as 7 or 13, give "Errore sconosciuto".
        switch (result) {
            case 0: return "Operazione completata";
            case 1: return "Operazione annullata";
            case 2: return "Reset del cassetto";
            case 3: return "Cassetto occupato da un'altra applicazione";
            case 4: return "Cassetto gia' occupato da questa applicazione";
            case 5: return "Cassetto non occupato";
            case 6: return "Tagli insufficienti";
            case 9: return "Annullamento per resto insufficiente";
            case 10: return "Resto insufficiente";
            case 11: return "Errore di esclusione";
            case 12: return "Resto erogato non corrispondente";
            case 17: return "Cassetto occupato";
            case 20: return "Sessione non valida";
            case 21: return "Sessione scaduta";
            case 22: return "Sessione gia' aperta";
            case 99: return "Errore del dispositivo";
            default: return "Errore sconosciuto";
        }
    }
}

package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryChangeRequest;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

/**
 * The machine's reply to GloryStatusRequest: the machine's status code (1 = idle), the status of
 * the banknote device (devid 1) and of the coin device (devid 2), and the denominations whose
 * rolls must be verified.
 */
public class GloryStatusResponse extends GloryResponse {

    public static final int STATUS_IDLE = 1;

    private final int statusCode;
    private int device1Status = -1;
    private int device2Status = -1;
    private final ArrayList<Denomination> denominationsVerify;

    public GloryStatusResponse(Element response, String fullResponse) {
        super(response, fullResponse);
        Element status = GloryXml.child(response, "Status");
        statusCode = (int) GloryXml.number(status, "Code", -1);
        if (status != null) {
            for (Node n = status.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() != Node.ELEMENT_NODE || !GloryXml.localName(n).equals("DevStatus")) continue;
                int val = GloryXml.intAttr((Element) n, "val", -1);
                if (GloryXml.intAttr((Element) n, "devid", 0) == 1) device1Status = val;
                else if (GloryXml.intAttr((Element) n, "devid", 0) == 2) device2Status = val;
            }
        }
        denominationsVerify = GloryXml.denominationsOf(GloryXml.child(response, "RequireVerifyDenomination"));
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getDevice1Status() {
        return device1Status;
    }

    public int getDevice2Status() {
        return device2Status;
    }

    public ArrayList<Denomination> getDenominationsVerify() {
        return denominationsVerify;
    }

    /**
     * True when the reply is good, the machine is idle and the change request asks for an amount.
     */
    public boolean isAvaibleForOperation(GloryChangeRequest request) {
        return result == 0 && statusCode == STATUS_IDLE && request.getTotalAmount() > 0;
    }
}

package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.utils.GloryXml;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * The machine's reply to GloryInventoryRequest: everything the machine holds (Cash type 3) and the
 * part of it that can be paid out as change (Cash type 4).
 */
public class GloryInventoryResponse extends GloryResponse {

    private final ArrayList<Denomination> deviceInvetoryDenominations;
    private final ArrayList<Denomination> dispensableInvetoryDenominations;

    public GloryInventoryResponse(Element response, String fullResponse) {
        super(response, fullResponse);
        deviceInvetoryDenominations = GloryXml.denominations(response, 3);
        dispensableInvetoryDenominations = GloryXml.denominations(response, 4);
    }

    public ArrayList<Denomination> getDeviceInvetoryDenominations() {
        return deviceInvetoryDenominations;
    }

    public ArrayList<Denomination> getDispensableInvetoryDenominations() {
        return dispensableInvetoryDenominations;
    }

    /**
     * The value of the whole inventory in cents.
     */
    public long getTotalAmountInvetory() {
        long total = 0;
        for (Denomination d : deviceInvetoryDenominations) {
            total += (long) d.getPiece() * d.getValue();
        }
        return total;
    }
}

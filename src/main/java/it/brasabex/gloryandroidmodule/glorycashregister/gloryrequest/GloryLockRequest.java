/*
 * Builds the SOAP body for a lock-unit operation carrying one option type. Both constructors tag
 * the request with "LockUnitOperation". The one-argument form fixes option at 1, while the other
 * takes it from the caller.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

public class GloryLockRequest extends GloryRequest{

    /**
     * Written as the fcc:type of Option; it is set once in a constructor and only read afterwards.
     */
    protected int option;

    public  GloryLockRequest (String id, int option){
        super(id, "LockUnitOperation");
        this.option = option;
    }

    /**
     * Default LockRequest
     * @param id
     */
    public GloryLockRequest(String id){
        super(id, "LockUnitOperation");
        option = 1;
    }

    public int getOption() {
        return option;
    }

    @Override
    public String getBodySoap() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://www.glory.co.jp/bruebox.wsdl\" xmlns:fcc=\"http://www.glory.co.jp/bruebox.xsd\">")
                .append("<SOAP-ENV:Body>")
                .append("<fcc:LockUnitRequest>")
                .append("<fcc:Id>")
                .append(getId())
                .append("</fcc:Id>")
                .append("<fcc:SeqNo>")
                .append(getSeqNo())
                .append("</fcc:SeqNo>");
        // The SessionID element is added unless the inherited session value is the text NULL in
        // any letter case.
        if (!getSessionID().equalsIgnoreCase("NULL")) {
            stringBuilder.append("<fcc:SessionID>")
                    .append(getSessionID())
                    .append("</fcc:SessionID>");
        }
        // Option is emitted unconditionally, so the default constructor yields an Option element
        // with type 1.
        stringBuilder.append("<Option fcc:type=\"")
                                .append(getOption())
                                .append("\"></Option>")
                                .append("</fcc:LockUnitRequest>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");
        return stringBuilder.toString();
    }
}

package it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest;

/**
 * Builds an OpenRequest SOAP envelope with the machine user and password. Its reply carries the
 * session id that later requests send.
 */
public class GloryOpenSessionRequest extends GloryRequest {

    protected String user;
    protected String password;

    public GloryOpenSessionRequest(String id, String user, String password) {
        super(id, "OpenOperation");
        this.user = user;
        this.password = password;
    }

    @Override
    public String getBodySoap() {
        return envelope("OpenRequest", "<fcc:User>" + user + "</fcc:User><fcc:UserPwd>" + password + "</fcc:UserPwd>");
    }
}

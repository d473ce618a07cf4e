/*
 * Builds the JSON body of an outgoing email: an html message, a subject, fixed sender fields, one
 * recipient marked to, and one attachment described by type, name and content.
 */
package it.obvedor.wycash.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailOBJ {

    private final String content, email, nameContent, typeContent, message, subject;

    /**
     * Static, so it is set once at class initialisation, and a later change in isWycash() does not
     * switch the sender. SENDER_NAME picks from the same two values.
     */
    private final static String EMAIL_SENDER = WycashModels.isWycash() ? "receipts@brand-one.example" : "receipts@brand-two.example";

    private final static String SENDER_NAME = WycashModels.isWycash() ? "receipts@brand-one.example" : "receipts@brand-two.example";

    public MailOBJ(String content, String email, String nameContent, String typeContent, String message, String subject) {
        this.content = content;
        this.email = email;
        this.nameContent = nameContent;
        this.typeContent = typeContent;
        this.message = message;
        this.subject = subject;
    }

    /**
     * Builds a new object from the stored fields on each call. JSONException can come from the put
     * calls.
     */
    public JSONObject messageJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("html", message);
        obj.put("subject", subject);
        obj.put("from_email", EMAIL_SENDER);
        obj.put("from_name", SENDER_NAME);


        JSONArray arAllCustomers = new JSONArray();
        JSONObject objContent = new JSONObject();
        objContent.put("email", email);
        objContent.put("type", "to");
        arAllCustomers.put(objContent);

        obj.put("to", arAllCustomers);

        JSONArray arattachments = new JSONArray();
        // A new JSONObject is needed here, because reusing the recipient object would also alter
        // the entry already placed in the to array.
        objContent = new JSONObject();

        objContent.put("type", typeContent);
        objContent.put("name", nameContent);
        objContent.put("content", content);

        arattachments.put(objContent);

        obj.put("attachments", arattachments);

        return obj;
    }
}

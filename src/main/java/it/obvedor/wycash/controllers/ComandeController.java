/*
 * Keeps ticket numbers for order slips in preferences and stages the numbers for the print in
 * progress in a static map. In mode 1 of getStampaTicketComande one counter, NUMERAZIONE_COMANDE,
 * is used. In mode 2 each printer description has its own counter inside a JSON object stored
 * under ticket_comande. AddTicketStampanteComande or GenerateTicketBeforeReceipt fill the map and
 * GetNumerazioneComandeTicket formats it for printing. UpdateTicket then advances the stored
 * counters and empties the map.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComandeController {

    /**
     * Holds the staged number for each printer description. It is static, so it is shared by every
     * caller and its entries stay until UpdateTicket clears them.
     */
    private final static HashMap<String, Integer> mapComandeTicketIncrement = new HashMap<>();

    public static void UpdateTicket(Context context, Configuration cf, Tavolo tavolo) {
        // Only tables with an id of 0 or less advance the counters; the map is still cleared.
        if (tavolo.getId() > 0) {
            mapComandeTicketIncrement.clear();
            return;
        }
        // This return skips the clear at the end, so any staged numbers stay in the map for the
        // next call.
        if (tavolo.isTipoAspDom() || tavolo.isTicketAccontoDisabled()) return;
        if (cf.getStampaTicketComande() == 1) { // Numerazione per comanda
            int number = (int) Utils.LoadPreferences("NUMERAZIONE_COMANDE", context, "int", 1);
            // Mode 1 stores the counter plus one: 7 becomes 8, and a missing value (read as 1)
            // becomes 2.
            Utils.SavePreference("NUMERAZIONE_COMANDE", ++number, context);
        } else if (cf.getStampaTicketComande() == 2) { // Numerazione per type stampante
            try {
                SaveTicketComanda(context);
            } catch (Exception e) {
                // A mode 2 failure is only logged, and the map is still cleared afterwards, so
                // those staged numbers are dropped.
                MainLogger.getInstance(context).writeLog("Errore nella scrittua dei ticket comanda - " + e.getMessage() + " | " + e.getLocalizedMessage());
            }
        }
        mapComandeTicketIncrement.clear();
    }

    public static ArrayList<String> GetNumerazioneComandeTicket(int chars) {
        ArrayList<String> comande = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : mapComandeTicketIncrement.entrySet()) {
            String ticket;
            // With one printer only its centred number is printed; with several, each gets a line
            // of description, colon and number.
            if (mapComandeTicketIncrement.size() == 1) {
                ticket = Utils.centerString(entry.getValue() + "", chars);
            } else {
                ticket = Utils.substring(entry.getKey(), 25) + " : " + entry.getValue();
            }
            comande.add(ticket);
        }
        return comande;
    }

    public static void SaveTicketComanda(Context context) throws JSONException {
        if (!mapComandeTicketIncrement.isEmpty()) {
            HashMap<String, Integer> savedTicketComanda = SavedTicketComanda(context);
            // Staged values replace the saved ones, and staged keys are then written back one
            // higher. For example, saved {Cucina:4} with staged {Cucina:4, Bar:1} stores
            // {Cucina:5, Bar:2}; keys that were not staged keep their saved value.
            savedTicketComanda.putAll(mapComandeTicketIncrement);
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Integer> entry : savedTicketComanda.entrySet()) {
                if (mapComandeTicketIncrement.containsKey(entry.getKey())) {
                    jsonObject.put(entry.getKey(), (entry.getValue() + 1));
                } else {
                    jsonObject.put(entry.getKey(), (entry.getValue()));
                }
            }
            Utils.SavePreference("ticket_comande", jsonObject.toString(), context);
        }
    }

    public static void SaveForceContatore(Context context, Contatore c) {
        // This series name is the one getListContatori creates for mode 1, so editing that entry
        // rewrites the single counter. Any other name is written as a per-printer counter.
        if(c.getSerie().equalsIgnoreCase("Numerazione ticket")){
            Utils.SavePreference("NUMERAZIONE_COMANDE", c.getContatore(), context);
        }else {
            try {
                JSONObject jsonObject = new JSONObject((String) Utils.LoadPreferences("ticket_comande", context, "String", "{}"));
                jsonObject.put(c.getSerie(), c.getContatore());
                Utils.SavePreference("ticket_comande", jsonObject.toString(), context);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    public static HashMap<String, Integer> SavedTicketComanda(Context context) {
        HashMap<String, Integer> output = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject((String) Utils.LoadPreferences("ticket_comande", context, "String", "{}"));
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // If a value is not an integer, the exception ends the loop and only the keys read
                // so far are returned.
                output.put(key, jsonObject.getInt(key));
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return output;
    }

    public static void GenerateTicketBeforeReceipt(Context context, Tavolo tavolo, MovTypeConto conto) {
        ArrayList<StpComanda> arrComande = DBHandler.getInstance(context).getStpComande(tavolo, conto, false);
        for (StpComanda comande : arrComande) {
            ComandeController.AddTicketStampanteComande(context, comande.getDescrizione());
        }
    }

    public static int AddTicketStampanteComande(Context context, String descrizione) {
        // Repeat calls within one print return the same staged number; nothing is saved to
        // preferences here.
        if (mapComandeTicketIncrement.containsKey(descrizione)) {
            return mapComandeTicketIncrement.get(descrizione);
        } else {
            HashMap<String, Integer> savedComande = SavedTicketComanda(context);
            // A printer with no saved counter starts at 1.
            int newCount = savedComande.containsKey(descrizione) ? savedComande.get(descrizione) : 1;
            mapComandeTicketIncrement.put(descrizione, newCount);
            return newCount;
        }
    }

    public static ArrayList<Contatore> getListContatori(Context context, Configuration configuration, ArrayList<StpComanda> arrayList) {
        ArrayList<Contatore> output = new ArrayList<>();
        try {
            // Any other mode returns an empty list, and a JSON failure returns the entries built
            // up to that point.
            if (configuration.getStampaTicketComande() == 1) {
                output.add(new Contatore("Numerazione ticket", GetTicket(context, "")));
            } else if (configuration.getStampaTicketComande() == 2) {
                JSONObject jsonObject = new JSONObject((String) Utils.LoadPreferences("ticket_comande", context, "String", "{}"));
                for (StpComanda item : arrayList) {
                    int contValue = 1;
                    if (jsonObject.has(item.getDescrizione())) {
                        contValue = jsonObject.getInt(item.getDescrizione());
                    }
                    output.add(new Contatore(item.getDescrizione(), contValue));
                }
            }
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return output;
    }

    public static int GetTicket(Context context, String descrizione) {
        if (descrizione.isEmpty()) {
          // This reads the mode 1 counter without advancing it.
          return (Integer) Utils.LoadPreferences("NUMERAZIONE_COMANDE", context, "int", 1);
        } else {
          // A non-empty description also stages that printer in the map as a side effect.
          return AddTicketStampanteComande(context, descrizione);
        }
    }

    public static void AzzeraContatoriTicket(Context context) {
        Utils.SavePreference("ticket_comande", "{}", context);
        Utils.SavePreference("NUMERAZIONE_COMANDE", 1, context);
    }
}

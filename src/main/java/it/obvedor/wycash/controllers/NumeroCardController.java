/*
 * Generates 13-character card numbers for a fidelity profile, either sequentially after the
 * highest id stored for the profile or at random. It retries until the number is neither already
 * tried in the call nor stored in the database. Prepaid and gift cards are checked against the
 * paid-card table, and all other types against the fidelity table. A separate helper appends a
 * weighted check digit.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;

import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.utils.DebugLogger;

import java.security.SecureRandom;
import java.util.ArrayList;

public class NumeroCardController {

    public static String generateNum(FidelityProfilo fidelityProfilo, Context context) {
        String num;
        // Numbers already tried in this call; a repeat is retried without a database query.
        ArrayList<String> generate = new ArrayList<>();
        boolean alreadyUseC;
        DBHandler db = DBHandler.getInstance(context);
        if (!fidelityProfilo.isGeneraRandom()) {
            long idMax;
            if (fidelityProfilo.getType().equals(FidelityProfilo.FidelityType.PREPAGATE) ||
                    fidelityProfilo.getType().equals(FidelityProfilo.FidelityType.GIFT_CARD)) {
                // Prepaid and gift profiles take their last id from the gift records, and other
                // profiles from the fidelity records.
                idMax = db.getLastIdGift(fidelityProfilo.getId());
            } else {
                idMax = db.getLastIdFid(fidelityProfilo.getId());
            }
            do {
                idMax++;
                // Prefix followed by the zero-padded id, 13 characters in total
                num = fidelityProfilo.getPrefisso() + String.format("%" + (13 - fidelityProfilo.getPrefisso().length()) + "s", idMax).replace(" ", "0");
                alreadyUseC = alredyGenerate(generate, num);
                if (!alreadyUseC) {
                    generate.add(num);
                    if (fidelityProfilo.getType().equals(FidelityProfilo.FidelityType.PREPAGATE) ||
                            fidelityProfilo.getType().equals(FidelityProfilo.FidelityType.GIFT_CARD)) {
                        alreadyUseC = db.existsPayedCard(num);
                    } else {
                        alreadyUseC = db.existsFidelity(num, null);
                    }
                }
            } while (alreadyUseC);
        } else {
            SecureRandom random = new SecureRandom();
            do {
                // The prefix plus four random digits is padded with zeros and cut to 4 characters,
                // then 9 random digits follow. Prefix "98" gives "98" plus two random digits. An
                // empty prefix gives four random digits, and a prefix longer than 4 keeps only its
                // first 4 characters.
                num = String.format("%-4s", fidelityProfilo.getPrefisso() + randomDigits(random, 4)).replace(" ", "0").substring(0, 4)
                        + randomDigits(random, 9);
                alreadyUseC = alredyGenerate(generate, num);
                if (!alreadyUseC) {
                    generate.add(num);
                    if (fidelityProfilo.getType().equals(FidelityProfilo.FidelityType.PREPAGATE) ||
                            fidelityProfilo.getType().equals(FidelityProfilo.FidelityType.GIFT_CARD)) {
                        alreadyUseC = db.existsPayedCard(num);
                    } else {
                        alreadyUseC = db.existsFidelity(num, null);
                    }
                }
            } while (alreadyUseC);
        }
        return num;
    }

    /**
     * Each character is an independent digit from 0 to 9 drawn from the given SecureRandom.
     */
    private static String randomDigits(SecureRandom random, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static boolean alredyGenerate(ArrayList<String> generate, String num) {
        for (String gen : generate) {
            if (gen.equals(num)) {
                return true;
            }
        }
        return false;
    }

    // Appends a check digit computed with alternating weights 3 and 1 from the rightmost digit
    public static String calcutateCheckDigit(String num) {
        try {
            String in = new StringBuilder(num)
                    .reverse()
                    .toString();

            int somma = 0;
            for (int i = 0; i < in.length(); i++) {
                int val;
                if ((i + 1) % 2 == 0) {
                    val = 1;
                } else {
                    val = 3;
                }
                somma += val * Integer.parseInt(String.valueOf(in.charAt(i)));
            }

            double check = (Math.ceil(somma / (float) 10) * 10) - somma;

            return num + (int) check;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return "";
    }

}

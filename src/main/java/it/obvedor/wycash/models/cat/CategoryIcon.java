/*
 * Builds, for one kind of venue, a fixed set of product icons, each pairing an image code with a
 * display label. A CategoryIcon takes an IconCategory, fetches that category's list of codes from
 * the enum, and wraps each code in an Icon. Each Icon works out its label once, when it is
 * created, from its code together with the venue category, and takes its image path from the code
 * alone. Callers then read the category name and the icons back, and can fetch an icon by list
 * position or by code. Adding a code means editing both getCodIconFromCategory, which offers the
 * code to a category, and traduceNameImage, which gives it a label.
 */
package it.obvedor.wycash.models.cat;

import android.os.Build;

import java.util.ArrayList;

/**
 * Holds the icons of one category. Every field is final and set in the constructor, and the list
 * is never rebuilt. getIcons hands out the list itself, so callers can still change its contents.
 */
public class CategoryIcon {


    /**
     * Five venue kinds. Besides naming them, the enum supplies the two static lookups the
     * CategoryIcon constructor depends on. Both lookups switch on their argument, so passing null
     * throws NullPointerException rather than reaching their default branch.
     */
    public enum IconCategory {
        COCKTAIL_BAR, //0
        BAR_PASTICCERIA_GELATERIA, //1
        PANINOTECA_FAST_FOOD, //2
        RISTORANTE_PIZZERIA,  //3
        RISTORANTE_ETNICO; //4

        /**
         * Maps each constant to its display text, which is the constant name with underscores
         * turned into spaces. For example, PANINOTECA_FAST_FOOD gives "PANINOTECA FAST FOOD". The
         * constructor stores the result once in categoriaName.
         */
        public static String getNameCategory(IconCategory category) {
            switch (category) {
                case BAR_PASTICCERIA_GELATERIA:
                    return "BAR PASTICCERIA GELATERIA";
                case COCKTAIL_BAR:
                    return "COCKTAIL BAR";
                case PANINOTECA_FAST_FOOD:
                    return "PANINOTECA FAST FOOD";
                case RISTORANTE_ETNICO:
                    return "RISTORANTE ETNICO";
                case RISTORANTE_PIZZERIA:
                    return "RISTORANTE PIZZERIA";
                // All five constants are handled above and null throws at the switch, so this
                // empty-name branch is not reached with the current enum.
                default:
                    return "";
            }
        }

        /**
         * Returns the icon codes offered for a category, each array in ascending order. The
         * constructor turns each entry into one Icon, so array order becomes the list order that
         * getIconByPosition indexes. A new array is built on every call, so changing a returned
         * array does not affect later calls.
         */
        public static int[] getCodIconFromCategory(IconCategory category) {
            switch (category) {
                case BAR_PASTICCERIA_GELATERIA:
                    // Thirty-six codes, so position 0 of this category's list is code 1 and
                    // position 35 is code 97.
                    int[] codIconBarGel = {1, 2, 3, 12, 49, 50, 53, 54, 55, 56, 57, 59, 60, 63, 64
                            , 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 87, 97};
                    return codIconBarGel;
                case COCKTAIL_BAR:
                    // Each code here resolves directly for COCKTAIL_BAR in traduceNameImage. For
                    // example, 27 gives "APERITIVO" instead of the "SPIEDINI" that
                    // PANINOTECA_FAST_FOOD and RISTORANTE_PIZZERIA get, and 64 gives "SANDWICH".
                    int[] codIconCockt = {1, 2, 3, 4, 20, 21, 27, 34, 36, 37, 39, 46, 47, 49, 51, 52, 55, 59, 64, 65,
                            70, 72, 73, 74, 78, 79, 80, 81, 82, 83, 84, 85, 86, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97};
                    return codIconCockt;
                case PANINOTECA_FAST_FOOD:
                    // Some shared codes read differently for this category: 62 becomes "PANINO",
                    // 63 "HOT DOG", 64 "TOAST" and 15 "POP CORN".
                    int[] codIconPaninot = {12, 13, 14, 15, 17, 18, 20, 24, 25, 26, 27, 28, 29, 36, 37, 41, 46, 47, 48,
                            50, 51, 52, 53, 54, 55, 60, 61, 62, 63, 64, 65, 66, 68, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
                            80, 81, 82, 83, 84, 85, 86, 94, 95, 96, 97};
                    return codIconPaninot;
                case RISTORANTE_ETNICO:
                    // Many low codes get their own labels for this category, such as 1 giving
                    // "FUTOMAKI", 14 "GOULASH", 26 "WURSTEL" and 41 "COUS COUS".
                    int[] codIconEtnic = {1, 2, 3, 4, 11, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
                            28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 49, 50,
                            55, 59, 62, 63, 70, 71, 72, 73, 74, 75, 79, 80, 81, 82, 83, 84, 85, 86, 88, 89, 90, 91,
                            92, 93, 94, 95, 96, 97};
                    return codIconEtnic;
                case RISTORANTE_PIZZERIA:
                    // This is the only category list that contains codes 5 through 10.
                    int[] codIconPizzeria = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                            21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,
                            45, 46, 47, 48, 51, 52, 53, 54, 55, 57, 61, 62, 68, 70, 71, 72, 73, 74, 79, 80, 81, 82,
                            83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97};
                    return codIconPizzeria;
                default:
                    // A single code 0, which would be labelled "VUOTO" through the outer default
                    // of traduceNameImage. Like the name lookup's default, it is not reached with
                    // the five constants.
                    int[] codIconall = new int[]{0};
                    return codIconall;
            }
        }

    }


    /**
     * The category this instance was built for. The name and icon list below are derived from it
     * once and never recomputed.
     */
    private final IconCategory category;
    private final String categoriaName;
    /**
     * One Icon per code from getCodIconFromCategory, kept in array order.
     */
    private final ArrayList<Icon> icons;

    /**
     * Builds everything eagerly: the display name, then the full icon list, with each Icon
     * resolving its own label in its constructor. A null category throws NullPointerException at
     * the getNameCategory switch before the list is created.
     */
    public CategoryIcon(IconCategory category) {
        this.category = category;
        this.categoriaName = IconCategory.getNameCategory(category);
        int[] codIconArray = IconCategory.getCodIconFromCategory(category);
        icons = new ArrayList<>();
        for (int i : codIconArray) {
            // Icon is a non-static inner class, so each one created here keeps a reference to this
            // CategoryIcon as its enclosing instance. Its label comes from the code and the
            // category passed here.
            icons.add(new Icon(i, category));
        }

    }

    /**
     * Pairs a code with a label that depends on both the code and the venue. The same code can
     * read differently per category; for example, code 1 is "APERITIVO" for COCKTAIL_BAR but
     * "FUTOMAKI" for RISTORANTE_ETNICO.
     */
    public class Icon {
        /**
         * Serves as the key matched by getIconByCod and as the file number used by getImage.
         */
        private final int codImage;
        /**
         * Fixed at construction, so it does not follow any later change in categories.
         */
        private final String nomeImage;

        public Icon(int codImage, IconCategory category) {
            this.codImage = codImage;
            // codImage must be assigned before this call, because traduceNameImage switches on
            // that field. In the reverse order the field would still be 0, and every icon would be
            // labelled "VUOTO".
            this.nomeImage = traduceNameImage(category);
        }

        public int getCodImage() {
            return codImage;
        }

        public String getNameImage() {
            return nomeImage;
        }

        /**
         * Builds a relative path from the code alone, ignoring the category; for example, code 72
         * gives "producticons/72.png". Every category that offers a code therefore shows the same
         * image for it, even when the labels differ.
         */
        public String getImage() {
            return "producticons/" + codImage + ".png";
        }

        // Categories without a match in a case fall through to the next case
        private String traduceNameImage(IconCategory category) {

            // Outer switch on the code, inner switch on the category. For example, code 11 with
            // COCKTAIL_BAR matches nothing in case 11, so control runs on into case 12, whose
            // default returns "SFORMATO". Checked list by list, every code offered in
            // getCodIconFromCategory gets a direct match for its own category, so this run-on only
            // happens for pairs those lists do not offer.
            switch (codImage) {
                // Codes 1 to 4 give a distinct label per venue. A category that is not named runs
                // on: PANINOTECA_FAST_FOOD with code 1 passes through cases 2, 3 and 4 unmatched
                // and ends at "TORTELLINI" in case 5.
                case 1:
                    switch (category) {
                        case COCKTAIL_BAR:
                            return "APERITIVO";
                        case BAR_PASTICCERIA_GELATERIA:
                            return "PIZZETTE";
                        case RISTORANTE_PIZZERIA:
                            return "ANTIPASTO";
                        case RISTORANTE_ETNICO:
                            return "FUTOMAKI";
                    }
                case 2:
                    switch (category) {
                        case COCKTAIL_BAR:
                            return "APERITIVO";
                        case BAR_PASTICCERIA_GELATERIA:
                            return "SALATINI";
                        case RISTORANTE_PIZZERIA:
                            return "ANTIPASTO MISTO";
                        case RISTORANTE_ETNICO:
                            return "HOSOMAKI";
                    }
                case 3:
                    switch (category) {
                        case COCKTAIL_BAR:
                            return "APERITIVO";
                        case BAR_PASTICCERIA_GELATERIA:
                            return "MIGNON / SALATINI";
                        case RISTORANTE_PIZZERIA:
                            return "ANTIPASTO";
                        case RISTORANTE_ETNICO:
                            return "NIGIRI";
                    }
                // BAR_PASTICCERIA_GELATERIA and PANINOTECA_FAST_FOOD have no branch here, so both
                // continue into case 5 and get "TORTELLINI".
                case 4:
                    switch (category) {
                        case COCKTAIL_BAR:
                            return "APERITIVO";
                        case RISTORANTE_PIZZERIA:
                            return "ANTIPASTO";
                        case RISTORANTE_ETNICO:
                            return "SASHIMI";
                    }
                // An inner switch holding only a default returns the same label for every
                // category, and it stops any run-on arriving from the cases above.
                case 5:
                    switch (category) {
                        default:
                            return "TORTELLINI";
                    }
                // Codes 6 to 9 all share one label, whatever the category.
                case 6:
                case 7:
                case 8:
                case 9:
                    switch (category) {
                        default:
                            return "PRIMI PIATTI";
                    }
                case 10:
                    switch (category) {
                        default:
                            return "SPAGHETTI";

                    }
                // Only the two restaurant categories match here. The others continue into case 12,
                // where BAR_PASTICCERIA_GELATERIA gets "FETTA DI TORTA" and PANINOTECA_FAST_FOOD
                // gets "PASTICCIO".
                case 11:
                    switch (category) {
                        case RISTORANTE_PIZZERIA:
                            return "RISOTTO";
                        case RISTORANTE_ETNICO:
                            return "RISO";
                    }
                // The default returns "SFORMATO", which is also code 13's label. A default equal
                // to the next code's label recurs at codes 16, 22, 27, 33, 41, 49, 55, 60, 64, 71
                // and 83.
                case 12:
                    switch (category) {
                        case BAR_PASTICCERIA_GELATERIA:
                            return "FETTA DI TORTA";
                        case PANINOTECA_FAST_FOOD:
                        case RISTORANTE_PIZZERIA:
                            return "PASTICCIO";
                        default:
                            return "SFORMATO";
                    }
                case 13:
                    switch (category) {
                        default:
                            return "SFORMATO";
                    }
                // An unmatched category runs on through case 15, then stops at case 16. For
                // example, COCKTAIL_BAR with code 14 matches neither case and ends at case 16's
                // default, "BISTECCA".
                case 14:
                    switch (category) {
                        case PANINOTECA_FAST_FOOD:
                        case RISTORANTE_PIZZERIA:
                            return "PIETANZA AL FORNO";
                        case RISTORANTE_ETNICO:
                            return "GOULASH";
                    }
                // COCKTAIL_BAR and BAR_PASTICCERIA_GELATERIA find no branch here and continue into
                // case 16.
                case 15:
                    switch (category) {
                        case PANINOTECA_FAST_FOOD:
                            return "POP CORN";
                        case RISTORANTE_PIZZERIA:
                            return "RISO";
                        case RISTORANTE_ETNICO:
                            return "RISO BASMATI";
                    }
                // The default "BISTECCA" is also code 17's label, so categories other than the two
                // restaurants read code 16 the same as code 17.
                case 16:
                    switch (category) {
                        case RISTORANTE_PIZZERIA:
                            return "MINESTRA";
                        case RISTORANTE_ETNICO:
                            return "ZUPPA";
                        default:
                            return "BISTECCA";

                    }
                case 17:
                    switch (category) {
                        default:
                            return "BISTECCA";
                    }
                case 18:
                    switch (category) {
                        default:
                            return "CARNE ALLA GRIGLIA";
                    }
                case 19:
                    switch (category) {
                        default:
                            return "BRACIOLA";
                    }
                case 20:
                    switch (category) {
                        default:
                            return "HAMBURGER";
                    }
                case 21:
                    switch (category) {
                        default:
                            return "COSTINE/COSTICINE";
                    }
                // Only the two restaurant categories get their own labels here. Every other
                // category takes the default, "STINCO DI CARNE".
                case 22:
                    switch (category) {
                        case RISTORANTE_PIZZERIA:
                            return "GRIGLIATA MISTA";
                        case RISTORANTE_ETNICO:
                            return "CARNI MISTA";
                        default:
                            return "STINCO DI CARNE";
                    }
                case 23:
                    switch (category) {
                        default:
                            return "STINCO DI CARNE";
                    }
                case 24:
                    switch (category) {
                        default:
                            return "AFFETATTO";
                    }
                case 25:
                    switch (category) {
                        default:
                            return "AFFETTATI/ SALUMI MISTI";
                    }
                // Unmatched categories continue into case 27, with different results: COCKTAIL_BAR
                // gets "APERITIVO" there, while BAR_PASTICCERIA_GELATERIA reaches the default,
                // "COSCIA DI POLLO".
                case 26:
                    switch (category) {
                        case PANINOTECA_FAST_FOOD:
                        case RISTORANTE_PIZZERIA:
                            return "SALSICCE";
                        case RISTORANTE_ETNICO:
                            return "WURSTEL";
                    }
                // All categories except BAR_PASTICCERIA_GELATERIA have a branch here, and that one
                // falls to the default, "COSCIA DI POLLO".
                case 27:
                    switch (category) {
                        case COCKTAIL_BAR:
                            return "APERITIVO";
                        case PANINOTECA_FAST_FOOD:
                        case RISTORANTE_PIZZERIA:
                            return "SPIEDINI";
                        case RISTORANTE_ETNICO:
                            return "YAKITORI";
                        default:
                            return "COSCIA DI POLLO";
                    }
                case 28:
                    switch (category) {
                        default:
                            return "COSCIA DI POLLO";
                    }
                case 29:
                    switch (category) {
                        default:
                            return "POLLO";
                    }
                case 30:
                    switch (category) {
                        default:
                            return "INSALATA DI PESCE";
                    }
                case 31:
                    switch (category) {
                        default:
                            return "PIATTO DI PESCE";
                    }
                case 32:
                    switch (category) {
                        default:
                            return "CALAMARI";
                    }
                // The restaurants differ only in wording. Other categories share the default
                // "CROSTACEI" with code 34.
                case 33:
                    switch (category) {
                        case RISTORANTE_PIZZERIA:
                            return "ASTICE/ARAGOSTA";
                        case RISTORANTE_ETNICO:
                            return "ARAGOSTA";
                        default:
                            return "CROSTACEI";
                    }
                case 34:
                    switch (category) {
                        default:
                            return "CROSTACEI";
                    }
                case 35:
                    switch (category) {
                        default:
                            return "VERDURE MISTE";
                    }
                case 36:
                    switch (category) {
                        default:
                            return "INSALATA MISTA";
                    }
                case 37:
                    switch (category) {
                        default:
                            return "INSALATA";
                    }
                case 38:
                    switch (category) {
                        default:
                            return "VERDURE BOLLITE";
                    }
                case 39:
                    switch (category) {
                        default:
                            return "VERDURE GRIGLIATE";
                    }
                case 40:
                    switch (category) {
                        default:
                            return "PURÉ";
                    }
                // RISTORANTE_PIZZERIA and PANINOTECA_FAST_FOOD share one label here. The bar
                // categories get "PISELLI", the same as code 42.
                case 41:
                    switch (category) {
                        case RISTORANTE_PIZZERIA:
                        case PANINOTECA_FAST_FOOD:
                            return "INSALATA DI RISO";
                        case RISTORANTE_ETNICO:
                            return "COUS COUS";
                        default:
                            return "PISELLI";
                    }
                case 42:
                    switch (category) {
                        default:
                            return "PISELLI";
                    }
                case 43:
                    switch (category) {
                        default:
                            return "FAGIOLI";
                    }
                case 44:
                    switch (category) {
                        default:
                            return "LEGUMI VARI";
                    }
                case 45:
                    switch (category) {
                        default:
                            return "FRUTTA";
                    }
                case 46:
                    switch (category) {
                        default:
                            return "FORMAGGIO";
                    }
                case 47:
                    switch (category) {
                        default:
                            return "PATATINE FRITTE";
                    }
                // Only PANINOTECA_FAST_FOOD and RISTORANTE_PIZZERIA match here. The others
                // continue into case 49, where COCKTAIL_BAR and BAR_PASTICCERIA_GELATERIA get
                // "TARTINE" and RISTORANTE_ETNICO gets "NACHOS".
                case 48:
                    switch (category) {
                        case PANINOTECA_FAST_FOOD:
                            return "COLAZIONE ALL'INGLESE";
                        case RISTORANTE_PIZZERIA:
                            return "PANCETTA E UOVA";
                    }
                case 49:
                    switch (category) {
                        case COCKTAIL_BAR:
                        case BAR_PASTICCERIA_GELATERIA:
                            return "TARTINE";
                        case RISTORANTE_ETNICO:
                            return "NACHOS";
                        default:
                            return "SALSE";

                    }
                case 50:
                    switch (category) {
                        default:
                            return "SALSE";
                    }
                case 51:
                    switch (category) {
                        default:
                            return "FETTA DI PIZZA";
                    }
                case 52:
                    switch (category) {
                        default:
                            return "PIZZA";
                    }
                case 53:
                    switch (category) {
                        default:
                            return "GELATO";
                    }
                case 54:
                    switch (category) {
                        default:
                            return "GELATO CONFEZIONATO";
                    }
                // All five constants are matched, so the "BISCOTTO" default is not reached with
                // the current enum.
                case 55:
                    switch (category) {
                        case COCKTAIL_BAR:
                            return "SALSA";
                        case BAR_PASTICCERIA_GELATERIA:
                            return "COPPA GELATO";
                        case PANINOTECA_FAST_FOOD:
                            return "DOLCE IN COPPA";
                        case RISTORANTE_PIZZERIA:
                            return "DOLCE IN COPPA";
                        case RISTORANTE_ETNICO:
                            return "SALSA";

                        default:
                            return "BISCOTTO";
                    }
                case 56:
                    switch (category) {
                        default:
                            return "BISCOTTO";
                    }

                case 57:
                    switch (category) {
                        default:
                            return "BISCOTTI";
                    }

                // Gives an empty label for any category. Code 58 appears in none of the category
                // lists.
                case 58:
                    switch (category) {
                        default:
                            return "";
                    }

                case 59:
                    switch (category) {
                        default:
                            return "SALATINI";
                    }

                // Both bar-style categories that offer this code get "PIADINA". COCKTAIL_BAR and
                // RISTORANTE_PIZZERIA take the default, "PANE FRESCO".
                case 60:
                    switch (category) {
                        case BAR_PASTICCERIA_GELATERIA:
                            return "PIADINA";
                        case PANINOTECA_FAST_FOOD:
                            return "PIADINA";
                        case RISTORANTE_ETNICO:
                            return "BURRITO";
                        default:
                            return "PANE FRESCO";
                    }

                case 61:
                    switch (category) {
                        default:
                            return "PANE FRESCO";
                    }

                // The two bar categories find no branch here and continue into case 63. There
                // BAR_PASTICCERIA_GELATERIA gets "PANINO", while COCKTAIL_BAR runs on again into
                // case 64 and gets "SANDWICH".
                case 62:
                    switch (category) {
                        case RISTORANTE_PIZZERIA:
                        case RISTORANTE_ETNICO:
                            return "HAMBURGER";
                        case PANINOTECA_FAST_FOOD:
                            return "PANINO";
                    }

                // COCKTAIL_BAR and RISTORANTE_PIZZERIA continue into case 64, giving "SANDWICH"
                // and "CLUB SANDWICH" respectively.
                case 63:
                    switch (category) {
                        case BAR_PASTICCERIA_GELATERIA:
                            return "PANINO";
                        case PANINOTECA_FAST_FOOD:
                        case RISTORANTE_ETNICO:
                            return "HOT DOG";
                    }
                case 64:
                    switch (category) {
                        case COCKTAIL_BAR:
                            return "SANDWICH";
                        case BAR_PASTICCERIA_GELATERIA:
                            return "TRAMEZZINO";
                        case PANINOTECA_FAST_FOOD:
                            return "TOAST";
                        default:
                            return "CLUB SANDWICH";
                    }

                case 65:
                    switch (category) {
                        default:
                            return "CLUB SANDWICH";
                    }

                case 66:
                    switch (category) {
                        default:
                            return "CORNETTO";
                    }

                case 67:
                    switch (category) {
                        default:
                            return "CARAMELLE";
                    }

                case 68:
                    switch (category) {
                        default:
                            return "TORTA";
                    }

                case 69:
                    switch (category) {
                        default:
                            return "TORTINO";
                    }

                case 70:
                    switch (category) {
                        default:
                            return "FETTA DI DOLCE";
                    }

                // The label given for BAR_PASTICCERIA_GELATERIA is returned exactly as written.
                // COCKTAIL_BAR takes the default, which matches code 72's "CAFFÈ".
                case 71:
                    switch (category) {
                        case BAR_PASTICCERIA_GELATERIA:
                            return "CUPCALE";
                        case PANINOTECA_FAST_FOOD:
                        case RISTORANTE_PIZZERIA:
                            return "GELATO";
                        case RISTORANTE_ETNICO:
                            return "MUFFIN";
                        default:
                            return "CAFFÈ";
                    }

                case 72:
                    switch (category) {
                        default:
                            return "CAFFÈ";
                    }

                case 73:
                    switch (category) {
                        default:
                            return "CAFFÈ MACCHIATO";
                    }

                case 74:
                    switch (category) {
                        default:
                            return "CAPPUCCINO";
                    }

                case 75:
                    switch (category) {
                        default:
                            return "TÈ / TISANA";
                    }

                case 76:
                    switch (category) {
                        default:
                            return "BIBITA DA ASPORTO";
                    }

                case 77:
                    switch (category) {
                        default:
                            return "BIBITA DA ASPORTO";
                    }

                case 78:
                    switch (category) {
                        default:
                            return "SUCCO DI FRUTTA";
                    }

                case 79:
                    switch (category) {
                        default:
                            return "BIBITA IN LATTINA";
                    }

                case 80:
                    switch (category) {
                        default:
                            return "ACQUA NATURALE";
                    }

                case 81:
                    switch (category) {
                        default:
                            return "ACQUA FRIZZANTE";
                    }

                case 82:
                    switch (category) {
                        default:
                            return "BICCHIERE D’ACQUA";
                    }

                // All five constants are matched, so the default is not reached with the current
                // enum. Only the wording differs: three categories get "BIBITA/COCKTAIL", two get
                // "BIBITA".
                case 83:
                    switch (category) {
                        case COCKTAIL_BAR:
                        case RISTORANTE_PIZZERIA:
                        case RISTORANTE_ETNICO:
                            return "BIBITA/COCKTAIL";
                        case BAR_PASTICCERIA_GELATERIA:
                        case PANINOTECA_FAST_FOOD:
                            return "BIBITA";
                        default:
                            return "BEVANDA/BIRRA BOTTIGLIA";
                    }

                case 84:
                    switch (category) {
                        default:
                            return "BEVANDA/BIRRA BOTTIGLIA";
                    }

                case 85:
                    switch (category) {
                        default:
                            return "BIRRA ALLA SPINA";
                    }

                case 86:
                    switch (category) {
                        default:
                            return "BIRRA PICCOLA ALLA SPINA";
                    }

                case 87:
                    switch (category) {
                        default:
                            return "BICCHIERE DI VINO";
                    }

                case 88:
                    switch (category) {
                        default:
                            return "VINO BIANCO";
                    }

                case 89:
                    switch (category) {
                        default:
                            return "VINO ROSSO";
                    }

                case 90:
                    switch (category) {
                        default:
                            return "SPUMANTE";
                    }

                case 91:
                    switch (category) {
                        default:
                            return "AMARO";
                    }

                case 92:
                    switch (category) {
                        default:
                            return "COCKTAIL";
                    }

                case 93:
                    switch (category) {
                        default:
                            return "PRODOTTO SURGELATO";
                    }

                case 94:
                    switch (category) {
                        default:
                            return "PIATTO SENZA GLUTINE";
                    }

                // This label contains a line break, so it spans two lines wherever it is displayed
                // as is.
                case 95:
                    switch (category) {
                        default:
                            return "PIATTO\nVEGANO";
                    }

                case 96:
                    switch (category) {
                        default:
                            return "PIATTO PICCANTE";
                    }

                case 97:
                    switch (category) {
                        default:
                            return "COPERTO";
                    }

                // Codes 98 and 99 give an empty label with no inner switch. Neither appears in any
                // category list.
                case 98:
                case 99:
                    return "";

                // Any other code, such as 0, a negative number or anything above 99, is labelled
                // "VUOTO".
                default:
                    return "VUOTO";
            }

        }

    }

    /**
     * The category passed to the constructor.
     */
    public IconCategory getCategory() {
        return category;
    }

    /**
     * The display name computed once by getNameCategory.
     */
    public String getCategoriaName() {
        return categoriaName;
    }

    /**
     * Returns the internal list, not a copy, so adding or removing through it changes what
     * getIconByPosition and getIconByCod see afterwards.
     */
    public ArrayList<Icon> getIcons() {
        return icons;
    }

    /**
     * Returns null when pos is at or past the end, for example pos 36 on the 36-icon
     * BAR_PASTICCERIA_GELATERIA list. A negative pos is not caught here and makes ArrayList.get
     * throw IndexOutOfBoundsException.
     */
    public Icon getIconByPosition(int pos) {
        if (pos < icons.size()) {
            return icons.get(pos);
        } else
            return null;
    }

    /**
     * Finds the icon carrying the given code, or returns null when this category does not offer
     * it. Streams are only available from API level 24, Build.VERSION_CODES.N, so older devices
     * take the plain loop. Both paths give the same icon as long as codes are unique, as they are
     * in every array from getCodIconFromCategory.
     */
    public Icon getIconByCod(int codeIcon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // findAny on a parallel stream may return any matching element. If duplicate codes
            // were added through getIcons, this path could return a different icon than the loop,
            // which returns the first match.
            return icons.parallelStream().filter(icon -> icon.getCodImage() == codeIcon)
                    .findAny()
                    .orElse(null);
        } else {
            Icon selectedIcon = null;
            for (Icon icon : icons) {
                // selectedIcon is reset to null for every icon that does not match, so the check
                // below returns at the first match.
                selectedIcon = icon.getCodImage() == codeIcon ? icon : null;
                if (selectedIcon != null) {
                    return selectedIcon;
                }
            }
            // Reached when no icon has the code, including when the list is empty.
            return null;
        }
    }
}

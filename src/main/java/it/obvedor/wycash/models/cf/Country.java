package it.obvedor.wycash.models.cf;

/**
 * Country of the registry (tb_country): id, English short name, ISO 3166 alpha-2 code.
 */
public class Country {

    private final int id;
    private final String description;
    private final String iso2;

    public Country(int id, String description, String iso2) {
        this.id = id;
        this.description = description;
        this.iso2 = iso2;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getIso2() {
        return iso2;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Italy as stored in tb_country (row 109), the default when no country is chosen.
     */
    public static Country getItaly() {
        return new Country(109, "Italy", "IT");
    }

}

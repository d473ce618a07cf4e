package it.brasabex.library.printerlibrary.axon;

/**
 * Axon fiscal printer families, by the model code the printer reports in its info reply.
 */
public enum DeviceType {
    TRE_CENT(300), OTTO_CENT(800);

    private final int code;

    DeviceType(int code) {
        this.code = code;
    }

    /** The family for a reported model code, or null for a model not listed here. */
    public static DeviceType fromCode(int code) {
        for (DeviceType type : values())
            if (type.code == code)
                return type;
        return null;
    }
}

package me.dortetix.tomvpn;

/**
 * XML resource IDs: backup_rules is 0x7F120000, the first entry of its type.
 */
public final class R$xml {
    public static final int backup_rules = 2131886080;
    public static final int data_extraction_rules = 2131886081;

    private R$xml() {
    }
}

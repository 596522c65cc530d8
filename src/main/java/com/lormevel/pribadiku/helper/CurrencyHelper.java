package com.lormevel.pribadiku.helper;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Rupiah text as the screens show it: "Rp. " and the whole amount with dots between the
 * thousands, e.g. 1500000 as "Rp. 1.500.000", and -25000 as "-Rp. 25.000".
 */
public class CurrencyHelper {

    private static final String PREFIX = "Rp. ";

    /**
     * Takes plain digits ("1500000", "-1500000") or text that is already formatted
     * ("Rp. 1.500.000"): only the digits count, and a leading '-' makes the amount negative.
     * Leading zeros go ("05" gives "Rp. 5"). Text without any digit, "" included, gives "", so an
     * emptied amount field stays empty.
     */
    public static String convertToRupiah(String value) {
        String digits = value.replaceAll("\\D", "");
        if (digits.length() == 0) {
            return "";
        }

        BigInteger amount = new BigInteger(digits);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        String sign = isNegative(value) && amount.signum() != 0 ? "-" : "";
        return sign + PREFIX + format.format(amount);
    }

    /**
     * The reverse of convertToRupiah: "Rp. 1.500.000" gives 1500000, "-Rp. 25.000" gives -25000,
     * and text without any digit, "" included, gives 0.
     */
    public static long convertRupiahToNumber(String rupiah) {
        String digits = rupiah.replaceAll("\\D", "");
        if (digits.length() == 0) {
            return 0;
        }

        long amount = Long.parseLong(digits);
        return isNegative(rupiah) ? -amount : amount;
    }

    private static boolean isNegative(String value) {
        return value.trim().startsWith("-");
    }
}

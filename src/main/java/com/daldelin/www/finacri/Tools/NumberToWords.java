/*
 * convert handles zero itself and otherwise trims the leading space, since each part that words
 * returns begins with a space.
 */
package com.daldelin.www.finacri.Tools;

/**
 * Spells an amount in the Indian system, e.g. 1550000 as "Fifteen Lakh Fifty Thousand".
 */
public class NumberToWords {
    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven",
            "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
            "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
            "Seventy", "Eighty", "Ninety"};

    public static String convert(long number) {
        return number == 0 ? "Zero" : words(number).trim();
    }

    private static String words(long n) {
        // Splits off the largest Indian unit and recurses on both parts. For example, 250000000
        // gives words(25) + " Crore" + words(0) = " Twenty Five Crore", and a quotient of 100 or
        // more recurses again, so 1000000000 gives " One Hundred Crore".
        if (n >= 10000000) return words(n / 10000000) + " Crore" + words(n % 10000000);
        if (n >= 100000) return words(n / 100000) + " Lakh" + words(n % 100000);
        if (n >= 1000) return words(n / 1000) + " Thousand" + words(n % 1000);
        if (n >= 100) return words(n / 100) + " Hundred" + words(n % 100);
        // Covers 20 to 99, e.g. 47 gives " Forty" followed by " Seven"; values below 20 come
        // straight from ONES.
        if (n >= 20) return " " + TENS[(int) (n / 10)] + words(n % 10);
        // Zero returns an empty string, so round numbers add no trailing word, e.g. 3000 is "
        // Three Thousand".
        return n == 0 ? "" : " " + ONES[(int) n];
    }
}

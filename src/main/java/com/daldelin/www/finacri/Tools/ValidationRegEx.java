package com.daldelin.www.finacri.Tools;

/**
 * Used with String.matches, which must match the whole input, so no anchors are needed.
 */
public class ValidationRegEx {
    // Ten digits, starting 6 to 9 as Indian mobile numbers do
    public static final String MOBILE_REGEX = "[6-9][0-9]{9}";
    public static final String EMAIL_REGEX = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
}

package lib.frame.core.util.common;

import java.util.regex.Pattern;

/**
 * Recognises mainland mobile numbers, resident ID card numbers and bank card numbers, and masks
 * their middle digits for display.
 */
public final class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern BANK_CARD = Pattern.compile("^\\d{16,19}$");

    private PhoneValidator() {
    }

    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    public static boolean isIdCardNumber(String text) {
        return text != null && ID_CARD.matcher(text.trim()).matches();
    }

    public static boolean isBankCardNumber(String text) {
        return text != null && BANK_CARD.matcher(text.trim()).matches();
    }

    /** 13812345678 -> 138****5678 */
    public static String maskMobileNumber(String text) {
        return mask(text.trim(), 3, 4);
    }

    /** Keeps the first 4 and the last 4 characters. */
    public static String maskIdCardNumber(String text) {
        return mask(text.trim(), 4, 4);
    }

    /** Keeps the first 4 and the last 4 digits. */
    public static String maskBankCardNumber(String text) {
        return mask(text.trim(), 4, 4);
    }

    private static String mask(String text, int head, int tail) {
        StringBuilder masked = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - tail)).toString();
    }
}

package com.hp.jcore.clif;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages of the CLI return codes.
 */
public class CLIReturnCode {

    private static final String resourceBundleName =
        "com.hp.jcore.clif.resource.CLIReturnCode";

    /**
     * The message of a return code in the given locale, with its arguments
     * formatted in.
     */
    public static String getFormattedMessage(Locale locale, int code,
            Object[] args) {
        ResourceBundle res = ResourceBundle.getBundle(resourceBundleName,
                locale);
        // The bundle key is the code in decimal, so code 3 reads key "3". A missing key throws
        // MissingResourceException.
        return MessageFormat.format(res.getString(String.valueOf(code)), args);
    }
}

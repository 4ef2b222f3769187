/*
 * Looks up message templates in ExtensionManagerBundle through a bundle loaded once at class
 * initialization, and fills placeholders only when an argument array is given.
 */
package oracle.vb.internal.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.vb.internal.resource.ExtensionManagerBundle;

/**
 * To fetch resource string for {@link ExtensionManagerBundle} using resources keys
 */
public final class ResourceHelper
{
    public static String getMessage (String pKey, Object[] pArguments) {
        String msg = s_resource.getString(pKey);
        if (pArguments != null) {
            msg = MessageFormat.format(msg, pArguments);
        }
        return msg;
    }

    private static ResourceBundle s_resource = ResourceBundle.getBundle(ExtensionManagerBundle.class.getName());
}

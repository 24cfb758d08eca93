/*
 * Stand-in for the device's charset lookup (the host's part, not the app's): Android finds a charset by its name
 * whatever the '_' and '-' in it, so "UTF_8" (what android.util.Xml.Encoding.UTF_8.toString() gives) names UTF-8
 * there. The desktop JVM knows no such alias; this provider, registered in
 * META-INF/services/java.nio.charset.spi.CharsetProvider, gives the tests' JVM the same lookup.
 */
package device;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

public class DeviceCharsets extends CharsetProvider {
    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }

    @Override
    public Charset charsetForName(String name) {
        String wanted = fold(name);
        for (Charset charset : Charset.availableCharsets().values()) {
            if (fold(charset.name()).equals(wanted)) {
                return charset;
            }
        }
        return null;
    }

    private static String fold(String name) {
        return name.replace("_", "").replace("-", "").toUpperCase(java.util.Locale.ROOT);
    }
}

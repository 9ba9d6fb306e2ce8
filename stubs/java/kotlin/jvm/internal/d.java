// Stand-in for Kotlin's shrunk class reference (kotlin.jvm.internal.d): the Java class (i) and the table (k) of
// Java class names that Kotlin names differently, which MultiDispatch.get uses to build a view model's key.
package kotlin.jvm.internal;

import java.util.HashMap;
import java.util.Map;

public final class d {
    public static final Map<String, String> k = new HashMap<>();

    static {
        String[] names = {
            "boolean", "Boolean", "java.lang.Boolean", "Boolean", "char", "Char", "java.lang.Character", "Char",
            "byte", "Byte", "java.lang.Byte", "Byte", "short", "Short", "java.lang.Short", "Short",
            "int", "Int", "java.lang.Integer", "Int", "float", "Float", "java.lang.Float", "Float",
            "long", "Long", "java.lang.Long", "Long", "double", "Double", "java.lang.Double", "Double",
            "java.lang.Object", "Any", "java.lang.String", "String", "java.lang.CharSequence", "CharSequence",
            "java.lang.Number", "Number", "java.lang.Throwable", "Throwable", "java.lang.Comparable", "Comparable",
            "java.lang.Enum", "Enum", "java.lang.Cloneable", "Cloneable",
        };
        for (int j = 0; j < names.length; j += 2) {
            k.put(names[j], "kotlin." + names[j + 1]);
        }
    }

    public final Class<?> i;

    public d(Class<?> i) {
        this.i = i;
    }
}

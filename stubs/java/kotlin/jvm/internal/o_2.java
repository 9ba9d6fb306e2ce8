// Stand-in for Kotlin's shrunk Reflection.getOrCreateKotlinClass (kotlin.jvm.internal.o_2.a).
package kotlin.jvm.internal;

public final class o_2 {
    public static d a(Class<?> c) {
        return new d(c);
    }
}

/*
 * Stand-in for the third-party library that AppApplication.initThirdParty() starts under its
 * obfuscated name l.m.a.a.a (see d): its last setup step, accepted and doing nothing here.
 */
package l.m.a.a.a;

public final class b {
    private b() {
    }

    public static void a() {
    }
}

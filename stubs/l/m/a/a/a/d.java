/*
 * Stand-in for the third-party library that AppApplication.initThirdParty() starts under its
 * obfuscated name l.m.a.a.a (d.c(), d.b(), d.a(), b.a()). No served library could be matched to
 * these calls, so its setup steps are accepted and do nothing here.
 */
package l.m.a.a.a;

public final class d {
    private d() {
    }

    public static void a() {
    }

    public static void b() {
    }

    public static void c() {
    }
}

// Stand-in for mPaaS's national-cryptography (GM) adapter. No GM TLS engine is present here, so GM is
// switched off: no switch bits, the plain type, and no GM failures allowed before falling back.
package com.mpaas.gm.adapter.api;

public final class MPGm {
    private MPGm() {
    }

    public static int getGMSwitch() {
        return 0;
    }

    public static GMType getGmType() {
        return GMType.NONE;
    }

    public static int getAllowFailedTimes() {
        return 0;
    }
}

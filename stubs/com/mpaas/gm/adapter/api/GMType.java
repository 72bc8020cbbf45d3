// Stand-in for mPaaS's national-cryptography (GM) adapter: which TLS suite family is in use.
package com.mpaas.gm.adapter.api;

public enum GMType {
    NONE, GM
}

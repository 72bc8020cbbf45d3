package app.network.util;

import java.util.concurrent.atomic.AtomicInteger;

/** Ids of RPC calls: 1, 2, 3 ... for the life of the process. */
public final class RpcIdSequence {
    private static final RpcIdSequence INSTANCE = new RpcIdSequence();
    private final AtomicInteger last = new AtomicInteger();

    private RpcIdSequence() {
    }

    public static RpcIdSequence getInstance() {
        return INSTANCE;
    }

    public int next() {
        return last.incrementAndGet();
    }
}

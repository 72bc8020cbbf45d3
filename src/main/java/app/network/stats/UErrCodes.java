/*
 * Holds the numbers joined as category "_" source; with these values a canceled dtn failure reads
 * "3_1".
 */
package app.network.stats;

/** Parts of U_ERR_CODE: category "_" source. */
public final class UErrCodes {
    private UErrCodes() {
    }

    public static final class Category {
        public static final int DTN = 3;

        private Category() {
        }
    }

    public static final class Source {
        public static final int NORMAL = 0;
        public static final int CANCELED = 1;

        private Source() {
        }
    }
}

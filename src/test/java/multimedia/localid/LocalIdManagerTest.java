/*
 * Checks the local id store: encodeToLocalId turns a path into apml followed by the path's MD5 and
 * keeps the pair, so decodeToPath can map the id back, while saveIdWithPath accepts only ids
 * starting with apml.
 */
package multimedia.localid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Storage, the multimedia store: a file path travels as a stable "apml" local id and back. */
@RunWith(RobolectricTestRunner.class)
public class LocalIdManagerTest {

    @Test
    public void pathBecomesAStableLocalIdAndDecodesBack() throws Exception {
        LocalIdManager ids = LocalIdManager.getInstance();
        String path = "/sdcard/DCIM/photo.jpg";
        String id = ids.encodeToLocalId(path);

        // %032x restores the leading zeros that BigInteger drops, giving all 32 hex digits of the
        // MD5.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8))));
        assertEquals("apml" + md5, id.toLowerCase());
        assertEquals(id, ids.encodeToLocalId(path));
        // Encoding an existing id returns it unchanged, and decoding a plain path returns the path
        // itself.
        assertEquals(id, ids.encodeToLocalId(id));
        assertEquals(path, ids.decodeToPath(id));
        assertEquals("/plain/path.png", ids.decodeToPath("/plain/path.png"));
    }

    @Test
    public void anIdWithoutTheApmlPrefixIsRefused() {
        try {
            LocalIdManager.getInstance().saveIdWithPath("/sdcard/a.mp4", "xyz123");
            fail("an id without the apml prefix must be refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("localId is error", expected.getMessage());
        }
        // An id with the prefix is kept even with upper-case text after it, and it maps back to
        // its path.
        LocalIdManager.getInstance().saveIdWithPath("/sdcard/b.mp4", "apmlVIDEO1");
        assertEquals("/sdcard/b.mp4", LocalIdManager.getInstance().decodeToPath("apmlVIDEO1"));
    }
}

package l.b.b.b.e.q.httpworker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * A request entity that streams the given InputStream. In InputStreamEntity, a negative length
 * means the stream is read to its end; otherwise exactly length bytes are written.
 */
public class StreamEntity extends InputStreamEntity {
	public StreamEntity(InputStream instream, long length) {
        super(instream, length);
    }
 
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
    	super.writeTo(outstream);
    }
}

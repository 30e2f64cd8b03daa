package image.fetch;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    // Returns the internal buffer without copying it.
    public final byte[] getBuffer() {
        return buf;
    }
}

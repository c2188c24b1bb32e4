/*
 * Base for messages decoded from the check binary. parse creates the requested subclass through
 * its no-argument constructor and lets that subclass's read consume a ByteBuffer wrapped around
 * the byte range. Subclasses read their fields in layout order, and they use readString for
 * length-prefixed strings. ByteBuffer.wrap is big-endian by default, which gives the network order
 * the format uses.
 */
package com.zennolor.avc.diga.main.p2pchk.msg;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A message decoded from the binary the native connection check returns (see {@link Results} for
 * the layout). All numbers are big-endian (network order). A string is an unsigned 16-bit byte
 * count followed by that many UTF-8 bytes.
 */
public abstract class BaseJniMessage {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Reads this message's fields from the buffer's current position on.
     */
    protected abstract void read(ByteBuffer in);

    /**
     * Decodes len bytes of data from off as a message of the given type. A short or malformed
     * binary throws (BufferUnderflowException or IllegalArgumentException).
     */
    public static <T extends BaseJniMessage> T parse(byte[] data, int off, int len, Class<T> type) {
        T message;
        try {
            // The type needs an accessible no-argument constructor; if the constructor is missing,
            // not accessible or throws, the reflective failure is wrapped as an
            // IllegalArgumentException.
            message = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        // The wrapped buffer's limit is off + len, so a read past len throws
        // BufferUnderflowException and never reads beyond the range into the rest of the array.
        message.read(ByteBuffer.wrap(data, off, len));
        return message;
    }

    protected static String readString(ByteBuffer in) {
        // The mask treats the length as unsigned, so a prefix of 0xFFFF gives 65535 rather than
        // -1. For example, the bytes 00 03 61 62 63 decode to "abc".
        byte[] bytes = new byte[in.getShort() & 0xffff];
        in.get(bytes);
        return new String(bytes, UTF8);
    }
}

/*
 * Every method that yields new bytes first copies the array (clone, copyOfRange or a digest) and
 * wraps the copy, so the receiver's bytes stay as they were. writeTo is the exception: it hands
 * the array itself to a Buffer as a segment marked shared. equals and the ByteString form of
 * rangeEquals both end in the byte-array rangeEquals, which checks bounds before comparing through
 * Util.arrayRangeEquals.
 */
package bytestring;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Immutable sequence of bytes backed by one flat array. SegmentedByteString passes null and
 * overrides every method that reads the array.
 */
public class ByteString implements Serializable {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    final byte[] data;
    // Cached hashCode; 0 means not computed yet.
    transient int hash;

    /**
     * The array is kept without copying, so callers must not change it afterwards.
     */
    ByteString(byte[] data) {
        this.data = data;
    }

    public String utf8() {
        return new String(this.data, StandardCharsets.UTF_8);
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(this.data);
    }

    public String hex() {
        char[] result = new char[this.data.length * 2];
        int c = 0;
        for (byte b : this.data) {
            // The mask undoes sign extension: byte 0xA7 is -89, b >> 4 gives 0xFFFFFFFA, the mask
            // leaves 0xa and b & 0xf is 7, so the output is "a7".
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    public ByteString toAsciiLowercase() {
        return this.mapAscii('A', 'Z', 'a' - 'A');
    }

    public ByteString toAsciiUppercase() {
        return this.mapAscii('a', 'z', 'A' - 'a');
    }

    /**
     * Returns a copy in which every byte in [from, to] is shifted by delta; other bytes are kept.
     */
    private ByteString mapAscii(char from, char to, int delta) {
        byte[] result = this.data.clone();
        for (int i = 0; i < result.length; i++) {
            // Bytes are signed, so bytes from 0x80 up are negative and never fall in the range;
            // only ASCII letters change.
            if (result[i] >= from && result[i] <= to) {
                result[i] = (byte) (result[i] + delta);
            }
        }
        return new ByteString(result);
    }

    public ByteString md5() {
        try {
            return new ByteString(MessageDigest.getInstance("MD5").digest(this.data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this exception is not expected.
            throw new AssertionError(e);
        }
    }

    public ByteString substring(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > this.data.length || beginIndex > endIndex) {
            throw new IllegalArgumentException("substring(" + beginIndex + ", " + endIndex + ") of size " + this.data.length);
        }
        return new ByteString(Arrays.copyOfRange(this.data, beginIndex, endIndex));
    }

    public byte getByte(int pos) {
        return this.data[pos];
    }

    public int size() {
        return this.data.length;
    }

    public byte[] toByteArray() {
        return this.data.clone();
    }

    /**
     * Appends these bytes to the buffer as one shared segment over the array, without copying.
     */
    void writeTo(Buffer buffer) {
        Segment segment = new Segment(this.data, 0, this.data.length, true, false);
        if (buffer.head == null) {
            // A lone segment is its own next and prev, which closes the circular list.
            segment.prev = segment;
            segment.next = segment;
            buffer.head = segment;
        } else {
            // head.prev is the last segment, so pushing after it appends at the end.
            buffer.head.prev.push(segment);
        }
        buffer.size += this.data.length;
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        return other.rangeEquals(otherOffset, this.data, offset, byteCount);
    }

    /**
     * Out-of-range requests return false rather than throwing.
     */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // The bounds are written as offset <= length - byteCount so the sum cannot overflow; with
        // length 10, offset 8 and byteCount 3, 8 <= 7 fails.
        return offset >= 0 && offset <= this.data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(this.data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ByteString)) {
            return false;
        }
        ByteString that = (ByteString) o;
        // The call runs on that, so a subclass compares with its own storage rather than a flat
        // array.
        return that.size() == this.data.length && that.rangeEquals(0, this.data, 0, this.data.length);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // An array whose hash is 0 is hashed again on every call.
        if (result == 0) {
            result = Arrays.hashCode(this.data);
            this.hash = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "[size=" + this.data.length + " hex=" + this.hex() + "]";
    }
}

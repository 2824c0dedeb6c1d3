package bytestring;

/**
 * A slice of a byte array: the readable bytes are data[pos, limit). Segments are linked into a
 * buffer's circular list through next and prev.
 */
final class Segment {
    final byte[] data;
    int pos;
    int limit;
    // True when another segment or byte string also references data, so it must not be written.
    boolean shared;
    Segment next;
    Segment prev;

    /**
     * @param owner whether this segment may append to data; nothing in this package writes into a
     *              segment, so it is not kept.
     */
    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
    }

    /**
     * Links segment into the list right after this one.
     */
    void push(Segment segment) {
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
    }
}

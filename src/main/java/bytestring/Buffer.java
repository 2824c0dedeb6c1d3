package bytestring;

/**
 * Bytes held in a circular, doubly linked list of segments.
 */
public final class Buffer {
    // First segment of the list, or null when the buffer is empty.
    Segment head;
    // Number of readable bytes over all segments.
    long size;
}

// Stand-in for com.ibm.misc.HexDumpEncoder, a class of IBM's JDK that this machine's JDK lacks.
// Only what IRRNativeTraceTable calls: encodeBuffer(byte[]) returning the hex dump as text.
package com.ibm.misc;

public class HexDumpEncoder {

    private static final int BYTES_PER_LINE = 16;

    /**
     * One line for each 16 bytes: the offset, the bytes in hex and their printable characters.
     */
    public String encodeBuffer(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset < buffer.length; offset += BYTES_PER_LINE) {
            int end = Math.min(offset + BYTES_PER_LINE, buffer.length);
            sb.append(String.format("%04x: ", offset));
            for (int i = offset; i < offset + BYTES_PER_LINE; i++) {
                sb.append(i < end ? String.format("%02x ", buffer[i] & 0xff) : "   ");
            }
            sb.append(' ');
            for (int i = offset; i < end; i++) {
                int c = buffer[i] & 0xff;
                sb.append(c >= 0x20 && c < 0x7f ? (char) c : '.');
            }
            sb.append(System.lineSeparator());
        }
        return sb.toString();
    }
}

package unnamed;

/**
 * Computes the CRC32 checksum of a byte array.
 *
 * Uses the standard CRC32 polynomial (reflected form 0xEDB88320).
 */
public final class Crc32 {

    private static int[] crcTable;

    /**
     * Builds the CRC32 lookup table.
     * Each entry is a pre-computed CRC byte for fast checksum calculation.
     */
    private static void buildCrcTable() {
        // Built once, on first use. Each entry is the CRC of one byte value after eight shift
        // steps.
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                // If bit 0 is set, XOR with polynomial and shift right
                // Otherwise just shift right
                c = (c & 1) == 1 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            crcTable[n] = c;
        }
    }

    /**
     * Updates CRC32 with bytes from the given array.
     *
     * @param data   data bytes
     * @param offset starting offset in the array
     * @param length number of bytes to process
     * @return CRC32 register value before final inversion
     */
    private static int update(byte[] data, int offset, int length) {
        // Starts from all ones, and checksum inverts the result. A zero length returns
        // ~0xFFFFFFFF, which is 0.
        int crc = 0xFFFFFFFF;

        // Build table if not already done
        if (crcTable == null) {
            buildCrcTable();
        }

        for (int i = offset; i < offset + length; i++) {
            // data[i] is signed, so masking after the XOR keeps the index within 0 to 255 for
            // bytes like -1.
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }

        return crc;
    }

    /**
     * Returns the final CRC32 checksum for the given data.
     * This is the public API for computing checksums.
     *
     * @param data   data bytes
     * @param offset starting offset in the array
     * @param length number of bytes to process
     * @return CRC32 checksum
     */
    public static int checksum(byte[] data, int offset, int length) {
        // The ASCII bytes of "123456789" give the standard check value 0xCBF43926.
        return ~update(data, offset, length);
    }
}

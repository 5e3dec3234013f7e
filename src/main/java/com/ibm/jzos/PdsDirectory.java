package com.ibm.jzos;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

/**
 * The directory of a PDS, read through {@link ZFile} in 256-byte blocks.
 * <p>
 * Each block starts with a 2-byte count of the bytes used (including the count), followed by
 * entries of an 8-byte member name, a 3-byte TTR and a 1-byte C field whose low 5 bits give the
 * number of halfwords of user data after it. Entries are in name order, and the last entry's name
 * is eight X'FF'.
 */
public class PdsDirectory implements Iterable<String> {
    private static final int BLOCK_LEN = 256;

    private final ZFile zFile;

    /**
     * Open the directory of the PDS.
     *
     * @param dsn the dataset name, as {@link ZFile#ZFile(String, String)} takes it
     * @throws ZFileException if the PDS cannot be opened
     */
    public PdsDirectory(String dsn) throws ZFileException {
        zFile = new ZFile(dsn, "rb,type=record"); //$NON-NLS-1$
    }

    /**
     * @return an iterator over the member names, in name order
     */
    public java.util.Iterator<String> iterator() {
        return new Iterator();
    }

    public void close() throws IOException {
        zFile.close();
    }

    /**
     * Iterates the member names, reading the directory blocks as it goes. A read error is thrown
     * as an IllegalStateException.
     */
    public class Iterator implements java.util.Iterator<String> {
        private final byte[] block = new byte[BLOCK_LEN];
        private int pos;
        private int used;
        private boolean atEnd;

        public boolean hasNext() {
            if (atEnd) {
                return false;
            }
            while (pos >= used) {
                try {
                    if (zFile.read(block) < BLOCK_LEN) {
                        atEnd = true;
                        return false;
                    }
                } catch (ZFileException zfe) {
                    throw new IllegalStateException(zfe.getMessage(), zfe);
                }
                used = ((block[0] & 0xFF) << 8) | (block[1] & 0xFF);
                pos = 2;
            }
            if ((block[pos] & 0xFF) == 0xFF) {
                atEnd = true;
            }
            return !atEnd;
        }

        public String next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            final String name;
            try {
                name = new String(block, pos, 8, ZUtil.getDefaultPlatformEncoding()).trim();
            } catch (UnsupportedEncodingException uee) {
                throw new IllegalStateException(uee);
            }
            pos += 12 + 2 * (block[pos + 11] & 0x1F);
            return name;
        }

        /**
         * Read on to the member with this name.
         *
         * @return the member name, or null if the directory has no such member
         */
        public String find(String member) {
            while (hasNext()) {
                final String name = next();
                if (name.equals(member)) {
                    return name;
                }
            }
            return null;
        }
    }
}

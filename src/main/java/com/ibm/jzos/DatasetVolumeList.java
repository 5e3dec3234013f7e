package com.ibm.jzos;

import java.io.UnsupportedEncodingException;

/**
 * The result of a catalog LOCATE: the volumes of a dataset and the name that LOCATE returned.
 * <p>
 * The buffer holds a 2-byte volume count, then 20 entries of 12 bytes (4-byte device type,
 * 6-byte volume serial, 2-byte file sequence number), then the 44-byte returned name, blank padded,
 * in the platform encoding.
 */
public class DatasetVolumeList {
    private static final int MAX_VOLUMES = 20;
    private static final int ENTRY_LEN = 12;
    private static final int DSN_OFFSET = 2 + MAX_VOLUMES * ENTRY_LEN;

    private final byte[] bytes = new byte[DSN_OFFSET + 44];

    /**
     * @return the buffer that LOCATE fills
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * @return the number of volumes the dataset is on
     */
    public int getTotalVolumesCount() {
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }

    /**
     * @return the volume serials
     */
    public String[] getVolumes() {
        final String[] volumes = new String[Math.min(getTotalVolumesCount(), MAX_VOLUMES)];
        for (int i = 0; i < volumes.length; i++) {
            volumes[i] = getString(2 + i * ENTRY_LEN + 4, 6);
        }
        return volumes;
    }

    /**
     * @return the dataset name as LOCATE returned it
     */
    public String getReturnedDSN() {
        return getString(DSN_OFFSET, 44);
    }

    private String getString(int offset, int length) {
        try {
            return new String(bytes, offset, length, ZUtil.getDefaultPlatformEncoding()).trim();
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalStateException(uee);
        }
    }
}

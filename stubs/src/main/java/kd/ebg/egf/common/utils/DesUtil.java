/* Stand-in for the host's certificate unwrapping: the stand-in stores files unencrypted. */
package kd.ebg.egf.common.utils;

public final class DesUtil {
    private DesUtil() {
    }

    public static byte[] decryptProxyCert(byte[] fileBytes, String customID, int cipherVersion, String certID) {
        return fileBytes;
    }
}

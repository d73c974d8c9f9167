/* Stand-in for the host's exception helper: a service exception is an unchecked exception. */
package kd.ebg.egf.common.exception;

public final class EBExceiptionUtil {
    private EBExceiptionUtil() {
    }

    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }

    public static RuntimeException serviceException(String message, Throwable cause) {
        return new RuntimeException(message, cause);
    }
}

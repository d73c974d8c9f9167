/* Stand-in for the host's user messages. */
package kd.ebg.aqap.business.util;

public final class ShowTipUtil {
    private ShowTipUtil() {
    }

    public static String getSubBizTypeCheckMsg(String subBizType) {
        return "Sub business type " + subBizType + " is not supported by this bank version.";
    }
}

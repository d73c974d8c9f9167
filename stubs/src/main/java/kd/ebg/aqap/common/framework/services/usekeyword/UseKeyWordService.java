/* Stand-in for the host's payment-use keywords: none are configured, so the explanation is the use. */
package kd.ebg.aqap.common.framework.services.usekeyword;

public final class UseKeyWordService {
    private UseKeyWordService() {
    }

    public static String getUseByKey(String customID, String explanation, String bizCode, String keyword,
            String bankVersionID) {
        return explanation;
    }
}

/* Stand-in for the host's payment helpers. */
package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public final class EBGBusinessUtils {
    private EBGBusinessUtils() {
    }

    public static void setPaymentState(PaymentInfo info, PaymentState state, String message, String bankCode,
            String bankMsg) {
        info.setPaymentState(state);
        info.setMessage(message);
        info.setBankCode(bankCode);
        info.setBankMsg(bankMsg);
    }
}

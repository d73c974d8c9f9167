/*
 * Stand-in for the host's base of payment routing: records the routed class on the payment and
 * tells the sub business types "pay" (a payment) and "reim" (a reimbursement) apart.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;

public abstract class PretreatmentTrace {
    public static final String SUB_BIZ_TYPE_PAY = "pay";
    public static final String SUB_BIZ_TYPE_REIM = "reim";

    protected void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
    }

    protected boolean isPay(PaymentInfo paymentInfo) {
        return SUB_BIZ_TYPE_PAY.equals(paymentInfo.getSubBizType());
    }

    protected boolean isReimUseCN(PaymentInfo paymentInfo) {
        return SUB_BIZ_TYPE_REIM.equals(paymentInfo.getSubBizType());
    }
}

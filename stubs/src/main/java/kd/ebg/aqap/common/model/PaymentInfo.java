/*
 * Stand-in for the host's payment. The host fills the payment's fields from its JSON; routing and
 * the bank's answers are recorded through the setters.
 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class PaymentInfo {
    private String accNo;
    private String accName;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeBankName;
    private String incomeCnaps;
    private boolean sameBank;
    private boolean individual;
    private BigDecimal amount;
    private String customID;
    private String explanation;
    private String bankBatchSeqId;
    private String subBizType;
    private String implClassName;
    private PaymentState paymentState;
    private String message;
    private String bankCode;
    private String bankMsg;

    public String getAccNo() {
        return accNo;
    }

    public String getAccName() {
        return accName;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public boolean is2SameBank() {
        return sameBank;
    }

    public boolean is2Individual() {
        return individual;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCustomID() {
        return customID;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }
}

/*
 * Routes payments to an implementation class. Any payment that passes the isPay or isReimUseCN
 * check is assigned to PayImpl, and any other sub business type is rejected with the sub-type
 * check message. appendData runs the same routing, so that check and the class assignment happen
 * whenever data is appended. match always returns true, so this router accepts every PaymentInfo
 * offered to it.
 */
package kd.ebg.aqap.banks.kbank.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.Constants;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 开泰银行 — 业务路由 Pretreatment。所有付款请求路由到 PayImpl。
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        if (!isPay(paymentInfo) && !isReimUseCN(paymentInfo)) {
            throw EBExceiptionUtil.serviceException(
                    ShowTipUtil.getSubBizTypeCheckMsg(paymentInfo.getSubBizType()));
        }
        // Routing is recorded on the PaymentInfo through setImplClassName. The returned
        // BusiImplInfo carries nothing set here.
        setImplClassName(paymentInfo, PayImpl.class.getName());
        return new BusiImplInfo();
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "pretreatment";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款路由", "PretreatmentImpl_0", Constants.MODULE);
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        getBusiImplInfo(paymentInfo);
    }

	@Override
	public boolean match(PaymentInfo paymentInfo) {
		return true;
	}
}

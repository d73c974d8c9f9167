/*
 * Submits a single transfer under code H010001 with a signature. pack takes the only PaymentInfo,
 * since the batch size is 1. It builds the JSON body, wraps that JSON in an XML envelope, signs
 * the envelope with KbankDcSignImpl, and hands both the body and the signature to KbankDcSender
 * for encryption. parse only records whether the bank accepted the order. The final result is left
 * to QueryPayImpl, which is named as the default query class and finds the order again by the same
 * trimmed orderFlowNo.
 */
package kd.ebg.aqap.banks.kbank.dc.service.payment;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.Constants;
import kd.ebg.aqap.banks.kbank.dc.service.common.KbankDcSender;
import kd.ebg.aqap.banks.kbank.dc.service.common.KbankDcSignImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 开泰银行 — 单笔转账申请（H010001）。
 */
public class PayImpl extends AbstractPayImpl implements IPay {

    /** 交易类型：0=同行 1=跨行 */
    private static final String TRANSFER_TYPE_INTRABANK = "0";
    private static final String TRANSFER_TYPE_INTERBANK = "1";

    /** 客户类型：B=对公 P=对私 */
    private static final String TRANSFER_FLAG_COMPANY    = "B";
    private static final String TRANSFER_FLAG_INDIVIDUAL = "P";

    @Override
    public int getBatchSize() {
        // Keeping the batch size at 1 is what lets pack and parse read only element 0 of the
        // payment list.
        return 1;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    private String buildRequestBody(PaymentInfo info) {
        JSONObject req = new JSONObject();
        req.put("payEnpName",    info.getAccName());
        req.put("payAcct",       info.getAccNo());
        req.put("recAcct",       info.getIncomeAccNo());
        req.put("recAcctName",   info.getIncomeAccName());
        req.put("recBankName",   info.getIncomeBankName());
        req.put("recBankNo",     info.getIncomeCnaps());
        // transferType and transferFlag are picked from the PaymentInfo flags using the constants
        // above: same bank sends "0", otherwise "1"; an individual payee sends "P", otherwise "B".
        req.put("transferType",  info.is2SameBank() ? TRANSFER_TYPE_INTRABANK : TRANSFER_TYPE_INTERBANK);
        req.put("transferFlag",  info.is2Individual() ? TRANSFER_FLAG_INDIVIDUAL : TRANSFER_FLAG_COMPANY);
        // toPlainString keeps the amount out of scientific notation, so 1E+3 is sent as "1000".
        req.put("amount",        info.getAmount().toPlainString());

        // payUse is taken from UseKeyWordService, keyed by customer ID, explanation, this biz code
        // and "KBANK_DC", not from the explanation text directly.
        String useCode = UseKeyWordService.getUseByKey(
                info.getCustomID(), info.getExplanation(), getBizCode(), "", Constants.bankVersionId);
        req.put("payUse", useCode);

        // orderFlowNo 与签名 requestFlowNo 一致，均为 bankBatchSeqId 后15位
        String orderFlowNo = info.getBankBatchSeqId();
        // Only the last 15 characters are kept; for example a 20-character ID
        // "ABCDE123456789012345" becomes "123456789012345". Shorter or null IDs pass through
        // unchanged. buildSignOriginXml and QueryPayImpl trim the same way, so all three values
        // must stay identical.
        if (orderFlowNo != null && orderFlowNo.length() > 15) {
            orderFlowNo = orderFlowNo.substring(orderFlowNo.length() - 15);
        }
        req.put("orderFlowNo", orderFlowNo);

        return req.toJSONString();
    }

    private String buildSignOriginXml(PaymentInfo info, String plainBodyJson) {
        String orderFlowNo = info.getBankBatchSeqId();
        if (orderFlowNo != null && orderFlowNo.length() > 15) {
            orderFlowNo = orderFlowNo.substring(orderFlowNo.length() - 15);
        }
        // The signed text embeds the exact body JSON that is sent. Any change to the body after
        // signing would make the two differ.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><KBANKRequstData><bsReq>"
                + "<bsCode>" + Constants.BIZ_CODE_PAY + "</bsCode>"
                + "<requestFlowNo>" + orderFlowNo + "</requestFlowNo>"
                + "<ReqParam>" + plainBodyJson + "</ReqParam>"
                + "</bsReq></KBANKRequstData>";
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        String plainBody   = buildRequestBody(info);
        String signOriginXml = buildSignOriginXml(info, plainBody);
        String signData    = KbankDcSignImpl.sign(signOriginXml);
        // The signature is passed alongside the plain body, not inside it.
        return KbankDcSender.wrapEncrypted(plainBody, signData);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Constants.REQUEST_URI);
        KbankDcSender.setRequestHeaders(factory, Constants.BIZ_CODE_PAY);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        responseStr = KbankDcSender.decryptResponseData(responseStr);

        JSONObject rsp = JSONObject.parseObject(responseStr);
        String ec = rsp.getString("ec");
        String em = rsp.getString("em");

        // A non-zero ec is recorded as UNKNOWN rather than FAIL, so the order still goes on to the
        // status query.
        if (!Constants.EC_SUCCESS.equals(ec)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("付款提交失败，错误码：%1$s，错误信息：%2$s。",
                            "PayImpl_2", Constants.MODULE), ec, em), ec, em);
            return new EBBankPayResponse(request.getPaymentInfos());
        }

        // ec==0 表示银行已受理，支付结果以 H010003 状态查询为准
        EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                ResManager.loadKDString("银行受理中，等待处理结果",
                        "PayImpl_5", Constants.MODULE), ec, em);
        // ec "0" only means the bank accepted the order. SUBMITED leaves the final state to the
        // H010003 query.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String getBizCode() {
        return Constants.BIZ_CODE_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账申请", "PayImpl_0", Constants.MODULE);
    }
}

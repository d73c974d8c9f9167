/*
 * Queries the status of one transfer submitted by PayImpl, under code H010003. The request body
 * holds only the orderFlowNo, trimmed exactly as PayImpl trims it so that it names the same order,
 * and it is encrypted without a signature. parse decrypts the reply and maps the bank's
 * transResult code to a payment state on the single PaymentInfo.
 */
package kd.ebg.aqap.banks.kbank.dc.service.payment;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.Constants;
import kd.ebg.aqap.banks.kbank.dc.service.common.KbankDcSender;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 开泰银行 — 单笔转账状态查询（H010003）。
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        // Only element 0 is read; the batch size of 1 guarantees the list holds one payment.
        String plainBody = buildRequestBody(request.getPaymentInfos().get(0));
        return KbankDcSender.wrapEncrypted(plainBody);
    }

    private String buildRequestBody(PaymentInfo info) {
        JSONObject req = new JSONObject();

        // orderFlowNo 与签名 requestFlowNo 一致，均为 bankBatchSeqId 后15位
        String orderFlowNo = info.getBankBatchSeqId();
        // For example, a 20-character bankBatchSeqId "ABCDE123456789012345" is sent as
        // "123456789012345". If this trimming ever differs from PayImpl's, the query will not
        // match the submitted order.
        if (orderFlowNo != null && orderFlowNo.length() > 15) {
            orderFlowNo = orderFlowNo.substring(orderFlowNo.length() - 15);
        }
        req.put("orderFlowNo", orderFlowNo);

        return req.toJSONString();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Constants.REQUEST_URI);
        KbankDcSender.setRequestHeaders(factory, Constants.BIZ_CODE_QUERY_PAY);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        responseStr = KbankDcSender.decryptResponseData(responseStr);

        JSONObject rsp = JSONObject.parseObject(responseStr);
        String ec = rsp.getString("ec");
        String em = rsp.getString("em");

        // data 可能是 JSON 字符串或对象
        JSONObject data = null;
        String dataStr = rsp.getString("data");
        if (StringUtils.isNotEmpty(dataStr)) {
            // A data value that cannot be parsed leaves data null, so transResult is null and no
            // branch below changes the state.
            try { data = JSONObject.parseObject(dataStr); } catch (Exception e) { /* ignore */ }
        }
        String transResult = (data != null) ? data.getString("transResult") : null;

        // As in PayImpl, a failed query is marked UNKNOWN rather than FAIL, so the payment can be
        // queried again.
        if (!Constants.EC_SUCCESS.equals(ec)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("查支付失败，错误码：%1$s，错误信息：%2$s。",
                            "QueryPayImpl_1", Constants.MODULE), ec, em), ec, em);
            return new EBBankPayResponse(request.getPaymentInfos());
        }

        // Codes follow the comments below: 90 gives SUCCESS; 11, 92 and 99 give FAIL with the code
        // and em in the message; 02, 10, 51 and 60 give SUBMITED. Any other value, including null,
        // leaves the payment state as it was before this call.
        if ("90".equals(transResult)) {
            // 交易成功
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "QueryPayImpl_2", Constants.MODULE),
                    ec, em);
        } else if ("11".equals(transResult) || "92".equals(transResult) || "99".equals(transResult)) {
            // 交易失败
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                    String.format(ResManager.loadKDString("交易失败，处理结果：%1$s，错误信息：%2$s。",
                            "QueryPayImpl_3", Constants.MODULE), transResult, em),
                    ec, em);
        } else if ("02".equals(transResult) || "10".equals(transResult)
                || "51".equals(transResult) || "60".equals(transResult)) {
            // 银行处理中
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "QueryPayImpl_4", Constants.MODULE),
                    ec, em);
        }

        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return Constants.BIZ_CODE_QUERY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账状态查询", "QueryPayImpl_0", Constants.MODULE);
    }
}

/*
 * Queries one account's balance. pack builds a plaintext JSON body with account number, bank
 * currency and the account's branch code, then KbankDcSender encrypts and wraps it. configFactory
 * points the connection at the shared request URI and sets headers carrying the balance biz code.
 * parse decrypts the reply, checks ec, parses the nested data string and maps it into a single
 * BalanceInfo.
 */
package kd.ebg.aqap.banks.kbank.dc.service.balance;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.kbank.dc.Constants;
import kd.ebg.aqap.banks.kbank.dc.service.common.KbankDcSender;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 账户余额查询
 * <p>
 * 业务码: H020001
 * 响应解析: data字段解密 -> JSON解析 -> balance/balanceAvailable/currencyType
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return Constants.BIZ_CODE_BALANCE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户余额查询",
                "TodayBalanceImpl_0",
                Constants.MODULE);
    }

    /**
     * 构建请求报文体（明文）
     */
    private String buildRequestBody(BankBalanceRequest bankBalanceRequest) {
        // The same account number fills accountNo and selects the per-account branch code, so both
        // always describe one account.
        String accNo = bankBalanceRequest.getAcnt().getAccNo();

        JSONObject bankRequest = new JSONObject();
        // accountNo
        bankRequest.put("accountNo", accNo);
        // currencyType
        bankRequest.put("currencyType", bankBalanceRequest.getBankCurrency());
        // branchNo - 从账户级配置独立取值
        bankRequest.put("branchNo", BankBusinessConfig.getBranchNo(accNo));

        return bankRequest.toJSONString();
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // The plaintext is built first and encrypted only afterwards; the bank receives only the
        // wrapped, encrypted form.
        String plainBody = buildRequestBody(bankBalanceRequest);
        return KbankDcSender.wrapEncrypted(plainBody);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Constants.REQUEST_URI);
        // Every service here uses the same URI, so the biz code passed in the headers is the only
        // value on the connection that differs between services.
        KbankDcSender.setRequestHeaders(factory, Constants.BIZ_CODE_BALANCE);
    }

    /**
     * 解析响应报文
     * 响应字段: ec, em, data
     * data字段: balance, balanceAvailable/AvailableBalance, currencyType, accountNo
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String response) {
        // 1. 提取data字段解密
        response = KbankDcSender.decryptResponseData(response);

        JSONObject bankResponse = JSONObject.parseObject(response);
        String ec = bankResponse.getString("ec");
        // A missing ec reads as null, which never equals "0", so a reply without ec fails just
        // like any non-zero code.
        if (!Constants.EC_SUCCESS.equals(ec)) {
            String em = bankResponse.getString("em");
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("余额查询失败，错误码：%1$s，错误信息：%2$s。",
                            "TodayBalanceImpl_1",
                            Constants.MODULE),
                    ec, em));
        }

        // 2. 提取和解析data字段
        String dataStr = bankResponse.getString("data");
        // data holds a JSON string inside the decrypted reply, so it is parsed a second time to
        // reach the balance fields.
        JSONObject bankBody = JSONObject.parseObject(dataStr);

        BalanceInfo balanceInfo = new BalanceInfo();

        // 银行返回的是当前余额（currentBalance）
        setCurrentBalance(balanceInfo, bankBody.getString("balance"));

        // 可用余额（balanceAvailable优先，AvailableBalance兜底）
        String availableBalance = bankBody.getString("balanceAvailable");
        // Accepts either field name. For example, with data
        // {"balance":"500","AvailableBalance":"480"} the first lookup is empty, so available
        // balance becomes 480.
        if (StringUtils.isEmpty(availableBalance)) {
            availableBalance = bankBody.getString("AvailableBalance");
        }
        // If both names are missing or empty, available balance is left unset rather than set to
        // zero.
        if (StringUtils.isNotEmpty(availableBalance)) {
            setAvailableBalance(balanceInfo, availableBalance);
        }

        // 币种
        String currencyCode = bankBody.getString("currencyType");
        // Prefers the currency the bank reports. Without one, it copies the bank currency sent in
        // the request directly, not through the setBankCurrency helper.
        if (StringUtils.isNotEmpty(currencyCode)) {
            setBankCurrency(balanceInfo, currencyCode);
        } else {
            balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
        }

        // 余额时间
        balanceInfo.setBalanceDateTime(LocalDateTime.now());

        // 设置bankAcnt（从请求的bankAcntList中匹配）
        setBankAcnt(balanceInfo, bankBalanceRequest.getBankAcntList(),
                bankBody.getString("accountNo"));

        // Always returns exactly one balance entry, because each request asks about a single
        // account.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }
}

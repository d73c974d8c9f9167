/*
 * Logs in to the bank and returns the token it issues. pack puts the loginNumber business property
 * and the loginPassword bank parameter into JSON and encrypts it through KbankDcSender.
 * configFactory sets the JSON content type, the H000000 business code and a request flow number.
 * parse decrypts the reply and either returns the token or throws.
 */
package kd.ebg.aqap.banks.kbank.dc.service.login;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.kbank.dc.Constants;
import kd.ebg.aqap.banks.kbank.dc.KbankDcMetaDataImpl;
import kd.ebg.aqap.banks.kbank.dc.service.common.KbankDcSender;
import kd.ebg.aqap.business.login.AbstractLoginImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 开泰银行 — 登录接口（H000000）。
 */
public class LoginImpl extends AbstractLoginImpl {

    @Override
    public String pack() {
        JSONObject req = new JSONObject();
        req.put("loginNumber",   BankBusinessConfig.getLoginNumber());
        req.put("loginPassword", RequestContextUtils.getBankParameterValue(KbankDcMetaDataImpl.LOGIN_PASSWORD));

        return KbankDcSender.wrapEncryptedSilent(req.toJSONString());
    }

    @Override
    public String parse(String responseStr) {
        responseStr = KbankDcSender.decryptResponseData(responseStr);

        JSONObject rsp = JSONObject.parseObject(responseStr);

        String ec = rsp.getString("ec");
        // Any ec other than "0", including a missing one, is a failed login and raises a service
        // exception that carries the code and the em message.
        if (!Constants.EC_SUCCESS.equals(ec)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("开泰银行登录失败，错误码：%1$s，错误信息：%2$s。",
                            "LoginImpl_0", Constants.MODULE), ec, rsp.getString("em")));
        }

        String token = rsp.getString("data");
        // A successful code with an empty data field is still treated as an error, so callers
        // never get an empty token back.
        if (StringUtils.isEmpty(token)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("开泰银行登录成功但Token为空，请联系银行确认。",
                            "LoginImpl_1", Constants.MODULE));
        }

        return token;
    }

    @Override
    public String getConnectionURI() {
        return Constants.REQUEST_URI;
    }

    @Override
    public int getTimeout() {
        return Constants.TOKEN_TIMEOUT_SECONDS;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader("Content-Type", "application/json");
        factory.setHttpHeader("BusinessCode", Constants.BIZ_CODE_LOGIN);
        // requestFlowNo：当前毫秒时间戳 + 登录号前10位
        String loginNumber = BankBusinessConfig.getLoginNumber();
        // The flow number is the current millisecond timestamp followed by at most the first 10
        // characters of the login number. For example, a clock value of 1000 with login number
        // "AB12" gives "1000AB12".
        String flowNo = System.currentTimeMillis() + loginNumber.substring(0, Math.min(10, loginNumber.length()));
        factory.setHttpHeader("requestFlowNo", flowNo);
    }
}

/*
 * Builds a sign command and pulls the signature out of the reply, through the hooks that
 * AbstractSignImpl defines. sign() wraps the text in a new instance and returns the result of
 * doBiz. pack produces the Base64-encoded command, and parse returns the reply's data field.
 */
package kd.ebg.aqap.banks.kbank.dc.service.common;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.Constants;
import kd.ebg.aqap.business.sign.AbstractSignImpl;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * 直联签名服务
 */
public class KbankDcSignImpl extends AbstractSignImpl {
    private static EBGLogger LOG = EBGLogger.getInstance().getLogger(KbankDcSignImpl.class);
    /**
     * Holds the text to sign, set once by the constructor and read only by pack.
     */
    private final String signOriginXml;

    public KbankDcSignImpl(String signOriginXml) {
        this.signOriginXml = signOriginXml;
    }

    public static String sign(String signOriginXml) {
        LOG.info("sign data");
        return new KbankDcSignImpl(signOriginXml).doBiz();
    }

    /**
     * 签名报文组装
     */
    @Override
    public String pack() {
        try {
            // 1. 对需要签名的报文进行Base64编码
            String base64Msg = Base64.getEncoder().encodeToString(signOriginXml.getBytes(StandardCharsets.UTF_8));
            // 2. 组装签名请求data字段: {"message":"base64","type":1}
            JSONObject data = new JSONObject();
            // For example, "ab" becomes message "YWI=". A null signOriginXml throws inside the try
            // and is reported as the pack error below.
            data.put("message", base64Msg);
            data.put("type", 1);
            // 3. 组装签名指令: {"action":"sign","data":{...}}
            JSONObject cmd = new JSONObject();
            cmd.put("action", "sign");
            // The returned string is Base64 of the whole command JSON, so message is Base64 nested
            // inside Base64.
            cmd.put("data", data);
            // 4. 外层整体Base64编码
            return Base64.getEncoder().encodeToString(cmd.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("组装签名请求失败：%1$s。", "KbankDcSignImpl_0", Constants.MODULE),
                            e.getMessage()),
                    e);
        }
    }

    /**
     * 签名报文解析
     */
    @Override
    public String parse(String responseStr) {
        JSONObject rsp = JSONObject.parseObject(responseStr);
        String signData = rsp.getString("data");
        // An empty data field counts as a failed signature, and the reply's em value is placed in
        // the error message.
        if (StringUtils.isEmpty(signData)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("签名失败，错误信息：%1$s。", "KbankDcSignImpl_2", Constants.MODULE),
                            rsp.getString("em")));
        }
        return signData;
    }

    @Override
    public String getConnectionURI() {
        // Returns null for both the URI and the headers, so this class supplies neither.
        return null;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return null;
    }
}

/*
 * Describes this bank version to the framework through the template's hooks. It sets connection
 * defaults (HTTP, UTF-8, timeout) and the display names and version id. It lists the service
 * classes that handle balance, detail and payment work. It declares the key, password and MAC
 * fields filled in at login setup, plus the signing-service port and protocol. It returns the
 * business property config and the detail fields used to spot duplicate transactions. The methods
 * share no state of their own; values go into the template only through its setters.
 */
package kd.ebg.aqap.banks.kbank.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.kbank.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.kbank.dc.service.payment.PayImpl;
import kd.ebg.aqap.banks.kbank.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.kbank.dc.service.payment.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 开泰银行（中国）有限公司直连版-元数据实现类
 */
public class KbankDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key strings for the login configuration fields below. They are public constants, so code
     * that reads one of these values can use the same key string the field was declared with.
     */
    public static final String BANK_PUBLIC_KEY = "bankPublicKey";
    public static final String BANK_PRIVATE_KEY = "bankPrivateKey";
    public static final String LOGIN_PASSWORD = "loginPassword";
    public static final String TERMINAL_MAC = "terminalMac";

    @Override
    public void baseConfigInit() {
        // The protocol and charset chosen here apply to every request of this bank version. UTF-8
        // matches the JSON bodies the services build.
        this.setExchangeProtocol("HTTP");
        // The value 3 is passed to the template as is; this code does not show its unit.
        this.setTimeOut(3);
        this.setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString(
                "开泰银行（中国）有限公司",
                "KbankDcMetaDataImpl_0",
                Constants.MODULE));
        // Uses the shared constant, so this id always matches the one the rest of this bank
        // package refers to.
        this.setBankVersionID(Constants.bankVersionId);
        this.setBankShortName("KBANK");
        this.setBankVersionName(ResManager.loadKDString(
                "开泰银行（中国）DC版",
                "KbankDcMetaDataImpl_1",
                Constants.MODULE));
        this.setDescription(ResManager.loadKDString(
                "开泰银行（中国）有限公司直连版",
                "KbankDcMetaDataImpl_2",
                Constants.MODULE));
        // No key names are registered for this bank version; the list is empty.
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these five classes are registered as services of this bank version. A new service
        // class must be added here as well.
        return Lists.newArrayList(TodayBalanceImpl.class,
                DetailImpl.class,
                PretreatmentImpl.class,
                PayImpl.class,
                QueryPayImpl.class);
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Both SM2 key fields are upload fields with an empty default. The password field passes
        // true as its last argument in place of a field type, and the MAC field uses the shorter
        // overload with no last argument. Each field's key comes from the constants above, so it
        // stays aligned with any code that reads that key.
        return Lists.newArrayList(
                // 银行SM2公钥（用于报文SM2加密）
                BankLoginConfigUtil.getMlBankLoginConfig(
                        BANK_PUBLIC_KEY,
                        new MultiLangEnumBridge("银行SM2公钥", "KbankDcMetaDataImpl_3", Constants.MODULE),
                        new MultiLangEnumBridge("由银行提供，用于报文SM2加密，支持.pem/.cer/.txt格式。",
                                "KbankDcMetaDataImpl_4", Constants.MODULE),
                        "",
                        false,
                        false,
                        "upload"),
                // 银行SM2私钥（银企平台用于解密银行返回的加密报文）
                BankLoginConfigUtil.getMlBankLoginConfig(
                        BANK_PRIVATE_KEY,
                        new MultiLangEnumBridge("银行SM2私钥", "KbankDcMetaDataImpl_16", Constants.MODULE),
                        new MultiLangEnumBridge("银企平台SM2私钥，用于解密银行返回的加密报文，支持.pem/.txt格式。",
                                "KbankDcMetaDataImpl_17", Constants.MODULE),
                        "",
                        false,
                        false,
                        "upload"),
                // 直联密码
                BankLoginConfigUtil.getMlBankLoginConfig(
                        LOGIN_PASSWORD,
                        new MultiLangEnumBridge("直联密码", "KbankDcMetaDataImpl_5", Constants.MODULE),
                        new MultiLangEnumBridge("直连账号对应的登录密码，银行开户后邮件提供。",
                                "KbankDcMetaDataImpl_6", Constants.MODULE),
                        "",
                        false,
                        false,
                        true),
                // 终端MAC地址
                BankLoginConfigUtil.getMlBankLoginConfig(
                        TERMINAL_MAC,
                        new MultiLangEnumBridge("终端MAC地址", "KbankDcMetaDataImpl_7", Constants.MODULE),
                        new MultiLangEnumBridge("服务运行所在服务器的MAC地址，用于业务发起审计（通过直连客户端接口获取）。",
                                "KbankDcMetaDataImpl_8", Constants.MODULE),
                        "",
                        false,
                        false)
        );
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // The signing-service port defaults to "9001" and is turned into an integer port field.
        // The signing protocol is fixed at read-only "HTTP", so users can change the port but not
        // the protocol.
        return Lists.newArrayList(
                // 签名服务端口号
                BankLoginConfigUtil.getMlBankLoginConfig(
                        "signPort",
                        new MultiLangEnumBridge("签名服务端口号", "KbankDcMetaDataImpl_13", Constants.MODULE),
                        new MultiLangEnumBridge("直连客户端协同签名服务端口号，默认9001",
                                "KbankDcMetaDataImpl_14", Constants.MODULE),
                        "9001",
                        false,
                        false)
                        .set2IntegerPort(),
                // 签名协议（只读，默认HTTP）
                BankLoginConfigUtil.getMlBankLoginConfig(
                        "signProtocol",
                        new MultiLangEnumBridge("签名协议", "KbankDcMetaDataImpl_15", Constants.MODULE),
                        "HTTP")
                        .set2ReadOnly()
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new BankBusinessConfig on each call; its items are static, so every instance
        // exposes the same login and branch properties.
        return new BankBusinessConfig();
    }

    /**
     * 获取明细唯一性校验规则
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps the six fields in insertion order, and a capacity of 16 holds them
        // without resizing. Every field maps to the STRING type, so each value is compared as a
        // string: an amount of "100.0" and one of "100.00" would count as different values.
        Map<String, String> result = new LinkedHashMap<>(16);
        // 账户号
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        // 交易日期
        result.put("trDate", DetailUniqueTypeEnum.STRING.getType());
        // 交易金额
        result.put("amt", DetailUniqueTypeEnum.STRING.getType());
        // 借贷标识
        result.put("drcrFlag", DetailUniqueTypeEnum.STRING.getType());
        // 交易流水号
        result.put("orderFlowNo", DetailUniqueTypeEnum.STRING.getType());
        // 交易类型
        result.put("transferType", DetailUniqueTypeEnum.STRING.getType());
        // Returns a new map on each call, so a caller that changes it does not affect later calls.
        return result;
    }
}

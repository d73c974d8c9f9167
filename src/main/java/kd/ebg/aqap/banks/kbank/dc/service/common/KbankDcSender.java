/*
 * Encrypts outgoing request bodies and decrypts response data with SM2 in C1C3C2 mode on the
 * sm2p256v1 curve. Outgoing JSON is encrypted with the stored bankPublicKey and sent as an
 * encryptData field, sometimes beside signData. In incoming responses the data field is decrypted
 * in place with the stored bankPrivateKey. Both keys are read on every call from login
 * configuration files through UserCertRepository, then unwrapped by AESCipherSecurity and DesUtil,
 * so the request context must already hold the bank login ID and custom ID. setRequestHeaders gets
 * its Authorization value by running LoginImpl.doBiz.
 */
package kd.ebg.aqap.banks.kbank.dc.service.common;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.kbank.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.kbank.dc.Constants;
import kd.ebg.aqap.banks.kbank.dc.KbankDcMetaDataImpl;
import kd.ebg.aqap.banks.kbank.dc.service.login.LoginImpl;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;

/**
 * 直联(DC)报文加密工具
 * <p>
 * 功能:
 * 1. 根据具体API上送的业务参数生成请求报文体并进行SM2加密
 * 2. 解析返回报文并进行SM2解密
 * </p>
 * <p>
 * SM2加解密参数:
 * - 密文排列: C1C3C2
 */
public class KbankDcSender {

    private static EBGLogger LOG = EBGLogger.getInstance().getLogger(KbankDcSender.class);

    /**
     * The constructor is private because the class is used only through its static methods.
     */
    private KbankDcSender() {
    }

    // ========== 登录 ==========

    /**
     * 登录加密-静默加密模式：加密前不打印明文，避免敏感数据泄露到日志。
     */
    public static String wrapEncryptedSilent(String plainBodyJson) {
        // Only a fixed placeholder is logged here, unlike in wrapEncrypted, so the login body is
        // not written to the log by this class.
        LOG.info("[KbankDcSender] SM2加密前明文(登录): [已脱敏，不打印]");
        // A missing key or a failed encryption throws a service exception, and in that case no
        // JSON is built.
        String encryptData = sm2Encrypt(plainBodyJson);
        JSONObject reqBody = new JSONObject();
        reqBody.put("encryptData", encryptData);
        // The result has the form {"encryptData":"<base64 ciphertext>"}.
        return reqBody.toJSONString();
    }

    // ========== 非登录 ==========

    /**
     * 非登录接口加密 - 根据具体API上送的业务参数生成请求报文体并进行SM2加密
     */
    public static String wrapEncrypted(String plainBodyJson) {
        LOG.info("[KbankDcSender] SM2加密前明文: {}", plainBodyJson);
        String encryptData = sm2Encrypt(plainBodyJson);
        JSONObject reqBody = new JSONObject();
        reqBody.put("encryptData", encryptData);
        return reqBody.toJSONString();
    }

    /**
     * 非登录接口加密（带外部签名）- 根据具体API上送的业务参数生成请求报文体并进行SM2加密
     */
    public static String wrapEncrypted(String plainBodyJson, String signData) {
        LOG.info("[KbankDcSender] SM2加密前明文(带签名): {}", plainBodyJson);
        String encryptData = sm2Encrypt(plainBodyJson);
        JSONObject reqBody = new JSONObject();
        reqBody.put("encryptData", encryptData);
        // signData is passed through unchanged and sent beside the ciphertext, outside the SM2
        // encryption.
        reqBody.put("signData", signData);
        return reqBody.toJSONString();
    }

    /**
     * 解析响应中的data字段，SM2解密<br>
     * 适用于所有需要解密的API响应
     */
    public static String decryptResponseData(String responseStr) {
        // Every case that cannot be decrypted returns the input unchanged: empty text, JSON that
        // parses to null, an ec other than "0", or an empty data field.
        if (StringUtils.isEmpty(responseStr)) {
            return responseStr;
        }
        // Malformed JSON is not caught here, so the fastjson parse exception reaches the caller.
        JSONObject rsp = JSONObject.parseObject(responseStr);
        if (rsp == null) {
            return responseStr;
        }
        String ec = rsp.getString("ec");
        // Only ec equal to exactly "0" leads to decryption, so other responses pass through
        // untouched.
        if (!Constants.EC_SUCCESS.equals(ec)) {
            return responseStr;
        }
        String encryptedData = rsp.getString("data");
        if (StringUtils.isEmpty(encryptedData)) {
            return responseStr;
        }
        String decryptedData;
        try {
            decryptedData = sm2Decrypt(encryptedData);
            LOG.info("[KbankDcSender] SM2解密后明文: {}", decryptedData);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("响应报文SM2解密失败，错误信息：%1$s，原始密文：%2$s。", "KbankDcSender_8",
                            Constants.MODULE), e.getMessage(), encryptedData),
                    e);
        }
        // The ciphertext is replaced by the plaintext as a JSON string value, not as a nested
        // object, and all other original fields are kept.
        rsp.put("data", decryptedData);
        return rsp.toJSONString();
    }

    // ========== HTTP Headers ==========

    public static void setRequestHeaders(ConnectionFactory factory, String bizCode) {
        // Every call runs LoginImpl.doBiz, and its return value becomes the Authorization header.
        String token = new LoginImpl().doBiz();
        String loginNumber = BankBusinessConfig.getLoginNumber();
        String terminalMac = RequestContextUtils.getBankParameterValue(KbankDcMetaDataImpl.TERMINAL_MAC);
        // 请求流水号：时间戳 + 登录号前10位
        String flowNo = System.currentTimeMillis() + loginNumber.substring(0, Math.min(10, loginNumber.length()));

        factory.setHttpHeader("Content-Type", "application/json");
        // bizCode goes straight into the BusinessCode header.
        factory.setHttpHeader("BusinessCode", bizCode);
        factory.setHttpHeader("Authorization", token);
        factory.setHttpHeader("requestFlowNo", flowNo);
        factory.setHttpHeader("decMac", terminalMac);
    }

    // ========== 通道证书（普通配置参数，通过UserCertRepository读取） ==========

    /**
     * 获取登录配置参数中存储为文件的配置值<br>
     * 普通配置参数（如bankPublicKey、bankPrivateKey）以文件形式上传，
     * 需通过UserCertRepository读取，逻辑与证书获取一致
     */
    private static String getLoginConfigValue(String configId) {
        // Looks up the file stored under configId for the current bank login ID and custom ID from
        // the request context.
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                configId, RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getCustomId());
        // A missing record is an error rather than an empty string, so the isEmpty checks in
        // sm2Encrypt and sm2Decrypt only catch a file whose content is empty.
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("获取通道证书失败，请先配置通道证书。", "KbankDcSender_4", Constants.MODULE));
        }
        // The file is unwrapped in two stages: the stored content is parsed into cipher info and
        // Base64-decoded, and DesUtil then decrypts it with the custom ID, cipher version and cert
        // ID.
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),
                certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        // sm2Encrypt and sm2Decrypt read this text as PEM or as bare Base64.
        return kd.ebg.egf.common.utils.string.StringUtils.byteToString(fileContent);
    }

    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 uses the JDK basic decoder, which throws on line breaks or characters outside
        // the alphabet. Other versions use commons-codec, which skips such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    // ========== SM2加解密 ==========

    /**
     * SM2加密 - 使用银行公钥加密
     * <p>公钥通过 getLoginConfigValue("bankPublicKey") 从登录参数加载</p>
     * <p>C1C3C2模式: C3和C2的顺序由Bouncy Castle内部处理，密文格式为 C1||C3||C2</p>
     */
    private static String sm2Encrypt(String plainText) {
        // The key is loaded again on every call, with no caching, so each encryption queries the
        // repository.
        String bankPublicKey = getLoginConfigValue(KbankDcMetaDataImpl.BANK_PUBLIC_KEY);

        if ( StringUtils.isEmpty(bankPublicKey)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("银行SM2公钥未配置，请在通道配置中上传银行提供的SM2公钥。", "KbankDcSender_1", Constants.MODULE));
        }
        try {
            // The domain parameters are rebuilt from the named GM curve on every call.
            X9ECParameters params = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domainParams = new ECDomainParameters(
                    params.getCurve(), params.getG(), params.getN(), params.getH());

            // Removes PEM armor lines of the form -----BEGIN ...----- and all whitespace before
            // Base64 decoding.
            String cleanKey = bankPublicKey.replaceAll("-----[^-]+-----", "").replaceAll("\\s+", "");
            byte[] keyBytes = Base64.getDecoder().decode(cleanKey);
            // 标准未压缩公钥点：0x04 + X(32字节) + Y(32字节)
            // 若 base64 内容为 64 字节的裸 X||Y，则在前面补上 0x04
            if (keyBytes.length == 64) {
                // A raw 64-byte X||Y key becomes 65 bytes with 0x04 in front, whatever X begins
                // with. Uncompressed (65-byte) and compressed (33-byte) keys are decoded as given.
                byte[] full = new byte[keyBytes.length + 1];
                full[0] = 0x04;
                System.arraycopy(keyBytes, 0, full, 1, keyBytes.length);
                keyBytes = full;
            }
            // A wrong length or an invalid point encoding throws here and ends up in the catch
            // below.
            ECPoint publicKeyPoint = domainParams.getCurve().decodePoint(keyBytes);

            ECPublicKeyParameters publicKeyParams = new ECPublicKeyParameters(publicKeyPoint, domainParams);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // The random source produces the ephemeral C1 point, so the same plaintext encrypts to
            // different ciphertext on each call.
            engine.init(true, new ParametersWithRandom(publicKeyParams, new SecureRandom()));

            byte[] plainBytes = plainText.getBytes(StandardCharsets.UTF_8);
            // The output is C1 (65 bytes, uncompressed) || C3 (32-byte SM3 digest) || C2 (the
            // plaintext length), so a 100-byte body gives 197 bytes before Base64.
            byte[] cipherBytes = engine.processBlock(plainBytes, 0, plainBytes.length);

            return Base64.getEncoder().encodeToString(cipherBytes);
        } catch (Exception e) {
            // Every failure, including bad Base64 and point decoding, is rethrown as one service
            // exception with the cause attached.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("SM2加密异常：%1$s。", "KbankDcSender_3", Constants.MODULE),
                            e.getMessage()),
                    e);
        }
    }

    /**
     * SM2解密 - 使用本方私钥解密
     * <p>私钥通过 getLoginConfigValue("bankPrivateKey") 从登录参数加载</p>
     * <p>C1C3C2模式: C3和C2的顺序由Bouncy Castle内部处理，密文格式为 C1||C3||C2</p>
     */
    private static String sm2Decrypt(String cipherDataBase64) {
        String bankPrivateKey = getLoginConfigValue(KbankDcMetaDataImpl.BANK_PRIVATE_KEY);

        if (StringUtils.isEmpty(bankPrivateKey)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("银行SM2私钥未配置，请在通道配置中上传SM2私钥文件。", "KbankDcSender_6", Constants.MODULE));
        }
        try {
            X9ECParameters params = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domainParams = new ECDomainParameters(
                    params.getCurve(), params.getG(), params.getN(), params.getH());

            String cleanKey = bankPrivateKey.replaceAll("-----[^-]+-----", "").replaceAll("\\s+", "");
            byte[] keyBytes = Base64.getDecoder().decode(cleanKey);

            // The decoded bytes are read as a big-endian scalar. Signum 1 keeps a leading byte of
            // 0x80 or more positive, so bytes 0xFF 0x01 give 65281 and not a negative number.
            BigInteger privateKeyInt = new BigInteger(1, keyBytes);
            ECPrivateKeyParameters privateKeyParams = new ECPrivateKeyParameters(privateKeyInt, domainParams);

            byte[] cipherBytes = Base64.getDecoder().decode(cipherDataBase64);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // Decryption needs no random source, so the private key parameters are passed
            // directly.
            engine.init(false, privateKeyParams);
            // Bouncy Castle checks C3 against the recomputed digest and throws on a mismatch,
            // which becomes the SM2 decryption error and is wrapped again in decryptResponseData.
            byte[] plainBytes = engine.processBlock(cipherBytes, 0, cipherBytes.length);

            return new String(plainBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("SM2解密异常：%1$s。", "KbankDcSender_7", Constants.MODULE),
                            e.getMessage()),
                    e);
        }
    }
}

package kd.ebg.aqap.banks.kbank.dc;

/**
 * 开泰银行（中国）有限公司直连版-常量定义
 */
public interface Constants {
    /**
     * 银行版本编码
     */
    String bankVersionId = "KBANK_DC";

    /**
     * 模块名称
     */
    String MODULE = "ebg-aqap-banks-kbank-dc";

    /**
     * 统一接口URI（相对路径）
     */
    String REQUEST_URI = "/kbank-connect/api/connect/request.do";

    // ==================== BizCode 业务码 ====================
    /** 登录 */
    String BIZ_CODE_LOGIN = "H000000";
    /** 账户余额查询 */
    String BIZ_CODE_BALANCE = "H020001";
    /** 账户交易明细查询 */
    String BIZ_CODE_DETAIL = "H020003";
    /** 单笔交易支付 */
    String BIZ_CODE_PAY = "H010001";
    /** 交易状态查询 */
    String BIZ_CODE_QUERY_PAY = "H010003";
    /** 交易回单申请下载 */
    String BIZ_CODE_RECEIPT_APPLY = "H020004";
    /** 回单文件下载 */
    String BIZ_CODE_FILE_DOWNLOAD = "H020005";

    // ==================== 错误码 ====================
    /** 成功错误码（Success） */
    String EC_SUCCESS = "0";

    // ==================== Token缓存 ====================
    /** Token在缓存中的key前缀 */
    String TOKEN_CACHE_KEY_PREFIX = "KBANK_DC_TOKEN_";
    /** Token超时时间（24小时，单位：秒） */
    int TOKEN_TIMEOUT_SECONDS = 24 * 3600;

    // ==================== 明细分页 ====================
    /** 分页大小 */
    int DETAIL_PAGE_SIZE = 20;
}

/*
 * Declares this bank's two required business properties: a global direct-connect login number and
 * a branch code kept per account. It hands both to the framework through
 * getAllPropertyConfigItems. The static getters read their current values. BRANCH_NO is marked
 * isAccNo, so its value is looked up by account number, as TodayBalanceImpl does when it builds
 * the branchNo field of a balance request.
 */
package kd.ebg.aqap.banks.kbank.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 开泰银行（中国）有限公司直连业务配置
 * <p>
 * 配置项说明：
 * - loginNumber(直连账号)：开户后银行分配的登录账号
 * - branchNo(机构编码)：开户行机构编码，随账户（AccNo）变化
 */
public class BankBusinessConfig extends BankPropertyConfig {

    // ==================== 启动配置项 ====================
    /**
     * 直连账号（启动配置），开户后由银行提供
     */
    public static final PropertyConfigItem LOGIN_NUMBER = PropertyConfigItem.builder()
            .key("loginNumber")
            .mlName(new MultiLangEnumBridge("直连账号", "BankBusinessConfig_0", Constants.MODULE))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "银行开户后分配的直连登录账号", "BankBusinessConfig_1", Constants.MODULE)))
            .mustInput(true)
            .isHide(false)
            .build();

    // ==================== 账户级配置项 ====================
    /**
     * 机构编码（账户级别 - isHide(false)）
     * 开户行机构编码，随账户变化
     * 样例：888/SZ0/CD0/BJ0/SH0等
     */
    public static final PropertyConfigItem BRANCH_NO = PropertyConfigItem.builder()
            .key("branchNo")
            .mlName(new MultiLangEnumBridge("机构编码", "BankBusinessConfig_4", Constants.MODULE))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "开户行机构编码，开户后银行提供，如888/SZ0/CD0/BJ0/SH0等",
                    "BankBusinessConfig_5", Constants.MODULE)))
            .mustInput(true)
            .isHide(false)
            .isAccNo(true)
            .build();

    /**
     * Builds a new list on every call, always in the order LOGIN_NUMBER then BRANCH_NO. A property
     * item declared in this class but left out of this list is not among the items this method
     * reports.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(LOGIN_NUMBER, BRANCH_NO);
    }

    // ==================== 便捷取值方法 ====================

    /**
     * 获取直连账号（全局配置）
     */
    public static String getLoginNumber() {
        // Has no argument because the login number is a single value, not one per account.
        return LOGIN_NUMBER.getCurrentValue();
    }

    /**
     * 根据账号获取机构编码（账户级配置）
     *
     * @param accNo 账户号，作为配置项的objectId定位
     */
    public static String getBranchNo(String accNo) {
        // The account number is the object id, so each account returns its own stored branch code.
        // Callers must pass the same account number they send to the bank, or they get another
        // account's code.
        return BRANCH_NO.getCurrentValueWithObjectID(accNo);
    }
}

/* Stand-in for the host's builders of login and basic fields. */
package kd.ebg.egf.common.framework.conf;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public final class BankLoginConfigUtil {
    private BankLoginConfigUtil() {
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name,
            MultiLangEnumBridge desc, String defaultValue, boolean mustInput, boolean isHide, String type) {
        return new BankLoginConfig(key, name, defaultValue, type);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name,
            MultiLangEnumBridge desc, String defaultValue, boolean mustInput, boolean isHide, boolean isPassword) {
        return new BankLoginConfig(key, name, defaultValue, isPassword ? "password" : "text");
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name,
            MultiLangEnumBridge desc, String defaultValue, boolean mustInput, boolean isHide) {
        return new BankLoginConfig(key, name, defaultValue, "text");
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue) {
        return new BankLoginConfig(key, name, defaultValue, "text");
    }
}

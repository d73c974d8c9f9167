/* Stand-in for the host's login or basic field of a bank version. */
package kd.ebg.egf.common.model.bank.login;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankLoginConfig {
    private final String key;
    private final MultiLangEnumBridge name;
    private final String defaultValue;
    private String type;
    private boolean readOnly;

    public BankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue, String type) {
        this.key = key;
        this.name = name;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public BankLoginConfig set2IntegerPort() {
        this.type = "port";
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public String getKey() {
        return key;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getType() {
        return type;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}

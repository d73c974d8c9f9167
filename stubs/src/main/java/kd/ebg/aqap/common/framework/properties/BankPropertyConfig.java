/* Stand-in for the host's base of a bank's business property declarations. */
package kd.ebg.aqap.common.framework.properties;

import java.util.List;

public abstract class BankPropertyConfig {
    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();
}

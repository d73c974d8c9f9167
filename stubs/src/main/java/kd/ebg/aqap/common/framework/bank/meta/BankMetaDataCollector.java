/* Stand-in for the host's hooks by which a bank version describes itself. */
package kd.ebg.aqap.common.framework.bank.meta;

import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public interface BankMetaDataCollector {
    void baseConfigInit();

    void metaDataInit();

    List<Class<? extends IBankService>> getBizImplClasses();

    List<BankLoginConfig> getBankLoginBanksConfig();

    List<BankLoginConfig> getBasicConfigSupplement();

    BankPropertyConfig getPropertyConfig();

    Map<String, String> getDetailUniqueRule();
}

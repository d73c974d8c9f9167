/*
 * Stand-in for the host's request context: the bank version's metadata, the bank's address from the
 * host's settings, the bank login and custom ids, the bank parameters (login and basic fields) and
 * the business property values, per object id under "key.objectId".
 */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;

public class RequestContext {
    private final Map<String, String> bankParameters = new HashMap<>();
    private final Map<String, String> propertyValues = new HashMap<>();
    private FBEMetaDataTemplate metaData;
    private String bankHost;
    private int bankPort;
    private String bankLoginID;
    private String customID;

    public Map<String, String> getBankParameters() {
        return bankParameters;
    }

    public Map<String, String> getPropertyValues() {
        return propertyValues;
    }

    public FBEMetaDataTemplate getMetaData() {
        return metaData;
    }

    public void setMetaData(FBEMetaDataTemplate metaData) {
        this.metaData = metaData;
    }

    public String getBankHost() {
        return bankHost;
    }

    public void setBankHost(String bankHost) {
        this.bankHost = bankHost;
    }

    public int getBankPort() {
        return bankPort;
    }

    public void setBankPort(int bankPort) {
        this.bankPort = bankPort;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }
}

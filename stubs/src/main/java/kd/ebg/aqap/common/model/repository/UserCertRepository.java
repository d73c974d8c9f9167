/* Stand-in for the host's store of files uploaded for login upload fields. */
package kd.ebg.aqap.common.model.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.common.model.CertInfo;

public class UserCertRepository {
    private final Map<String, CertInfo> certs = new ConcurrentHashMap<>();

    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
            String bankConfigID, String bankLoginID, String customID) {
        return certs.get(bankConfigID + '/' + bankLoginID + '/' + customID);
    }

    public void save(String bankConfigID, String bankLoginID, CertInfo cert) {
        certs.put(bankConfigID + '/' + bankLoginID + '/' + cert.getCustomID(), cert);
    }
}

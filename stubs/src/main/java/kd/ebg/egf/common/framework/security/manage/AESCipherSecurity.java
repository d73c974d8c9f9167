/* Stand-in for the host's at-rest cipher: stored files are plain Base64, cipher version 0. */
package kd.ebg.egf.common.framework.security.manage;

public class AESCipherSecurity {
    public CipherInfo getCipherInfo(String data) {
        return new CipherInfo(0, data);
    }
}

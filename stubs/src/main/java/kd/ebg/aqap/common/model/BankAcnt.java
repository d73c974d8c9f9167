/* Stand-in for the host's bank account of a request. */
package kd.ebg.aqap.common.model;

public class BankAcnt {
    private final String accNo;

    public BankAcnt(String accNo) {
        this.accNo = accNo;
    }

    public String getAccNo() {
        return accNo;
    }
}

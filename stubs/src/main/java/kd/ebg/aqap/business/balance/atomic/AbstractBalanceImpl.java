/* Stand-in for the host's base of a balance query: one round trip, and the BalanceInfo helpers. */
package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractBalanceImpl {
    public abstract String pack(BankBalanceRequest request);

    public abstract void configFactory(ConnectionFactory factory);

    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String response);

    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        return parse(request, ConnectionFactory.exchange(pack(request), this::configFactory));
    }

    protected void setCurrentBalance(BalanceInfo info, String amount) {
        info.setCurrentBalance(new BigDecimal(amount));
    }

    protected void setAvailableBalance(BalanceInfo info, String amount) {
        info.setAvailableBalance(new BigDecimal(amount));
    }

    protected void setBankCurrency(BalanceInfo info, String bankCurrency) {
        info.setBankCurrency(bankCurrency);
    }

    protected void setBankAcnt(BalanceInfo info, List<BankAcnt> bankAcntList, String accNo) {
        for (BankAcnt acnt : bankAcntList) {
            if (acnt.getAccNo().equals(accNo)) {
                info.setBankAcnt(acnt);
            }
        }
    }
}

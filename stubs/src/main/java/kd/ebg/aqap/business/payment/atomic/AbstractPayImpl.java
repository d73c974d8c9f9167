/* Stand-in for the host's base of a payment: one round trip per batch. */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractPayImpl {
    public abstract String pack(BankPayRequest request);

    public abstract void configFactory(ConnectionFactory factory);

    public abstract EBBankPayResponse parse(BankPayRequest request, String response);

    public EBBankPayResponse doBiz(BankPayRequest request) {
        return parse(request, ConnectionFactory.exchange(pack(request), this::configFactory));
    }
}

/* Stand-in for the host's base of a bank login: one round trip to getConnectionURI(). */
package kd.ebg.aqap.business.login;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractLoginImpl {
    public abstract String pack();

    public abstract String parse(String responseStr);

    public abstract String getConnectionURI();

    /** How long, in seconds, the issued token lasts; this stand-in logs in afresh each time. */
    public abstract int getTimeout();

    public abstract void configFactory(ConnectionFactory factory);

    public String doBiz() {
        return parse(ConnectionFactory.exchange(pack(), factory -> {
            factory.setUri(getConnectionURI());
            configFactory(factory);
        }));
    }
}

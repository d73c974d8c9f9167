/*
 * Stand-in for the host's base of a signing-service call: POSTs pack() to the signing service at the
 * bank host, on the signPort bank parameter with the signProtocol bank parameter, and returns
 * parse(reply).
 */
package kd.ebg.aqap.business.sign;

import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractSignImpl {
    public abstract String pack();

    public abstract String parse(String responseStr);

    public abstract String getConnectionURI();

    public abstract Map<String, String> getHttpHeader();

    public String doBiz() {
        ConnectionFactory factory = new ConnectionFactory(RequestContextUtils.getBankParameterValue("signProtocol"),
                Integer.parseInt(RequestContextUtils.getBankParameterValue("signPort")));
        factory.setUri(getConnectionURI() == null ? "/" : getConnectionURI());
        Map<String, String> headers = getHttpHeader();
        if (headers != null) {
            headers.forEach(factory::setHttpHeader);
        }
        return parse(factory.send(pack()));
    }
}

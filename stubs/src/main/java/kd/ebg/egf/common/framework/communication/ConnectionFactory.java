/*
 * Stand-in for the host's connection to a bank: POSTs a body to protocol://bank host:port + uri with
 * the headers set, in the bank version's charset and timeout, and returns the reply body. By default
 * it uses the bank version's exchange protocol and the bank port from the host's settings.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ConnectionFactory {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final String protocol;
    private final int port;
    private String uri = "/";

    public ConnectionFactory() {
        this(RequestContextUtils.getRequestContext().getMetaData().getExchangeProtocol(),
                RequestContextUtils.getRequestContext().getBankPort());
    }

    public ConnectionFactory(String protocol, int port) {
        this.protocol = protocol;
        this.port = port;
    }

    /** The host's round trip: a new connection, configured by the service, then the POST. */
    public static String exchange(String body, Consumer<ConnectionFactory> configurer) {
        ConnectionFactory factory = new ConnectionFactory();
        configurer.accept(factory);
        return factory.send(body);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    public String send(String body) {
        RequestContext context = RequestContextUtils.getRequestContext();
        FBEMetaDataTemplate metaData = context.getMetaData();
        Charset charset = Charset.forName(metaData.getCharSet());
        try {
            URL url = new URL(protocol.toLowerCase(Locale.ROOT), context.getBankHost(), port, uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(metaData.getTimeOut() * 1000);
            connection.setReadTimeout(metaData.getTimeOut() * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            headers.forEach((name, value) -> {
                if (value != null) {
                    connection.setRequestProperty(name, value);
                }
            });
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(charset));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return new String(reply.toByteArray(), charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("Communication with " + uri + " failed: " + e.getMessage(), e);
        }
    }
}

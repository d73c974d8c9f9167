/* Stand-in for the host's holder of the current request's context. */
package kd.ebg.egf.common.context;

public final class RequestContextUtils {
    private static volatile RequestContext context = new RequestContext();

    private RequestContextUtils() {
    }

    public static RequestContext getRequestContext() {
        return context;
    }

    public static void setRequestContext(RequestContext requestContext) {
        context = requestContext;
    }

    public static String getBankParameterValue(String key) {
        return context.getBankParameters().get(key);
    }

    public static String getCustomId() {
        return context.getCustomID();
    }
}

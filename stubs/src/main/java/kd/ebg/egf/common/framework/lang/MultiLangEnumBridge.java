/* Stand-in for the host's multi-language text: gives back the text it is given. */
package kd.ebg.egf.common.framework.lang;

public class MultiLangEnumBridge {
    private final String text;

    public MultiLangEnumBridge(String text, String resourceId, String module) {
        this.text = text;
    }

    public String loadKDString() {
        return text;
    }
}

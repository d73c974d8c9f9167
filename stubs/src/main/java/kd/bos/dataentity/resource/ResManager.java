/* Stand-in for the host's resource manager: gives back the text it is given. */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String module) {
        return text;
    }
}

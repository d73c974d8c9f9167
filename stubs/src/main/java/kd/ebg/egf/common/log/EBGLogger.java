/* Stand-in for the host's logger: writes to standard error with its {} placeholders filled. */
package kd.ebg.egf.common.log;

public class EBGLogger {
    private static final EBGLogger INSTANCE = new EBGLogger(EBGLogger.class);
    private final String name;

    private EBGLogger(Class<?> owner) {
        this.name = owner.getSimpleName();
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> owner) {
        return new EBGLogger(owner);
    }

    public void info(String format, Object... args) {
        StringBuilder line = new StringBuilder(format);
        int from = 0;
        for (Object arg : args) {
            int at = line.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            String value = String.valueOf(arg);
            line.replace(at, at + 2, value);
            from = at + value.length();
        }
        System.err.println("INFO " + name + " " + line);
    }
}

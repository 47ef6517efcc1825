/*
 * Immutable value holding a package name, label, integer code and enabled flag, all set once by
 * the constructor.
 */
package app.connection;

public final class ConnectionInfo {
    private final String packageName;
    private final String label;
    private final int code;
    private final boolean enabled;

    // The third argument is accepted but not stored
    public ConnectionInfo(String packageName, String label, boolean ignored, int code, boolean enabled) {

        this.packageName = packageName;
        this.label = label;
        this.code = code;
        this.enabled = enabled;
    }

    /**
     * Getters are package-private, so only code in app.connection can read these values.
     */
    final int getCode() {
        return code;
    }

    final String getPackageName() {
        return packageName;
    }

    final String getLabel() {
        return label;
    }

    final boolean isEnabled() {
        return enabled;
    }
}

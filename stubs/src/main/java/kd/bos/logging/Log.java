/*
 * Stand-in for the host platform's log: warnings and errors go to standard error.
 */
package kd.bos.logging;

public final class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void debug(String message, Object... args) {
    }

    public void info(String message, Object... args) {
    }

    public void warn(String message, Object... args) {
        System.err.println("WARN " + name + ": " + message);
    }

    public void error(String message, Object... args) {
        System.err.println("ERROR " + name + ": " + message);
    }
}

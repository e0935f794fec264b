// Stand-in for the platform's log: info lines, each {} filled in, on standard error.
package kd.bos.logging;

public class Log {
    public void info(String format, Object... args) {
        System.err.printf(format.replace("{}", "%s") + "%n", args);
    }
}

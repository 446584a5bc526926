/**
 * Prints each log message as one line to standard output.
 */
public final class Log {
    public static void print(String message, boolean flag) {
        System.out.println(message);
    }
}

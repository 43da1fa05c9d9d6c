package com.jalvatro.utils.user.log;

import org.apache.log4j.Logger;

/**
 * The class provide logging.
 */
public final class VLog {

    /**
     * Private stub constructor
     */
    private VLog() {
        // Stops instantiation even through reflection, because this class only holds static
        // helpers.
        throw new InstantiationError("You should never instantiate this class!");
    }

    /**
     * Debug log level message
     *
     * @param clazz Class name what message is sent
     * @param msg   Debug body message
     */
    public static void fd(Class<?> clazz, String msg) {
        // Behaves the same as d(Class, String) and logs at debug level.
        Logger log = Logger.getLogger(clazz);
        log.debug(debugInfo() + msg);
    }

    /**
     * Verbose debug log level error message
     *
     * @param clazz Class name what message is sent
     * @param msg   Debug body message
     */
    public static void v(Class<?> clazz, String msg) {
        Logger log = Logger.getLogger(clazz);
        // v maps to log4j trace, so output depends on the log4j level configured for clazz.
        log.trace(debugInfo() + msg);
    }

    /**
     * Verbose debug log level error message with throwable
     *
     * @param clazz     Class name what message is sent
     * @param msg       Debug body message
     * @param throwable Throwable to log got additional exception information
     */
    public static void v(Class<?> clazz, String msg, Throwable throwable) {
        Logger log = Logger.getLogger(clazz);
        log.trace(debugInfo() + msg, throwable);
    }

    /**
     * Debug log level error message
     *
     * @param clazz Class name what message is sent
     * @param msg   Debug body message
     */
    public static void d(Class<?> clazz, String msg) {
        Logger log = Logger.getLogger(clazz);
        log.debug(debugInfo() + msg);
    }

    /**
     * Debug log level error message with throwable
     *
     * @param clazz     Class name what message is sent
     * @param msg       Debug body message
     * @param throwable Throwable to log got additional exception information
     */
    public static void d(Class<?> clazz, String msg, Throwable throwable) {
        Logger log = Logger.getLogger(clazz);
        log.debug(debugInfo() + msg, throwable);
    }

    /**
     * Information debug log level error message
     *
     * @param clazz Class name what message is sent
     * @param msg   Debug body message
     */
    public static void i(Class<?> clazz, String msg) {
        Logger log = Logger.getLogger(clazz);
        log.info(debugInfo() + msg);
    }

    /**
     * Information debug log level error message with trowable
     *
     * @param clazz     Class name what message is sent
     * @param msg       Debug body message
     * @param throwable Throwable to log got additional exception information
     */
    public static void i(Class<?> clazz, String msg, Throwable throwable) {
        Logger log = Logger.getLogger(clazz);
        log.info(debugInfo() + msg, throwable);
    }

    /**
     * Warning debug log level error message
     *
     * @param clazz Class name what message is sent
     * @param msg   Debug body message
     */
    public static void w(Class<?> clazz, String msg) {
        Logger log = Logger.getLogger(clazz);
        log.warn(debugInfo() + msg);
    }

    /**
     * Warning debug log level error message with throwable
     *
     * @param clazz     Class name what message is sent
     * @param msg       Debug body message
     * @param throwable Throwable to log got additional exception information
     */
    public static void w(Class<?> clazz, String msg, Throwable throwable) {
        Logger log = Logger.getLogger(clazz);
        log.warn(debugInfo() + msg, throwable);
    }

    /**
     * Warning error of throwable message
     *
     * @param clazz     Class name where message was throw out
     * @param throwable Throwable to log got additional exception information
     */
    public static void w(Class<?> clazz, Throwable throwable) {
        Logger log = Logger.getLogger(clazz);
        // This overload adds no pid prefix and passes the throwable as the message object.
        log.warn(throwable);
    }

    /**
     * Error debug log level error message
     *
     * @param clazz Class name what message is sent
     * @param msg   Debug body message
     */
    public static void e(Class<?> clazz, String msg) {
        Logger log = Logger.getLogger(clazz);
        log.error(debugInfo() + msg);
    }

    /**
     * Error debug log level error message with throwable
     *
     * @param clazz     Class name what message is sent
     * @param msg       Debug body message
     * @param throwable Throwable to log got additional exception information
     */
    public static void e(Class<?> clazz, String msg, Throwable throwable) {
        Logger log = Logger.getLogger(clazz);
        log.error(debugInfo() + msg, throwable);
    }

    /**
     * Fatal error debug log level error message
     *
     * @param clazz Class name what message is sent
     * @param msg   Debug body message
     */
    public static void wtf(Class<?> clazz, String msg) {
        Logger log = Logger.getLogger(clazz);
        // wtf maps to log4j fatal.
        log.fatal(debugInfo() + msg);
    }

    /**
     * Fatal error debug log level error message with throwable
     *
     * @param clazz     Class name what message is sent
     * @param msg       Debug body message
     * @param throwable Throwable to log got additional exception information
     */
    public static void wtf(Class<?> clazz, String msg, Throwable throwable) {
        Logger log = Logger.getLogger(clazz);
        log.fatal(debugInfo() + msg, throwable);
    }

    /**
     * Print debug information
     *
     * @return Debug information pair of process id << : >> prefix
     */
    private static String debugInfo() {
        // Prefixes each message with the process id, so pid 1234 gives "1234:".
        return android.os.Process.myPid() + ":";
    }
}

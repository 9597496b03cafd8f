/*
 * Routes log messages from static calls to every registered appender, after filtering by a
 * LogLevel annotation on the calling class or method. Each public entry point passes a fixed level
 * (debug 0, info 1, warn 2, error 3, leak 4) to log. log finds the caller from the current stack
 * trace, loads its class by reflection, checks isEnabled, builds one LogEvent and hands it to each
 * appender. The appender list and tag are static and shared by all callers, so a tag change
 * applies to events built afterwards.
 */
package me.syvavik.common.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import me.syvavik.common.logger.appender.LogAppender;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class Logger {

  private static final String MEMORY_LEAK_MESSAGE = "Possible memory leak found";

  private Logger() {}

  /**
   * Appenders are kept in registration order; registerAppender refuses null and any appender
   * already present by equals.
   */
  private static final List<LogAppender> sAppenders = new ArrayList<LogAppender>();
  /**
   * Used as the event tag, and also for the platform log when the caller class cannot be loaded.
   */
  private static String sLogTag = "LOGGER";

  private static void log(
          final int level,
          final List<LogAppender> appenders,
          final Object message) {
    log(level, appenders, message, null);
  }

  private static void log(
          final int level,
          final List<LogAppender> appenders,
          final Object message,
          final Throwable throwable) {
    StackTraceElement caller = getCaller();
    try {

      // The caller class is looked up by name only; if that fails, the error goes to the platform
      // log below and no appender sees the message.
      Class clazz = Class.forName(caller.getClassName());
      boolean enabled = isEnabled(clazz, caller.getMethodName(), level);
      if (!enabled) return;

      final LogEvent lle = makeLogEvent(level, caller, message);

      for (final LogAppender appender : appenders) {
        // Here the throwable travels alongside the event; warn(Throwable) and error(Throwable)
        // pass it as the message instead, so appenders get it only as text.
        if (throwable != null) {
          appender.append(lle, throwable);
        }
        else {
          appender.append(lle);
        }
      }
    }
    catch (ClassNotFoundException e) {
      Log.e(sLogTag, e.getMessage(), e);
    }

  }

  // The class annotation wins over the method annotation; without either, everything is logged.
  private static boolean isEnabled(Class<? extends Object> clazz, String methodName, int level) {
    Method callerMethod = getMethodByNameOrNull(clazz, methodName);

    LogLevel methodConfig = null;
    LogLevel classConfig = clazz.getAnnotation(LogLevel.class);

    methodConfig = callerMethod != null ? callerMethod.getAnnotation(LogLevel.class) : null;

    LogLevel[] configs = new LogLevel[] {classConfig, methodConfig};
    for (LogLevel config : configs) {
      if (config != null) {
        // Example: an annotation value of 2 lets warn (2), error (3) and leak (4) through and
        // drops debug (0) and info (1).
        return level >= config.value();
      }
    }

    return true;
  }

  public static Method getMethodByNameOrNull(
      Class<? extends Object> clazz,
      String methodName) {

    // Walks up the superclass chain so inherited methods count; among overloads, whichever one
    // reflection lists first is used.
    do {
      for (Method method : clazz.getDeclaredMethods()) {
        if (method.getName().equals(methodName)) {
          return method;
        }
      }

      clazz = clazz.getSuperclass();
    } while (clazz != null);

    return null;
  }

  private static LogEvent makeLogEvent(
      final int level,
      final StackTraceElement caller,
      final Object message) {

      final LogEvent.Builder builder = new LogEvent.Builder();

      // String.valueOf turns a null message into the text "null" instead of failing.
      builder.setLevel(level)
          .setTag(sLogTag)
          .setThreadName(Thread.currentThread().getName())
          .loadInfo(caller)
          .setMessage(String.valueOf(message));

    return builder.build();

  }

  public static void registerAppender(final LogAppender appender) {
      if (appender == null || sAppenders.contains(appender)) return;
      sAppenders.add(appender);
  }

  public static void setLogTag(String tag) {
    // A null or empty tag is ignored and the previous tag kept.
    if (!TextUtils.isEmpty(tag)) {
      sLogTag = tag;
    }
  }

  public static void debug(Object message) {
      log(0, sAppenders, message);
  }
  public static void info(Object message) {
      log(1, sAppenders, message);
  }
  public static void warn(Object message) {
      log(2, sAppenders, message);
  }
  public static void error(Object message) {
      log(3, sAppenders, message);
  }
  public static void warn(Throwable throwable) {
      log(2, sAppenders, throwable);
  }
  public static void error(Throwable throwable) {
      log(3, sAppenders, throwable);
  }

  public static void leak(String reason, Throwable throwable) {
    // A null or empty reason falls back to the fixed leak message; leak is the only call that uses
    // level 4.
    log(4, sAppenders,
        TextUtils.isEmpty(reason) ? MEMORY_LEAK_MESSAGE : reason,
        throwable);
  }

  private static StackTraceElement getCaller() {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    String loggerName = Logger.class.getName();
    int length = stackTrace.length;
    // the first frame after the run of Logger frames is taken as the caller
    boolean inLogger = false;
    // Frames of the stack-trace call itself come before the Logger frames and are skipped because
    // inLogger is still false there.
    for (int i = 0; i < length; ++i) {
      if (stackTrace[i].getClassName().equalsIgnoreCase(loggerName)) {
        inLogger = true;
      } else if (inLogger) {
        return stackTrace[i];
      }
    }
    return null;
  }

  public static void loadTagFromContext(Context context) {
      if (context != null) {
        PackageManager pm = context.getPackageManager();
        try {
          ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          // The application label becomes the tag; concatenating with an empty string turns the
          // CharSequence into a String.
          setLogTag(ai.loadLabel(pm) + "");
        }
        catch (PackageManager.NameNotFoundException e) {
          // A missing package is rethrown unchecked, so callers need no catch block.
          throw new RuntimeException(e);
        }
      }
  }
}

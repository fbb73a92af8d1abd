/*
 * Default uncaught exception handler. install replaces the process-wide handler. On a crash, the
 * handler writes the thread name and stack trace to a timestamped file in the given directory and
 * then calls the listener. Any previously installed handler is not called.
 */
package com.cydavio.library.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常堆栈写入日志目录下的 crash-时间.log，然后通知监听者（BaseApplication 退出程序）。
 * 安装：CrashHandler.install(getCrashLogDir(), this)（在 Application 的 init() 中）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface UncaughtExceptionHanlderListener {
        void handlerUncaughtException();
    }

    private final String mCrashLogDir;
    private final UncaughtExceptionHanlderListener mListener;

    private CrashHandler(String crashLogDir, UncaughtExceptionHanlderListener listener) {
        mCrashLogDir = crashLogDir;
        mListener = listener;
    }

    /**
     * 设为默认的未捕获异常处理
     */
    public static void install(String crashLogDir, UncaughtExceptionHanlderListener listener) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(crashLogDir, listener));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(mCrashLogDir);
        // The result is ignored; if the directory cannot be created, the FileWriter below throws
        // and the error is only logged.
        dir.mkdirs();
        // The timestamp has one-second resolution and uses Locale.US digits. Two crashes in the
        // same second get the same file name, and the second overwrites the first.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            LogUtil.error(CrashHandler.class, e.getMessage());
        }
        // Runs whether or not the log was written, so the listener is notified after every crash.
        mListener.handlerUncaughtException();
    }
}

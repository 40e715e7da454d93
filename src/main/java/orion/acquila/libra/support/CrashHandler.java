package orion.acquila.libra.support;

// 처리되지 않은 예외를 ViewHelper 쪽 처리로 넘기는 전역 예외 핸들러
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(final Thread thread, final Throwable throwable)
    {
        ViewHelper.access$57700(thread, throwable);
    }
}

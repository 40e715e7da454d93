package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// [독자 주석] 백그라운드 스레드에서 세션 조회 쿼리를 실행하고 완료를 통지하는 작업.
public class SessionQueryTask implements Runnable // [독자 주석] 세션 쿼리 백그라운드 작업(Runnable).
{
    // [독자 주석] 이 작업을 만든 소유 객체 참조.
    final SessionManager owner;
    // [독자 주석] 조회한 세션 데이터를 저장할 배열.
    final SessionData[] sessions;
    // [독자 주석] 완료 통지(wait/notify)에 사용할 락 객체.
    final Object lock;
    // [독자 주석] 백그라운드 작업 완료 여부를 대기 중인 스레드에 전달할 플래그 배열.
    final boolean[] finished;

    // [독자 주석] 생성자.
    SessionQueryTask(final SessionManager owner, final SessionData[] sessions, final Object lock, final boolean[] finished) {
        this.owner = owner;
        this.sessions = sessions;
        this.lock = lock;
        this.finished = finished;
    }

    // [독자 주석] 쿼리 문자열, 클래스명, 메서드명을 복원한 뒤 DB 조회를 수행하고 완료를 알림.
    private Object runQuery(int selector, Object... args) {
        try {
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            short sqlKey = (short) (SeedProvider.seed() ^ 0xffffda61);
            int[] sqlCodes = new int[40];
            CharCursor sqlCursor = new CharCursor("");
            int sqlLength = 0;
            while (sqlCursor.hasNext()) {
                int encoded = sqlCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int decoded = codec.decrement(encoded);
                short salt = KeyTable.keyTable[sqlLength % KeyTable.keyTable.length];
                int mask = sqlKey + sqlKey + sqlLength;
                sqlCodes[sqlLength] = codec.increment((salt ^ mask) + decoded);
                sqlLength++;
            }
            String sql = new String(sqlCodes, 0, sqlLength);
            SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
            SessionData[] results = this.sessions;
            Context context = AppContextHolder.appContext;
            // [독자 주석] ~(a ^ b): 두 값의 XNOR.
            short classKey = (short) ~(SeedSource.randomInt() ^ 0x5679);
            short classOffset = (short) ~(SeedSource.randomInt() ^ 0x818);
            int[] classCodes = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int encoded = classCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int decoded = codec.decrement(encoded);
                classCodes[classLength] = codec.increment(classKey + classLength + decoded + classOffset);
                classLength++;
            }
            Class<?> targetClass = Class.forName(new String(classCodes, 0, classLength));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            short methodKey = (short) ~(SeedGenerator.getSeedInt() ^ 0x7464);
            int[] methodCodes = new int[21];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                int encoded = methodCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int decoded = codec.decrement(encoded);
                methodCodes[methodLength] = codec.increment(methodKey + methodLength + decoded);
                methodLength++;
            }
            Method method = targetClass.getMethod(new String(methodCodes, 0, methodLength), parameterTypes);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            results[0] = SoftPosDatabase.getInstance((Context) result).getSoftPosDao().querySession(query);
            synchronized (this.lock) // [독자 주석] 대기 측과 같은 모니터로 wait/notify 쌍을 맞춤.
            {
                this.finished[0] = true; // [독자 주석] 완료 플래그 설정.
                this.lock.notifyAll();   // [독자 주석] lock.wait() 중인 스레드를 깨움.
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // [독자 주석] 선택자 값을 그대로 내부 처리 메서드에 전달.
    public Object invokeDispatch(int selector, Object... args) {
        return runQuery(selector, args);
    }

    // [독자 주석] 백그라운드 DB 쿼리 수행.
    @Override
    public void run() {
        runQuery(82241);
    }

    // [독자 주석] 검사 예외를 선언 없이 다시 던짐.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

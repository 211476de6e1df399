package k.a0;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;

import e.l.a.a.f.f.g;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.t_2;

/**
 * Static helpers that the first-commit files call under one merged holder. Each member does the
 * work of the call it stands for.
 */
public final class a0 {
    private a0() {
    }

    /** Dagger's Preconditions.checkNotNull(reference, message). */
    public static <T> T K(T reference, String message) {
        return dagger.internal.Preconditions.checkNotNull(reference, message);
    }

    /** Dagger's Preconditions.checkBuilderRequirement(requirement, type). */
    public static <T> void H(T requirement, Class<T> type) {
        dagger.internal.Preconditions.checkBuilderRequirement(requirement, type);
    }

    /** The emoji library's checkNotNull: a null reference is an IllegalArgumentException. */
    public static <T> T J(T reference, String message) {
        if (reference == null) {
            throw new IllegalArgumentException(message);
        }
        return reference;
    }

    /** Kotlin's Result.throwOnFailure() at the start of a coroutine step. */
    public static void t5(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** Kotlin's Closeable.closeFinally(cause), the end of use { }. */
    public static void R(java.io.Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    /** Closes each non-null closeable, ignoring failures. */
    public static void Q(java.io.Closeable[] closeables) {
        for (java.io.Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (java.io.IOException ignored) {
                    // closing quietly
                }
            }
        }
    }

    /** The context's AudioManager. */
    public static android.media.AudioManager s1(android.content.Context context) {
        return (android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
    }

    /** Two bytes, big-endian as ByteBuffer writes them, read as an unsigned short. */
    public static int m4(byte[] bytes) {
        return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
    }

    /** Kotlin's listOf(vararg elements). */
    @SafeVarargs
    public static <T> java.util.List<T> l4(T... elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }

    /** Kotlin's MutableList.sortWith(comparator). */
    public static <T> void j5(java.util.List<T> list, java.util.Comparator<? super T> comparator) {
        kotlin.collections.CollectionsKt.sortWith(list, comparator);
    }

    /** Kotlin's index overflow error of an indexed loop. */
    public static void s5() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }

    /** GlideApp.with(context): the request manager for this context. */
    public static com.bumptech.glide.RequestManager R5(android.content.Context context) {
        return com.bumptech.glide.Glide.with(context);
    }

    /** SQLite.selectCountOf() */
    public static t_2 Y4() {
        return t_2.counted();
    }

    /** SQLite.caseWhen(condition): the WHEN of a new CASE, whose THEN is set next. */
    public static <T> g<T> E(SQLOperator condition) {
        return new e.l.a.a.f.f.f<T>().h(condition);
    }

    /** SQLite.delete(table) */
    public static <T> k_2<T> I0(Class<T> table) {
        return new k_2<>(new com.raizlabs.android.dbflow.sql.language.Delete(), table);
    }
}

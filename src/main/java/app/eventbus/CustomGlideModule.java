package app.eventbus;

import android.content.Context;

import com.bumptech.glide.Registry;

import java.io.InputStream;
import java.util.concurrent.locks.LockSupport;

import r.a.b0;
import r.a.b1;
import r.a.g0;
import r.a.l1;
import r.a.t0;
import r.a.y;
import r.a.z0;
import r.a.z1;

import okhttp3.OkHttpClient;

public class CustomGlideModule extends e.g.a.q.d {

    @Override
    public void b(Context context, e.g.a.c glide, Registry registry) {
        try {
            // Run the client-building block to completion on this thread
            y failure = null;
            HttpClientBlock block = new HttpClientBlock(null);
            Thread thread = Thread.currentThread();
            t0 eventLoop = z1.a();
            kotlin.coroutines.CoroutineContext coroutineContext = b0.b(z0.o, eventLoop);
            r.a.h_2 coroutine = new r.a.h_2<>(coroutineContext, thread, eventLoop);
            coroutine.s0(g0.DEFAULT, coroutine, block);
            t0 loop = coroutine.r;
            if (loop != null) {
                t0.i0(loop, false, 1, null);
            }
            try {
                while (true) {
                    // The interrupt is passed to the coroutine through F and then rethrown, so the
                    // wait ends instead of parking again.
                    if (Thread.interrupted()) {
                        InterruptedException interrupted = new InterruptedException();
                        coroutine.F(interrupted);
                        throw interrupted;
                    }
                    t0 current = coroutine.r;
                    // With no loop present, the thread parks with no time limit until it is
                    // unparked.
                    long parkNanos = current == null ? Long.MAX_VALUE : current.k0();
                    if (!(coroutine.W() instanceof b1)) {
                        break;
                    }
                    LockSupport.parkNanos(coroutine, parkNanos);
                }
            } finally {
                // Runs on both normal exit and interrupt.
                t0 current = coroutine.r;
                if (current != null) {
                    t0.e0(current, false, 1, null);
                }
            }
            Object state = l1.a(coroutine.W());
            // A y result carries the failure in field a, which is rethrown as it is. Any other
            // state is taken as the built client.
            if (state instanceof y) {
                failure = (y) state;
            }
            if (failure != null) {
                throw failure.a;
            }
            OkHttpClient client = (OkHttpClient) state;
            // Let Glide load URLs through the built client
            registry.i(e.g.a.o.v.g.class, InputStream.class, new e.g.a.n.a.c.a(client));
        } catch (Throwable thrown) {
            // b declares no checked exceptions, so sneakyThrow lets any throwable pass through
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable object is what gets
        // thrown.
        throw (T) thrown;
    }
}

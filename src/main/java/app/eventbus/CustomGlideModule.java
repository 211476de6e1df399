package app.eventbus;

import android.content.Context;

import com.bumptech.glide.Registry;

import java.io.InputStream;


import okhttp3.OkHttpClient;

public class CustomGlideModule extends com.bumptech.glide.module.LibraryGlideModule {

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        try {
            // Run the client-building block to completion on this thread
            kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super OkHttpClient>, Object> block = (scope, continuation) -> OkHttpBuilderAsyncKt.getOkHttpBuilderAsync(continuation);
            OkHttpClient client = (OkHttpClient) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, block);
            // Let Glide load URLs through the built client
            registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(client));
        } catch (Throwable thrown) {
            // registerComponents declares no checked exceptions, so sneakyThrow lets any throwable pass through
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

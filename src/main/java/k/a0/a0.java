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

    /** The end of buildList { }: the built list, read-only. */
    public static <E> java.util.List<E> e5(java.util.List<E> builder) {
        return java.util.Collections.unmodifiableList(builder);
    }

    /** A file size as text, e.g. 1536 gives "1.5 KB". */
    public static String n2(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format(java.util.Locale.US, "%.1f %sB", bytes / (double) (1L << (unit * 10)), "KMGTPE".charAt(unit - 1));
    }

    /** The last length characters of a file name (its extension end), "" for none. */
    public static String O0(String name, int length) {
        return name == null ? "" : kotlin.text.StringsKt.takeLast(name, length);
    }

    /** Marks every case-insensitive match of query in text with a span from newSpan. */
    public static android.text.Spannable K1(java.util.Locale locale, kotlin.jvm.functions.Function0<?> newSpan, android.text.Spannable text, String query) {
        if (query == null || query.isEmpty()) {
            return text;
        }
        String haystack = text.toString().toLowerCase(locale);
        String needle = query.toLowerCase(locale);
        for (int i = haystack.indexOf(needle); i >= 0; i = haystack.indexOf(needle, i + needle.length())) {
            text.setSpan(newSpan.invoke(), i, i + needle.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** A content uri for a private file, through the app's FileProvider. */
    public static android.net.Uri A2(android.content.Context context, java.io.File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".droidninja.filepicker.provider", file);
    }

    /** The display name of a uri, else the last part of its path. */
    public static String H1(android.content.Context context, android.net.Uri uri, String path) {
        try (android.database.Cursor cursor = context.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        return path != null ? new java.io.File(path).getName() : uri.getLastPathSegment();
    }

    /** An image's width and height (as FileEntry size and index, like Message.getMediaInfo). */
    public static app.transfer2.FileEntry L1(java.io.File file) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new app.transfer2.FileEntry(file.getAbsolutePath(), Math.max(options.outWidth, 0), Math.max(options.outHeight, 0), "00:00");
    }

    /** dp to pixels for this screen. */
    public static int r2(float dp) {
        return app.eventbus.AppUtils.dpToPx(dp);
    }

    private static int size(int dp) {
        return dp < 0 ? dp : r2(dp);
    }

    /** FrameLayout params: size and margins in dp (MATCH_PARENT and WRAP_CONTENT kept). */
    public static android.widget.FrameLayout.LayoutParams w0(int width, int height, int gravity, int left, int top, int right, int bottom) {
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(size(width), size(height), gravity);
        params.setMargins(r2(left), r2(top), r2(right), r2(bottom));
        return params;
    }

    /** LinearLayout params with weight: size and margins in dp (MATCH_PARENT and WRAP_CONTENT kept). */
    public static android.widget.LinearLayout.LayoutParams C0(int width, int height, float weight, int left, int top, int right, int bottom) {
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(size(width), size(height), weight);
        params.setMargins(r2(left), r2(top), r2(right), r2(bottom));
        return params;
    }

    /** The media directory for a message file type in private storage, created if missing. */
    public static java.io.File Z1(int fileType) {
        String name = fileType == 0 ? "Images" : fileType == 1 ? "Videos" : fileType == 2 || fileType == 10 ? "Audio" : "Documents";
        java.io.File dir = new java.io.File(com.gartanex.qtconnect.QTConnectApp.instance.getFilesDir(), "QTConnect/Media/" + name);
        dir.mkdirs();
        return dir;
    }

    /** An image file in private storage. */
    public static java.io.File z0(String name) {
        return new java.io.File(Z1(0), name);
    }

    /** A document file in private storage. */
    public static java.io.File x0(String name) {
        return new java.io.File(Z1(4), name);
    }

    /** The message's local file: its path, or where its download is kept. */
    public static com.gartanex.qtconnect.model.QTConnectFile G1(com.gartanex.qtconnect.model.Message message) {
        if (message.relativeFilePath != null) {
            return new com.gartanex.qtconnect.model.QTConnectFile(message.relativeFilePath);
        }
        return new com.gartanex.qtconnect.model.QTConnectFile(Z1(message.type), message.uuid.replace("/", "_") + O0(message.fileName, 10));
    }

    /** Copies the content at uri into file. */
    public static void B5(java.io.File file, android.net.Uri uri) throws com.gartanex.qtconnect.utis.file.FileBackend$FileCopyException {
        try (java.io.InputStream in = com.gartanex.qtconnect.QTConnectApp.instance.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            if (in == null) {
                throw new java.io.FileNotFoundException(String.valueOf(uri));
            }
            kotlin.io.ByteStreamsKt.copyTo(in, out, 8192);
        } catch (java.io.IOException | SecurityException e) {
            timber.log.Timber.e(e);
            throw new com.gartanex.qtconnect.utis.file.FileBackend$FileCopyException(0);
        }
    }

    /** Copies the content at uri into file. */
    public static void h0(java.io.File file, android.net.Uri uri) throws com.gartanex.qtconnect.utis.file.FileBackend$FileCopyException {
        B5(file, uri);
    }

    /** Copies an image at uri into file; the only caller asks for no change (0). */
    public static void C5(java.io.File file, android.net.Uri uri, int unused) throws com.gartanex.qtconnect.utis.file.FileBackend$FileCopyException {
        B5(file, uri);
    }

    /** Copies the file at path into file. */
    public static void D5(java.io.File file, String path) throws com.gartanex.qtconnect.utis.file.FileBackend$FileCopyException {
        B5(file, android.net.Uri.fromFile(new java.io.File(path)));
    }

    /** The fields every API request starts with: qt_pin, auth_code and request_time. */
    public static org.json.JSONObject b1(com.gartanex.qtconnect.model.Account account) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("qt_pin", account.getPaddedQtPin());
            json.put("auth_code", app.eventbus.AppUtils.encodeBase64(account.authCode));
            json.put("request_time", String.valueOf(System.currentTimeMillis()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The contact request for peer pin with our verify key, and the authorization when answering one. */
    public static byte[] a1(com.gartanex.qtconnect.model.Account account, String peerPin, byte[] verifyKey, byte[] authorization) {
        org.json.JSONObject json = b1(account);
        try {
            json.put("peer_qt_pin", peerPin);
            json.put("amigo_request_verify_key", app.eventbus.AppUtils.encodeBase64(verifyKey));
            if (authorization != null) {
                json.put("amigo_request_authorization", app.eventbus.AppUtils.encodeBase64(authorization));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The get_dp_for body: the request fields and peer_ids. */
    public static String d1(java.util.List<com.gartanex.qtconnect.model.profile.ProfilePicsRequest.PeerId> peers, com.gartanex.qtconnect.model.Account account) {
        org.json.JSONObject json = b1(account);
        try {
            json.put("peer_ids", new org.json.JSONArray(new com.google.gson.Gson().toJson(peers)));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** MQTT connect options: the account's broker credentials and TLS with the client certificate. */
    public static org.eclipse.paho.client.mqttv3.MqttConnectOptions X1(com.gartanex.qtconnect.model.MqttQueryModel model, String host) throws app.service.MqttTransport.ServerSetupException {
        org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        if (!model.mqttUserName.isEmpty()) {
            options.setUserName(model.mqttUserName);
            options.setPassword(model.mqttPassword.toCharArray());
        }
        try {
            options.setSocketFactory(app.eventbus.MqttSslHelperKt.createSslModel(model).getSslSocketFactory());
        } catch (Exception e) {
            throw new app.service.MqttTransport.ServerSetupException("TLS setup failed for " + host, e);
        }
        return options;
    }
}

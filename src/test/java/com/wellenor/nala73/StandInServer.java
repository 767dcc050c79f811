package com.wellenor.nala73;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import walletserver.WalletServer;

/** Starts the stand-in server on a fresh copy of its data, at the port of MAIN_URL. */
public class StandInServer extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    public Path data;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.getRoot().toPath();
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.MAIN_URL)).getPort();
        server = WalletServer.start(port, data);
        // The host creates the manifest's providers at start-up.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.wellenor.nala73.com.squareup.picasso");
    }

    @Override
    protected void after() {
        server.stop(0);
        folder.delete();
    }

    public void setting(String key, String value) throws IOException {
        Path file = data.resolve("settings.properties");
        List<String> lines = Files.readAllLines(file);
        lines.removeIf(line -> line.startsWith(key + "="));
        lines.add(key + "=" + value);
        Files.write(file, lines);
    }

    public String user(String mobNum, String field) throws IOException {
        return WalletServer.read(data.resolve("users.tsv")).stream()
                .filter(u -> u.get("mobNum").equals(mobNum)).findFirst().orElseThrow().get(field);
    }

    /** The prefs file that the app opens. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);
    }

    /** The class of the next activity that was started, or the data of a view intent; null if none. */
    public static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /** Opens the change-name or change-password dialog of a profile row, fills it in and confirms. */
    public static android.app.AlertDialog confirm(Activity activity, int row, String... fields) {
        activity.findViewById(row).performClick();
        android.app.AlertDialog dialog = showing(android.app.AlertDialog.class);
        int[] ids = row == R.id.changeName ? new int[]{R.id.edName, R.id.edPass}
                : new int[]{R.id.edEmail, R.id.edNewPass, R.id.edConPass};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        }
        dialog.findViewById(R.id.confirmButton).performClick();
        return dialog;
    }

    /** The newest dialog of this type that is showing, progress dialogs aside; null if none. */
    public static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (type.isInstance(dialog) && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, as replies come from other threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Lets pending replies arrive for a while, for checks that something did not happen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            idle(10);
        }
    }

    private static void idle(int millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }
}

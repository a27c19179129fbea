/*
 * The host's part under Robolectric, which stands in for the Android device here: Robolectric only
 * records startService and startActivity, so this builds, creates and starts what was recorded. The
 * tests and the start runner use it; it also starts the stand-in server on the trading_server port.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.valletro.orsl.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.TradingServer;

public final class Host {
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static Application owner;

	private Host() {
	}

	public static TradingServer startServer() throws IOException {
		String address = RuntimeEnvironment.getApplication().getString(R.string.trading_server);
		TradingServer server = new TradingServer(Integer.parseInt(address.split(":")[1]), new File("stubs/accounts.txt"));
		server.start();
		return server;
	}

	/** Starts the recorded services and runs what is due on the UI thread. */
	public static void pump() throws ClassNotFoundException {
		Application application = RuntimeEnvironment.getApplication();
		if (owner != application) {
			owner = application;
			services.clear();
		}
		for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, services.size());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until the condition holds; false after ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Creates and shows the next recorded activity of the given class, or null when none was started. */
	public static <T extends Activity> ActivityController<T> nextActivity(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			return null;
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Destroys the services that were started. */
	public static void stop() {
		services.values().forEach(ServiceController::destroy);
		services.clear();
	}
}

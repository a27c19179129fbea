/*
 * The start runner (see README): launches the login screen under Robolectric against the stand-in
 * server, logs in, answers each code dialog with the delivered code and prints each screen and
 * dialog until the trading screen is open. Without -Dlogin it prints the login screen.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.enterprise.EnterpriseLoginActivity;
import com.valletro.enterprise.EnterpriseTradingActivity;
import com.valletro.orsl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import host.Host;
import server.TradingServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		TradingServer server = Host.startServer();
		try {
			Intent launch = new Intent(RuntimeEnvironment.getApplication(), EnterpriseLoginActivity.class)
					.putExtra("platform", System.getProperty("platform"));
			Activity login = Robolectric.buildActivity(EnterpriseLoginActivity.class, launch).setup().get();
			print("Screen", login.getWindow().getDecorView());
			String loginId = System.getProperty("login");
			if (loginId == null) {
				return;
			}
			((EditText) login.findViewById(R.id.edit_login_id)).setText(loginId);
			((EditText) login.findViewById(R.id.edit_password)).setText(System.getProperty("password", ""));
			login.findViewById(R.id.button_login).performClick();
			Set<String> seen = new HashSet<>();
			Set<String> answered = new HashSet<>();
			for (long idle = System.currentTimeMillis() + 5000; System.currentTimeMillis() < idle; Thread.sleep(20)) {
				Host.pump();
				for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
					if (dialog.isShowing() && !(dialog instanceof ProgressDialog)
							&& seen.add(dialog + " " + shadowOf(dialog).getTitle())) {
						print("Dialog", dialog.getWindow().getDecorView());
						idle = System.currentTimeMillis() + 5000;
					}
					EditText input = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), EditText.class) : null;
					String code = server.lastCode(loginId);
					if (input != null && code != null && answered.add(code)) {
						System.out.println("  (typing the delivered code " + code + ")");
						input.setText(code);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
					}
				}
				ActivityController<EnterpriseTradingActivity> trading = Host.nextActivity(EnterpriseTradingActivity.class);
				if (trading != null) {
					print("Screen", trading.get().getWindow().getDecorView());
					return;
				}
			}
			System.out.println("Stopped: nothing new for five seconds.");
		} finally {
			Host.stop();
			server.stop();
		}
	}

	private static void print(String kind, View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		System.out.println(kind + ":" + texts);
	}

	/** The visible texts under the view, buttons in brackets. */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		} else if (view instanceof TextView) {
			CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.append(view instanceof Button ? "\n  [" + text + "]" : "\n  " + text);
			}
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

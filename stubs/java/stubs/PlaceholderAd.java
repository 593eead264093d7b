package stubs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in part shared by the ad SDK stand-ins (stubs/, see README): a full-screen ad is a plain
 * dialog with a placeholder text; it reports shown at once and closed when dismissed.
 */
public class PlaceholderAd {

	public static void show(Context context, String network, final Runnable shown, final Runnable closed) {
		TextView text = new TextView(context);
		text.setText("Placeholder " + network + " ad");
		text.setTextColor(Color.BLACK);
		text.setBackgroundColor(Color.YELLOW);
		Dialog dialog = new Dialog(context);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				closed.run();
			}
		});
		dialog.show();
		shown.run();
	}
}

package com.aldevan.phonix;

import android.content.Context;
import android.content.Intent;

/**
 * Constants for push registration and a helper that broadcasts messages for display.
 */
public final class CommonUtilities {

	  /**
	   * URL of the server that registers devices for GCM.
	   */
	  public static final String SERVER_URL = "http://push.example/pgcm/register.php";

	  /**
	   * Google API project id registered to use GCM.
	   */
	  public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	  /**
	   * Tag used on log messages.
	   */
	  static final String TAG = "Acme GCM";

	  /**
	   * Intent used to display a message in the screen.
	   */
	  public static final String DISPLAY_MESSAGE_ACTION =
	          "com.dolbees.light.acitivities.DISPLAY_MESSAGE";

	  /**
	   * Intent's extra that contains the message to be displayed.
	   */
	  public static final String EXTRA_MESSAGE = "message";

	  /**
	   * Notifies UI to display a message.
	   *
	   * @param context application's context.
	   * @param message message to be displayed.
	   */
	  static void displayMessage(Context context, String message) {
	    // Receivers registered for DISPLAY_MESSAGE_ACTION read the text from EXTRA_MESSAGE.
	    Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
	    intent.putExtra(EXTRA_MESSAGE, message);
	    context.sendBroadcast(intent);
	  }

}

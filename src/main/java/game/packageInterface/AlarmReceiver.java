/*
 * Handles an alarm broadcast by building a notification from the intent's extras. Tapping the
 * notification starts the named activity in a new task.
 */
package game.packageInterface;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    // Shows the notification that packageInterface.AddNotification scheduled; a tap opens the game
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent();
        // The activity to open is named by the alarm intent's packageName and className extras.
        open.setClassName(intent.getStringExtra("packageName"), intent.getStringExtra("className"));
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each alarm.
        PendingIntent pi = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setTicker(intent.getStringExtra("ticket"))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new notification replaces the previous one instead of stacking.
        nm.notify(packageInterface.Notication_Code, notification);
    }
}

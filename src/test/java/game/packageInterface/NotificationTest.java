/*
 * Checks the game's local notifications on Robolectric. Each AddNotification call must schedule
 * one alarm. Firing an alarm must show a notification built from that call's texts, whose tap
 * opens the game activity. RemoveNotificationByTag and CleanAllNotication must cancel alarms, and
 * nothing may be scheduled while no activity is set. A last test checks that values stored with
 * SetValue reach Lua as fields of the JSON that GetPackageConfig sends.
 */
package game.packageInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.games.GameTest;
import org.cocos2dx.games.game;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends GameTest
{
	private ShadowAlarmManager alarms()
	{
		// Read fresh on every call, so each count shows the alarms the activity's AlarmManager
		// holds at that moment.
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void aFiredAlarmShowsTheNotificationThatOpensTheGame() throws Exception
	{
		packageInterface.AddNotification("1", "Energy", "Energy is full", "Come back and play", 60);
		packageInterface.AddNotification("2", "Gift", "A gift", "Your gift waits", 120);
		assertEquals(2, alarms().getScheduledAlarms().size());

		// The notification appears only once the fired broadcast has been handled on the main
		// looper, so waitFor keeps idling the looper until it is there.
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		waitFor(() -> shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(packageInterface.Notication_Code) != null);

		Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(packageInterface.Notication_Code);
		// The assertions pin the argument order: the second argument is the title, the third the
		// ticker and the fourth the body text.
		assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back and play", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Energy is full", shown.tickerText);
		// The content intent is a PendingIntent; its saved Intent names the activity a tap starts.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(game.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void removeAndCleanCancelTheirAlarms()
	{
		packageInterface.AddNotification("1", "a", "a", "a", 60);
		packageInterface.AddNotification("2", "b", "b", "b", 60);
		packageInterface.AddNotification("3", "c", "c", "c", 60);
		packageInterface.RemoveNotificationByTag("2");
		// Three added and tag "2" removed leaves 2; the counts after each CleanAllNotication call
		// are what this test pins down.
		assertEquals(2, alarms().getScheduledAlarms().size());
		packageInterface.CleanAllNotication(2);
		assertEquals(1, alarms().getScheduledAlarms().size());
		packageInterface.CleanAllNotication(3);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void nothingIsScheduledBeforeAnActivityIsSet()
	{
		// With no activity both calls must do nothing and must not throw.
		packageInterface.setCurrentActivity(null);
		packageInterface.AddNotification("1", "a", "a", "a", 60);
		packageInterface.RemoveNotificationByTag("1");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void packageValuesReachLuaAsJson() throws Exception
	{
		packageInterface.SetValue("server", "s1");
		packageInterface.SetValue("lang", "zh");
		packageInterface.GetPackageConfig();
		assertEquals("s1", lastLua().getString("server"));
		assertEquals("zh", lastLua().getString("lang"));
	}
}

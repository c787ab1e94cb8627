/*
 * Two tests. The first builds the game screen, compares the alarms its onCreate set with the
 * schedule helper's own list, then fires one alarm and checks the local broadcast and the
 * notification that follow. The second checks the schedule helper's arithmetic on fixed times of
 * one day.
 */
package jp.pelravio.dragonegg2.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.pelravio.dragonegg2.activities.MainActivity;
import jp.pelravio.dragonegg2.activities.StartUpActivity;

/**
 * The game screen sets the guild battle alarms, and the receiver posts the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    @Test
    public void gameScreenSetsAlarmsWhoseBroadcastPostsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
        Robolectric.buildActivity(MainActivity.class).setup();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Compared as sets, so alarm order does not matter and equal times collapse into one.
        Set<Long> expected = new HashSet<>();
        for (DateTime date : LocalNotification.GuildBattleSchedule.schedules(new DateTime(), 3)) {
            expected.add(date.getMillis());
        }
        Set<Long> scheduled = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Every alarm is set in wall-clock time and wakes the device.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            scheduled.add(alarm.getTriggerAtMs());
        }
        assertEquals(expected, scheduled);

        List<Intent> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("jp.gochipon.gochipon.ONIGIRI_DISTRIBUTION_NOTIFICATION"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A broadcast sent straight to the receiver, without the alarm's intent, posts nothing.
        context.sendBroadcast(new Intent(context, LocalNotification.NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());

        // Sending the earliest alarm's PendingIntent relays one local broadcast and posts a
        // notification that opens the title screen.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, local.size());
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("ドラゴンエッグ", shadowOf(notification).getContentTitle());
        assertEquals("ギルドバトル開始3分前です！", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartUpActivity.class.getName(), opens.getComponent().getClassName());

        // Cancels every alarm the game screen set.
        LocalNotification.unscheduleTimer(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void scheduleRules() {
        // On this day the slots fall at 11:57, 18:57 and 20:57.
        DateTime day = new DateTime(2026, 12, 15, 0, 0, DateTimeZone.UTC);
        DateTime noon = day.withTime(11, 57, 0, 0);
        DateTime evening = day.withTime(18, 57, 0, 0);
        DateTime night = day.withTime(20, 57, 0, 0);

        // The next slot is the first one strictly after the given time: from 10:00 it is 11:57,
        // from exactly 11:57 it is 18:57, from 19:00 it is 20:57, and from 20:57 it rolls over to
        // 11:57 the next day.
        assertEquals(noon, LocalNotification.GuildBattleSchedule.nextSchedule(day.withTime(10, 0, 0, 0), 3));
        assertEquals(evening, LocalNotification.GuildBattleSchedule.nextSchedule(noon, 3));
        assertEquals(night, LocalNotification.GuildBattleSchedule.nextSchedule(day.withTime(19, 0, 0, 0), 3));
        assertEquals(noon.plusDays(1), LocalNotification.GuildBattleSchedule.nextSchedule(night, 3));

        // From 10:00 all nine slots of three days are listed, with index 4 the second day's
        // evening. From exactly 11:57 that slot is left out, leaving eight. From 22:00 the first
        // day has none left, leaving six, which end on the third day's night.
        List<DateTime> morning = LocalNotification.GuildBattleSchedule.schedules(day.withTime(10, 0, 0, 0), 3);
        assertEquals(9, morning.size());
        assertEquals(noon, morning.get(0));
        assertEquals(evening.plusDays(1), morning.get(4));
        assertEquals(night.plusDays(2), morning.get(8));
        List<DateTime> onSlot = LocalNotification.GuildBattleSchedule.schedules(noon, 3);
        assertEquals(8, onSlot.size());
        assertEquals(evening, onSlot.get(0));
        List<DateTime> late = LocalNotification.GuildBattleSchedule.schedules(day.withTime(22, 0, 0, 0), 3);
        assertEquals(6, late.size());
        assertEquals(noon.plusDays(1), late.get(0));
        assertEquals(night.plusDays(2), late.get(5));
    }
}

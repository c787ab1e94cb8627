/*
 * Schedules wake-up alarms a few minutes before each guild battle start and turns each alarm into
 * a status-bar notification. scheduleTimer first cancels earlier alarms through unscheduleTimer.
 * It then asks GuildBattleSchedule for the coming start times, moved earlier by the type's
 * minutesInAdvance, and registers one broadcast PendingIntent per time, each with its own request
 * code. When an alarm fires, NotificationReceiver reads the type value from the intent extra. For
 * a guild battle it sends a local broadcast and posts a notification that opens StartUpActivity.
 */
package jp.pelravio.dragonegg2.support;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.pelravio.dragonegg2.R;
import jp.pelravio.dragonegg2.activities.StartUpActivity;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class LocalNotification {
	public static void scheduleTimer(Context context) {
		AlarmManager alarmManager = getAlarmManager(context);

		// 登録済みのアラームをリセット
		unscheduleTimer(context);

		// ギルドバトルの開始3分前に通知させるためにアラーム登録する
		int index = 0;
		// new DateTime() is the current time in the default zone, so the list starts from now;
		// with a lead of 3 minutes at 10:00 the first alarm is 11:57.
		for (DateTime date : GuildBattleSchedule.schedules(new DateTime(), NotificationType.GuildBattle.minutesInAdvance)) {
			// RTC_WAKEUP uses wall-clock time and wakes the device, so the epoch millis from
			// schedules are passed unchanged. An alarm replaces any earlier one of the same
			// PendingIntent, so each start time gets its own.
			PendingIntent pendingIntent =
					getPendingIntent(context, NotificationType.GuildBattle, index++);
			alarmManager.set(AlarmManager.RTC_WAKEUP, date.getMillis(), pendingIntent);
			Log.d("NOT", "アラーム登録: " + date.toString("yyyy/MM-dd HH:mm:ss"));
		}
	}
	// 削除したい場合
	public static void unscheduleTimer(Context context) {
		// Cancelling matches on the intent's component, category and request code, not its extras,
		// so getPendingIntent must keep building the same intent for this to reach the scheduled
		// alarms: one for each of the at most nine start times that schedules returns.
		AlarmManager alarmManager = getAlarmManager(context);
		for (int index = 0; index < 9; index++) {
			PendingIntent pendingIntent =
					getPendingIntent(context, NotificationType.GuildBattle, index);
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Each type carries the base request code for its PendingIntents, the int stored under
	 * INTENT_KEY, and how many minutes before the start its alarm fires.
	 */
	enum NotificationType {
		/**
		 * Invalid serves only as the fallback read when an intent carries no type extra; its -1
		 * equals no other type's value.
		 */
		Invalid(-1, -1, 0),
		/**
		 * GuildBattle alarms use request codes counting up from 0, put 0 in the extra and fire 3
		 * minutes before the start.
		 */
		GuildBattle(0, 0, 3);

		static final String INTENT_KEY = "LOCAL_NOTIFICATION_TYPE_KEY";
		public final int requestCode;
		public final int intentValue;
		public final int minutesInAdvance;

		NotificationType(int requestCode, int intentValue, int minutesInAdvance) {
			this.requestCode = requestCode;
			this.intentValue = intentValue;
			this.minutesInAdvance = minutesInAdvance;
		}

		public boolean isSame(int extraValue) {
			return this.intentValue == extraValue;
		}
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * FLAG_UPDATE_CURRENT reuses a matching PendingIntent and overwrites its extras with the new
	 * type value. index tells apart the alarms of one type.
	 */
	private static PendingIntent getPendingIntent(Context context, NotificationType type, int index) {
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.addCategory(Intent.CATEGORY_INFO);
		intent.putExtra(NotificationType.INTENT_KEY, type.intentValue);
		// The request code is requestCode + index, so the guild battle alarms get codes 0 to 8;
		// since the intent is otherwise identical, the code is what keeps them apart.
		return PendingIntent.getBroadcast(context, type.requestCode + index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields Invalid's -1, which isSame rejects, so a broadcast without
			// the type posts nothing.
			int received = intent.getIntExtra(NotificationType.INTENT_KEY, NotificationType.Invalid.intentValue);
			if (NotificationType.GuildBattle.isSame(received)) {
				notifyGuildBattle(context);
			}
		}

		private void notifyGuildBattle(Context context) {
			Log.d("NOT", "アラーム呼び出し");

			Intent clearIntent = new Intent();
			clearIntent.setAction("jp.gochipon.gochipon.ONIGIRI_DISTRIBUTION_NOTIFICATION");
			// Sent through LocalBroadcastManager, so only receivers registered in this process for
			// that action get it; it carries nothing but the action.
			LocalBroadcastManager.getInstance(context).sendBroadcast(clearIntent);

			//Intentを作成します。これで通知の起動、または通知バーからの起動が出来る
			Intent intent = new Intent(context, StartUpActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses
			// a running StartUpActivity and drops the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			//PendingIntentを作成
			PendingIntent contentIntent
					= PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			//イメージ
			BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);

			// Priority is set only on API 16 and up.
			if (Build.VERSION.SDK_INT >= 16) {
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			}

			style.bigText("ギルドバトル開始3分前です！");
			builder.setContentTitle("ドラゴンエッグ");
			builder.setContentText("ギルドバトル開始3分前です！");
			builder.setSmallIcon(getNotificationIcon());
			builder.setTicker("ギルドバトル開始3分前です！");
			// Auto-cancel removes the notification once the user taps it.
			builder.setAutoCancel(true);
			// DEFAULT_ALL turns on the default sound, vibration and lights.
			builder.setDefaults(NotificationCompat.DEFAULT_ALL);
			builder.setContentIntent(contentIntent);

			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Every guild battle notification uses id 0, so a new one replaces one still shown
			// instead of stacking.
			nm.notify(0, builder.build());
		}

		private int getNotificationIcon() {
			boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
			return useWhiteIcon ? R.drawable.ic_launcher : R.drawable.ic_launcher;
		}
	}

	/**
	 * Start times are fixed at 12:00, 19:00 and 21:00 each day, in the zone of the DateTime passed
	 * in.
	 */
	static class GuildBattleSchedule {
		static final LocalTime NOON = new LocalTime(12,0,0,0);
		static final LocalTime EVENING = new LocalTime(19,0,0,0);
		static final LocalTime NIGHT = new LocalTime(21,0,0,0);

		/**
		 * GuildBattleの今後の開始時刻を数回分返す
		 * @param minutesAhead 何分前に通知を見せるか
		 */

		public static List<DateTime> schedules(DateTime date, int minutesAhead) {
			int numberOfSchedules;
			// The count is chosen so the list always ends at the 21:00 slot two days after date:
			// at 10:00 with lead 3 all three of today's slots remain, giving 3 + 3 + 3 = 9; after
			// 20:57 none remain, giving 3 + 3 = 6.
			if (date.isBefore(date.withTime(NOON).minusMinutes(minutesAhead))) {
				numberOfSchedules = 9;
			} else if (date.isBefore(date.withTime(EVENING).minusMinutes(minutesAhead))) {
				numberOfSchedules = 8;
			} else if (date.isBefore(date.withTime(NIGHT).minusMinutes(minutesAhead))) {
				numberOfSchedules = 7;
			} else {
				numberOfSchedules = 6;
			}

			List<DateTime> schedules = new ArrayList<DateTime>();
			DateTime aDate = date;
			// Each step feeds the previous result back in; because isBefore is strict, a time
			// equal to a slot moves on to the next one, so 11:57 yields 18:57.
			for (int i = 0; i < numberOfSchedules; i++) {
				DateTime next = nextSchedule(aDate, minutesAhead);
				schedules.add(next);
				aDate = next;
			}
			return schedules;
		}

		/**
		 * GuildBattleの次の開始時刻を返す
		 * @param minutesAhead 何分前に通知を見せるか
		 */
		public static DateTime nextSchedule(DateTime date, int minutesAhead) {
			// Slots are compared after the shift by minutesAhead, so at 11:58 with lead 3 the noon
			// slot has passed and 18:57 comes next.
			if (date.isBefore(date.withTime(NOON).minusMinutes(minutesAhead))) {
				return date.withTime(NOON).minusMinutes(minutesAhead);
			} else if (date.isBefore(date.withTime(EVENING).minusMinutes(minutesAhead))) {
				return date.withTime(EVENING).minusMinutes(minutesAhead);
			} else if (date.isBefore(date.withTime(NIGHT).minusMinutes(minutesAhead))) {
				return date.withTime(NIGHT).minusMinutes(minutesAhead);
			} else {
				// Once the 21:00 slot's alarm time is reached, the next is noon tomorrow, so 20:57
				// gives tomorrow's 11:57.
				return date.plusDays(1).withTime(NOON).minusMinutes(minutesAhead);
			}
		}

	}
}

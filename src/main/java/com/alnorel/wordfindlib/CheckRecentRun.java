/*
 * A started service that posts a game reminder notification and re-arms itself on a five-day
 * cycle. Each start reads the app language through GameApplication.getAppContext(), and only for
 * "tr" checks the timer preferences and the clock before calling showNotification. Whatever the
 * language, it then calls scheduleAlarm, which sets a wake-up alarm that starts this same service
 * again after reminderInterval, and finally stops itself. The service keeps no state between
 * starts; the "PrefsTimer" preferences and the pending alarm carry everything forward.
 */
package com.alnorel.wordfindlib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.gnc.wordrise.R;

import java.util.Calendar;
import java.util.Random;

public class CheckRecentRun extends Service {

    /**
     * Worked values: minuteMillis is 60,000 ms, dayMillis is 86,400,000 ms, and reminderInterval
     * is 432,000,000 ms (five days). The same interval both delays the next alarm and sets how
     * stale "lastRun" must be before a reminder may show.
     */
    private static Long minuteMillis = 60 * 1000L;
    private static Long dayMillis = 24 * 60 * minuteMillis;
    private static long reminderInterval = dayMillis * 5;
    /**
     * Pool of reminder texts; showNotification picks one uniformly at random on each post, so the
     * same text can repeat.
     */
    String[] messages = new String[]{
            "Dersini vermen gerekenler var, neredesin?",
            "Evden işe, işten eve! Sıkılmadın mı?",
            "Neredesin sen kaç gündür!",
            "Kelime bul oynamak hafıza geriliğini engeller, biliyor muydun?",
            "Bol su içmek cildi, Kelime Bul beyni gençleştirir",
            "Kelime Bul oynamak sınavlarda başarıyı artırıyormuş",
            "Kendine bir iyilik yap ve kelime bul",
            "Herkes mutlu olmayı hakeder. Kelime bulmak mutlu eder",
            "Her gün 30dk yürümek ve kelime bulmak sizi dinç tutar",
            "Nerede o eski oyunlar? Kelime Bul hala burada!",
            "Hayatında ilk söylediğin kelime neydi?",
            "Büyüklerimizin bildiği var ki Kelime Bul oynarlar",
            "Aşk, aynı anda kelime bulmaktır",
            "Aşk, zor kelimeleri birlikte bulmaktır",
            "Aşk, bazen onun hoşuna giden kelimeleri bulmaktır",
            "Hayatının anlamını bulamadın değil mi? Sen en iyisi Kelime Bul",
            "Sensiz buraların tadı yok",
            "Hayatında başka bir oyun mu var?:(",
            "Eline aldın artık, bir el oynarsın!",
            "Naz yapma da haydi katıl bize",
            "Oturmaya mı geldik? Haydi oyuna!",
            "Gel de ortam şenlensin!",
            "Orada olduğunu biliyoruz. Haydi bize katıl!",
            "Burada sana meydan okuyanlar var!",
            "Sıkılmış bir halin var. Hadi oyuna!",
            "Bırak şu işi gücü de bize katıl!"
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null; // not needed
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String lang = ((GameApplication) GameApplication.getAppContext()).getLanguage();
        if ("tr".equals(lang)) {
            // A start with the "firstRun" extra set to true never posts a notification; a start
            // without the extra counts as a normal run.
            boolean isFirstRunThisSession = intent.getBooleanExtra("firstRun", false);
            SharedPreferences prefs = getSharedPreferences("PrefsTimer", MODE_PRIVATE);

            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            // conditions to check if we should show a notification:
            if (prefs.getBoolean("enabled", true) && // are notifications enabled?
                    !isFirstRunThisSession && // ignore requests made at first run
                    prefs.getLong("lastRun", Long.MAX_VALUE) < System.currentTimeMillis() - reminderInterval // don't spam the user...
                    && hour >= 18) // check if it's nearly the evening
            {
                showNotification();
            }
        }

        // Runs on every start, even when no notification was shown or the language is not "tr", so
        // the five-day cycle keeps going.
        scheduleAlarm();

        // The service does its work synchronously in this call, so it can stop right away; the
        // alarm is what brings it back.
        stopSelf(); // stop immediately
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // schedule the next update
    public void scheduleAlarm() {
        Intent intent = new Intent(this, CheckRecentRun.class);
        // FLAG_CANCEL_CURRENT with the fixed request code 131313 drops any earlier pending intent
        // for this service. Calling this repeatedly therefore leaves one alarm, timed from the
        // latest call.
        PendingIntent pendingIntent = PendingIntent.getService(this, 131313, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, so the check runs even while the
        // device is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reminderInterval, pendingIntent);
    }

    // build and show the notification
    public void showNotification() {
        NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // what happens when a user taps the notification?
        Intent intent = new Intent(this, MainActivity.class);

        // random index for the messages
        Random random = new Random();
        int index = random.nextInt(messages.length);
        String message = messages[index];

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setWhen(System.currentTimeMillis());
        int PULLINTENT = 131314;
        // FLAG_UPDATE_CURRENT reuses the pending intent under request code 131314, so a tap always
        // opens MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(this, PULLINTENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification notification = builder.build();
        // Assigning the field replaces any flags the builder set; the result is a notification
        // that dismisses itself when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Vibration comes from the defaults, while the sound is the explicit default notification
        // URI set above.
        notification.defaults = Notification.DEFAULT_VIBRATE;

        // show the notification
        int GAME_REMINDER_NOTIFICATION = 19857483;
        // A fixed ID means each new reminder replaces the previous one instead of stacking.
        manager.notify(GAME_REMINDER_NOTIFICATION + 3, notification);
    }
}

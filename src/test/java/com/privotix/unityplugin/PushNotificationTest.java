package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Each test starts with the push manager bound to a fresh activity and no alarm scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * A second activity class, so a push can be added while the manager is bound to an activity
     * other than setUp's.
     */
    public static class OtherActivity extends Activity {
    }

    private Activity mActivity;
    private ShadowAlarmManager mAlarms;
    private JobScheduler mJobs;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mAlarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
        mJobs = (JobScheduler) mActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PushNotifacationManager.InitPushManager(mActivity);
        // Clears pushes left by an earlier test, so each test sees only the alarms it adds.
        PushNotifacationManager.RemoveAllPush();
    }

    private static HashMap<String, String> push(String name, String body, String delay, String priority) {
        HashMap<String, String> push = new HashMap<>();
        push.put("name", name);
        push.put("title", "Chaos Warfare");
        push.put("body", body);
        push.put("delay", delay);
        push.put("repeat", "false");
        push.put("priority", priority);
        return push;
    }

    @Test
    public void aPushIsScheduledAsAnAlarmAndCanBeRemoved() {
        long before = System.currentTimeMillis();
        PushNotifacationManager.AddPush(push("energy", "Your energy is full", "3600", "1"));

        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The delay is in seconds: 3600 gives a trigger 3,600,000 ms after the add, bounded by the
        // clock before and after the call.
        assertTrue(alarm.triggerAtTime >= before + 3600000 && alarm.triggerAtTime <= System.currentTimeMillis() + 3600000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PushNotifacationJobReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Your energy is full", intent.getStringExtra("body"));

        PushNotifacationManager.RemovePush("energy");
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushesTooCloseTogetherKeepTheOneWithTheLowerPriority() {
        PushNotifacationManager.AddPush(push("daily", "Daily reward", "600", "2"));
        // daily at 600 s and arena at 630 s are 30 s apart; daily has priority 2 and arena 1.
        PushNotifacationManager.AddPush(push("arena", "Arena opens", "630", "1"));
        // Added again later, a push is thinned by its new time only.
        PushNotifacationManager.AddPush(push("event", "Event ends", "640", "3"));
        PushNotifacationManager.AddPush(push("event", "Event ends", "7200", "3"));

        // With 60, the 30 s gap counts as too close and daily is dropped; event, moved to 7200 s,
        // is far from both and stays.
        PushNotifacationManager.RemoveVeryclosedNotifacation(60);

        assertEquals(2, mAlarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            assertNotEquals("daily", shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"));
        }
    }

    @Test
    public void pushesAddedUnderAnotherActivityAreRemovedToo() {
        PushNotifacationManager.AddPush(push("energy", "Your energy is full", "3600", "1"));
        // Rebinding to another activity must not lose track of the push added under the first one.
        PushNotifacationManager.InitPushManager(Robolectric.buildActivity(OtherActivity.class).setup().get());
        PushNotifacationManager.AddPush(push("arena", "Arena opens", "7200", "1"));

        PushNotifacationManager.RemoveAllPush();

        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aPushAddedAgainCarriesItsNewText() {
        PushNotifacationManager.AddPush(push("energy", "Half your energy is back", "1800", "1"));
        // A second add under the same name replaces the alarm, so only one remains and it carries
        // the new body.
        PushNotifacationManager.AddPush(push("energy", "Your energy is full", "3600", "1"));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = mAlarms.getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals("Your energy is full", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("body"));
    }

    @Test
    public void aDuePushShowsOneNotificationWhileTheGameIsInTheBackground() throws Exception {
        // The shadow reports only this process, and the cached importance puts the game in the
        // background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(mActivity.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        PushNotifacationManager.AddPush(push("energy", "Your energy is full", "0", "1"));
        PushNotifacationManager.AddPush(push("arena", "Arena opens", "0", "1"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = mAlarms.getScheduledAlarms();
        // One alarm goes through its PendingIntent and the looper, the other straight to a
        // receiver; each must queue a job.
        alarms.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Android makes a receiver for each broadcast
        new PushNotifacationJobReceiver().onReceive(mActivity, shadowOf(alarms.get(1).operation).getSavedIntent());

        List<JobInfo> jobs = mJobs.getAllPendingJobs();
        // Each due push becomes its own pending job.
        assertEquals(2, jobs.size());
        NotificationManager notifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (JobInfo job : jobs) {
            assertEquals(PushNotifacationJobService.class.getName(), job.getService().getClassName());
            PushNotifacationJobService service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            // One second of device time lets the service's posted work run before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Both pushes post under this same id, so the second notification replaces the first.
            Notification notification = shadowOf(notifications).getNotification(1024);
            assertEquals("Chaos Warfare", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(job.getExtras().getString("body"), notification.extras.getString(Notification.EXTRA_TEXT));
            assertTrue(shadowOf(service).getIsJobFinished());
        }
        // Two jobs ran, yet one notification remains because the later one took the same id.
        assertEquals(1, shadowOf(notifications).size());

        // In the foreground no notification is shown, and the job still finishes.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        PushNotifacationJobService service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, jobs.get(0).getId(), jobs.get(0).getExtras(), null, null, 0, false, false, false, null, null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void theAlarmServiceEndsItsWorkerThreadWhenDestroyed() throws Exception {
        ServiceController<PushNotifacationAlarmService> controller = Robolectric.buildService(PushNotifacationAlarmService.class).create();
        // The worker looper is private and read by reflection; destroy must quit it so its thread
        // ends within 5 s.
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        controller.destroy();
        worker.getThread().join(5000);
        assertFalse(worker.getThread().isAlive());
    }
}

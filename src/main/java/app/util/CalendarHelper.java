/*
 * Adds reminders to the Android calendar provider under a calendar that belongs to the app's own
 * account. addCalendarEvent gets that calendar through getOrCreateCalendarId, which queries by
 * account name and type and, if none exists, inserts one as a sync adapter and queries again. It
 * then inserts a one-day event and an alert reminder for it. It returns an empty string on
 * success, or a user-facing message that names the step that failed.
 */
package app.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CalendarHelper {
    /**
     * 日历提醒事项
     */
    public static String remindersUri = "content://com.android.calendar/reminders";
    /**
     * accountName and accountType are written when the calendar is inserted and are also used to
     * find it later, so changing either leaves the old calendar unfound and a new one gets
     * created.
     */
    public static String eventsUri = "content://com.android.calendar/events";
    public static String calendarsUri = "content://com.android.calendar/calendars";
    public static String calendarName = "epointmyt";
    public static String accountName = "蔓延通";
    public static String accountType = "com.quaralia.mobileframenew.mshield.myt";
    public static String displayName = "蔓延通";

    public static long insertCalendarAccount(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarName);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(calendarsUri);
        // Calendars can be inserted only by a sync adapter, so the URI carries
        // caller_is_syncadapter plus the account it acts for.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Returns the new row id parsed from the result URI, or -1 when the provider inserts
        // nothing.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * startTimeStr must be in "yyyy-MM-dd" form. Returns an empty string on success, otherwise a
     * message for the step that failed.
     */
    public static String addCalendarEvent(Context context, String title, String description, int startTime, String startTimeStr) {
        if (context == null) return "数据异常";
        int calId = getOrCreateCalendarId(context);
        if (calId >= 0) {
            long start;
            long end;
            long DAY = 86400000L;  //一天的毫秒数
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //SimpleDateFormat格式化类
            try {
                // The event starts at midnight of that day in the device's default time zone and
                // ends exactly one day, 86400000 ms, after start.
                Date date = sdf.parse(startTimeStr + " " + "00:00:00");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                start = calendar.getTime().getTime();
                calendar.setTimeInMillis(start + DAY);
                end = calendar.getTime().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return "添加系统日历失败，请稍后重试";
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(CalendarContract.Events.TITLE, title);
            contentValues.put(CalendarContract.Events.DESCRIPTION, description);
            contentValues.put(CalendarContract.Events.CALENDAR_ID, calId);
            contentValues.put(CalendarContract.Events.DTSTART, start);
            contentValues.put(CalendarContract.Events.DTEND, end);
            contentValues.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
            contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");  //时区
            Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), contentValues);//添加事件
            // If the reminder insert below fails, this event stays in the calendar; nothing is
            // rolled back.
            if (newEvent == null) {
                return "添加日历事件失败，请稍后重试";
            }
            // 事件提醒的设定
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));// 这里是插入前面返回的id
            // Zero minutes fires the alert at the event's start time.
            values.put(CalendarContract.Reminders.MINUTES,  0);// 设置前多长时间开始提醒
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);// 提醒方式
            Uri uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
            if (uri == null){
                return "添加事件提醒失败，请稍后重试";
            }
        } else {
            return "获取账户id失败";
        }
        return "";
    }

    /**
     * Returns the existing id, or inserts the account's calendar and queries again. It gives -1
     * when the insert fails or when the fresh query still finds nothing.
     */
    public static int getOrCreateCalendarId(Context context) {
        int calId = queryCalendarId(context);
        if (calId >= 0) {
            return calId;
        } else {
            if (insertCalendarAccount(context) >= 0) {
                return queryCalendarId(context);
            }
            return -1;
        }
    }

    /**
     * Returns the _ID of the first calendar row of the app's own account (accountName and
     * accountType). It returns -1 when the cursor is null or empty.
     */
    public static int queryCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(calendarsUri),
                null,
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{accountName, accountType},
                null);
        // The finally block closes the cursor on every return path, including the early -1
        // returns.
        try {
            if (cursor == null) {
                return -1;
            }

            int count = cursor.getCount();
            if (count <= 0) {
                return -1;
            }
            cursor.moveToFirst();
            // If several calendars share the account, only the first matching row's id is
            // returned.
            return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Function1<JsonObject, Unit> resultHandler;
}

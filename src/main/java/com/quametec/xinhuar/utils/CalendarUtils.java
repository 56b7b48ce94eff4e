/*
 * Formats times for chat display. calculateTimeFormat turns a Unix timestamp in seconds into a day
 * label relative to today, followed by a 12-hour clock time, using the default time zone and
 * locale. duration turns a count of seconds into an h:mm:ss string.
 */
package com.quametec.xinhuar.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {
    /**
     * 根据时间和当前系统时间进行计算获取描述，显示在聊天界面中.
     *
     * @param time 1491978899
     * @return 昨天 下午 03:28:19
     */
    public static String calculateTimeFormat(long time) {
        Calendar systemCalendar = Calendar.getInstance();
        // The argument is in seconds; multiplying by 1000 gives the milliseconds that Date
        // expects.
        Date date = new Date(time * 1000);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(date);

        StringBuffer stringBuffer = new StringBuffer();
        Calendar systemDay = Calendar.getInstance();
        Calendar eventDay = Calendar.getInstance();

        // Copying only year, month and date onto calendars that already hold the current time of
        // day gives both nearly the same clock time. Their millisecond difference divided by one
        // day therefore counts calendar days, not elapsed 24-hour periods: an event late last
        // night seen early this morning gives 1.
        systemDay.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DATE));
        eventDay.set(timeCalendar.get(Calendar.YEAR), timeCalendar.get(Calendar.MONTH), timeCalendar.get(Calendar.DATE));
        // 获取时间差
        int diff = (int) ((systemDay.getTimeInMillis() - eventDay.getTimeInMillis()) / (24 * 60 * 60 * 1000));

        // A diff of 0 (today) adds no day label, leaving only the AM/PM word and the time. A
        // future timestamp gives a negative diff and falls through to the month/day branch.
        if (diff != 0) {
            if (diff == 1) {
                stringBuffer.append("昨天");
                stringBuffer.append(" ");
            } else if (diff >= 2 && diff < 7) {
                stringBuffer.append("星期");
                switch (timeCalendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        stringBuffer.append("日");
                        break;
                    case Calendar.MONDAY:
                        stringBuffer.append("一");
                        break;
                    case Calendar.TUESDAY:
                        stringBuffer.append("二");
                        break;
                    case Calendar.WEDNESDAY:
                        stringBuffer.append("三");
                        break;
                    case Calendar.THURSDAY:
                        stringBuffer.append("四");
                        break;
                    case Calendar.FRIDAY:
                        stringBuffer.append("五");
                        break;
                    case Calendar.SATURDAY:
                        stringBuffer.append("六");
                        break;
                }
                stringBuffer.append(" ");
            } else {
                // The year is prefixed only when it differs from the current year, so an event 7
                // or more days back in the same year shows just month and day.
                if (systemDay.get(Calendar.YEAR) != eventDay.get(Calendar.YEAR)) {
                    stringBuffer.append(eventDay.get(Calendar.YEAR));
                    stringBuffer.append("年");
                }
                // Calendar.MONTH is zero-based, hence the +1.
                stringBuffer.append(eventDay.get(Calendar.MONTH) + 1);
                stringBuffer.append("月");
                stringBuffer.append(eventDay.get(Calendar.DAY_OF_MONTH));
                stringBuffer.append("日");
                stringBuffer.append(" ");
            }
        }
        switch (timeCalendar.get(Calendar.AM_PM)) {
            case Calendar.AM:
                stringBuffer.append("上午 ");
                break;
            case Calendar.PM:
                stringBuffer.append("下午 ");
                break;
        }
        // hh is the 12-hour clock, which is why the morning/afternoon word is appended separately
        // above.
        stringBuffer.append(new SimpleDateFormat("hh:mm:ss").format(date));
        return stringBuffer.toString();
    }

    /**
     * Splits seconds into hours, minutes and seconds with integer division, so 3725 gives 1:02:05.
     * Minutes and seconds are zero-padded to two digits. Hours are not padded and may exceed 24:
     * 90000 gives 25:00:00.
     */
    public static String duration(int duration) {
        int sec = duration % 60;
        int min = duration / 60;
        int h = min / 60;
        min = min % 60;

        StringBuffer buffer = new StringBuffer();

        buffer.append(h);
        buffer.append(":");

        if (min < 10) {
            buffer.append("0");
        }
        buffer.append(min);
        buffer.append(":");

        if (sec < 10) {
            buffer.append("0");
        }
        buffer.append(sec);

        return buffer.toString();
    }
}

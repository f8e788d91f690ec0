/*
 * Answers a request message with licence-check timing rendered as readable strings. It reads the
 * stored licence detail and last check date from the service's shared preferences. It computes the
 * next check as the last check plus a fixed interval and renders each interval through
 * getWaitTime. It then replies to the sender with code 501.
 */
package com.norvivo.freshap.updater.freshapmsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.norvivo.freshap.updater.Fiskal1UpdaterService;
import com.norvivo.freshap.util.PosCommsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FreshApTimeoutsMsg {
    /**
     * Formats epoch milliseconds with the default locale and time zone, building a new formatter
     * on each call.
     */
    String getTSString(long tsms) {
        String tsFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdformat = new SimpleDateFormat(tsFormat);
        String date = sdformat.format(tsms);
        return date;
    }

    String getTSnow() {
        return getTSString(System.currentTimeMillis());
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds and drops zero units: 259200000
     * gives 259200 s, 4320 min, 72 h, 3 days, so "3 days ", and 900000 gives "15 minutes ". Input
     * under 1000 returns an empty string, and every unit except seconds leaves a trailing space.
     */
    String getWaitTime(int timeInMilliSeconds)
    {
        long seconds = timeInMilliSeconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        hours = hours % 24;
        minutes = minutes % 60;
        seconds = seconds % 60;

        String time = "";
        if(0 != days) {
            time = time + days + " days ";
        }
        if(0 != hours) {
            time = time + hours + " hours ";
        }
        if(0 != minutes) {
            time = time + minutes + " minutes ";
        }
        if(0 != seconds) {
            time = time + seconds + " seconds";
        }
        return time;
    }

    public void send(Fiskal1UpdaterService fiskal1UpdaterService, Message msg) {
        HashMap<String, String> response = new HashMap<String, String>();

        response.put("currentTimestamp", getTSnow());
        SharedPreferences settings = fiskal1UpdaterService.getSharedPreferences("Prefs_Fiskal1UpdateChecker", Context.MODE_MULTI_PROCESS);
        String licenceDetail = settings.getString("licence_detail_new", "{}");

        String licenceLastCheck = settings.getString("licence_last_check_date_new", "");
        // With no stored date, the current time is formatted and parsed back. The next check then
        // becomes now plus the interval, while licenceLastCheck is still reported as empty.
        Date lastLicenseCheckDate = Fiskal1UpdaterService.parseSqlDate(
                licenceLastCheck.equals("") ?
                        Fiskal1UpdaterService.getSqlDateTime(new Date()) : licenceLastCheck);

        int EXPIRY_DAYS_MILLISECONDS = 259200000;
        int EXPIRY_DAYS = 259200000;
        int EXPIRY_DAYS_MILLISECONDS_BEFORE_YEAR_2020 = 259200000;
        int EXPIRY_SOFT = fiskal1UpdaterService.getExpirySoft(licenceDetail);
        int EXPIRY_SOFT_MILLISECONDS_NOT_ACTIVE = 900000;
        int EXPIRY_SOFT_MILLISECONDS_ACTIVE = 43200000;


        Long lastCheck = lastLicenseCheckDate.getTime();
        // lastCheck is a Long, so the int interval is added in long arithmetic and the epoch sum
        // cannot overflow int.
        Long nextCheck = lastCheck + EXPIRY_DAYS;
        String licenceNextCheck = getTSString(nextCheck);


        response.put("ExpiryDaysValue", getWaitTime(EXPIRY_DAYS));

        response.put("ExpiryDays", getWaitTime(EXPIRY_DAYS_MILLISECONDS));

        response.put("ExpiryDaysBefore2020", getWaitTime(EXPIRY_DAYS_MILLISECONDS_BEFORE_YEAR_2020));

        response.put("ExpirySoftValue", getWaitTime(EXPIRY_SOFT));

        response.put("ExpirySoftNotActive", getWaitTime(EXPIRY_SOFT_MILLISECONDS_NOT_ACTIVE));

        response.put("ExpirySoftActive", getWaitTime(EXPIRY_SOFT_MILLISECONDS_ACTIVE));

        response.put("licenceDetail", licenceDetail);
        response.put("licenceLastCheck", licenceLastCheck);
        response.put("licenceNextCheck", licenceNextCheck);

        PosCommsUtil.sendMessage(msg, msg.replyTo, 501, response);
    }
}

package co.evmetec.sdk.hravkav;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Decides which student-renewal message the card-content screen shows. A student profile is
 * profile 3 or 19 (as StudentRenewalRepository.isStudentLoaded reads it). After doStuff():
 * studentAboutToExpire when an active student profile ends within renewalAlertDays;
 * studentExpired when an expired one ended no more than expiredAdditionalDays ago (still
 * renewable); profile is the student profile found (null when there is none) and
 * fStudentExpirationDateStr its end date as dd/MM/yy.
 */
public class RKCardContentStudentLogic {
    private final List<HORKProfileDate> expiredProfileDates;
    private final List<HORKProfileDate> profileIds;
    private final int renewalAlertDays;
    private final int expiredAdditionalDays;

    public boolean studentExpired;
    public boolean studentAboutToExpire;
    public String fStudentExpirationDateStr;
    public HORKProfileDate profile;

    public RKCardContentStudentLogic(List<HORKProfileDate> expiredProfileDates, List<HORKProfileDate> profileIds,
                                     Date cardExpire, int renewalAlertDays, int expiredAdditionalDays) {
        this.expiredProfileDates = expiredProfileDates;
        this.profileIds = profileIds;
        this.renewalAlertDays = renewalAlertDays;
        this.expiredAdditionalDays = expiredAdditionalDays;
    }

    public void doStuff() {
        Date now = new Date();
        HORKProfileDate active = findStudent(profileIds);
        if (active != null) {
            profile = active;
            studentAboutToExpire = !active.date.after(daysFrom(now, renewalAlertDays));
        } else {
            HORKProfileDate expired = findStudent(expiredProfileDates);
            if (expired != null) {
                profile = expired;
                studentExpired = !daysFrom(expired.date, expiredAdditionalDays).before(now);
            }
        }
        if (profile != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            fStudentExpirationDateStr = format.format(profile.date);
        }
    }

    private static HORKProfileDate findStudent(List<HORKProfileDate> profiles) {
        if (profiles == null) {
            return null;
        }
        for (HORKProfileDate p : profiles) {
            if ((p.id == 3 || p.id == 19) && p.date != null) {
                return p;
            }
        }
        return null;
    }

    private static Date daysFrom(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}

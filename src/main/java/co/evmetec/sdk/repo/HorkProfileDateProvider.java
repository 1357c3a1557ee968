/*
 * Supplies profile data from a stored profile id and card serial, and wraps the id in a single
 * profile date one year after the current moment.
 */
package co.evmetec.sdk.repo;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import co.evmetec.sdk.hravkav.HORKProfileDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class HorkProfileDateProvider implements ProfileDateProvider {
    private final DataRepository repository;
    private final MutableLiveData<Object> statusLiveData;
    /**
     * A weak reference, so holding this provider does not keep the Context alive.
     */
    private final WeakReference<Context> contextRef;
    private Integer profileId;
    private String cardSerial;

    public HorkProfileDateProvider(Context context, DataRepository repository) {
        this.repository = repository;
        this.statusLiveData = new MutableLiveData<>();
        this.contextRef = new WeakReference<>(context);

    }

    @Override
    public Integer getProfileId() {
        return this.profileId;
    }

    @Override
    public ArrayList<HORKProfileDate> getProfileDates() {
        ArrayList<HORKProfileDate> profileDates = new ArrayList<>();

        Integer id = getProfileId();
        // Returns null rather than an empty list while no profile id is set.
        if (id == null)
            return null;

        // profile date one year from now
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day, so Feb 29 becomes Feb 28 of the next year; the time of day
        // is kept.
        calendar.add(Calendar.YEAR, 1);

        HORKProfileDate date = new HORKProfileDate(id, calendar.getTime());
        profileDates.add(date);

        return profileDates;
    }

    @Override
    public String getCardSerial() {
        return this.cardSerial;
    }

    @Override
    public String getProfileName() {
        // Throws NullPointerException on every call, so callers must not ask this provider for a
        // name.
        throw new NullPointerException();
    }
}

/*
 * Declares cache operations on TimedNote rows: lookup by key, observable lookup, insert and clear.
 */
package co.evmetec.sdk.database.dao;

import androidx.lifecycle.LiveData;

import co.evmetec.sdk.database.entity.TimedNote;

public interface CacheDao {

    TimedNote getTimedNote(String key);

    LiveData<TimedNote> getByName(String key);

    void insert(TimedNote cache);

    void clear();
}

/*
 * Declares reads of PredefinedContract by product id, as LiveData or directly, a LiveData of all
 * of them, and a clear.
 */
package co.evmetec.sdk.database.dao;

import androidx.lifecycle.LiveData;

import co.evmetec.sdk.database.entity.PredefinedContract;

import java.util.List;

public abstract class ContractServiceDao {

    public abstract LiveData<PredefinedContract> getById(int productId);

    public abstract PredefinedContract findByIdSync(int productId);

    public abstract LiveData<List<PredefinedContract>> getAll();

    public abstract void clear();
}

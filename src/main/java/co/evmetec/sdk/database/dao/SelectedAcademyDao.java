package co.evmetec.sdk.database.dao;

import co.evmetec.sdk.database.entity.ReceiptTemplate;

/**
 * DAO (Data Access Object) interface for the selected academy.
 * Provides methods to store and retrieve the currently selected academy entry.
 */
public interface SelectedAcademyDao {

    /**
     * Inserts or replaces the selected academy entry.
     *
     * @param template The entity to store
     */
    void insertTemplate(ReceiptTemplate template);

    /**
     * Retrieves the selected academy entry with id 0.
     *
     * @return The stored entity, or null if none exists
     */
    ReceiptTemplate getTemplate();
}

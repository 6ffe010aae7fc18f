package com.quabetro.izdorov.app;

import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.service.PersistenceService;

/**
 * Singleton class used to access services
 *
 */
public class HPServices {

    /**
     * Holds HPServices instance
     */
    public static HPServices instance;

    /**
     * Static method for HPServices instance access
     *
     * @return HPServices
     */
    public static HPServices getInstance() {
        // The check and the assignment are not synchronized, so two threads calling at once could
        // each create an instance.
        if (instance == null) {
            instance = new HPServices();
        }

        return instance;
    }

    /**
     * Returns persistence service instance
     *
     * @return persistence service
     */
    public static PersistenceService getPersistenceService() {
        // Static, so no HPServices instance is needed to reach the service.
        return PersistenceService.getInstance();
    }

    /**
     * Returns file manager service instance
     *
     * @return file manager service
     */
    public static FileManagerService getFileManagerService() {
        return FileManagerService.getInstance();
    }
}

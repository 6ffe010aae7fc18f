/*
 * Offers lookups of UserE objects and methods that mark data categories as not loaded, but as
 * shown every lookup returns null and the other methods have empty bodies.
 */
package com.quabetro.izdorov.model.entity.other;

public class UserHPE {

    public UserE userWithName(String name)
    {
        return null;
    }

    public void resetCurrentUser()
    {
    }

    public void setRecommendationsNotLoaded()
    {
    }

    public void setLabTestsNotLoaded()
    {
    }

    public void setOtherExaminationsNotLoaded()
    {
    }

    public void setSMProgramNotLoaded()
    {
    }

    public UserE getCurrentUser()
    {
        return null;
    }

}

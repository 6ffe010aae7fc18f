/*
 * Refreshes the signed-in user's client and expert card data and writes the user row back;
 * notifyUI then marks the update successful and queues the PROFILE callback.
 */
package com.quabetro.izdorov.sync.job.sync.profile;

import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.sql.SQLException;

public class SyncProfileData extends Job
{

	@Override
	public int execute()
	{
		int ret = 0;
		try
		{
			// The record is found by the model's internal user id, while the card lookups use the
			// user's uid and expert id.
			UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
			user.setClientCardData(HPController.getUserInfo(user.getUid()));
			user.setExpertCardData(HPController.getExpertInfo(user.getExpertId()));
			UserEDao.update(user);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Only database and illegal-state failures are mapped, to the same 400 and 202 codes
			// the sync jobs use.
			ret = 400;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			ret = 202;
		}
		return ret;
	}

	@Override
	public void notifyUI()
	{
		HPModel.getInstance().setUpdateSuccessfull(true);
		CallbackManager.getInstance().addCallback(CallbackEnum.PROFILE);
	}

}

/*
 * Creates each locally stored unsynced food on the server as a metadata item, using one request
 * per food, and stores the returned uid as that food's id. The result codes are 0 on a clean run,
 * 400 for SQL, 200 for IO, 101 with no connection, 100 offline, and 202 for the remaining catches.
 */
package com.quabetro.izdorov.sync.job.post.nutritions;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.nutritions.FoodConverter;
import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodCategoryEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodUnitEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class PostCreateUnsyncFoodsJob extends Job {

	@Override
	public int execute() {
		int resultCode = 202;
		try {
			List<FoodE> foodList = FoodEDao.getAllUnsyncData();
			// A null list skips the loop and still counts as success (0).
			if (foodList != null) {
				for (FoodE food : foodList) {
					// The food's unit and category are reloaded from the database before the food
					// is converted; the category is loaded without its sub-collections.
					FoodUnitEDao.refresh(food.getUnit());
					FoodCategoryEDao.refreshWithoutSubCollections(food
							.getCategory());
					MetaItemTO metaItemTO = FoodConverter.getTO(food);
					Long uid = ServerServiceManager.getInstance()
							.getNutritionsService().createMetadata(metaItemTO);
					// The server uid replaces the food's id, and the food is saved inside the
					// loop. A failure on a later food therefore keeps the ids already stored for
					// earlier ones.
					food.setFoodId(uid);
					FoodEDao.update(food, true);
				}
			}
			resultCode = 0;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
			resultCode = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = 200;
		} catch (HttpResponceException e) {
			e.printStackTrace();
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			resultCode = 101;
		} catch (OfflineModeException e) {
			e.printStackTrace();
			resultCode = 100;
		}
		return resultCode;
	}

	@Override
	public void notifyUI() {

	}
}

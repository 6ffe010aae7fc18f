/*
 * Uploads unsynced other-examination entries, split into new ones and changed ones. New entries
 * are created on the server under a freshly fetched transaction token, and changed ones are
 * updated by their server entry id. Entities and their TOs sit in parallel lists, so the converter
 * must return one TO per entity in the same order. Each uploaded entry is marked synced; the first
 * exception ends the run with a numeric code, and 0 means everything went through.
 */
package com.quabetro.izdorov.sync.job.post.other;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.otherexaminations.OtherExaminationEntryConverter;
import com.quabetro.izdorov.model.dto.TransactionTokenTO;
import com.quabetro.izdorov.model.dto.othertest.OtherTestTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PostCreateOrUpdateUnsyncOtherExaminationDataJob extends Job {

	@Override
	public int execute() {
		int operationResult = 0;
		try {
			// Any status other than NOT_SYNC_NEW is sent as an update.
			List<OtherExaminationEntryE> unsyncItems = OtherExaminationEntryEDao.getAllUnsyncOEEntry(true);
			List<OtherExaminationEntryE> unsyncItemsForCreate = new ArrayList<>();
			List<OtherExaminationEntryE> unsyncItemsForUpdate = new ArrayList<>();

			for (OtherExaminationEntryE item : unsyncItems) {
				if (item.getSyncStatus().equals(SyncStatusEx.NOT_SYNC_NEW)) {
					unsyncItemsForCreate.add(item);
				} else {
					unsyncItemsForUpdate.add(item);
				}
			}

			List<OtherTestTO> unsyncTOForCreate = OtherExaminationEntryConverter.getTOList(unsyncItemsForCreate);
			List<OtherTestTO> unsyncTOForUpdate = OtherExaminationEntryConverter.getTOList(unsyncItemsForUpdate);

			// When both lists are empty, no network call is made, not even for a token.
			if (unsyncItemsForCreate.size() > 0 || unsyncItemsForUpdate.size() > 0) {
				for (int i = 0; i < unsyncTOForCreate.size(); i++) {
					// A new token is fetched for each create request; a null token or null token
					// string skips that entry, leaving it unsynced.
					TransactionTokenTO transactionTokenTO = ServerServiceManager.getInstance()
							.getTransactionTokenService().getTransactionToken();
					if (transactionTokenTO != null && transactionTokenTO.getTransactionToken() != null) {
						OtherTestTO response = ServerServiceManager.getInstance().getOtherTestsService()
								.createOtherTest(unsyncTOForCreate.get(i), transactionTokenTO.getTransactionToken());
						if (response != null) {
							// If a row already holds the returned server id, it is removed with
							// its children before the local entry takes that id, so two rows do
							// not end up sharing it.
							OtherExaminationEntryE itemFromDb = OtherExaminationEntryEDao
									.getOEEntryByUidAndUser(response.getId());
							if (itemFromDb != null) {
								OtherExaminationEntryEDao.deleteCascade(itemFromDb);
							}
							// Index i pairs the TO just sent with the entity it came from, e.g.
							// the third TO in unsyncTOForCreate is written back to
							// unsyncItemsForCreate.get(2).
							OtherExaminationEntryE oldItem = unsyncItemsForCreate.get(i);
							oldItem.setEntryId(response.getId());
							OtherExaminationEntryEDao.update(oldItem, false);
							OtherExaminationEntryEDao.markAsSync(oldItem);
						}
					}
				}

				for (int i = 0; i < unsyncTOForUpdate.size(); i++) {
					OtherExaminationEntryE itemTmp = unsyncItemsForUpdate.get(i);
					// The update result is not inspected; only an exception keeps the entry from
					// being marked synced.
					ServerServiceManager.getInstance().getOtherTestsService()
							.updateOtherTest(unsyncTOForUpdate.get(i), itemTmp.getEntryId());
					OtherExaminationEntryEDao.markAsSync(itemTmp);
				}

			}

		} catch (ServerConnectionException e) {
			e.printStackTrace();
			operationResult = 200;
		} catch (SocketTimeoutException e) {
			// This catch must precede the IOException catch, since SocketTimeoutException is its
			// subclass and Java rejects a catch made unreachable by an earlier one.
			operationResult = 1001;
		} catch (SQLException e) {
			e.printStackTrace();
			operationResult = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			operationResult = 202;
		} catch (JSONException e) {
			e.printStackTrace();
			operationResult = 202;
		} catch (IOException e) {
			e.printStackTrace();
			operationResult = 201;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			operationResult = 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			operationResult = 101;
		} catch (OfflineModeException e) {
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			operationResult = 100;
		}
		return operationResult;
	}

	@Override
	public void notifyUI() {

	}

}

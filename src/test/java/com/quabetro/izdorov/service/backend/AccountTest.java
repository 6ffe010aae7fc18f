/*
 * Checks the account flows through the app's own controller and services against the local
 * Backend. A login must store a token, the current user and the modules, and JobSyncService's
 * queued jobs must then fill the medicament, parameter, analysis and examination catalogues.
 * Failed logins must surface the server's error text and leave the app offline. A password restore
 * must succeed only for a registered login given with its own e-mail.
 */
package com.quabetro.izdorov.service.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.persistence.dao.ModuleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisTypeEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.service.ServerConnectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Registration, login and password restore through the app's own classes, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		// The password holds '+' and '/', which would be altered if the login or the form data
		// were not encoded and decoded exactly.
		new AuthorizationService().registration(new GeneralClientInfoTO("ann", "secret+/1", "ann@example.org", "en"));
	}

	@Test
	public void loginStoresTheUserAndItsModulesAndItsJobsLoadTheCatalogues() throws Exception {
		HPController.authenticate("ann", "secret+/1");

		assertNotNull(HPModel.getInstance().getToken());
		// The stored username is encoded, so it is decoded before it is compared with the login.
		assertEquals("ann", HPController.decode(UserEDao.findCurrent().getUsername()));
		assertFalse(ModuleEDao.getModules().isEmpty());

		JobSyncService service = Robolectric.buildService(JobSyncService.class).create().get();
		// processJob returns false once no job is left; the bound of 100 stops the test if jobs
		// kept coming.
		for (int i = 0; i < 100 && service.processJob(); i++) {
		}
		// These ids must be among the catalogue entries that the server answers.
		assertNotNull(MedicamentEDao.getMedicamentByUID(101L));
		assertNotNull(SMParameterEDao.getSMParameterByUID(21L));
		assertNotNull(LabAnalysisTypeEDao.getLATypeByUID(2L));
		assertNotNull(OtherExaminationCategoryEDao.getOECategoryByUID(3L));
	}

	@Test
	public void aWrongPasswordOrAnUnknownUserFailsWithTheServersMessage() throws Exception {
		try {
			HPController.authenticate("ann", "wrong");
			fail();
		} catch (HttpResponceException e) {
			// The exception's message is the error text from the server's 403 answer, unchanged.
			assertEquals("Wrong password", e.getMessage());
		}
		try {
			HPController.authenticate("bob", "secret");
			fail();
		} catch (HttpResponceException e) {
			assertEquals("Unknown user", e.getMessage());
		}
		// Both logins failed, so the app must not have switched to online mode.
		assertFalse(HPModel.getInstance().getIsOnlineMode());
	}

	@Test
	public void passwordRestoreNeedsAKnownLoginWithItsEmail() {
		assertTrue(ServerConnectorService.restorePassword("ann", "ann@example.org", "en"));
		// The same login with another e-mail fails, as does an unknown login with the registered
		// e-mail.
		assertFalse(ServerConnectorService.restorePassword("ann", "other@example.org", "en"));
		assertFalse(ServerConnectorService.restorePassword("bob", "ann@example.org", "en"));
	}
}

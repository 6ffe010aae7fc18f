/*
 * Exercises the messages, recommendations and profile-card screens, seeding data through Expert
 * before login and comparing what each list shows with what MessagesService and
 * RecommendationsService report from the server. startBackend registers one account and assigns it
 * an expert, so every test except the last has an expert to write to and be shown. Screens are
 * reached through the tab fragment's selectModule or clicks, and StartApp.follow or followTo let
 * their loads run. The subjects and titles helpers rebuild every row from the list adapter, and
 * the server helpers list history newest first by the first message link. Intents the expert card
 * sends outside the app collect in StartApp.OUTSIDE, which tests drain with remove(0).
 */
package com.quabetro.izdorov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.messages.MessageSendActivity;
import com.quabetro.izdorov.activity.messages.MessageViewItemActivity;
import com.quabetro.izdorov.activity.messages.MessagesActivity;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MBaseFragment;
import com.quabetro.izdorov.model.dto.message.MessageListTO;
import com.quabetro.izdorov.model.dto.message.MessageTO;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.recommendation.RecommCommentActivity;
import com.quabetro.izdorov.activity.recommendation.RecommLabTestParamListActivity;
import com.quabetro.izdorov.activity.recommendation.RecommendationsActivity;
import com.quabetro.izdorov.model.dto.recommendation.RecommendationTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.service.backend.MessagesService;
import com.quabetro.izdorov.service.backend.RecommendationsService;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Expert;

/**
 * The modules the tab bar does not offer: messages and recommendations from the user's expert, and
 * the profile with the expert's card, each started as its caller in the code starts it, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndRecommendationsTest extends AppTest {

	/**
	 * Runs before every test; the expert is assigned before any login, so the first sync already
	 * brings the expert's card.
	 */
	@Before
	public void startBackend() throws Exception {
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
		// Only this account gets an expert; withoutAnExpertTheProfileShowsMyCardAlone registers a
		// second account that has none.
		Expert.takeOn("anna");
	}

	@Test
	public void theExpertsMessagesShowInTheInboxAndHistoryAndReadingOneMarksItReadOnTheServer() throws Exception {
		// Seeded before login so the first sync fetches both; the second is newer and so heads the
		// inbox.
		Expert.writes("anna", "Blood test", "Please take a blood test this week.", "2024-03-01T09:00");
		Expert.writes("anna", "Diet", "Less salt, please.", "2024-03-02T10:00");
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		MessagesActivity messages = openMessages(main);
		assertEquals(List.of("Diet", "Blood test"), subjects(messages));
		// The inbox tab title carries the unread count, here both messages.
		assertEquals(text(R.string.inbox) + " (2)", tabTitle(messages, 0));
		// Tab 1 is the outbox, still empty because nothing was sent; tab 2, the history, holds
		// both received messages.
		messages.getActionBar().getTabAt(1).select();
		StartApp.follow(messages, 500);
		assertEquals(List.of(), subjects(messages));
		messages.getActionBar().getTabAt(2).select();
		StartApp.follow(messages, 500);
		assertEquals(List.of("Diet", "Blood test"), subjects(messages));

		messages.getActionBar().getTabAt(0).select();
		StartApp.follow(messages, 500);
		tapText(messages.findViewById(R.id.list), "Blood test");
		Activity view = StartApp.follow(messages, 1500);
		assertEquals(MessageViewItemActivity.class, view.getClass());
		assertEquals("Blood test", ((TextView) view.findViewById(R.id.subject)).getText().toString());
		assertEquals("Please take a blood test this week.", ((TextView) view.findViewById(R.id.content)).getText().toString());
		assertEquals("Anna Petrova", ((TextView) view.findViewById(R.id.from)).getText().toString());
		// Opening one message sets a read date on the server for that message only; the other
		// stays unread.
		assertEquals(List.of("Diet unread", "Blood test read"), serverReadDates());

		view.onBackPressed();
		assertEquals(messages, StartApp.follow(view, 1000));
		// Back on the list, the inbox count has dropped from 2 to 1.
		assertEquals(text(R.string.inbox) + " (1)", tabTitle(messages, 0));
		messages.onBackPressed();
		assertEquals(main, StartApp.follow(messages, 1000));
		// the count MainActivity.updateMessagesCount gives the badge of the More tab, which this
		// build's tab bar does not hold
		assertEquals(Long.valueOf(1), user().getMessagesCount());
	}

	@Test
	public void aMessageToTheExpertIsSentAndShowsInTheOutboxButAnEmptyOneIsRefused() throws Exception {
		// the expert has not written yet: the app knows the expert from the card alone
		MessagesActivity messages = openMessages((MainActivity) StartApp.logIn("anna", "secret1", false));
		// Nothing has been received yet, so the send screen must get its recipient from the
		// expert's card.
		bar(messages, R.id.send_msg_button).performClick();
		Activity send = StartApp.followTo(messages, MessageSendActivity.class, 1000);
		type(send, R.id.subject, "Headache");
		bar(send, R.id.send_msg_action_button).performClick();
		StartApp.follow(send, 300);
		// With a subject but no content the send is refused: a dialog titled with
		// incorrect_content appears and the screen stays open.
		assertEquals(text(R.string.incorrect_content), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertFalse(send.isFinishing());

		type(send, R.id.content, "I have had a headache since Monday.");
		bar(send, R.id.send_msg_action_button).performClick();
		// With content, sending finishes the screen and returns to the messages list within 2000
		// ms.
		assertEquals(messages, StartApp.follow(send, 2000));
		messages.getActionBar().getTabAt(1).select();
		assertEquals(List.of("Headache"), subjects(messages));
		// Each server entry joins subject, text and the id of the first link's recipient, so this
		// proves the message went to the expert.
		assertEquals(List.of("Headache I have had a headache since Monday. to 5001"), serverMessages());
	}

	@Test
	public void aReplyToTheExpertsMessageNamesItsSubjectAndParentOnTheServer() throws Exception {
		// writes returns the new message's id, kept to compare with the reply's parent on the
		// server.
		long welcome = Expert.writes("anna", "Welcome", "Write to me any time.", "2024-03-01");
		MessagesActivity messages = openMessages((MainActivity) StartApp.logIn("anna", "secret1", false));
		tapText(messages.findViewById(R.id.list), "Welcome");
		Activity view = StartApp.followTo(messages, MessageViewItemActivity.class, 1500);
		view.findViewById(R.id.reply_button).performClick();
		Activity reply = StartApp.followTo(view, MessageSendActivity.class, 1000);
		// The reply screen fills the subject as "RE: " plus the original subject.
		assertEquals("RE: Welcome", ((TextView) reply.findViewById(R.id.subject)).getText().toString());
		type(reply, R.id.content, "Thank you!");
		bar(reply, R.id.send_msg_action_button).performClick();
		assertEquals(messages, StartApp.follow(reply, 2000));

		messages.getActionBar().getTabAt(2).select();
		assertEquals(List.of("RE: Welcome", "Welcome"), subjects(messages));
		// History comes back newest first, so index 0 is the reply just sent.
		MessageTO sent = new MessagesService().getHistoryMessages(user().getUid(), null, null, null).getMessageList().get(0);
		assertEquals("Thank you!", sent.getText());
		assertEquals(Long.valueOf(welcome), sent.getParentId());
	}

	@Test
	public void aMessageDeletedOnItsScreenLeavesTheListsAndIsDeletedOnTheServer() throws Exception {
		Expert.writes("anna", "Welcome", "Write to me any time.", "2024-03-01");
		Expert.writes("anna", "Diet", "Less salt, please.", "2024-03-02");
		MessagesActivity messages = openMessages((MainActivity) StartApp.logIn("anna", "secret1", false));
		tapText(messages.findViewById(R.id.list), "Welcome");
		Activity view = StartApp.followTo(messages, MessageViewItemActivity.class, 1500);
		view.findViewById(R.id.delete_button).performClick();
		// Delete first asks for confirmation; only the positive button goes on to delete.
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.delete_question), shadowOf(question).getTitle().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(messages, StartApp.follow(view, 2000));

		assertEquals(List.of("Diet"), subjects(messages));
		messages.getActionBar().getTabAt(2).select();
		assertEquals(List.of("Diet"), subjects(messages));
		List<String> deleted = new ArrayList<String>();
		for (MessageTO message : new MessagesService().getHistoryMessages(user().getUid(), null, null, null).getMessageList()) {
			// Deleting does not remove the message from the server's history: it sets a recipient
			// delete date on its first link, which the expected list shows as true only for the
			// deleted one.
			deleted.add(message.getSubject() + " " + (message.getMessageLinkList().get(0).getRecipientDeleteDate() != null));
		}
		assertEquals(List.of("Diet false", "Welcome true"), deleted);
	}

	@Test
	public void theOpenMonthAndAllRecommendationsComeFromTheServerAndOneMarkedDoneIsSent() throws Exception {
		// One recommendation 3 days old and one 60 days old: both are open, only the first falls
		// in the month tab, and both are in the tab of all.
		Expert.recommends("anna", "Daily walks", "Walk for 30 minutes a day.", LocalDate.now().minusDays(3).toString());
		Expert.recommends("anna", "Less sugar", "No sweets after 6 pm.", LocalDate.now().minusDays(60).toString());
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		main.getTabFragment().selectModule(Constants.MODULE_RECOMMENDATION);
		RecommendationsActivity recommendations = StartApp.followTo(main, RecommendationsActivity.class, 3000);
		assertEquals(List.of("Daily walks", "Less sugar"), titles(recommendations));
		recommendations.getActionBar().getTabAt(1).select();
		assertEquals(List.of("Daily walks"), titles(recommendations));
		recommendations.getActionBar().getTabAt(2).select();
		assertEquals(List.of("Daily walks", "Less sugar"), titles(recommendations));

		recommendations.getActionBar().getTabAt(0).select();
		StartApp.follow(recommendations, 500);
		ListView list = (ListView) recommendations.findViewById(R.id.list);
		// Checking the first open row marks it done; it leaves the open list at once and the
		// server records it as executed.
		list.getChildAt(0).findViewById(R.id.check_box).performClick();
		assertEquals(List.of("Less sugar"), titles(recommendations));
		assertEquals(List.of("Daily walks true", "Less sugar false"), executed());
	}

	@Test
	public void aRecommendationOpensWithItsLabTestParametersAndACommentOnItIsSent() throws Exception {
		// The names after the date are the recommendation's lab-test parameters, listed in this
		// order.
		Expert.recommends("anna", "Blood check", "Check your blood sugar.", LocalDate.now().minusDays(1).toString(),
				"Glucose", "Hemoglobin");
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		main.getTabFragment().selectModule(Constants.MODULE_RECOMMENDATION);
		RecommendationsActivity recommendations = StartApp.followTo(main, RecommendationsActivity.class, 3000);
		assertEquals(List.of("Blood check"), titles(recommendations));
		tapText(recommendations.findViewById(R.id.list), "Blood check");
		Activity open = StartApp.followTo(recommendations, RecommCommentActivity.class, 1000);
		assertEquals("Blood check", ((TextView) open.findViewById(R.id.title)).getText().toString());
		assertEquals("Check your blood sugar.", ((TextView) open.findViewById(R.id.recomm_text)).getText().toString());
		open.findViewById(R.id.lab_test_params_layout).performClick();
		// Tapping the parameter row shows a dialog whose list holds exactly the two names in their
		// given order.
		ListView params = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(List.of("Glucose", "Hemoglobin"), List.of(params.getAdapter().getItem(0), params.getAdapter().getItem(1)));
		assertEquals(2, params.getAdapter().getCount());
		// no screen of the code starts the lab-test parameter list: it shows the selected recommendation's
		Activity list = StartApp.launch(RecommLabTestParamListActivity.class);
		ListView items = (ListView) list.findViewById(R.id.list);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals(List.of("Glucose", "Hemoglobin"), List.of(items.getAdapter().getItem(0), items.getAdapter().getItem(1)));

		open.findViewById(R.id.leave_comment_layout).performClick();
		Activity comment = StartApp.followTo(open, CommentActivity.class, 1000);
		type(comment, R.id.client_comm, "Done on Monday, 5.4 mmol/l");
		bar(comment, R.id.green_button).performClick();
		assertEquals(open, StartApp.follow(comment, 2000));
		// The comment is stored on the server and read back from the first recommendation there.
		assertEquals("Done on Monday, 5.4 mmol/l",
				new RecommendationsService().getAllRecommendations("en").get(0).getUserComment());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a photo that is missing doesn't decode
	public void theProfileShowsMyCardAndMyExpertsCardWithTheirPhotos() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		ListView cards = showCards(main);
		assertEquals(2, cards.getAdapter().getCount());
		View mine = cards.getAdapter().getView(0, null, cards);
		View expert = cards.getAdapter().getView(1, null, cards);
		assertEquals("anna", ((TextView) mine.findViewById(R.id.title_username)).getText().toString().trim());
		assertEquals("Anna Sergeevna Petrova", ((TextView) expert.findViewById(R.id.title_username)).getText().toString());
		// The expert's card shows the expert's email among its texts.
		assertNotNull(find(expert, "expert@example.org"));

		// the photos the cards name are downloaded from the server as the cards show, and show on them
		StartApp.follow(main, 2000);
		mine = cards.getAdapter().getView(0, null, cards);
		expert = cards.getAdapter().getView(1, null, cards);
		File images = new File(FileManagerService.getInstance().getAbsolutePathToImages(), ImageType.IMAGE_PROFILE.getName());
		// One photo file per card, named from the client uid or the expert; a length above 0
		// proves bytes were written, since length is 0 for a file that does not exist.
		for (String photo : new String[] { "client-" + user().getUid() + ".png", "expert-5001.png" }) {
			assertTrue(photo, new File(images, photo).length() > 0);
		}
		for (View card : new View[] { mine, expert }) {
			// A BitmapDrawable on both cards shows each downloaded photo was decoded and set.
			assertTrue(((ImageView) card.findViewById(R.id.user_param_image)).getDrawable() instanceof BitmapDrawable);
		}
	}

	@Test
	public void theExpertIsCalledAfterTheConfirmDialogOrEMailedByTheIntentsTheCardSends() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		ListView cards = showCards(main);
		View expert = cards.getAdapter().getView(1, null, cards);

		// Tapping the phone number only opens a confirm dialog; OUTSIDE stays empty until the call
		// is confirmed.
		find(expert, "+79001234567").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("+79001234567", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		assertEquals(List.of(), StartApp.OUTSIDE);
		confirm.findViewById(R.id.yes).performClick();
		StartApp.follow(main, 300);
		// remove(0) takes the intent out, so the email check below starts from an empty OUTSIDE
		// again.
		Intent call = StartApp.OUTSIDE.remove(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+79001234567", call.getDataString());

		find(expert, "expert@example.org").performClick();
		StartApp.follow(main, 300);
		Intent mail = StartApp.OUTSIDE.remove(0);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:expert@example.org", mail.getDataString());
	}

	@Test
	public void theInboxHoldsOnlyTheExpertsMessagesAndOnlyTheFirstReadingOfOneLowersTheUnreadCount() throws Exception {
		Expert.writes("anna", "Welcome", "Write to me any time.", "2024-03-01");
		Expert.writes("anna", "Diet", "Less salt, please.", "2024-03-02");
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		// a message anna wrote to her expert on another device
		MessageTO headache = new MessageTO();
		headache.setFromUserId(user().getUid());
		headache.setToUserId(5001L);
		headache.setSubject("Headache");
		headache.setText("I have had a headache since Monday.");
		MessageListTO sent = new MessageListTO();
		sent.setMessageList(List.of(headache));
		new MessagesService().sendMessages(sent);

		MessagesActivity messages = openMessages(main);
		// The inbox lists only messages received from the expert; the user's own message appears
		// in the outbox and the history.
		assertEquals(List.of("Diet", "Welcome"), subjects(messages));
		assertEquals(text(R.string.inbox) + " (2)", tabTitle(messages, 0));
		messages.getActionBar().getTabAt(1).select();
		assertEquals(List.of("Headache"), subjects(messages));
		messages.getActionBar().getTabAt(2).select();
		assertEquals(List.of("Headache", "Diet", "Welcome"), subjects(messages));

		// her own message opens without a reply and leaves the unread count as it is
		messages.getActionBar().getTabAt(1).select();
		StartApp.follow(messages, 500);
		tapText(messages.findViewById(R.id.list), "Headache");
		Activity view = StartApp.followTo(messages, MessageViewItemActivity.class, 1500);
		// The reply button is hidden on a message the user sent.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.reply_button).getVisibility());
		view.onBackPressed();
		assertEquals(messages, StartApp.follow(view, 1000));
		// Reading one's own message leaves the unread count at 2.
		assertEquals(Long.valueOf(2), user().getMessagesCount());

		// the expert's lowers it on its first reading only
		messages.getActionBar().getTabAt(0).select();
		// The same message is opened twice: the first reading lowers the count to 1 and the second
		// must leave it there.
		for (int reading = 0; reading < 2; reading++) {
			StartApp.follow(messages, 500);
			tapText(messages.findViewById(R.id.list), "Welcome");
			view = StartApp.followTo(messages, MessageViewItemActivity.class, 1500);
			assertEquals(View.VISIBLE, view.findViewById(R.id.reply_button).getVisibility());
			view.onBackPressed();
			assertEquals(messages, StartApp.follow(view, 1000));
			assertEquals(Long.valueOf(1), user().getMessagesCount());
			assertEquals(text(R.string.inbox) + " (1)", tabTitle(messages, 0));
		}
		assertEquals(List.of("Headache unread", "Diet unread", "Welcome read"), serverReadDates());
	}

	@Test
	public void theListsGoNewestFirstTheMonthHoldsTheLast30DaysDoneOrNotAndADoneOneUncheckedIsOpenAgain() throws Exception {
		// Ages of 60, 30 and 29 days: lists go newest first, and only the 29-day-old one falls in
		// the month tab, so an age of 30 days is already outside it.
		Expert.recommends("anna", "Less sugar", "No sweets after 6 pm.", LocalDate.now().minusDays(60).toString());
		Expert.recommends("anna", "Sleep", "Sleep for 8 hours.", LocalDate.now().minusDays(30).toString());
		Expert.recommends("anna", "Daily walks", "Walk for 30 minutes a day.", LocalDate.now().minusDays(29).toString());
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		main.getTabFragment().selectModule(Constants.MODULE_RECOMMENDATION);
		RecommendationsActivity recommendations = StartApp.followTo(main, RecommendationsActivity.class, 3000);
		assertEquals(List.of("Daily walks", "Sleep", "Less sugar"), titles(recommendations));
		recommendations.getActionBar().getTabAt(1).select();
		assertEquals(List.of("Daily walks"), titles(recommendations));

		// done in the list of all, it leaves the open list and stays in the month's
		recommendations.getActionBar().getTabAt(2).select();
		StartApp.follow(recommendations, 500);
		// Marked done from the tab of all, where it stays, while the open tab drops it and the
		// month tab keeps it checked.
		row(recommendations, "Daily walks").findViewById(R.id.check_box).performClick();
		assertEquals(List.of("Daily walks", "Sleep", "Less sugar"), titles(recommendations));
		recommendations.getActionBar().getTabAt(0).select();
		assertEquals(List.of("Sleep", "Less sugar"), titles(recommendations));
		recommendations.getActionBar().getTabAt(1).select();
		assertEquals(List.of("Daily walks"), titles(recommendations));
		assertTrue(((CheckBox) row(recommendations, "Daily walks").findViewById(R.id.check_box)).isChecked());
		// The server list goes oldest first here, unlike the screens.
		assertEquals(List.of("Less sugar false", "Sleep false", "Daily walks true"), executed());

		// unchecked there, it is open again, on the server too
		row(recommendations, "Daily walks").findViewById(R.id.check_box).performClick();
		// After unchecking in the month tab, the recommendation is back in the open list and its
		// server flag is false again.
		recommendations.getActionBar().getTabAt(0).select();
		assertEquals(List.of("Daily walks", "Sleep", "Less sugar"), titles(recommendations));
		assertEquals(List.of("Less sugar false", "Sleep false", "Daily walks false"), executed());

		// one that names no lab tests opens without their row
		tapText(recommendations.findViewById(R.id.list), "Sleep");
		Activity open = StartApp.followTo(recommendations, RecommCommentActivity.class, 1000);
		assertEquals("Sleep for 8 hours.", ((TextView) open.findViewById(R.id.recomm_text)).getText().toString());
		// A recommendation with no lab tests hides their row entirely (GONE, not just invisible).
		assertEquals(View.GONE, open.findViewById(R.id.lab_test_params_layout).getVisibility());
	}

	@Test
	public void aDeclinedCallIsNotPlacedAndTheExpertsFullCardOpensByMoreAndClosesByBack() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		ListView cards = showCards(main);
		find(cards.getAdapter().getView(1, null, cards), "+79001234567").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Declining closes the dialog and places no call, so OUTSIDE stays empty.
		confirm.findViewById(R.id.no).performClick();
		StartApp.follow(main, 300);
		assertFalse(confirm.isShowing());
		assertEquals(List.of(), StartApp.OUTSIDE);

		// More swaps the two cards for a single full card of the expert, whose title line is
		// hidden and which shows contact info, phone and email.
		cards.getAdapter().getView(1, null, cards).findViewById(R.id.more_button).performClick();
		StartApp.follow(main, 300);
		assertEquals(1, cards.getAdapter().getCount());
		View full = cards.getAdapter().getView(0, null, cards);
		assertEquals(View.GONE, full.findViewById(R.id.title_username).getVisibility());
		assertNotNull(find(full, text(R.string.contact_info)));
		assertNotNull(find(full, "+79001234567"));
		assertNotNull(find(full, "expert@example.org"));

		// Back closes the full card and brings both short cards again, the expert's with its title
		// visible.
		main.onBackPressed();
		StartApp.follow(main, 300);
		assertEquals(2, cards.getAdapter().getCount());
		View expert = cards.getAdapter().getView(1, null, cards);
		assertEquals(View.VISIBLE, expert.findViewById(R.id.title_username).getVisibility());
		assertTrue(((TextView) expert.findViewById(R.id.title_username)).getText().toString().endsWith(" Petrova"));
	}

	@Test
	public void withoutAnExpertTheProfileShowsMyCardAlone() throws Exception {
		// This account is never assigned an expert, so only the user's own card can show.
		new AuthorizationService().registration(new GeneralClientInfoTO("boris", "secret2", "boris@example.org", "en"));
		ListView cards = showCards((MainActivity) StartApp.logIn("boris", "secret2", false));
		assertEquals(1, cards.getAdapter().getCount());
		View mine = cards.getAdapter().getView(0, null, cards);
		assertTrue(((TextView) mine.findViewById(R.id.title_username)).getText().toString().startsWith("boris "));
		// With no expert, the locally stored user has no expert card data after sync.
		assertNull(user().getExpertCardData());
	}

	/** Shows the profile as its module's fragment and syncs it, as its sync button does; answers its list of cards. */
	private static ListView showCards(MainActivity main) throws Exception {
		// Shows the profile module, clicks sync and waits 2000 ms so the cards are loaded before
		// the list is returned.
		MBaseFragment profile = showModule(main, Constants.MODULE_PROFILE);
		bar(main, R.id.sync_button).performClick();
		StartApp.follow(main, 2000);
		return (ListView) profile.getView().findViewById(R.id.list);
	}

	/** The titles of the recommendations the shown tab lists, once they are loaded. */
	private static List<String> titles(RecommendationsActivity recommendations) throws Exception {
		// Waits 1000 ms first so the load of a just-selected tab has finished; rows come from the
		// adapter, so items off screen are counted too.
		StartApp.follow(recommendations, 1000);
		ListView list = (ListView) recommendations.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/** The row of the shown recommendations with that title. */
	private static View row(RecommendationsActivity recommendations, String title) {
		// Builds each row from the adapter and matches its title; a missing title fails the test
		// with an AssertionError naming it.
		ListView list = (ListView) recommendations.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
				return row;
			}
		}
		// Reached only when no row has that title.
		throw new AssertionError("No recommendation " + title);
	}

	/** Each recommendation on the server: its title and whether it is done. */
	private static List<String> executed() throws Exception {
		List<String> executed = new ArrayList<String>();
		// Reads the recommendations as the server holds them, in its order, with each one's
		// executed flag.
		for (RecommendationTO recommendation : new RecommendationsService().getAllRecommendations("en")) {
			executed.add(recommendation.getRecommendationName() + " " + recommendation.getExecuted());
		}
		return executed;
	}

	/** Opens the messages as the tab fragment does for their module, and lets them load. */
	private static MessagesActivity openMessages(MainActivity main) throws Exception {
		main.getTabFragment().selectModule(Constants.MODULE_MESSAGES);
		// Waits up to 3000 ms for the messages screen to open, then 1000 ms more for its lists to
		// load.
		return (MessagesActivity) StartApp.follow(StartApp.followTo(main, MessagesActivity.class, 3000), 1000);
	}

	private static List<String> subjects(MessagesActivity messages) throws Exception {
		// Waits 1000 ms so the selected tab has loaded, then reads every row's subject in list
		// order.
		StartApp.follow(messages, 1000);
		ListView list = (ListView) messages.findViewById(R.id.list);
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			subjects.add(((TextView) row.findViewById(R.id.subject)).getText().toString());
		}
		return subjects;
	}

	private static String tabTitle(MessagesActivity messages, int tab) {
		// The tab title, with its unread count, sits in the tab's custom view rather than the
		// tab's own text.
		return ((TextView) messages.getActionBar().getTabAt(tab).getCustomView().findViewById(R.id.tab_text)).getText()
				.toString();
	}

	private static UserE user() throws Exception {
		// Reads the user row from the local database by the model's current user id, so it
		// reflects what the app stored after sync.
		return UserEDao.findByPK(HPModel.getInstance().getUserId());
	}

	/** Each of the user's messages on the server, newest first: its subject, text and recipient. */
	private static List<String> serverMessages() throws Exception {
		List<String> messages = new ArrayList<String>();
		for (MessageTO message : new MessagesService().getHistoryMessages(user().getUid(), null, null, null).getMessageList()) {
			messages.add(message.getSubject() + " " + message.getText() + " to "
					+ message.getMessageLinkList().get(0).getRecipient().getId());
		}
		return messages;
	}

	/** Each of the user's messages on the server, newest first: its subject and whether it was read. */
	private static List<String> serverReadDates() throws Exception {
		List<String> read = new ArrayList<String>();
		for (MessageTO message : new MessagesService().getHistoryMessages(user().getUid(), null, null, null).getMessageList()) {
			// A message counts as read when its first link carries a read date.
			read.add(message.getSubject() + " " + (message.getMessageLinkList().get(0).getReadDate() == null ? "unread" : "read"));
		}
		return read;
	}
}

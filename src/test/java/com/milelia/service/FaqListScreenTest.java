/*
 * Reaches FaqListScreen the way the Status tab's Feedback button does, then checks its list
 * contents, its one-open-at-a-time expansion and its two outgoing links.
 */
package com.milelia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqListScreenTest {

	/* opened by Feedback on the Status tab */
	@Test
	public void questionsExpandOneAtATimeToTheirAnswersWithFeedbackAndProLinks() {
		TabWidgetController tabs = PhoneLauncher.start();
		PhoneLauncher.currentTab(tabs).findViewById(R.id.btn_feedback).performClick();
		Intent feedback = shadowOf(tabs.getApplication()).getNextStartedActivity();
		// Robolectric records the started intent but does not launch the activity, so the screen
		// is built here from that same intent.
		FaqListScreen faq = Robolectric.buildActivity(FaqListScreen.class, feedback).setup().get();
		String[] questions = faq.getResources().getStringArray(R.array.faqs);
		String[] answers = faq.getResources().getStringArray(R.array.faq_answers);

		ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.listexp);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(questions.length, adapter.getGroupCount());
		// Each group shows the question and its single child shows the answer at the same index,
		// so the test expects both arrays to have the same length.
		for (int i = 0; i < questions.length; i++) {
			assertEquals(questions[i], ((TextView) adapter.getGroupView(i, false, null, list)
					.findViewById(R.id.favItemText)).getText().toString());
			assertEquals(answers[i], ((TextView) adapter.getChildView(i, 0, true, null, list)
					.findViewById(R.id.tvlistitem)).getText().toString());
		}

		adapter.getGroupView(0, false, null, list).findViewById(R.id.relativeLayoutGroupRow)
				.performClick();
		// Expanding a second group collapses the first, which the two assertions that follow
		// check.
		adapter.getGroupView(1, false, null, list).findViewById(R.id.relativeLayoutGroupRow)
				.performClick();
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));

		faq.findViewById(R.id.iv_add).performClick();
		assertEquals("market://details?id=com.missed.activity",
				shadowOf(faq).getNextStartedActivity().getDataString());
		// Called directly with a null view; the resulting chooser wraps the mail intent in
		// EXTRA_INTENT, and its first address comes from the feedback_email string.
		faq.onClickFeedback(null);
		Intent chooser = shadowOf(faq).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(faq.getString(R.string.feedback_email),
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}

/*
 * Tests the stats screens and the profile screen against the test server by reading their views
 * directly. List rows come from each adapter's getView, pager pages from the fragments found by
 * their tags, and tab titles from the indicator's strip. The stats test first plays a round with
 * scores 12 and 5 so each table has two ranked rows. It then checks that leaving a recreated
 * StatsActivity puts back the listener that was set before it. The profile test walks a nick
 * change: email approval, a nick refused locally, a nick the server refuses, and one accepted
 * under a Turkish default locale.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gnc.wordrise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class StatsProfileTest extends GameTestBase {
    /**
     * Filled by the listener that client(user, calls) registers; the stats test takes the round
     * from its onGameStart entry.
     */
    final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The given row of a list, as its adapter shows it. */
    private static View row(View parent, int listId, int position) {
        ListView list = parent.findViewById(listId);
        // A null convertView makes the adapter build a fresh row, so each call sees only that
        // position's data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The page of a pager screen at the given position (FragmentPagerAdapter's tag). */
    private static View page(FragmentActivity screen, int position) {
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** The tab titles shown by a screen's TabPageIndicator. */
    private static String tabs(FragmentActivity screen) {
        // The tab views sit in the indicator's first child. Their titles are joined by spaces and
        // trimmed, giving for example "TODAY ALL TIME".
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0);
        String titles = "";
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles += ((TextView) strip.getChildAt(i)).getText() + " ";
        }
        return titles.trim();
    }

    @Test
    public void statsListOpensTheDetailOfAStatWithATabPerTable() throws Exception {
        PlayerAccount user = signUp("ann@example.com");
        PlayerAccount bob = otherPlayer("bob@example.com");
        // The user joins through the test client, then scores 12 with the round's first word while
        // bob scores 5 with none.
        client(user, calls).joinGame(1);
        waitFor("the round", 30, () -> calls.containsKey("onGameStart"));
        GameRound round = (GameRound) calls.get("onGameStart")[0];
        sendResult(user, round, 12, round.getWords()[0]);
        sendResult(bob, round, 5, "");

        // A listener that does nothing, set before StatsActivity opens, so the test can check that
        // the very same instance comes back afterwards.
        SessionManager.GameListener before = (SessionManager.GameListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionManager.GameListener.class}, (proxy, method, args) -> null);
        app.getSessionManager().setListener(before);
        ActivityController<StatsActivity> shown = Robolectric.buildActivity(StatsActivity.class).setup();
        final StatsActivity stats = shown.get();
        final ListView list = stats.findViewById(R.id.stats_list);
        waitFor("the stats list", 30, () -> list.getAdapter() != null);
        // Three stats are listed; the first, Best round, is opened below.
        assertEquals(3, list.getAdapter().getCount());
        View best = row(stats.getWindow().getDecorView(), R.id.stats_list, 0);
        assertEquals("Best round", text(best, R.id.stat_name));
        assertEquals("Most points in one round", text(best, R.id.stat_detail));
        shadowOf(list).performItemClick(0);
        Intent intent = started(stats, StatDetail.class, 30);

        StatDetail detail = Robolectric.buildActivity(StatDetail.class, intent).setup().get();
        assertEquals("Best round", text(detail.getWindow().getDecorView(), R.id.statName));
        assertEquals("TODAY ALL TIME", tabs(detail));
        View allTime = page(detail, 1);
        // Page 1 is the all-time table, whose own-result line shows rank 1, the nick and the 12
        // points.
        assertEquals("1 ann 12", text(allTime, R.id.myresult) + " " + text(allTime, R.id.my_name) + " " + text(allTime, R.id.my_score));
        View first = row(allTime, R.id.stat_detail_list, 0);
        assertEquals("1 ann 12", text(first, R.id.score_rank) + " " + text(first, R.id.player_name) + " " + text(first, R.id.score_info));
        // The own row is highlighted; the same row view reused for another player is not.
        assertEquals(0xFFFFFCCF, ((ColorDrawable) first.findViewById(R.id.player_name).getBackground()).getColor());
        ListView table = allTime.findViewById(R.id.stat_detail_list);
        // The first row is passed back as the convertView so the highlight must be removed when
        // the row is rebound to bob.
        View second = table.getAdapter().getView(1, first, table);
        assertEquals("2 bob 5", text(second, R.id.score_rank) + " " + text(second, R.id.player_name) + " " + text(second, R.id.score_info));
        assertNull(second.findViewById(R.id.player_name).getBackground());

        // Turned, then left by back (key down and up): the screen before it listens again.
        StatsActivity turned = shown.recreate().get();
        turned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        turned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(turned.isFinishing());
        assertSame(before, app.getSessionManager().getListener());
    }

    /** Types a nick into the nick dialog that the profile page's button opens, and confirms it. */
    private static void changeNick(View profilePage, String nick) {
        profilePage.findViewById(R.id.changeNickButton).performClick();
        // The main looper is idled so the dialog opened by the click exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(nick);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileShowsItsTabsAndChangesTheNickOnceTheEmailIsApproved() throws Exception {
        final PlayerAccount user = signUp("ann@example.com");
        otherPlayer("bob@example.com");
        // The language is needed later, because the preferences file read at the end is named
        // after it.
        waitFor("the language", 30, () -> app.getLanguage().length() > 0);

        final Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // The profile loads after the screen opens, so its two pages are waited for.
        waitFor("the profile", 30, () -> profile.pager.getAdapter().getCount() == 2);
        assertEquals("PROFILE NUMBERS", tabs(profile));
        final View page = page(profile, 0);
        View nick = row(page, R.id.profile_detail_list, 1);
        assertEquals("Nick ann", text(nick, R.id.profile_name) + " " + text(nick, R.id.profile_value));
        View played = row(page(profile, 1), R.id.profile_detail_list2, 0);
        assertEquals("Rounds played 0", text(played, R.id.profile_name) + " " + text(played, R.id.profile_value));

        // Backed out of the approval question first, then approved.
        page.findViewById(R.id.changeNickButton).performClick();
        // Back on the approval question closes it without approving; the second click opens it
        // again and confirms.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        page.findViewById(R.id.changeNickButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the approval", 30, () -> ShadowToast.showedToast("Your e-mail address is approved"));
        assertTrue(app.getSessionManager().emailApproved);

        changeNick(page, "a b");
        // "a b" holds a space, so it is refused by the app's own check before anything is sent.
        waitFor("the local check", 15, () -> ShadowToast.showedToast(app.getString(R.string.onlyNumbersAndLettersAllowed)));
        // A refused nick keeps the dialog open for another try.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        // The refused dialog is closed with its negative button before the next try opens a new
        // one.
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        changeNick(page, "Bob");
        waitFor("the refusal", 30, () -> ShadowToast.showedToast("This nick is taken"));
        // A nick the server refuses leaves the account's nick unchanged.
        assertEquals("ann", user.getNickname());
        // A capital I passes the check on a Turkish phone too.
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            changeNick(page, "Iris_2");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Locale.setDefault(phone);
        }
        waitFor("the change", 30, () -> ShadowToast.showedToast(app.getString(R.string.yourNickChangedSuccessfully)));
        assertEquals("Iris_2", user.getNickname());
        // The new nick is also saved under the language-named preferences file.
        assertEquals("Iris_2", app.getSharedPreferences(app.getLanguage() + "KelimeAviGiris", 0).getString("nick", ""));
        // The profile is loaded again: the page shows the new nick, and no spinner is left.
        waitFor("the new nick shown", 30, () -> text(row(page, R.id.profile_detail_list, 1), R.id.profile_value).equals("Iris_2"));
        // Every dialog shown during the nick changes must be closed once the profile has reloaded.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}

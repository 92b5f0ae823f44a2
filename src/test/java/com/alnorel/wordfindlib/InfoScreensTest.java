/*
 * Tests of the launcher's Help and language screens against the server GameTestBase starts,
 * without signing up. open clicks a launcher button, takes started intents one by one until it
 * reaches the wanted screen, and builds that screen from the intent. The language test checks the
 * preferences written for the default language and for a pick from the list.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.gnc.wordrise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends GameTestBase {
    /** Clicks a launcher button and starts the screen it opens (Login, opened first, is passed over). */
    private static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        main.findViewById(button).performClick();
        Intent next;
        // Each intent is consumed; if the wanted screen was never started, next becomes null and
        // the loop throws.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void helpShowsItsTitleAndTheSitesHelpPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Help help = open(main, R.id.helpButton, Help.class);
        assertEquals("Help", ((TextView) help.findViewById(R.id.stats_caption)).getText().toString());
        // The page is the website_url preference plus /help.
        assertEquals("http://127.0.0.1:" + server.port() + "/help", shadowOf(help.webView).getLastLoadedUrl());
    }

    @Test
    public void theLauncherSavesTheDefaultLanguageAndTheListSavesThePick() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the default language", 30, () -> "tr".equals(app.getLanguage()));
        SharedPreferences prefs = app.getSharedPreferences("KelimeAviGiris", 0);
        // The default's country and encoding are both saved as tr.
        assertEquals(Arrays.asList("tr", "tr"), Arrays.asList(prefs.getString("ctr", ""), prefs.getString("encoding", "")));
        // A list arriving after the language is already set leaves it unchanged.
        main.onLanguagesLoaded(new ArrayList<LanguageInfo>(Arrays.asList(new LanguageInfo("en", "English", "", "us", "en"))));
        assertEquals("tr", app.getLanguage());

        // The list shows the website's languages; a pick is saved and closes it.
        LanguageListDialog dialog = open(main, R.id.languageButton, LanguageListDialog.class);
        final ListView list = dialog.languageList;
        // Both languages come from the server's list.
        waitFor("the website's languages", 30, () -> list.getAdapter().getCount() == 2);
        assertEquals("English", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Turkish", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // Picking English saves its country "us" and encoding "en" and closes the list.
        shadowOf(list).performItemClick(0);
        assertTrue(dialog.isFinishing());
        assertEquals("en", app.getLanguage());
        assertEquals(Arrays.asList("us", "en"), Arrays.asList(prefs.getString("ctr", ""), prefs.getString("encoding", "")));
    }
}

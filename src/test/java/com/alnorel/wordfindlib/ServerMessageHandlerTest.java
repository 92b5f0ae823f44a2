/*
 * Checks that ServerMessageHandler turns each kind of JSON reply into a call on GameEventListener
 * with the right arguments. The listener is a dynamic proxy that stores every call's arguments in
 * the calls map. Each test feeds a handler method a JSONObject, then reads back the latest
 * arguments by callback name. Required keys are tested by deleting them and expecting
 * JSONException. Optional keys are tested by comparing the defaults with explicitly given values.
 * Broken rows inside arrays are tested by checking which rows survive.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ServerMessageHandlerTest {
    /**
     * Keyed by callback name, and also by name plus first argument; each call overwrites the entry
     * for its keys, so assertions always see the latest call.
     */
    final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();
    final GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
    final ServerMessageHandler handler = new ServerMessageHandler(app, recorder(calls));

    /** A listener keeping each callback's last arguments under its name and under "name firstArgument". */
    static GameApiClient.GameEventListener recorder(final Map<String, Object[]> calls) {
        // The proxy implements only GameEventListener. Every method stores its argument array
        // under two keys and returns null, so a test can look a call up by name alone or by name
        // and first argument.
        return (GameApiClient.GameEventListener) Proxy.newProxyInstance(GameApiClient.class.getClassLoader(),
                new Class<?>[] {GameApiClient.GameEventListener.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    calls.put(method.getName() + " " + args[0], args);
                    return null;
                });
    }

    static JSONObject json(String text) throws JSONException {
        return new JSONObject(text);
    }

    @Test
    public void gameStartAndSyncBuildTheRoundFromTheDecryptedWords() throws Exception {
        // One digit of multiplePoints per tile gives its level: index 2 of "1231" is 3, which
        // getLevel(2) asserts. wE holds the words encrypted with key7, which is also sent as p.
        String game = "game:{secretGame:42,totalPoint:9,wordCount:[0,0,0,2],lA:['C','A','T','D'],multiplePoints:'1231',"
                + "wE:'" + AppUtils.encrypt("key7", "CAT|DOG") + "',p:'key7',roundId:'r7'},pointPerWord:[0,0,0,1],gameLength:60,";
        String start = "{" + game + "timeLeft:30,userId:'u1',actionToDo:1,isProActive:false,proLength:0,isUserPro:false";
        handler.handleGameStart(json(start + "}"));
        Object[] a = calls.get("onGameStart");
        GameRound round = (GameRound) a[0];
        // A TreeSet sorts the words so the check does not depend on the order they come out in.
        assertEquals("[CAT, DOG]", new TreeSet<String>(Arrays.asList(round.getWords())).toString());
        assertEquals("D", round.getClues()[3]);
        assertEquals(3, round.getLevel(2));
        assertEquals(30, round.getTime());
        assertEquals("r7", round.getRoundId());
        assertEquals(42, round.getSecretGame());
        assertEquals("key7", round.getKey());
        // The arguments compared are a[1] actionToDo, a[2] userId, a[3] gameLength and a[7]; a[7]
        // is false here without sVA and true once sVA:true is added.
        assertEquals(Arrays.asList(1, "u1", 60, false), Arrays.asList(a[1], a[2], a[3], a[7]));
        handler.handleGameStart(json(start + ",sVA:true}"));
        assertEquals(true, calls.get("onGameStart")[7]);
        // The regex swaps the encrypted wE for the plain text AB|CD; the round must still accept
        // CD as a word.
        handler.handleGameStart(json(start.replaceAll("wE:'[0-9a-f]*'", "wE:'AB|CD'") + "}"));
        assertTrue(((GameRound) calls.get("onGameStart")[0]).isWord("CD"));
        assertThrows(JSONException.class, () -> handler.handleGameStart(json(start.replace("actionToDo:1,", "") + "}")));

        // The sync carries no timeLeft, and the round's time comes out as gameLength, 60.
        // serverTime is required, as the next assertion shows.
        handler.handleGameSync(json("{" + game + "serverTime:5}"));
        a = calls.get("onGameSync");
        assertEquals(60, ((GameRound) a[0]).getTime());
        assertEquals(Arrays.asList(5, false), Arrays.asList(a[1], a[2]));
        assertThrows(JSONException.class, () -> handler.handleGameSync(json("{" + game + "}")));
    }

    @Test
    public void roundResultsDropBrokenEntriesAndShiftTheTimes() throws Exception {
        // Bob's row has no gt key. Only ann and cem come through, so a row without gt is dropped
        // rather than failing the whole reply.
        String rows = "roundResults:[{userName:'ann',pos:1,totalPoint:40,l:2,gt:50,mP:9,tw:4,mPw:'HILL',ctr:'tr'},"
                + "{userName:'bob',pos:2,totalPoint:30,l:1,mP:5,tw:3,mPw:'CAT',ctr:'us'},"
                + "{userName:'cem',pos:3,totalPoint:20,l:1,gt:40,mP:5,tw:2,mPw:'DOG',ctr:'tr'}]";
        handler.handleRoundResults(json("{timeLeft:30,s:40,p:1,t:3,l:2," + rows + "}"), null, 2);
        Object[] a = calls.get("onRoundResults");
        ArrayList<PlayerScore> players = (ArrayList<PlayerScore>) a[0];
        assertEquals(2, players.size());
        PlayerScore first = players.get(0);
        assertEquals(Arrays.asList("ANN", 1, 40, "HILL", 4, "tr"), Arrays.asList(first.getPlayerName(), first.getRank(),
                first.getScore(), first.getTitle(), first.getWordCount(), first.getCountryCode()));
        assertEquals("CEM", players.get(1).getPlayerName());
        // a[1] is 28, which is timeLeft 30 minus the 2 passed as the last argument. a[2] to a[5]
        // are s, p, t and l. a[6] is -1 when sL is absent; with sL:10 it becomes 8, which is also
        // 10 minus 2.
        assertEquals(Arrays.asList(28, 40, 1, 2, 3, -1), Arrays.asList(a[1], a[2], a[3], a[4], a[5], a[6]));
        handler.handleRoundResults(json("{timeLeft:30,sL:10,s:0,p:0,t:0,l:1,roundResults:[]}"), null, 2);
        assertEquals(8, calls.get("onRoundResults")[6]);
        // Without s the reply is refused with JSONException, unlike a row missing gt.
        assertThrows(JSONException.class, () -> handler.handleRoundResults(json("{timeLeft:30,p:1,t:3,l:2," + rows + "}"), null, 0));

        // Final results filter the same rows, so bob's row is dropped here as well.
        handler.handleFinalResults(json("{" + rows + "}"), null, 0);
        assertEquals(2, ((ArrayList<?>) calls.get("onFinalResults")[0]).size());
    }

    @Test
    public void serverConfigGivesDefaultsForTheOptionalKeys() throws Exception {
        String config = "{totalPlayerCount:7,statsCalculateLength:10,showAds:true,isProActive:false,statsShowLength:20,"
                + "isUpdateNeeded:false,latestVersion:3,eq:'x*y+z',uP:'',uM:'',lp:{A:1,Q:10}";
        handler.handleServerConfig(json(config + "}"));
        Object[] a = calls.get("onServerConfig");
        // Defaults when the optional keys are absent: a[11] false, a[12] 5, a[13] 1, a[14]
        // "YOUR_APP_ID" and a[15] 3. The call on the next line overrides each of them. a[8] passes
        // the eq formula through as text.
        assertEquals(Arrays.asList(7, true, "x*y+z", false, 5, 1, "YOUR_APP_ID", 3),
                Arrays.asList(a[0], a[2], a[8], a[11], a[12], a[13], a[14], a[15]));
        HashMap<String, Integer> points = new HashMap<String, Integer>();
        points.put("A", 1);
        points.put("Q", 10);
        // lp arrives as a JSON object and reaches the listener as a HashMap of letter to points.
        assertEquals(points, a[7]);
        handler.handleServerConfig(json(config + ",sV:true,vST:9,nSV:2,aP:'app',pVA:4}"));
        a = calls.get("onServerConfig");
        assertEquals(Arrays.asList(true, 9, 2, "app", 4), Arrays.asList(a[11], a[12], a[13], a[14], a[15]));
        assertThrows(JSONException.class, () -> handler.handleServerConfig(json(config.replace("eq:'x*y+z',", "") + "}")));
    }

    @Test
    public void accountRepliesReachTheListener() throws Exception {
        handler.handleLoginResponse(json("{result:true,message:'hi',user:{_id:'u1',nick:'ann',isPro:false}}"));
        // Arrays.asList of the stored array compares the whole argument list. When login fails,
        // the third argument repeats the message, and the nick falls back to "" and the pro flag
        // to false.
        assertEquals(Arrays.asList(true, "hi", "u1", "ann", false), Arrays.asList(calls.get("onLoginResponse")));
        handler.handleLoginResponse(json("{result:false,message:'no'}"));
        assertEquals(Arrays.asList(false, "no", "no", "", false), Arrays.asList(calls.get("onLoginResponse")));
        // A successful login without a user object is refused.
        assertThrows(JSONException.class, () -> handler.handleLoginResponse(json("{result:true,message:'hi'}")));

        handler.handleNickChange(json("{result:true,newNick:'ann_2',message:'ok'}"));
        assertEquals(Arrays.asList(true, "ok", "ann_2"), Arrays.asList(calls.get("onNickChange")));
        handler.handleNickChange(json("{result:false,message:'taken'}"));
        // On failure newNick is absent and becomes "".
        assertEquals(Arrays.asList(false, "taken", ""), Arrays.asList(calls.get("onNickChange")));

        handler.handleResult(json("{result:true,message:'approved'}"), 0);
        assertEquals(Arrays.asList(true, "approved"), Arrays.asList(calls.get("onResult")));
        handler.handleResult(json("{message:'lost'}"), 0);
        // Without result the callback gets false and "", even though a message was sent.
        assertEquals(Arrays.asList(false, ""), Arrays.asList(calls.get("onResult")));
    }

    @Test
    public void profileAndStatsRepliesBuildTheirRows() throws Exception {
        String profile = "{info:[{n:'Account',v:''},{n:'Nick',v:'ann'}],changeNickAllowed:true,userLevel:{no:4,percent:35},"
                + "infoStats:[{n:'Rounds played',v:'2'}]";
        handler.handleUserProfile(json(profile + ",nickChangePoint:0}"));
        Object[] a = calls.get("onUserProfile");
        ProfileItem nick = ((ArrayList<ProfileItem>) a[0]).get(1);
        ProfileItem played = ((ArrayList<ProfileItem>) a[1]).get(0);
        // a[2] and a[3] come from userLevel no and percent, and a[4] from changeNickAllowed.
        // nickChangePoint is required even though no argument is checked against it.
        assertEquals(Arrays.asList("Nick", "ann", "Rounds played", "2", 4, 35, true),
                Arrays.asList(nick.getName(), nick.getValue(), played.getName(), played.getValue(), a[2], a[3], a[4]));
        assertThrows(JSONException.class, () -> handler.handleUserProfile(json(profile + "}")));

        handler.handleStatsList(json("{statsList:[{name:'Best round',id:'1',d:'Most points',nt:1},{name:'Words',id:'3',nt:2}]}"));
        ArrayList<ProfileItem> list = (ArrayList<ProfileItem>) calls.get("onStatsList")[0];
        // A stat without d gets "" as its detail.
        assertEquals(Arrays.asList("Best round", "1", "Most points", 1, "Words", ""), Arrays.asList(list.get(0).getName(),
                list.get(0).getId(), list.get(0).getDetail(), list.get(0).type, list.get(1).getName(), list.get(1).getDetail()));

        String tabs = "statsDetailList:[{n:'Today',oT:1,value:[{userName:'ann',value:40,level:2,pos:1,ctr:'tr',dt:'HILL'},"
                + "{userName:'bob',level:1,pos:2}]},{n:'All time',oT:2,value:[{userName:'bob',value:9,level:1,pos:1}]}]";
        handler.handleStatsDetail(json("{statsMine:[{r:1,s:40},{r:0,s:0}]," + tabs + "}"));
        ArrayList<StatsData> detail = (ArrayList<StatsData>) calls.get("onStatsDetail")[0];
        StatEntry ann = detail.get(0).getEntries().get(0), bob = detail.get(1).getEntries().get(0);
        // statsMine is paired with the tabs by position, giving result 1 and score 40 for Today
        // and result 0 for All time. Bob's Today entry has no value and is dropped, which leaves
        // one entry. The entry fields come through as strings, the badge is taken from level, and
        // a missing ctr or dt becomes "".
        assertEquals(Arrays.asList("Today", 1, 1, 40, 1, "ann", "40", "2", "tr", "HILL", "All time", 2, 0, "", ""),
                Arrays.asList(detail.get(0).getName(), detail.get(0).getMode(), detail.get(0).getResult(), detail.get(0).getScore(),
                        detail.get(0).getEntries().size(), ann.getName(), ann.getValue(), ann.getBadge(), ann.getCountry(),
                        ann.getMaxWord(), detail.get(1).getName(), detail.get(1).getMode(), detail.get(1).getResult(),
                        bob.getCountry(), bob.getMaxWord()));
        // An entry without userName fails the whole reply, whereas one without value is only
        // skipped.
        assertThrows(JSONException.class, () -> handler.handleStatsDetail(json("{statsMine:[{r:1,s:40},{r:0,s:0}],"
                + tabs.replace("{userName:'bob',level", "{level") + "}")));
    }

    @Test
    public void dictionaryIsDecryptedWithTheRoundsKeyAndLanguagesReachTheirCallback() throws Exception {
        // The dictionary is decrypted with the key of the session's current round, so a round with
        // key7 is installed first. The session is released in finally so that it does not outlive
        // this check.
        app.initSession();
        try {
            app.getSessionManager().gameState = new GameRound(new int[18], new String[] {"CAT"}, new String[16], 0, 0, "r1",
                    new int[20], new int[16], "", 0, "key7");
            handler.handleDictionary(json("{dict:'" + AppUtils.encrypt("key7", "[{n:'CAT',v:'a pet'},{n:'DOG',a:'noun',v:'barks'}]") + "'}"), null, 0);
            Map<String, String> dict = (Map<String, String>) calls.get("onDictionary")[0];
            // An entry's a and v are joined with a newline; without a, only v is kept.
            assertEquals(Arrays.asList("a pet", "noun\nbarks"), Arrays.asList(dict.get("CAT"), dict.get("DOG")));
        } finally {
            app.getSessionManager().release();
        }
        final ArrayList<LanguageInfo> langs = new ArrayList<LanguageInfo>();
        // Languages go to the callback passed in, not to the listener. v becomes language, n name,
        // c country and e locale.
        handler.handleLanguages(json("{langs:[{n:'Turkish',v:'tr',sc:'s',c:'TR',e:'tr_TR'}]}"), list -> langs.addAll(list), 0);
        LanguageInfo tr = langs.get(0);
        assertEquals(Arrays.asList("tr", "Turkish", "s", "TR", "tr_TR"), Arrays.asList(tr.language, tr.name, tr.sc, tr.country, tr.locale));
    }
}

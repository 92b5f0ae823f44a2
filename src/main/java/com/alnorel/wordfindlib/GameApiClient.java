/*
 * Wraps word-game server endpoints, one per method. Each method hands its reply to a matching
 * handle method on ServerMessageHandler and reports the outcome only through GameEventListener
 * callbacks, because it returns as soon as its worker thread is started. fetchStats, signUp,
 * getProfileInfo, changeNick and sendMyResults allow two attempts and the rest allow three, and
 * which exceptions end a loop early differs from method to method. Shared state is the
 * PlayerAccount in user, replaced by fetchStats and signUp and read by joinGame, getProfileInfo
 * and sendEvent, plus serverUrl and the static HttpHelper, which worker threads read on every
 * attempt. Replies to overlapping calls arrive on separate threads in whatever order they finish.
 */
package com.alnorel.wordfindlib;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method builds its JSON body on the calling thread, posts it from a new thread with
 * a small retry loop, and hands the parsed reply to ServerMessageHandler. Failures go to the listener's
 * onError with a fixed message.
 */
public class GameApiClient {
    /**
     * Worker threads read serverUrl inside their retry loops rather than copying it at start. A
     * change made here while a request is still retrying therefore sends its remaining attempts to
     * the new address.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl=serverUrl;
    }
    /**
     * In this class only onError is called directly, and always from a request's worker thread
     * rather than the caller's thread. Every other callback is reached through the
     * ServerMessageHandler built in the constructor with this same listener.
     */
    public interface GameEventListener {
        void onServerConfig(
                int totalPlayerCount,
                int statsCalculateLength,
                boolean showAds,
                boolean isProActive,
                int statsShowLength,
                boolean isUpdateNeeded,
                int latestVersion,
                HashMap<String, Integer> letterPoints,
                String formula,
                String uP,
                String uM,
                boolean sV,
                int vST,
                int nSV,
                String aP,
                int pVA
        );
        void onGameStart(
                GameRound round,
                int actionToDo,
                String userId,
                int gameLength,
                boolean isProActive,
                int proLength,
                boolean isUserPro,
                boolean sVA
        );
        void onGameSync(GameRound round, int serverTime, boolean sVA);
        void onRoundResults(
                ArrayList<PlayerScore> players,
                int timeLeft,
                int score,
                int position,
                int level,
                int totalUsers,
                int secondLeft
        );
        void onStatsList(ArrayList<ProfileItem> statsList);
        void onUserProfile(
                ArrayList<ProfileItem> profileData,
                ArrayList<ProfileItem> profileStats,
                int userLevelNo,
                int userLevelPercent,
                boolean changeNickAllowed
        );
        void onResult(boolean result, String message);
        /**
         * Receives one of a few fixed texts. "can not connect" comes from fetchStats. "close game"
         * comes from joinGame, signUp and the profile, nick, stat-detail and result-sync parsers.
         * "close game results" comes from round, stats-list, language and event calls, "close game
         * myresults" from failed stat-detail and result posts, and "error dictionary" from
         * getDictionary.
         */
        void onError(String error);
        void onFinalResults(ArrayList<PlayerScore> scores);
        void onDictionary(HashMap<String, String> names);
        void onStatsDetail(ArrayList<StatsData> list);
        void onLoginResponse(
                boolean result,
                String message,
                String userId,
                String nick,
                boolean isPro
        );
        void onNickChange(boolean result, String message, String newNick);
    }
    GameApplication app;
    /**
     * Replaced by fetchStats and signUp. joinGame, getProfileInfo and sendEvent read it on the
     * caller's thread while building their bodies, so replacing it later never alters a request
     * already started. If it is null, those three methods throw a NullPointerException before any
     * thread starts.
     */
    PlayerAccount user;
    String baseUrl;
    /**
     * Root that every endpoint path except fetchLanguages' /getLanguages is appended to, with a
     * "/" between them.
     */
    String serverUrl;

    /**
     * Created once in the constructor; the catch blocks below assume its handle methods throw
     * JSONException for a reply they cannot parse.
     */
    ServerMessageHandler responseHandler;
    GameEventListener callback;

    /**
     * Static yet assigned in the constructor, so each new GameApiClient replaces the one
     * HttpHelper that all instances use. Threads already running also pick up the new one on their
     * next attempt.
     */
    static HttpHelper httpClient;


    /**
     * The same listener is kept here for onError and also given to ServerMessageHandler, which receives
     * every parsed reply.
     */
    public GameApiClient(GameApplication app, String baseUrl,String serverUrl, PlayerAccount user, GameEventListener listener) {
        this.user = user;
        this.baseUrl = baseUrl;
        this.callback = listener;
        this.httpClient = new HttpHelper();
        this.serverUrl = serverUrl;
        this.app = app;
        responseHandler = new ServerMessageHandler(this.app, listener);
    }

    /**
     * Posts the account's email, id and unique id, the app version, language settings, store name
     * and selectedPlayerDetail under "pN" to /get_stats. The reply goes to handleServerConfig. The
     * passed account is stored first, so it is also the one later calls use.
     */
    public void fetchStats(final int currentVersion, PlayerAccount user, String selectedPlayerDetail) {

        // Stored on the instance, so later calls that read this.user (joinGame,
        // getProfileInfo, sendEvent) use this account.
        this.user = user;
        // Built here and captured by the Runnable. A JSONException while filling it is only
        // printed, and the thread still starts with whatever fields were already put.
        final JSONObject params = new JSONObject();
        try {
            params.put("email", this.user.getEmail());
            params.put("userId", this.user.getUserId());
            params.put("version", currentVersion);
            params.put("uniqueId", this.user.getUniqueId());
            params.put("lang", app.getLanguage());
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());
            params.put("pN", selectedPlayerDetail);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The method returns right after start(); the outcome only ever arrives through the
        // handler or onError on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                int success = 0;
                // At most two attempts. A ClientProtocolException stops at once; every other exception, including a
                // read timeout that is not even logged, gets one more try. Both total failure and
                // an unparsable reply report "can not connect".
                for (int i = 0; i < 2; i++) {
                    try {
                        response = httpClient.postJson(app.getApplicationContext(), serverUrl + "/get_stats", params.toString());
                        success = 1;
                        break;
                    } catch (org.apache.http.client.ClientProtocolException httpError) {
                        httpError.printStackTrace();
                        break;
                    } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                        connectTimeout.printStackTrace();
                    } catch (SocketTimeoutException unused) {
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // success stays 0 only when no attempt returned a reply. The handler is therefore
                // handed a response only after postJson returned one, and never the initial null
                // from a failed loop.
                if (success != 0) {
                    try {
                        responseHandler.handleServerConfig(response);
                    } catch (JSONException e) {
                        callback.onError("can not connect");
                    }
                } else {

                    callback.onError("can not connect");
                }
            }
        }).start();
    }

    /**
     * Asks to join a game with the stored account's email and unique id plus version, store and
     * language fields. The reply goes to handleGameStart. It needs this.user to be set by the
     * constructor, fetchStats or signUp.
     */
    public void joinGame( final int currentVersion) {

        // A JSONException while filling this is only printed; the request is still sent with the
        // fields put so far.
        final JSONObject params = new JSONObject();
        try {
            params.put("email", this.user.getEmail());
            params.put("uniqueId", this.user.getUniqueId());
            params.put("version", currentVersion);
            params.put("appS", RateDialog.storeName);
            params.put("sL",AppUtils.getLanguage());
            params.put("lang", app.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                JSONObject response = null;
                int i = 0;
                boolean retry = true;

                // Up to three attempts. A ClientProtocolException clears any response and stops; a
                // connect or read timeout tries again; any other IOException or exception sets retry to false, ending the
                // loop after that attempt.
                while (i < 3 && retry) {
                    try {
                        response = httpClient.postJson(app.getApplicationContext(), serverUrl + "/join_game", params.toString());
                        success = true;
                        break;
                    } catch (org.apache.http.client.ClientProtocolException httpError) {

                        httpError.printStackTrace();
                        response = null;
                        break;
                    } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                        connectTimeout.printStackTrace();
                    } catch (SocketTimeoutException readTimeout) {
                        readTimeout.printStackTrace();
                    } catch (IOException ioException) {

                        ioException.printStackTrace();
                        ioException.printStackTrace();
                        retry = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        retry = false;
                    }

                    // Only reached after a caught exception. For example, two connect timeouts
                    // followed by a reply run i through 0 and 1 and succeed on the third pass with
                    // i at 2. An IOException on the first pass leaves i at 1 with retry false, so
                    // the loop ends and onError gets "close game".
                    i++;
                }


                // A failed post and a reply handleGameStart cannot parse both end in the same
                // "close game" error, so the listener cannot tell them apart.
                if (success == false) {

                    callback.onError("close game");

                } else {
                    try {
                        responseHandler.handleGameStart(response);
                        return;
                    } catch (JSONException jsonException) {
                        callback.onError("close game");
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Registers or logs in the passed account and stores it first, so the body reflects it. Body
     * building and the thread start share one try. Any exception while building, for instance from
     * AppUtils.encrypt, is printed, and then no request is made and no callback follows.
     */
    public void signUp(final PlayerAccount user, final int currentVersion) {
        // Stored on the instance, as fetchStats does, so the account passed is the one sent.
        this.user = user;
        try {


            String endpoint;

            // Check if logging in with Google
                if (this.user.getGoogleIdToken() != null && !this.user.getGoogleIdToken().equals("")) {
                    endpoint = "google_login";
                } else {
                    endpoint = "sign_up";
                }


            // Build JSON body
            final JSONObject body = new JSONObject();

            // Body fields come from this.user, the account just passed.
            body.put("email", this.user.getEmail());
            body.put("version", currentVersion);
            body.put("uniqueId", this.user.getUniqueId());
            body.put("appS", RateDialog.storeName);
            body.put("sL", AppUtils.getLanguage());
            // Passes the email joined to a fixed suffix, and the email itself, to
            // AppUtils.encrypt. If that throws, the outer catch skips the request entirely.
            body.put("crc",AppUtils.encrypt(this.user.getEmail() + "CRC_SALT_PLACEHOLDER", this.user.getEmail()) );
            body.put("lang", app.getLanguage());
            // The token may be null here. org.json's put with a null value leaves the key out of
            // the body rather than sending a JSON null.
            body.put("googleIdToken",this.user.getGoogleIdToken() );
            body.put("googleUserId", this.user.getGoogleUserId());
            body.put("googleEmail",this.user.getEmail() );

            final String path = endpoint;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    JSONObject response = null;

                    // Same two-attempt rule as fetchStats: a protocol error stops at once, and any
                    // other exception allows one more try.
                    for (int i = 0; i < 2; i++) {
                        try {
                            response = httpClient.postJson(app.getApplicationContext(), serverUrl + "/" + path, body.toString());
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                        } catch (SocketTimeoutException unused) {
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Two failed attempts and an unparsable reply both report "close game".
                    if (success) {
                        try {
                            responseHandler.handleLoginResponse(response);
                        } catch (JSONException e) {
                            callback.onError("close game");
                        }
                    } else {
                        callback.onError("close game");
                    }
                }
            }).start();
        }  catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the profile of selectedPlayer, sent under "userId", while "uniqueId" still comes
     * from the stored account. A JSONException while building prevents the thread from starting.
     */
    public void getProfileInfo(String selectedPlayer) {

        final JSONObject params = new JSONObject();
        try {
            params.put("userId",  selectedPlayer);
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());
            params.put("uniqueId", this.user.getUniqueId());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject response = null;
                    int success = 0;
                    for (int i = 0; i < 2; i++) {
                        try {
                            response = httpClient.postJson(app.getApplicationContext(), serverUrl + "/get_profile_info", params.toString());
                            success = 1;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                        } catch (SocketTimeoutException unused) {
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // When both attempts fail the listener hears nothing. Only a reply that
                    // handleUserProfile cannot parse reaches onError.
                    if (success != 0) {

                        try {
                            responseHandler.handleUserProfile(response);
                        } catch (JSONException e) {
                            callback.onError("close game");
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Uses the passed account for userId and uniqueId but, unlike fetchStats and signUp, does not
     * store it. Replies go to handleNickChange.
     */
    public void changeNick(String newNick, PlayerAccount user,int currentVersion) {

        final JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
            params.put("version", currentVersion);
            params.put("uniqueId", user.getUniqueId());
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());
            params.put("newNick", newNick);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject response = null;
                    int success = 0;
                    for (int i = 0; i < 2; i++) {
                        try {
                            response = httpClient.postJson(app.getApplicationContext(), serverUrl + "/change_nick", params.toString());
                            success = 1;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                        } catch (SocketTimeoutException unused) {
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // As in getProfileInfo, a failed post produces no callback. Only a parse
                    // failure produces "close game".
                    if (success != 0) {
                        try {
                            responseHandler.handleNickChange(response);
                        } catch (JSONException e) {
                            callback.onError("close game");
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches one round's result by roundId for the passed account and game type. The reply, the
     * account and the measured response time go to handleRoundResults.
     */
    public void getRoundResult(
            PlayerAccount user,
             int gameType,
             int currentVersion,
             String roundId
    ) {
        // Create params
        final JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
            params.put("version", currentVersion);
            params.put("gameType", gameType);
            params.put("appS", RateDialog.storeName);
            params.put("sL",AppUtils.getLanguage());
            params.put("rId", roundId);


            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    JSONObject responseData = null;
                    int responseTime = 0;
                    int retryCount = 0;
                    boolean shouldRetry = true;

                    // Up to three attempts. A connect or read timeout tries again, and any other
                    // IOException allows no further attempt. A ClientProtocolException or any other exception
                    // leaves the loop at once.
                    while (retryCount < 3 && shouldRetry) {
                        try {
                            long startTime = System.currentTimeMillis();
                            responseData = httpClient.postJson(
                                    app.getApplicationContext(),
                                    serverUrl + "/get_round_result",
                                    params.toString()
                            );
                            // Whole seconds, truncated: a 2,600 ms round trip gives 2, and
                            // anything under 1,000 ms gives 0. Only the successful attempt is
                            // timed, not earlier failed ones.
                            responseTime = (int)((System.currentTimeMillis() - startTime) / 1000);
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                            connectTimeout.printStackTrace();
                        }catch (SocketTimeoutException timeout) {
                            timeout.printStackTrace();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            shouldRetry = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break; // Don't retry other errors
                        }
                        // Reached after a connect or read timeout and after a general IOException.
                        // The IOException has already cleared shouldRetry, so, for example, an
                        // IOException on the first pass ends the call after exactly one attempt.
                        retryCount++;
                    }

                    if (!success) {
                        callback.onError("close game results");
                    } else {
                        // A reply the handler cannot parse reports the same error as a failure.
                        try {
                            responseHandler.handleRoundResults(
                                    responseData,
                                    user,
                                    responseTime
                            );
                        } catch (JSONException e) {
                            callback.onError("close game results");
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the account id, version and store and language fields to /get_dictionary. It follows
     * the same three-attempt rule as getRoundResult, and the reply goes to handleDictionary along
     * with the response time.
     */
    public void getDictionary(PlayerAccount user,  int currentVersion
    ) {
        // Create params
        final JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
            params.put("version", currentVersion);
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());


            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean success = false;
                    JSONObject responseData = null;
                    int responseTime = 0;
                    int retryCount = 0;
                    boolean shouldRetry = true;

                    while (retryCount < 3 && shouldRetry) {
                        try {
                            long startTime = System.currentTimeMillis();
                            responseData = httpClient.postJson(
                                    app.getApplicationContext(),
                                    serverUrl + "/get_dictionary",
                                    params.toString()
                            );
                            responseTime = (int)((System.currentTimeMillis() - startTime) / 1000);
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                            connectTimeout.printStackTrace();
                        }catch (SocketTimeoutException timeout) {
                            timeout.printStackTrace();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            shouldRetry = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break; // Don't retry other errors
                        }
                        retryCount++;
                    }

                    // A failed post gives "error dictionary". A reply handleDictionary cannot
                    // parse is only printed, so in that case the listener gets no callback at all.
                    if (!success) {
                        callback.onError("error dictionary");
                    } else {
                        try {
                            responseHandler.handleDictionary(
                                    responseData,
                                    user,
                                    responseTime
                            );
                        } catch (JSONException e) {
                            e.printStackTrace(); // Log but don't handle further
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches the combined round results for the account and game type from /get_round_result_all,
     * with the same retry rule as getRoundResult. The reply goes to handleFinalResults.
     */
    public void getAllRoundResults(
            PlayerAccount user,
            int gameType,
            int currentVersion
    ) {
        // Create params
        final JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
            params.put("version", currentVersion);
            params.put("gameType", gameType);
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());


            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean success = false;
                    JSONObject responseData = null;
                    int responseTime = 0;
                    int retryCount = 0;
                    boolean shouldRetry = true;

                    while (retryCount < 3 && shouldRetry) {
                        try {
                            long startTime = System.currentTimeMillis();
                            responseData = httpClient.postJson(
                                    app.getApplicationContext(),
                                    serverUrl + "/get_round_result_all",
                                    params.toString()
                            );
                            responseTime = (int)((System.currentTimeMillis() - startTime) / 1000);
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                            connectTimeout.printStackTrace();
                        }catch (SocketTimeoutException timeout) {
                            timeout.printStackTrace();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            shouldRetry = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break; // Don't retry other errors
                        }
                        retryCount++;
                    }

                    // A failed post reports "close game results", but a reply handleFinalResults
                    // cannot parse is only printed, leaving the listener without a callback.
                    if (!success) {
                        callback.onError("close game results");
                    } else {
                        try {
                            responseHandler.handleFinalResults(
                                    responseData,
                                    user,
                                    responseTime
                            );

                        } catch (JSONException e) {
                            e.printStackTrace(); // Log but don't handle further
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the stats list for the passed account from /get_stats_list with the same
     * three-attempt rule as getRoundResult. The reply goes to handleStatsList.
     */
    public void getStatsList(PlayerAccount user,
                             int currentVersion
    ) {
        // Create params
        final JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
            params.put("version", currentVersion);
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());


            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean success = false;
                    JSONObject responseData = null;
                    int responseTime = 0;
                    int retryCount = 0;
                    boolean shouldRetry = true;

                    while (retryCount < 3 && shouldRetry) {
                        try {
                            long startTime = System.currentTimeMillis();
                            responseData = httpClient.postJson(
                                    app.getApplicationContext(),
                                    serverUrl + "/get_stats_list",
                                    params.toString()
                            );
                            // The time is computed as in getRoundResult, but handleStatsList below
                            // takes only the reply.
                            responseTime = (int)((System.currentTimeMillis() - startTime) / 1000);
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                            connectTimeout.printStackTrace();
                        }catch (SocketTimeoutException timeout) {
                            timeout.printStackTrace();
                        }catch (IOException ioException) {
                            ioException.printStackTrace();
                            shouldRetry = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break; // Don't retry other errors
                        }
                        retryCount++;
                    }

                    if (!success) {
                        callback.onError("close game results");
                    } else {
                        try {
                            // A reply the handler cannot parse reports the same error as a
                            // failure.
                            responseHandler.handleStatsList(responseData);
                        } catch (JSONException e) {
                            callback.onError("close game results");
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the statId for the passed account to /get_stat_detail_list, and the reply goes to
     * handleStatsDetail. Its retry rule differs from the other three-attempt calls, as commented
     * below.
     */
    public void getStatDetailList(int statId, PlayerAccount user, int currentVersion) {
        // Create params
        final JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
            params.put("statId", statId);
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());



            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean success = false;
                    JSONObject responseData = null;
                    int retryCount = 0;
                    boolean shouldRetry = true;

                    // Every IOException except a protocol error gets another try here, and only a
                    // non-IO exception clears shouldRetry. For example, three IOExceptions in a
                    // row use up all attempts and end in "close game myresults".
                    while (retryCount < 3 && shouldRetry) {
                        try {
                            responseData = httpClient.postJson(
                                    app.getApplicationContext(),
                                    serverUrl + "/get_stat_detail_list",
                                    params.toString()
                            );
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                        }catch (SocketTimeoutException timeout) {
                            timeout.printStackTrace();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            // Retry on IO exception
                        } catch (Exception e) {
                            e.printStackTrace();
                            shouldRetry = false;
                        }
                        retryCount++;
                    }

                    // The two failure paths report different texts: a failed post gives "close
                    // game myresults" and an unparsable reply gives "close game".
                    if (!success) {
                        callback.onError("close game myresults");
                    } else {
                        try {
                            responseHandler.handleStatsDetail(responseData);
                        } catch (JSONException e) {

                            callback.onError("close game");
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a finished round's score, found words and timing data to /send_my_results, and the
     * reply goes to handleGameSync. Sorting, string building and encryption all run on the
     * caller's thread; only the post runs on the worker.
     */
    public void sendMyResults(
            String userId,
            String roundId,
            int totalPoint,
            String[] words,
            int mP,
            String mPw,
            int gameType,
            int currentVersion,
            int crcPoint,
            String[] bonusWords,
            String wordTimes,
            String wordTimeKey,
            int playTime,
            int foundCount
    ) {
        // Create params
        final JSONObject params = new JSONObject();

        // Set basic parameters
        try {
            params.put("userId", userId);
            params.put("roundId", roundId);
            params.put("totalPoint", totalPoint);
            params.put("version", currentVersion);
            params.put("gameType", gameType);
            params.put("mP", mP);
            params.put("mPw", mPw);
            params.put("crcPoint", crcPoint);
            params.put("appS", RateDialog.storeName);
            params.put("sT", playTime);
            params.put("gC", foundCount);
            params.put("sL", AppUtils.getLanguage());
            params.put("lang", app.getLanguage());


            // A copy is sorted, so the caller's words array keeps its order. words must not be
            // null for addAll to run. Collections.sort is stable, so words the comparator treats
            // as equal keep their given order.
            ArrayList<String> sortedWords = new ArrayList<>();
            Collections.addAll(sortedWords, words);

            Collections.sort(sortedWords, new LengthComparator());

            // Add words to params
            JSONArray wordsArray = new JSONArray();
            for (int i = 0; i < sortedWords.size(); i++) {
                wordsArray.put(sortedWords.get(i));
            }

            // Add wNA words to params
            JSONArray uncoveredWordsArray = new JSONArray();
            // bonusWords must not be null. Unlike words, it is sent in the order given.
            for (int i = 0; i < bonusWords.length; i++) {
                uncoveredWordsArray.put(bonusWords[i]);
            }

            // Wrap the comma-terminated list in brackets, dropping its last character
            String jsonParam = "[";
            // Example: "a:1,b:2," becomes "[a:1,b:2]" and an empty string becomes "[]"; the length
            // check keeps subSequence(0, -1) from throwing. wordTimes must not be null, because
            // length() would throw out of this method past the JSONException catch.
            if (wordTimes.length() > 0) {
                jsonParam += wordTimes.subSequence(0, wordTimes.length() - 1);
            }
            jsonParam += "]";


            params.put("words", wordsArray);
            params.put("wNA", uncoveredWordsArray);

            // Encrypt the bracketed list; on failure no "wT" is sent
            String encryptedWordTimes = null;
            // Concatenation turns a null wordTimeKey into the text "null" instead of throwing.
            String keyInput = "" + wordTimeKey;
            try {
                // Only this call is guarded. An exception here is printed and the request still
                // goes out without the encrypted list.
                encryptedWordTimes = AppUtils.encrypt(keyInput, jsonParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("wT", encryptedWordTimes);



            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean success = false;
                    JSONObject responseData = null;
                    int retryCount = 0;
                    boolean shouldRetry = true;

                    // Two attempts only. Timeouts and IOExceptions retry, a protocol error stops
                    // at once, and any other exception stops after its attempt.
                    while (retryCount < 2 && shouldRetry) {
                        try {
                            responseData = httpClient.postJson(
                                    app.getApplicationContext(),
                                    serverUrl + "/send_my_results",
                                    params.toString()
                            );
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                        }catch (SocketTimeoutException timeout) {
                            timeout.printStackTrace();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            // Retry on IO exception
                        } catch (Exception e) {
                            e.printStackTrace();
                            shouldRetry = false;
                        }
                        retryCount++;
                    }

                    if (!success) {
                        callback.onError("close game myresults");
                    } else {
                        try {
                            responseHandler.handleGameSync(responseData);
                        } catch (JSONException e) {

                            callback.onError("close game");
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the version and store and language fields to the website URL's /getLanguages instead
     * of serverUrl. The reply, languageCallback and the response time go to handleLanguages. A
     * failed post still reports through the listener's onError, not languageCallback.
     */
    public void fetchLanguages(final LanguageListCallback languageCallback, int currentVersion) {
        // Create params
        final JSONObject params = new JSONObject();
        try {
            params.put("version", currentVersion);
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());

            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean success = false;
                    JSONObject responseData = null;
                    int responseTime = 0;
                    int retryCount = 0;
                    boolean shouldRetry = true;

                    while (retryCount < 3 && shouldRetry) {
                        try {
                            long startTime = System.currentTimeMillis();
                            responseData = httpClient.postJson(
                                    app.getApplicationContext(),
                                    ((GameApplication)app.getApplicationContext()).getWebsiteUrl() + "/getLanguages",
                                    params.toString()
                            );
                            responseTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                            connectTimeout.printStackTrace();
                        }catch (SocketTimeoutException timeout) {
                            timeout.printStackTrace();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            shouldRetry = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            shouldRetry = false;
                        }
                        retryCount++;
                    }

                    // A failed post gives "close game results", while a reply handleLanguages
                    // cannot parse is only printed.
                    if (!success) {
                        callback.onError("close game results");
                    } else {
                        try {
                            responseHandler.handleLanguages(
                                    responseData,
                                    languageCallback,
                                    responseTime
                            );
                        } catch (JSONException e) {
                            e.printStackTrace(); // Log but don't handle further
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the given userId with the stored account's unique id to /aE. The call needs this.user
     * to be non-null, since the body reads it on the caller's thread.
     */
    public void sendEvent(int currentVersion, String userId) {
        // Create params
        final JSONObject params = new JSONObject();
        try {

            params.put("version", currentVersion);
            params.put("appS", RateDialog.storeName);
            params.put("sL", AppUtils.getLanguage());
            params.put("userId", userId);
            params.put("uniqueId", this.user.getUniqueId());

            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean success = false;
                    JSONObject responseData = null;
                    int responseTime = 0;
                    int retryCount = 0;
                    boolean shouldRetry = true;

                    // Same three-attempt rule as fetchLanguages: timeouts retry, a protocol error
                    // stops at once, and any other exception ends the loop after its attempt.
                    while (retryCount < 3 && shouldRetry) {
                        try {
                            long startTime = System.currentTimeMillis();
                            responseData = httpClient.postJson(
                                    app.getApplicationContext(),
                                    serverUrl + "/aE",
                                    params.toString()
                            );
                            responseTime = (int)((System.currentTimeMillis() - startTime) / 1000);
                            success = true;
                            break;
                        } catch (org.apache.http.client.ClientProtocolException httpError) {
                            httpError.printStackTrace();
                            break;
                        } catch (org.apache.http.conn.ConnectTimeoutException connectTimeout) {
                            connectTimeout.printStackTrace();
                            connectTimeout.printStackTrace();
                        }catch (SocketTimeoutException timeout) {
                            timeout.printStackTrace();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            shouldRetry = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            shouldRetry = false;
                        }
                        retryCount++;
                    }

                    if (!success) {
                        callback.onError("close game results");
                    } else {

                            // The reply and whole-second response time go to handleResult. This
                            // call sits outside any try inside run, unlike the other handler
                            // calls.
                            responseHandler.handleResult(
                                    responseData,
                                    responseTime
                            );


                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Connects game-side social gaming calls to pluggable backends and reports results back to native
 * code through JNI. init loads a backend class by name, registers it under a caller-chosen
 * identifier, and later calls look that backend up by the same identifier. Login, logout, score
 * submission and score requests do not use the registry; they go straight to the NinjaCatManager
 * singleton for the application. The fire methods are the return path: backends call them, and
 * they hand the data to private native methods, turning lists into arrays on the way. Friend
 * requests are first recreated on the native side, one call per request, before their identifiers
 * are announced.
 */
package com.hg.android.cocos2dx.hgutil;

import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialGamingManager {

    public final static String TAG = SocialGamingManager.class.getSimpleName();
    /**
     * Registry of live backends keyed by the identifier passed to init; dispose removes entries,
     * and each lookup below reads it.
     */
    private static HashMap<String, SocialGamingBackend> backends = new HashMap<String, SocialGamingBackend>();
    public static boolean enableLogs = false;

    /**
     * moduleType must be a fully qualified class name that createBackend can instantiate; if
     * loading fails, nothing is registered and later calls with this identifier do nothing.
     */
    public static void init(String moduleType, String identifier, HashMap<String, String> properties) {
        SocialGamingBackend backend = createBackend(moduleType);
        if (backend != null) {
            // The backend is registered before its init runs, so any lookup by this identifier
            // made during init already finds it. Reusing an identifier replaces the old backend
            // without calling its dispose.
            backends.put(identifier, backend);
            backend.init(identifier, properties);
        }
    }

    /**
     * Removing before disposing means an unknown identifier is a no-op, and the backend is no
     * longer reachable through the registry while it shuts down.
     */
    public static void dispose(String identifier) {
        SocialGamingBackend backend = backends.remove(identifier);
        if (backend != null)
            backend.dispose();
    }

    /**
     * The module identifier is ignored here and in logout; both go to the NinjaCatManager
     * singleton, not to a registered backend.
     */
    static void login(String moduleIdentifier) {
        NinjaCatManager.getInstance(Application.getInstance()).loginGame();
    }

    static void logout(String moduleIdentifier) {
        NinjaCatManager.getInstance(Application.getInstance()).loginOut();
    }

    /**
     * Only the value is used, and it is narrowed from long to int, so scores above
     * Integer.MAX_VALUE wrap; for example, 2147483648 becomes -2147483648. The category and module
     * identifier are ignored.
     */
    static void sendScore(String moduleIdentifier, String category, long value) {
        NinjaCatManager.getInstance(Application.getInstance()).submitPoint((int) value);
    }

    /**
     * This lookup-then-call pattern repeats in the backend-routed methods below; an identifier
     * with no registered backend is silently ignored, with no failure callback.
     */
    static void unlockAchievement(String moduleIdentifier, String achievement) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.unlockAchievement(achievement);
    }

    static void setAchievementProgress(String moduleIdentifier, String achievement, int p, int max) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.setAchievementProgress(achievement, p, max);
    }

    /**
     * All filter arguments are ignored; this only opens the ranking screen via NinjaCatManager, so
     * no scores are delivered through fireOnReceivedScores from this path.
     */
    static void requestScores(String moduleIdentifier, String category, int context, int timeframe, boolean players) {
        NinjaCatManager.getInstance(Application.getInstance()).showRanking();
    }

    /**
     * The integer context and timeframe arrive as enum ordinals and are converted by the two
     * mapping helpers; values out of range fall back to Global and Complete.
     */
    static void showLeaderboard(String moduleIdentifier, String category, int context, int timeframe) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.showLeaderboard(category, mapLeaderboardContext(context), mapLeaderboardTimescope(timeframe));
    }

    public static void showAchievements(String moduleIdentifier) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.showAchievements();
    }

    static void requestAchievements(String moduleIdentifier) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.requestAchievements();
    }

    static void requestAvatar(String moduleIdentifier, String player, String placeholder) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.requestAvatar(player, placeholder);
    }

    static void showRequests(String moduleIdentifier) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.showRequests();
    }

    static void sendRequest(String moduleIdentifier, int type, byte[] data, byte[] icon, String message) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.sendRequest(type, data, icon, message);
    }

    static void getRequests(String moduleIdentifier, boolean refresh) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.getRequests(refresh);
    }

    static void acceptRequest(String moduleIdentifier, String request) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.acceptRequest(request);
    }

    static void dismissRequest(String moduleIdentifier, String request) {
        SocialGamingBackend backend = backends.get(moduleIdentifier);
        if (backend != null)
            backend.dismissRequest(request);
    }

    /**
     * Reflection requires a public no-argument constructor on the named class. Only the four
     * caught exceptions turn into a null result after a printed stack trace; anything thrown by
     * the constructor itself is not caught here.
     */
    private static SocialGamingBackend createBackend(String packageName) {
        SocialGamingBackend backend = null;
        Class<? extends SocialGamingBackend> clazz;
        try {
            // The cast is unchecked because of generic erasure, so a class that is not a
            // SocialGamingBackend is not rejected here. The ClassCastException is raised when
            // newInstance's result is assigned to backend on the next line and is caught below.
            clazz = (Class<? extends SocialGamingBackend>) Class.forName(packageName);
            backend = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Null on any caught failure; init checks for it before registering.
        return backend;
    }

    /**
     * Maps by ordinal: 0 is Global, 1 is Friends, 2 is UserOnly. Any other value, such as -1 or 3,
     * yields Global.
     */
    private static LeaderboardContext mapLeaderboardContext(int type) {
        LeaderboardContext[] ltypes = LeaderboardContext.values();
        if (type >= 0 && type < ltypes.length)
            return ltypes[type];
        return LeaderboardContext.Leaderboard_Context_Global;
    }

    /**
     * Maps by ordinal: 0 Day, 1 Week, 2 Month, 3 Year, 4 Complete. Anything outside 0 to 4 yields
     * Complete, the same as passing 4.
     */
    private static LeaderboardTimescope mapLeaderboardTimescope(int type) {
        LeaderboardTimescope[] ltypes = LeaderboardTimescope.values();
        if (type >= 0 && type < ltypes.length)
            return ltypes[type];
        return LeaderboardTimescope.Leaderboard_TimeScope_Complete;
    }

    /**
     * Each fire method below forwards its arguments unchanged to the matching native method; the
     * native side decides what the module identifier and strings mean.
     */
    public static void fireOnLogin(String moduleIdentifier, String username) {
        jniFireOnLogin(moduleIdentifier, username);
    }

    public static void fireOnLoginFailed(String moduleIdentifier) {
        jniFireOnLoginFailed(moduleIdentifier);
    }

    public static void fireOnLogout(String moduleIdentifier) {
        jniFireOnLogout(moduleIdentifier);
    }

    public static void fireOnFailedToSubmitScore(String moduleIdentifier, String category, long value) {
        jniFireOnFailedToSubmitScore(moduleIdentifier, category, value);
    }

    public static void fireOnScoreSubmitted(String moduleIdentifier, String category, long value, boolean broken) {
        jniFireOnScoreSubmitted(moduleIdentifier, category, value, broken);
    }

    public static void fireOnReceivedScores(String moduleIdentifier, String category, ArrayList<SocialGamingScore> scores) {
        // The array is sized to the list, so toArray fills and returns this same array; an empty
        // list passes an empty array, not null.
        SocialGamingScore[] scoreArray = new SocialGamingScore[scores.size()];
        jniFireOnReceivedScores(moduleIdentifier, category, scores.toArray(scoreArray));
    }

    public static void fireOnFailedToReceiveScores(String moduleIdentifier, String category) {
        jniFireOnFailedToReceiveScores(moduleIdentifier, category);
    }

    public static void fireOnFailedToSubmitAchievement(String moduleIdentifier, String achievement) {
        jniFireOnFailedToSubmitAchievement(moduleIdentifier, achievement);
    }

    public static void fireOnAchievementSubmitted(String moduleIdentifier, String achievement) {
        jniFireOnAchievementSubmitted(moduleIdentifier, achievement);
    }

    public static void fireOnAchievementEarned(String moduleIdentifier, String achievement) {
        jniFireOnAchievementEarned(moduleIdentifier, achievement);
    }

    public static void fireOnFailedToReceiveAchievements(String moduleIdentifier) {
        jniFireOnFailedToReceiveAchievements(moduleIdentifier);
    }

    public static void fireOnReceivedAchievements(String moduleIdentifier, ArrayList<SocialGamingAchievement> achievements) {
        SocialGamingAchievement[] achievementArray = new SocialGamingAchievement[achievements.size()];
        jniFireOnReceivedAchievements(moduleIdentifier, achievements.toArray(achievementArray));
    }

    public static void createPlayer(String playerId, String username, String url) {
        jniCreatePlayer(playerId, username, url);
    }

    public static void fireOnAvatarLoaded(String moduleIdentifier, String player, byte[] image) {
        jniFireOnAvatarLoaded(moduleIdentifier, player, image);
    }

    public static void fireOnClosedUI(String moduleIdentifier) {
        jniFireOnClosedUI(moduleIdentifier);
    }

    public static void fireOnFailedToSendRequest(String moduleIdentifier, boolean canceled) {
        jniFireOnFailedToSendRequest(moduleIdentifier, canceled);
    }

    public static void fireOnRequestSent(String moduleIdentifier) {
        jniFireOnRequestSent(moduleIdentifier);
    }

    public static void fireOnFailedToAcceptRequest(String moduleIdentifier, String request) {
        jniFireOnFailedToAcceptRequest(moduleIdentifier, request);
    }

    public static void fireOnRequestAccepted(String moduleIdentifier, String request) {
        jnifireOnRequestAccepted(moduleIdentifier, request);
    }

    public static void fireOnFailedToDismissRequest(String moduleIdentifier, String request) {
        jniFireOnFailedToDismissRequest(moduleIdentifier, request);
    }

    public static void fireOnRequestDismissed(String moduleIdentifier, String request) {
        jniFireOnRequestDismissed(moduleIdentifier, request);
    }

    public static void fireOnFailedToReceiveRequests(String moduleIdentifier) {
        jniFireOnFailedToReceiveRequests(moduleIdentifier);
    }

    /**
     * Each request is recreated natively through createNativeRequest inside the loop, so the
     * native side already has every request's data by the time it receives the identifier array.
     * An empty list still fires with an empty array.
     */
    public static void fireOnReceivedRequests(String moduleIdentifier, ArrayList<SocialGamingRequest> requests) {
        String[] identifiers = new String[requests.size()];
        int i = 0;
        for (SocialGamingRequest r : requests) {
            identifiers[i++] = r.getRequestIdentifier();
            r.createNativeRequest();
        }
        jniFireOnReceivedRequests(moduleIdentifier, identifiers);
    }

    public static void fireOnRequestReceived(String moduleIdentifier, SocialGamingRequest r) {
        // The native request must exist before its identifier is announced, so this call has to
        // stay ahead of the fire.
        r.createNativeRequest();
        jniFireOnRequestReceived(moduleIdentifier, r.getRequestIdentifier());
    }

    public static void fireOnRequestRemoved(String moduleIdentifier, String request) {
        jniFireOnRequestRemoved(moduleIdentifier, request);
    }

    /**
     * Same recreate-then-announce order as fireOnReceivedRequests, with the accepted flag passed
     * through for the whole selection.
     */
    public static void fireOnRequestsSelected(String moduleIdentifier, ArrayList<SocialGamingRequest> requests, boolean accepted) {
        String[] identifiers = new String[requests.size()];
        int i = 0;
        for (SocialGamingRequest r : requests) {
            identifiers[i++] = r.getRequestIdentifier();
            r.createNativeRequest();
        }
        jniFireOnRequestsSelected(moduleIdentifier, identifiers, accepted);
    }

    /**
     * Called by SocialGamingRequest.createNativeRequest to pass every field of one request to
     * native code in a single call.
     */
    public static void createNativeRequest(String moduleIdentifier, String requestIdentifier, String sender, String receiver, int type, byte[] data, boolean consumed) {
        jniCreateNativeRequest(moduleIdentifier, requestIdentifier, sender, receiver, type, data, consumed);
    }

    public static native void IsShowDialog(int value);

    private static native void jniFireOnLogin(String moduleIdentifier, String username);

    private static native void jniFireOnLoginFailed(String moduleIdentifier);

    private static native void jniFireOnLogout(String moduleIdentifier);

    private static native void jniFireOnFailedToSubmitScore(String moduleIdentifier, String category, long value);

    private static native void jniFireOnScoreSubmitted(String moduleIdentifier, String category, long value, boolean broken);

    public static native void ReceivedScores(String moduleIdentifier, String category, SocialGamingScore[] scores);

    private static native void jniFireOnReceivedScores(String moduleIdentifier, String category, SocialGamingScore[] scores);

    private static native void jniFireOnFailedToReceiveScores(String moduleIdentifier, String category);

    private static native void jniFireOnFailedToSubmitAchievement(String moduleIdentifier, String achievement);

    private static native void jniFireOnAchievementSubmitted(String moduleIdentifier, String achievement);

    private static native void jniFireOnAchievementEarned(String moduleIdentifier, String achievement);

    private static native void jniFireOnFailedToReceiveAchievements(String moduleIdentifier);

    private static native void jniFireOnReceivedAchievements(String moduleIdentifier, SocialGamingAchievement[] achievements);

    private static native void jniCreatePlayer(String playerId, String username, String url);

    private static native void jniFireOnAvatarLoaded(String moduleIdentifier, String player, byte[] image);

    private static native void jniFireOnClosedUI(String moduleIdentifier);

    private static native void jniFireOnFailedToSendRequest(String moduleIdentifier, boolean canceled);

    private static native void jniFireOnRequestSent(String moduleIdentifier);

    private static native void jniFireOnFailedToAcceptRequest(String moduleIdentifier, String request);

    private static native void jnifireOnRequestAccepted(String moduleIdentifier, String request);

    private static native void jniFireOnFailedToDismissRequest(String moduleIdentifier, String request);

    private static native void jniFireOnRequestDismissed(String moduleIdentifier, String request);

    private static native void jniFireOnFailedToReceiveRequests(String moduleIdentifier);

    private static native void jniFireOnReceivedRequests(String moduleIdentifier, String[] requests);

    private static native void jniFireOnRequestReceived(String moduleIdentifier, String request);

    private static native void jniFireOnRequestRemoved(String moduleIdentifier, String request);

    private static native void jniFireOnRequestsSelected(String moduleIdentifier, String[] requests, boolean accepted);

    private static native void jniCreateNativeRequest(String moduleIdentifier, String requestIdentifier, String sender, String receiver, int type, byte[] data, boolean consumed);

    public enum SocialGamingState {
        SocialGaming_Uninitialized,
        SocialGaming_Unauthorized,
        SocialGaming_Authorized,
    }

    /**
     * Declaration order is part of the contract with native callers, because mapLeaderboardContext
     * picks constants by ordinal; reordering or inserting constants changes what each integer
     * means.
     */
    enum LeaderboardContext {
        Leaderboard_Context_Global,
        Leaderboard_Context_Friends,
        Leaderboard_Context_UserOnly,
    }

    /**
     * mapLeaderboardTimescope indexes these constants by ordinal, so their order fixes the integer
     * mapping, and the last one is also the fallback.
     */
    public enum LeaderboardTimescope {
        Leaderboard_TimeScope_Day,
        Leaderboard_TimeScope_Week,
        Leaderboard_TimeScope_Month,
        Leaderboard_TimeScope_Year,
        Leaderboard_TimeScope_Complete,
    }

}

/*
 * Keeps the logged-in account in static state and offers RxJava Observables for login, signup,
 * profile edits, follow lists, favourites and S3 uploads. Each successful login or signup goes
 * through setUserLoggedIn and then updateLoggedInUser. Together they store the user in
 * mLoggedInUser, save it as JSON in the login SharedPreferences, and report it to Analytics on a
 * background thread. complete and fetchDetails then load following, followers and favourites into
 * that same shared object. Most network calls take their token from mLoggedInUser, so they fail or
 * do nothing until a login or automaticLogIn has set it. Changes to the shared user call persist,
 * so the saved copy follows the in-memory one, and setUserLoggedOut clears both.
 */
package com.dorvira.model.data.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.MultipleFileUpload;
import com.amazonaws.mobileconnectors.s3.transfermanager.Transfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.DorviRaLog;
import com.dorvira.android.sharing.FacebookManager;
import com.dorvira.mark2ui.ARManager;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.vo.FriendVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.gcm.MyFcmListenerService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.login.LoginException;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.HttpException;

public class UserManager {

    /**
     * Signup-type labels are passed to Analytics through updateLoggedInUser. Only the Facebook
     * label has another effect: it sets mLoggedInWithFacebook in setUserLoggedIn.
     */
    private static final String SIGNUP_TYPE_PHONE = "Phone";
    private static final String SIGNUP_TYPE_EMAIL = "Email";
    private static final String SIGNUP_TYPE_FACEBOOK = "Facebook";
    private static final String SIGNUP_TYPE_GOOGLE = "Google";
    private static final String SIGNUP_TYPE_SNAP = "Snap";

    private static boolean loggedInUserCacheDirty;
    /**
     * The one shared account object. Null means logged out, and nearly every request here reads
     * its id and token.
     */
    private static UserVO mLoggedInUser;
    /**
     * Recomputed on every successful setUserLoggedIn and reset on logout. It is true only when the
     * last login used the Facebook signup type.
     */
    private static boolean mLoggedInWithFacebook;

    /**
     * Page size for follower and following requests. It also sets how many page requests
     * fetchAllFollowing and fetchAllFollowers issue.
     */
    private static final int mInternalPerPage = 10;

    /**
     * Emits the server's user after storing it as the logged-in user. HTTP failures become a plain
     * Throwable carrying only the server's error text.
     */
    public static Observable<UserVO> login(String email, String password) {
        return DorviRaEngine.retroFitManager().postLogin(email, password)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> {
                    // The one-argument overload passes an empty signup type, which clears the
                    // Facebook flag and also starts complete(user) for this user.
                    setUserLoggedIn(user);
                    // Runs detached, and failures go to errorCatcher rather than to this stream.
                    // The user can therefore be emitted before its followers and following are
                    // loaded.
                    fetchDetails(user).subscribe(DorviRaEngine.errorCatcher());
                })
                .onErrorResumeNext(throwable -> {
                    // check if it is our custom exception about login errors
                    if (throwable instanceof HttpException) {
                        // Stays empty if the error body cannot be parsed, so the emitted Throwable
                        // then has an empty message.
                        String errorMessage = "";
                        // get rid of original top level exception
                        HttpException e = (HttpException) throwable;

                        // get the error body that holds actual errors
                        ResponseBody error = e.response().errorBody();

                        SigninError errors;
                        // Uses the app's Retrofit converter to parse the JSON error body into
                        // SigninError and its single errors field.
                        Converter<ResponseBody, SigninError> errorConverter =
                                DorviRaEngine.retroFit().responseBodyConverter(SigninError.class, new Annotation[0]);

                        try {
                            errors = errorConverter.convert(error);
                            errorMessage += errors.getErrorString();
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }

                        // Replaces the HttpException, so subscribers see the message but not the
                        // HTTP status.
                        return Observable.error(new Throwable(errorMessage));
                    } else
                        return Observable.error(throwable);
                });
    }

    public static Observable<UserVO> signup(String name, String email, String uid, String phone) {
        // isEmail is true exactly when UiUtil.isNull(email) holds. That case posts to the phone
        // endpoint and records the phone signup type; otherwise the email, uid and name go to the
        // email endpoint.
        boolean isEmail = UiUtil.isNull(email);
        Observable<DorviRaResponse> result;
        // Both endpoints receive the device's default-locale country code, for example "US".
        if (isEmail)
            result = DorviRaEngine.retroFitManager().postPhoneSignup(name, phone, Locale.getDefault().getCountry());
        else
            result = DorviRaEngine.retroFitManager().postSignup(name, email, uid, Locale.getDefault().getCountry());

        return result.map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> {
                    // The three-argument overload marks the account as new for Analytics. Unlike
                    // the shorter overloads it does not start complete(), so details are fetched
                    // here only when the user was accepted.
                    if (setUserLoggedIn(user, isEmail ? SIGNUP_TYPE_PHONE : SIGNUP_TYPE_EMAIL, true))
                        fetchDetails(user).subscribe(DorviRaEngine.errorCatcher());
                })
                .onErrorResumeNext(throwable -> {
                    // check if it is our custom exception about signup errors
                    if (throwable instanceof HttpException) {
                        String errorMessage = "";
                        // get rid of original top level exception
                        HttpException e = (HttpException) throwable;

                        // get the error body that holds actual errors
                        ResponseBody error = e.response().errorBody();

                        // SignupError carries per-field message arrays. Its getErrorString prefers
                        // the first name message over the first email message.
                        SignupError errors;
                        Converter<ResponseBody, SignupError> errorConverter =
                                DorviRaEngine.retroFit().responseBodyConverter(SignupError.class, new Annotation[0]);

                        try {
                            errors = errorConverter.convert(error);
                            errorMessage += errors.getErrorString();
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }

                        return Observable.error(new Throwable(errorMessage));
                    } else
                        return Observable.error(throwable);
                });
    }

    /**
     * Emits the fixed string "logged in" rather than the user. The boolean from setUserLoggedIn is
     * not checked here, and HTTP errors pass through unchanged.
     */
    public static Observable<String> loginWithFacebookDetails(String token) {
        return DorviRaEngine.retroFitManager().postLoginWithFacebook(token)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> setUserLoggedIn(user, SIGNUP_TYPE_FACEBOOK))
                        .map(user -> "logged in");
    }

    public static Observable<String> loginWithGoogleDetails(String token) {
        return DorviRaEngine.retroFitManager().postLoginWithGoogle(token)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> setUserLoggedIn(user, SIGNUP_TYPE_GOOGLE))
                .map(user -> "logged in");
    }
    public static Observable<String> loginWithSnapDetails(String token) {
        return DorviRaEngine.retroFitManager().postLoginWithSnap(token)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> setUserLoggedIn(user, SIGNUP_TYPE_SNAP))
                .map(user -> "logged in");
    }

    /**
     * Throwing inside doOnNext turns a rejected user (id not positive or empty token) into onError
     * instead of the "logged in" string. The Google and Facebook variants below work the same way.
     */
    public static Observable<String> signupWithSnapDetails(String token, String username) {
        return DorviRaEngine.retroFitManager().signupWithSnap(token, username)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> {
                    if (!setUserLoggedIn(user, SIGNUP_TYPE_SNAP)) {
                        throw new RuntimeException("signup Error");
                    }
                })
                .map(user -> "logged in");
    }

    public static Observable<String> signupWithGoogleDetails(String token, String username) {
        return DorviRaEngine.retroFitManager().signupWithGoogle(token, username)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> {
                    if (!setUserLoggedIn(user, SIGNUP_TYPE_GOOGLE)) {
                        throw new RuntimeException("signup Error");
                    }
                })
                .map(user -> "logged in");
    }

    public static Observable<String> signupWithFacebookDetails(String token, String username) {
        return DorviRaEngine.retroFitManager().signupWithFacebook(token, username)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> {
                    if (!setUserLoggedIn(user, SIGNUP_TYPE_FACEBOOK)) {
                        throw new RuntimeException("signup Error");
                    }
                })
                .map(user -> "logged in");
    }


    /**
     * Restores the session saved by persist without a network call. It fails with LoginException
     * when there are no preferences or the saved user has no id or no token.
     */
    public static Observable<UserVO> automaticLogIn() {
        SharedPreferences sp = DorviRaEngine.engine().loginPreferences();
        if (sp == null)
            return Observable.error(new LoginException("Automatic login failed"));

        String saved = sp.getString("loggedInUser", "");
        Gson gson = new Gson();
        // Gson rebuilds the whole saved object, including the follow lists and favourites that
        // persist wrote with it.
        UserVO user = gson.fromJson(saved, new TypeToken<UserVO>() {
        }.getType());
        if (user == null || user.id == 0 || UiUtil.isNull(user.token))
            return Observable.error(new LoginException("Automatic login failed"));

        // Also starts complete(user), which may refresh the user from the backend in the
        // background.
        setUserLoggedIn(user);

        return Observable.just(mLoggedInUser);
    }

    /**
     * Only null is rejected, so an empty email still goes to the server. The stream emits the
     * server's message text.
     */
    public static Observable<String> passwordReset(String email) {
        if (email == null)
            return Observable.error(new Exception("Email cannot be null"));

        return DorviRaEngine.retroFitManager().postPasswordReset(email)
                .map(userResponse -> userResponse.message);
    }

    /**
     * Both values must be non-empty. Note the endpoint takes the token first and the email second,
     * and the raw Response is emitted for the caller to inspect.
     */
    public static Observable<Response<ResponseBody>> changePassWithToken(String email, String token) {
        if (TextUtils.isEmpty(email))
            return Observable.error(new Exception("Email cannot be null"));
        if (TextUtils.isEmpty(token))
            return Observable.error(new Exception("Token cannot be null"));

        return DorviRaEngine.retroFitManager().putNewPasswordWithToken(token, email)
                .map(userResponse -> userResponse);
    }

    /**
     * Does nothing when logged out. The server reply is reduced to its HTTP message and only
     * errors are observed, through errorCatcher.
     */
    public static void setNotificationReceived(long messageId) {
        if (mLoggedInUser == null)
            return;
        DorviRaEngine.retroFitManager().putNotificationState(messageId, "received", mLoggedInUser.token)
                .map(Response::message)
                .subscribe(DorviRaEngine.errorCatcher());
    }

    public static void setNotificationOpened(long messageId) {
        if (mLoggedInUser == null)
            return;
        DorviRaEngine.retroFitManager().putNotificationState(messageId, "opened", mLoggedInUser.token)
                .map(Response::message)
                .subscribe(DorviRaEngine.errorCatcher());
    }

    /**
     * Stricter than isUserLoggedIn: it also rejects a user whose token is empty. The two checks
     * can therefore disagree.
     */
    public static UserVO loggedInUser() throws BadLoginException {
        if (mLoggedInUser == null || UiUtil.isNull(mLoggedInUser.token))
            throw new BadLoginException("No user logged in");

        return mLoggedInUser;
    }

    public static boolean isUserLoggedIn() {
        return mLoggedInUser != null;
    }

    public static boolean isLoggedInUser(long id) {
        return (mLoggedInUser != null && mLoggedInUser.id == id);
    }

    /**
     * Matches the logged-in user's id against a list of ids. It returns false for a null list or
     * when logged out.
     */
    public static boolean containsLoggedInUser(List<Long> list) {
        if (list != null && mLoggedInUser != null && list.contains(mLoggedInUser.id))
            return true;

        return false;
    }

    public static boolean isUserLoggedInWithFacebook() {
        return (isUserLoggedIn() && mLoggedInWithFacebook);
    }

    /**
     * Checks only that the saved key exists, so automaticLogIn can still fail if the saved user
     * lacks an id or token.
     */
    public static boolean canLoginAutomatically() {
        SharedPreferences sp = DorviRaEngine.engine().loginPreferences();
        return sp != null && sp.getString("loggedInUser", null) != null;
    }

    /**
     * Clears the in-memory session, signs out of Facebook, wipes the login preferences and resets
     * Analytics. It does not check whether anyone was logged in.
     */
    public static void setUserLoggedOut() {
        mLoggedInUser = null;
        mLoggedInWithFacebook = false;

        // make sure facebook logout is done
        FacebookManager.INSTANCE.signOut();

        SharedPreferences sp = DorviRaEngine.engine().loginPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // clear removes every key in the login preferences, not only "loggedInUser".
            editor.clear();
            // commit writes synchronously, so an immediate canLoginAutomatically already returns
            // false.
            editor.commit();
        }

        Analytics.INSTANCE.reset();
    }

    private static boolean updateLoggedInUser(final UserVO user) {
        return updateLoggedInUser(user, false, "");
    }

    private static boolean updateLoggedInUser(final UserVO user, String signupType) {
        return updateLoggedInUser(user, false, signupType);
    }

    /**
     * Validates the user and then replaces mLoggedInUser with it wholesale. Any lists loaded into
     * the previous object stay with that object.
     */
    private static boolean updateLoggedInUser(final UserVO user, boolean newUser, String signupType) {
        if (user == null || user.id <= 0 || UiUtil.isNull(user.token))
            return false;

        mLoggedInUser = user;
        persist();

        DorviRaEngine.engine().gCMSenderId();

        // Analytics is given the user id, name, email, new-user flag, signup type, locale, AR
        // state and install source on a separate thread, so none of this blocks the caller.
        new Thread() {
            public void run() {
                Context context = MyApplication.getContext();

                Locale locale =
                        ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);

                String language = locale.getLanguage();
                String country = locale.getCountry();
                String localeAsString = language + "-" + country;

                String source = MyApplication.getInstallSource();
                Analytics.INSTANCE.setUser(user.id, user.name, user.email, newUser, signupType, localeAsString, ARManager.INSTANCE.arStateString(), source);
            }
        }.start();

        return true;
    }

    /**
     * The one- and two-argument overloads also start complete(user) on success. The three-argument
     * overload does not.
     */
    private static boolean setUserLoggedIn(UserVO user) {
        return setUserLoggedIn(user, "");
    }

    private static boolean setUserLoggedIn(UserVO user, String signupType) {
        boolean ok = setUserLoggedIn(user, signupType, false);
        if (ok)
            UserManager.complete(user).subscribe(DorviRaEngine.errorCatcher());
        return ok;
    }

    private static boolean setUserLoggedIn(UserVO user, String signupType, boolean newUser) {
        boolean ok = updateLoggedInUser(user, newUser, signupType);
        if (ok) {
            // Compared against the signup type each time, so a later Google or email login resets
            // the flag to false.
            mLoggedInWithFacebook = signupType.equals(SIGNUP_TYPE_FACEBOOK);
            // Registers this device for push messages under the user's name and token.
            MyFcmListenerService.Companion.updateDeviceForUser(user.name, user.token);
        }

        return ok;
    }

    /**
     * Raw Observable so any method can return it whatever its element type. Subscribers receive a
     * BadLoginException.
     */
    static Observable userNotLoggedInError() {
        return Observable.error(new BadLoginException("No user logged in"));
    }

    /**
     * Loads the full following and follower lists once per user object and stores them on the
     * logged-in user. It emits toUpdate for each list and sets hasDetails only after both lists
     * finish without error.
     */
    private static Observable<UserVO> fetchDetails(UserVO toUpdate) {
        if (toUpdate.hasDetails )
            return Observable.just(toUpdate);

        Observable<List<UserVO>> followingObservable = fetchAllFollowing(toUpdate).doOnNext(list -> {
            // The result is applied only if this user is still the logged-in one when the list
            // arrives. A logout or user switch in between drops it.
            if (isLoggedInUser(toUpdate.id)) {
                clearFollowing();
                for (UserVO userVO : list) {
                    addFollowing(userVO);
                }
            }
        });


        // Mirrors the following branch: the list is applied only if this id is still the logged-in
        // user, and it replaces the old followers.
        Observable<List<UserVO>> followersObservable = fetchAllFollowers(toUpdate).doOnNext(list -> {
            if (isLoggedInUser(toUpdate.id)) {
                clearFollowers();
                for (UserVO userVO : list)
                    addFollower(userVO);
            }
        });

        // Favourites load on their own chain outside the returned stream. hasDetails can become
        // true before they arrive.
        fetchAllFavourites(toUpdate);

        // mergeDelayError runs both loads. If either fails, the error comes after the other one
        // finishes, doOnComplete is skipped, and hasDetails stays false so a later call retries.
        // Each list maps to toUpdate, so the same user is emitted twice on success.
        return Observable.mergeDelayError(followersObservable, followingObservable).map(userVOS -> toUpdate).doOnComplete(() -> {
            toUpdate.hasDetails = true;
            UiUtil.postEvent(new EventsBase.UserInfoUpdated());
        });
    }

    /**
     * Complete the given UserVO.
     * @param toUpdate a UserVO object which you want to complete.
     * @return an Observable object with UserVO object updated in it through onNext event.
     */
    public static Observable<UserVO> complete(UserVO toUpdate) {
        return complete(toUpdate, false);
    }

    /**
     * Complete the given UserVO.
     * @param toUpdate a UserVO object which you want to complete.
     * @param fetchAll true or false, if true the user is fetched from the backend even if it is already complete.
     * @return an Observable object with UserVO object updated in it through onNext event.
     */
    public static Observable<UserVO> complete(UserVO toUpdate, boolean fetchAll) {
        // return Complete object if it is mostly complete and not forced to fetch complete
        if (!fetchAll && toUpdate.isComplete) {
            // An already complete user is emitted at once, while the detail load runs in the
            // background.
            fetchDetails(toUpdate).subscribe(DorviRaEngine.errorCatcher());
            return Observable.just(toUpdate);
        }

        String currentUserToken = userToken();
        // userToken gives back its empty literal when nobody is logged in, which ends here with
        // the not-logged-in error.
        if (currentUserToken == ""){
            return userNotLoggedInError();
        }

        // Refetches the user with the caller's token. If it is the logged-in account, details are
        // loaded into the fetched object. fetchDetails checks ids, not identity, so the lists
        // still land on mLoggedInUser.
        return DorviRaEngine.retroFitManager().getUser(toUpdate.id, currentUserToken).map(new DorviRaResponse.toUserVO())
                .doOnNext(user -> {
                    try {
                        if (user.id == loggedInUser().id)
                            fetchDetails(user).subscribe(DorviRaEngine.errorCatcher());
                    } catch (BadLoginException e) {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * On success removeFollowing lowers the count, drops the id and list entry, persists and posts
     * UserInfoUpdated.
     */
    public static Observable<UserVO> unfollowUser(final UserVO user) {
        if (mLoggedInUser == null)
            return userNotLoggedInError();

        return DorviRaEngine.retroFitManager().deleteFollowing(user.id, mLoggedInUser.id, mLoggedInUser.token)
                .map(aVoid -> {
                    removeFollowing(user);
                    return user;
                });
    }

    public static Observable<UserVO> followUser(final UserVO user) {
        if (mLoggedInUser == null)
            return userNotLoggedInError();

        if (user == null)
            return Observable.error(new Throwable("Could not find user"));

        // Each success updates three places in order: the mFollowing list (persisted),
        // followingCount and the following id collection. It saves again and posts UserInfoUpdated
        // once the request completes.
        return DorviRaEngine.retroFitManager().postFollowing(user.id, mLoggedInUser.token)
                .map(aVoid -> {
                    addFollowing(user);
                    ++mLoggedInUser.followingCount;
                    mLoggedInUser.following.add(user.id);
                    return user;
                })
                .doOnComplete(() -> {
                    persist();
                    UiUtil.postEvent(new EventsBase.UserInfoUpdated());
                });
    }

    /**
     * Resolves the id to a user through a page lookup and then follows that user with the UserVO
     * overload.
     */
    public static Observable<UserVO> followUser(long userId) {
        if (mLoggedInUser == null)
            return userNotLoggedInError();

        if (userId == 0)
            return Observable.error(new Throwable("Could not find user"));

        return DorviRaEngine.retroFitManager().getUser(userId)
                .flatMap(page -> {
                    if (page.users == null)
                        return null;
                    // Only the first user of the returned page is followed.
                    return Observable.just(page.users.get(0));
                })
                .flatMap(UserManager::followUser);
    }

    public static Observable<UserVO> update(String name, String email, String phone, String location, String bio, String website, String birthday) {
        if (mLoggedInUser == null)
            return userNotLoggedInError();

        // The server's copy replaces mLoggedInUser through updateLoggedInUser. That also persists
        // it and reports it to Analytics again; a rejected reply becomes an error.
        return DorviRaEngine.retroFitManager().putUser(mLoggedInUser.id, name, email, phone, location, bio, website, birthday, mLoggedInUser.token)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(u -> {
                    if (!updateLoggedInUser(u))
                        throw new RuntimeException("Unable to update user info");
                });
    }

    public static Observable<UserVO> updateTokens(String facebookToken, String googleToken, String snapToken, String twitterToken, String instagramToken, String phoneToken) {
        if (mLoggedInUser == null)
            return userNotLoggedInError();

        // Sends the social and phone tokens but leaves mLoggedInUser untouched. The caller gets
        // the server's user.
        return DorviRaEngine.retroFitManager().putUserTokens(mLoggedInUser.id, facebookToken, googleToken, snapToken, twitterToken, instagramToken, phoneToken, mLoggedInUser.token)
                .map(new DorviRaResponse.toUserVO());
    }

    public static void enableAppNotifications(boolean enable) {
        if (mLoggedInUser == null)
            return;
        // The flag is stored as a user property in both Analytics sinks before being sent to the
        // server as "1" or "0".
        Analytics.INSTANCE.setUserProperty("Mixpanel notifications enabled", enable);
        Analytics.INSTANCE.setFirebaseUserProperty("Mixpanel notifications enabled", enable);
        DorviRaEngine.retroFitManager().putMixpanelNotificationsEnabled(mLoggedInUser.id, enable? "1" : "0", mLoggedInUser.token)
                .subscribe(DorviRaEngine.errorCatcher());
    }

    public static void enableSocialNotifications(boolean enable) {
        if (mLoggedInUser == null)
            return;
        // Server-only setting, sent as "1" or "0". Does nothing when logged out.
        DorviRaEngine.retroFitManager().putNotificationsEnabled(mLoggedInUser.id, enable? "1" : "0", mLoggedInUser.token)
                .subscribe(DorviRaEngine.errorCatcher());
    }

    public static Observable<UserVO> updateAvatar(String avatarName) {
        if (mLoggedInUser == null)
            return userNotLoggedInError();

        // Sends only the avatar file name. The reply replaces the logged-in user as in update.
        return DorviRaEngine.retroFitManager().putUserAvatar(mLoggedInUser.id, avatarName, mLoggedInUser.token)
                .map(new DorviRaResponse.toUserVO())
                .doOnNext(u -> {
                    if (!updateLoggedInUser(u))
                        throw new RuntimeException("Unable to update user info");
                });
    }

    public static Observable<UserVO> uploadAvatar(final String fileToUpload) {

        if (mLoggedInUser == null)
            return userNotLoggedInError();

        // flatMap runs once doUpload emits. For example, "/cache/img/me.jpg" sends "me.jpg" to
        // updateAvatar, and the emitted user is the one updateAvatar returns.
        return Observable.<UserVO>create(e -> doUpload(fileToUpload, e)).flatMap(r -> updateAvatar(new File(fileToUpload).getName()));
    }

    // Uploads go to the S3 endpoint of the settings, with path-style bucket names.
    private static TransferManager transferManager(AWSCredentials credentials) {
        // A new client and TransferManager are built per upload; doUpload shuts each one down when
        // the transfer ends.
        AmazonS3Client s3 = new AmazonS3Client(credentials);
        s3.setEndpoint(DorviRaEngine.engine().amazonS3Endpoint());
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return new TransferManager(s3);
    }

    /**
     * Uploads one file with a null key prefix and the file's own folder as the base directory. The
     * object key is then the file's path relative to that folder, which is its name.
     */
    private static void doUpload(String file, final ObservableEmitter<UserVO> e) {
        final File firstFile = new File(file);
        List<File> files = new ArrayList<>();
        files.add(firstFile);

        final String AWS_ACCESS_KEY = DorviRaEngine.engine().amazonS3Key();
        final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";
        // Static credentials are built fresh for each upload from the engine's key.
        AWSCredentials myCredentials = new BasicAWSCredentials(AWS_ACCESS_KEY, AWS_SECRET_KEY);
        final TransferManager tx = transferManager(myCredentials);
        final MultipleFileUpload myUpload = tx.uploadFileList(DorviRaEngine.engine().amazonS3BucketName(), null, firstFile.getParentFile(), files);
        // The listener is called by the transfer library for each progress event, and it ends the
        // emitter itself.
        ProgressListener l = new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                // Codes 1, 2, 4, 32, 1024 and 2048 are ignored; codes 8, 16 and 4096 take the
                // failure path.
                switch (progressEvent.getEventCode()) {
                    case 1:
                    case 2:
                    case 4:
                    case 32:
                    case 1024:
                    case 2048:
                        break;
                    case 8:
                    case 16:
                    case 4096:
                        AmazonClientException exception = null;
                        try {
                            // Blocks until the transfer ends and returns its exception, or null
                            // when there is none.
                            exception = myUpload.waitForException();
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        // A cancelled transfer, or an interrupted wait, gives no exception.
                        if (exception == null)
                            exception = new AmazonClientException("Upload cancelled or interrupted");
                        exception.printStackTrace();
                        // The listener is removed and the manager shut down before onError, so no
                        // later event reaches the emitter.
                        myUpload.removeProgressListener(this);
                        tx.shutdownNow();
                        e.onError(new Throwable("Upload Error:" + exception.getMessage()));
                        break;
                    default:
                        break;
                }

                // Checked after every event, ignored codes included. Success emits the current
                // logged-in user object, without refetching it.
                if (myUpload.isDone() && myUpload.getState() == Transfer.TransferState.Completed) {
                    myUpload.removeProgressListener(this);
                    tx.shutdownNow();

                    // No onComplete follows. The avatar stream ends only through the updateAvatar
                    // call chained after it.
                    e.onNext(mLoggedInUser);
                }
            }
        };

        myUpload.addProgressListener(l);
    }

    /**
     * Callbacks used by uploadRecording: percent progress, finish and error text.
     */
    public interface UploadListener {
        public void onFileUploadProgress(double progress);

        public void onFileUploadFinished();

        public void onFileUploadError(String error);
    }

    /**
     * Does nothing when logged out, so the Facebook sign-out and preference wipe happen only for
     * an active session.
     */
    public static void logout() {
        if (mLoggedInUser == null)
            return;

        setUserLoggedOut();
    }


    /**
     * One page of mInternalPerPage users, optionally filtered by query. A page without users
     * becomes an empty list rather than an error.
     */
    public static Observable<List<UserVO>> fetchFollowers(UserVO user, int page, String query){
        return DorviRaEngine.retroFitManager().getFollowers(user.id, page, mInternalPerPage, query).
                map(followersPage -> {
                    if (followersPage.users == null){
                        return new ArrayList<UserVO>();
                    }
                    else {
                        return followersPage.users;
                    }
                });
    }

    public static Observable<List<UserVO>> fetchFollowing(UserVO user, int page, String query){
        return DorviRaEngine.retroFitManager().getFollowing(user.id, page, mInternalPerPage, query).
                map(followingPage -> {
                    if (followingPage.users == null){
                        return new ArrayList<UserVO>();
                    } else {
                        return followingPage.users;
                    }
                });
    }

    private static Observable<List<UserVO>> fetchAllFollowing(UserVO toUpdate) {
        List<Observable<List<UserVO>>> list = new ArrayList<>();
        // One request per page while (i-1)*10 <= count. For example, followingCount 25 gives pages
        // 1, 2 and 3, and a count of 0 still requests page 1.
        for (int i =1; (i -1) * mInternalPerPage <= toUpdate.followingCount; i++){
            list.add(fetchFollowing(toUpdate,i,null));
        }
        // concat subscribes to the pages one after another, so requests run in order; their
        // users are gathered into one list, emitted once the last page has arrived.
        return Observable.concat(list).flatMapIterable(page -> page).toList().toObservable();
    }

    /**
     * Builds a map with "frequents" and "recents" from one contacts call, then adds "friends" with
     * every follower of the logged-in user.
     */
    public static Observable<HashMap<String, List<UserVO>>> fetchFrequent() {
        String token = userToken();
        if (token.equals("")) {
            return userNotLoggedInError();
        }

        return DorviRaEngine.retroFitManager().getContactsWithoutPage(token)
                .map(contactsPage -> {
                    HashMap<String, List<UserVO>> map = new HashMap<>();

                    // A null list and an empty list are treated alike: both become a fresh empty
                    // list, so the map never holds null.
                    List<UserVO> mcl = contactsPage.frequent != null && contactsPage.frequent.size() > 0 ? contactsPage.frequent : new ArrayList<UserVO>();
                    List<UserVO> rcl = contactsPage.recent != null && contactsPage.recent.size() > 0 ? contactsPage.recent : new ArrayList<UserVO>();
                    map.put("frequents", mcl);
                    map.put("recents", rcl);
                    return map;
                })
                .flatMap(UserManager::fetchAllFollowing);
    }

    private static Observable<HashMap<String, List<UserVO>>> fetchAllFollowing(HashMap<String, List<UserVO>> map) {
        // Followers arrive as one list of every page, so the map is emitted once, with "friends"
        // holding every follower.
        return fetchCurrentUserFollowers().map(followers -> {
            // The same map instance is changed in place and then emitted.
            map.put("friends", followers);
            return map;
        });
    }

    private static Observable<List<UserVO>> fetchAllFollowers(UserVO toUpdate) {
        List<Observable<List<UserVO>>> list = new ArrayList<>();
        // Same paging rule as following but driven by followersCount. For example, 10 followers
        // means pages 1 and 2.
        for (int i =1; (i -1) * mInternalPerPage <= toUpdate.followersCount; i++){
            list.add(fetchFollowers(toUpdate,i,null));
        }
        return Observable.concat(list).flatMapIterable(page -> page).toList().toObservable();
    }


    /**
     * Works only with a logged-in user that has a token; otherwise it gives the not-logged-in
     * error.
     */
    private static Observable<List<UserVO>> fetchCurrentUserFollowers() {
        UserVO currentUser;
        try {
            currentUser = loggedInUser();
        } catch (BadLoginException e) {
            return userNotLoggedInError();
        }

        return fetchAllFollowers(currentUser);
    }

    private static void fetchAllFavourites(UserVO user) {
        // Favourite pages are numbered from 0 here, unlike follower pages, which start at 1.
        int startingPage=0;
        loadFavourites(user, startingPage);
    }

    /**
     * Walks favourite pages one by one: each non-empty page requests the next, and the first empty
     * page stops the chain. Ids are appended to the logged-in user's list whatever user is passed,
     * and nothing here clears or persists that list.
     */
    private static void loadFavourites(final UserVO user, final int page) {
        fetchFavourites(user, page).subscribe(new DisposableObserver<List<Long>>() {
            @Override
            public void onNext(List<Long> list) {
                for (Long id : list) {
                    mLoggedInUser.mFavourites.add(id);
                }
                if (list.size() == 0)
                    return;

                loadFavourites(user, page + 1);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Turns a favourites page into recording objects and then into their ids, using
     * RecordingManager's mappers.
     */
    public static Observable<List<Long>> fetchFavourites(UserVO user, int page) {
        return DorviRaEngine.retroFitManager().getUserFavourites(user.id, user.token, page)
                .map(new RecordingManager.ToMurgeRecordings())
                .map(new RecordingManager.ToIdList());
    }

    public static Observable<List<Long>> fetchMurgeRecordings(UserVO user, int page) {
        // Unlike favourites, this call passes the engine's itemsPerPage as the page size.
        return DorviRaEngine.retroFitManager().getUserRecordings(user.id, user.token, page, DorviRaEngine.engine().itemsPerPage())
                .map(new RecordingManager.ToMurgeRecordings())
                .map(new RecordingManager.ToIdList());
    }

    /**
     * listener must not be null, because doUpload calls it on every event.
     */
    public static Observable<RecordingVO> uploadRecording(String videoFileToUpload, String audioFileToUpload, final UploadListener listener) {
        if (mLoggedInUser == null)
            return userNotLoggedInError();

        return Observable.create(e -> doUpload(videoFileToUpload, audioFileToUpload, e, listener));

    }

    /**
     * Uploads the video and, when given, the audio file in one transfer, with keys taken relative
     * to the video's folder.
     */
    private static void doUpload(String videoFileToUpload, String audioFileToUpload, final ObservableEmitter<RecordingVO> e, final UploadListener listener) {
        final File videoFile = new File(videoFileToUpload);
        File audioFile = null;
        if (audioFileToUpload != null)
            audioFile = new File(audioFileToUpload);
        List<File> files = new ArrayList<>();
        files.add(videoFile);
        if (audioFile != null)
            files.add(audioFile);

        final String AWS_ACCESS_KEY = DorviRaEngine.engine().amazonS3Key();
        final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";
        AWSCredentials myCredentials = new BasicAWSCredentials(AWS_ACCESS_KEY, AWS_SECRET_KEY);
        final TransferManager tx = transferManager(myCredentials);
        final MultipleFileUpload myUpload = tx.uploadFileList(DorviRaEngine.engine().amazonS3BucketName(), null, videoFile.getParentFile(), files);
        ProgressListener l = new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                switch (progressEvent.getEventCode()) {
                    case 1:
                    case 2:
                    case 4:
                    case 32:
                    case 1024:
                    case 2048:
                        break;
                    case 8:
                    case 16:
                    case 4096:
                        AmazonClientException exception = null;
                        try {
                            exception = myUpload.waitForException();
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        // A cancelled transfer, or an interrupted wait, gives no exception.
                        if (exception == null)
                            exception = new AmazonClientException("Upload cancelled or interrupted");
                        exception.printStackTrace();
                        myUpload.removeProgressListener(this);
                        tx.shutdownNow();
                        // The listener hears the full exception text, while subscribers get only
                        // its message after "Upload Error:".
                        listener.onFileUploadError(exception.toString());
                        e.onError(new Throwable("Upload Error:" + exception.getMessage()));
                        break;
                    default:
                        // Any other event code reports progress as the percentage of bytes sent,
                        // from 0 to 100.
                        double progress = myUpload.getProgress().getPercentTransferred();
                        listener.onFileUploadProgress(progress);
                        break;
                }

                // Success completes the stream without emitting a RecordingVO, so subscribers see
                // only onComplete.
                if (myUpload.isDone() && myUpload.getState() == Transfer.TransferState.Completed) {
                    myUpload.removeProgressListener(this);
                    listener.onFileUploadFinished();
                    tx.shutdownNow();
                    e.onComplete();
                }
            }
        };

        myUpload.addProgressListener(l);
    }

    /**
     * Posts the recording's metadata with the given token. Booleans are sent as 1 or 0, and the
     * fourth argument is always 1.
     */
    public static Observable<RecordingVO> uploadRecordingDetails(long startTimeGMT, String title, String descr, boolean adminOK, boolean hd, long backingTrackId, long backingTrackRecIdId, long[] interestIds, String videoFile, String token, int muteBackingRate, int filtered, String actualBackingTrack, String actualBackingVocal, double lat, double lng, boolean commentsEnabled, String geoAccuracy) {
        DorviRaLog.e(4, "UploadRecording");

        // strip any extension from end of the title
        String cleanTitle = title;
        // Cuts at the last dot whatever follows it. "take.final.mp4" becomes "take.final", "Live
        // at 5.30pm" becomes "Live at 5", and a title without a dot is unchanged.
        if (cleanTitle.contains("."))
            cleanTitle = cleanTitle.substring(0, cleanTitle.lastIndexOf("."));
        return DorviRaEngine.retroFitManager().postRecordingDetails(startTimeGMT, cleanTitle, descr, 1, videoFile, adminOK ? 1 : 0, hd ? 1 : 0, backingTrackId, backingTrackRecIdId, interestIds, muteBackingRate, lat, lng, actualBackingVocal, actualBackingTrack, filtered, commentsEnabled ? 1 : 0, geoAccuracy, token)
                .map(new DorviRaResponse.toMurgeRecordingVO())
                .doOnNext(recording -> {
                    // recordingsCount rises and is saved only when the upload used the logged-in
                    // user's token.
                    if (token.equals(mLoggedInUser.token)) {
                        ++mLoggedInUser.recordingsCount;
                        persist();
                    }
                });
    }

    /**
     * Unlike addFollowing, it does not persist. Followers added here are saved at the next persist
     * call.
     */
    private static synchronized void addFollower(UserVO user) {
        if (mLoggedInUser == null)
            return;

        mLoggedInUser.mFollowers.add(user);
    }

    /**
     * Writes the whole logged-in user, its lists included, as JSON under "loggedInUser". apply
     * saves asynchronously, and nothing is written when logged out.
     */
    private static void persist() {
        if (mLoggedInUser == null)
            return;
        SharedPreferences sp = DorviRaEngine.engine().loginPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            String saved = gson.toJson(mLoggedInUser);
            editor.putString("loggedInUser", saved);
            editor.apply();
        }
    }

    /**
     * Duplicates are not checked, so adding an id twice stores it twice.
     */
    static synchronized void addFavourite(long id) {
        mLoggedInUser.mFavourites.add(id);
        persist();
    }

    static synchronized void removeFavourite(long id) {
        // Removes every copy of the id. Stepping i back keeps the element that moved into the gap:
        // [5, 5, 7] minus 5 first gives [5, 7] at i = 0, then [7].
        for (int i = 0; i < mLoggedInUser.mFavourites.size(); ++i) {
            if (mLoggedInUser.mFavourites.get(i).longValue() == id) {
                mLoggedInUser.mFavourites.remove(i);
                i--;
            }
        }
        persist();
    }

    /**
     * Saves after every single add. A fetchDetails load of 30 users therefore writes the
     * preferences 30 times.
     */
    private static synchronized void addFollowing(UserVO user) {
        mLoggedInUser.mFollowing.add(user);
        persist();
    }

    private static synchronized void removeFollowing(final UserVO user) {

            // Lowers the count and removes the id from the following collection used by follows().
            --mLoggedInUser.followingCount;
            mLoggedInUser.following.remove(user.id);

            // Drops every list entry with this id, using the same index step-back as
            // removeFavourite.
            for (int i = 0; i < mLoggedInUser.mFollowing.size(); ++i) {
                if (mLoggedInUser.mFollowing.get(i).id == user.id) {
                    mLoggedInUser.mFollowing.remove(i);
                    i--;
                }
            }
            persist();
            UiUtil.postEvent(new EventsBase.UserInfoUpdated());
    }

    /**
     * clearFollowing and clearFollowers run only when the incoming list belongs to the logged-in
     * user, before the new entries are added.
     */
    private static void clearFollowing() {
        mLoggedInUser.mFollowing.clear();
        persist();
    }

    private static void clearFollowers() {
        mLoggedInUser.mFollowers.clear();
        persist();
    }

    private static void clearFavourites() {
        mLoggedInUser.mFavourites.clear();
        persist();
    }

    /**
     * Fetch user information, either from memory or from the remote backend
     */
    public static Observable<UserVO> fetch(long fromId) {
        if (fromId == 0)
            return Observable.error(new RuntimeException("Wrong user id"));

        try {
            final UserVO user = loggedInUser();
            if (user.id == fromId)
                return Observable.just(user);
        } catch (BadLoginException e) {
            e.printStackTrace();
        }

        return fetchRemotely(fromId);
    }

    /**
     * Fetch the list of contacts and see who is on murge, if any
     */
    public static Observable<Map<Long, UserVO>> fetchContactsOnMurge(List<FriendVO> contacts) {
        // Builds indexed form fields, for example "friends[0][id]" and "friends[1][id]". Email and
        // Facebook uid are added only when an email is present or the uid is positive.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < contacts.size(); ++i) {
            FriendVO friend = contacts.get(i);
            
            map.put("friends[" + i + "][id]", "" + friend.id);
            if (!UiUtil.isNull(friend.email))
                map.put("friends[" + i + "][email]", friend.email);
            if (friend.facebookId > 0)
                map.put("friends[" + i + "][facebook_uid]", "" + friend.facebookId);
        }

        return DorviRaEngine.retroFitManager().postFriends(userToken(), map)
                .map(responses -> {
                    Map<Long, UserVO> result = new HashMap<>();
                    // Pairs each returned friend with the user whose id equals its user field. The
                    // map is keyed by the contact's own id, and contacts with no match are left
                    // out.
                    for (FriendVO friend : responses.friends) {
                        for (UserVO user : responses.users) {
                            if (user.id == friend.user) {
                                result.put(friend.id, user);
                            }
                        }
                    }

                    return result;
                });

    }

    private static Observable<UserVO> fetchRemotely(long fromId) {
        return DorviRaEngine.retroFitManager().getUser(fromId)
                .map(new DorviRaResponse.toUserVO());
    }

    public static Observable<String> registerPhone(String phone, String code) {
        // Emits the phone token that verifyCode expects with the code the user received.
        return DorviRaEngine.retroFitManager().postPhone(phone, code)
                .map(response -> response.phone_token);
    }

    public static Observable<Boolean> verifyCode(String token, String code) {
        return DorviRaEngine.retroFitManager().verifyPhone(token, code)
                .map(resp -> {
                    // The first user in the reply becomes the logged-in user and starts complete
                    // and a detail load. The stream emits true then, and false when the reply has
                    // no users.
                    if (resp.users != null && resp.users.size() > 0) {
                        UserVO user = resp.users.get(0);
                        setUserLoggedIn(user, SIGNUP_TYPE_PHONE);
                        fetchDetails(user).subscribe(DorviRaEngine.errorCatcher());
                        return true;
                    }
                    return false;
                });
    }

    /**
     * Fetch the user from remote backend by username
     */
    public static Observable<UserVO> fetch(String username) {
        return DorviRaEngine.retroFitManager().getUserByName(username)
                .map(new DorviRaResponse.toUserVO());
    }

    /**
     * Update the interests array for logged in user
     *
     * @param interests interestIds
     */
    public static void setInterests(long[] interests) {
        if (mLoggedInUser == null)
            return;

        // Does nothing when logged out; only errors are observed, through errorCatcher.
        DorviRaEngine.retroFitManager().setInterests(mLoggedInUser.id, mLoggedInUser.token, interests)
                .subscribe(DorviRaEngine.errorCatcher());
    }

    public static boolean follows(long id) {
        if (mLoggedInUser == null)
            return false;

        // Reads the id collection kept by followUser and removeFollowing, not the mFollowing list
        // of users.
        return mLoggedInUser.following.contains(id);
    }

    public static boolean isFavourite(long id) {
        return (mLoggedInUser != null && mLoggedInUser.mFavourites.contains(id));
    }

    /**
     * Filled from a signup error body whose fields are arrays of messages. An empty or missing
     * field falls through to the next one, and "" is returned when none has text.
     */
    static class SignupError {
        String[] name;
        String[] email;

        public String getErrorString() {

            if (name != null && name.length > 0 && name[0].length() > 0)
                return name[0];
            if (email != null && email.length > 0 && email[0].length() > 0)
                return email[0];
            return "";
        }
    }

    /**
     * Filled from a login error body with a single errors string. It returns "" when that field is
     * absent or empty.
     */
    static class SigninError {
        String errors;

        public String getErrorString() {

            if (errors != null && errors.length() > 0)
                return errors;
            return "";
        }
    }


    /**
     * Returns "" when logged out; complete and fetchFrequent treat that as not logged in.
     */
    private static String userToken() {
        if (mLoggedInUser == null)
            return "";

        return mLoggedInUser.token;
    }
}

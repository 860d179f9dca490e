// Stand-in for the outside login kit's entry point: a plain sign-in service on this machine.
// The account to sign in (id, display name, optional avatar URL) is set with setAccount. With an
// account set, startTokenGrant signs it in and fetchUserData answers with it; with none set, both
// fail. Outcomes are delivered on the main thread, as from the kit.
package com.dorberel.kit.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorberel.kit.sdk.core.controller.AuthTokenManager;
import com.dorberel.kit.sdk.core.controller.LoginStateController;
import com.dorberel.kit.sdk.login.models.MeData;
import com.dorberel.kit.sdk.login.models.UserBitmojiData;
import com.dorberel.kit.sdk.login.models.UserData;
import com.dorberel.kit.sdk.login.models.UserDataResponse;
import com.dorberel.kit.sdk.login.networking.FetchUserDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SnapLogin {
  private static final int STATUS_UNAUTHORIZED = 401;

  private static final List<LoginStateController.OnLoginStateChangedListener> listeners =
      new ArrayList<>();
  private static MeData account;
  private static boolean loggedIn;

  private static final LoginStateController loginStateController =
      new LoginStateController() {
        @Override
        public void addOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
          synchronized (SnapLogin.class) {
            if (!listeners.contains(listener)) {
              listeners.add(listener);
            }
          }
        }
      };

  private static final AuthTokenManager authTokenManager =
      new AuthTokenManager() {
        @Override
        public void startTokenGrant() {
          post(() -> {
            boolean succeeded;
            synchronized (SnapLogin.class) {
              loggedIn = account != null;
              succeeded = loggedIn;
            }
            for (LoginStateController.OnLoginStateChangedListener listener : listeners()) {
              if (succeeded) {
                listener.onLoginSucceeded();
              } else {
                listener.onLoginFailed();
              }
            }
          });
        }
      };

  /** Sets the account that the next token grant signs in. */
  public static synchronized void setAccount(String externalId, String displayName, String avatarUrl) {
    account = new MeData(externalId, displayName, new UserBitmojiData(avatarUrl));
    loggedIn = false;
  }

  public static LoginStateController getLoginStateController(Context context) {
    return loginStateController;
  }

  public static AuthTokenManager getAuthTokenManager(Context context) {
    return authTokenManager;
  }

  /** Answers with the signed-in account; fails with 401 when none is signed in. */
  public static void fetchUserData(Context context, String query, Map<String, Object> variables,
      FetchUserDataCallback callback) {
    post(() -> {
      MeData me;
      synchronized (SnapLogin.class) {
        me = loggedIn ? account : null;
      }
      if (me == null) {
        callback.onFailure(false, STATUS_UNAUTHORIZED);
      } else {
        callback.onSuccess(new UserDataResponse(new UserData(me)));
      }
    });
  }

  private static synchronized List<LoginStateController.OnLoginStateChangedListener> listeners() {
    return new ArrayList<>(listeners);
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}

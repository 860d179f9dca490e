// Stand-in for the outside login kit's FetchUserDataCallback: the answer of the stand-in sign-in
// service (see SnapLogin) to a user data query.
package com.dorberel.kit.sdk.login.networking;

import com.dorberel.kit.sdk.login.models.UserDataResponse;

public interface FetchUserDataCallback {
  void onSuccess(UserDataResponse userDataResponse);

  void onFailure(boolean isNetworkError, int statusCode);
}

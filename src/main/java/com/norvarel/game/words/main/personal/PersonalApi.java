/*
 * Requests the two parts of the personal page from the server with GET and no parameters. Each
 * request goes through data(), so callers receive only the payload of the response.
 */
package com.norvarel.game.words.main.personal;

import android.content.Context;

import com.norvarel.game.words.main.personal.model.PersonalGameModel;
import com.norvarel.game.words.main.personal.model.PersonalModel;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;

/**
 * The signed-in user's personal page: profile, wallet and menus; the games listed under them.
 */
public class PersonalApi {

    public static void requestPersonalInfo(Context context, ApiCallback<PersonalModel> callback) {
        GameRequest.get(context, "/personal/info", null, PersonalModel.class, data(callback));
    }

    public static void requestGameList(Context context, ApiCallback<PersonalGameModel> callback) {
        GameRequest.get(context, "/personal/games", null, PersonalGameModel.class, data(callback));
    }

    /**
     * Adapts the caller's callback: success passes on response.data (which may be null), while
     * failure and cancel are forwarded unchanged.
     */
    private static <T> ApiCallback<ApiResponse<T>> data(final ApiCallback<T> callback) {
        return new ApiCallback<ApiResponse<T>>() {
            @Override
            public void onSuccess(ApiResponse<T> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onFailure(GameApiException e) {
                callback.onFailure(e);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }
}

package com.norvarel.game.words.request;

/**
 * The envelope of the game API calls, with its typed data.
 */
public class ApiResponse2<T> extends ApiResponse<T> {
}

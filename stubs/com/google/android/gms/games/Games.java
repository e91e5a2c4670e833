package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Play Games' entry point (outside code): the API, connected once an account is
 * signed in, and its scope.
 */
public final class Games {
    public static final Api<Void> API = new Api<Void>("Games.API", true);
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
}

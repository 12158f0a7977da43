/*
 * NewContentHelper lowercases each name into a page file, such as new_games.html.
 */
package com.welberex.moregames.api;

/** The more-games pages: each opens its own page of the more-games address. */
public enum LaunchEnum
{
    MORE_GAMES, NEW_GAMES
}

package com.welberex.treasuresofmontezuma3;

import com.welberex.BaseGameActivity;

/** The game's launcher activity. */
public class MainActivity extends BaseGameActivity
{
}

package com.hg.android.cocos2dx.hgutil;

/** Element type of the achievements array handed to native code. */
public class SocialGamingAchievement {
}

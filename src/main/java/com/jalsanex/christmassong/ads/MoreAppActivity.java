package com.jalsanex.christmassong.ads;

import com.jalsanex.christmassong.FirstActivity;

/**
 * The more-apps screen: the same app list that FirstActivity loads and shows.
 */
public class MoreAppActivity extends FirstActivity {
}

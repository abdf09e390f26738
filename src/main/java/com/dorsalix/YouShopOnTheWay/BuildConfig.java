package com.dorsalix.YouShopOnTheWay;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

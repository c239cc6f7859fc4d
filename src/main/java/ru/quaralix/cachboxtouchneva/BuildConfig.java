package ru.quaralix.cachboxtouchneva;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

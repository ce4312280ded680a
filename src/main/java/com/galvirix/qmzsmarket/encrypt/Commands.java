/*
 * Commands the platform supports, plus a lookup from a command name that yields null for unknown
 * names.
 */
package com.galvirix.qmzsmarket.encrypt;

/**
 * 平台支持的命令
 */
public enum Commands {
    InitSdk, Login, InternalLogin, Pay, WebView, DestroySDK;

    /**
     * valueOf matches exact constant names, so "login" gives null while "Login" gives Login.
     */
    public static Commands getCommand(String command){
        Commands commands = null;
        try {
            commands = Commands.valueOf(command);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        return commands;
    }
}

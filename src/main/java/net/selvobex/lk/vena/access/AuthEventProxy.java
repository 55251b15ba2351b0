package net.selvobex.lk.vena.access;

/**
 * How the login screen was opened, for the panels it hosts.
 */
public interface AuthEventProxy {
    boolean isAuthLogin();

    boolean isSwitchAccount();

    boolean isOutTokenEntry();

    String getEvent();
}

package com.trilead.ssh2.userauth.keyprovider;

/** Marker interface for key providers. */
public interface KeyProvider { }

package com.ai.ipu.server.stomp.util;

/**
 * store the constants needed in project
 *
 */
public class IotStompServerConstants {


    /**
     * Each value equals its constant's name, so the text itself serves as the code.
     */
    public static final String STOMP_SERVER_AUTH_FAILED = "STOMP_SERVER_AUTH_FAILED";
    public static final String NO_SUBSCRIBER = "NO_SUBSCRIBER";

    /** Carriage Return */
    public static final byte CR = 0xd;

    /** Line Feed */
    public static final byte LF = 0xa;

    /** Null byte */
    public static final byte NUL = 0x0;

    /** Colon */
    public static final byte COLON  = 0x3a;




}

// Stand-in for the VPN core library (a native VPN engine, not available here); it carries no traffic.
package xnjs.cloudproxy.v2raylib.utils;

/**
 * Two enums of plain constants.
 */
public class V2rayConstants {
    public enum CONNECTION_STATES { CONNECTED, CONNECTING, DISCONNECTED }

    public enum SERVICE_MODES { VPN_MODE, PROXY_MODE }
}
